// Stand-in for Pl3xMap's API (net.pl3x.map.core.markers.option): a marker's fill (packed ARGB colour).
package net.pl3x.map.core.markers.option;

public class Fill {
	private final int color;

	public Fill(int color) {
		this.color = color;
	}
}
