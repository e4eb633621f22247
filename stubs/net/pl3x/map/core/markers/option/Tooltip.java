// Stand-in for Pl3xMap's API (net.pl3x.map.core.markers.option): text shown when hovering a marker.
package net.pl3x.map.core.markers.option;

public class Tooltip {
	private String content;

	public Tooltip(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
