// Stand-in for Pl3xMap's API (net.pl3x.map.core.markers.option): HTML shown when clicking a marker.
package net.pl3x.map.core.markers.option;

public class Popup {
	private String content;

	public Popup setContent(String content) {
		this.content = content;
		return this;
	}
}
