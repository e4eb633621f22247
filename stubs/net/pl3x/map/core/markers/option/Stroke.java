// Stand-in for Pl3xMap's API (net.pl3x.map.core.markers.option): a marker's outline (width and packed ARGB colour).
package net.pl3x.map.core.markers.option;

public class Stroke {
	private final int weight;
	private final int color;

	public Stroke(int weight, int color) {
		this.weight = weight;
		this.color = color;
	}
}
