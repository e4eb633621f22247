// Stand-in for Pl3xMap's API (net.pl3x.map.core.markers.option): how a marker is drawn and what it shows.
package net.pl3x.map.core.markers.option;

public class Options {
	private Tooltip tooltip;
	private Stroke stroke;
	private Fill fill;
	private Popup popup;

	public Tooltip getTooltip() {
		return tooltip;
	}

	public Options setTooltip(Tooltip tooltip) {
		this.tooltip = tooltip;
		return this;
	}

	public Options setStroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	public Options setFill(Fill fill) {
		this.fill = fill;
		return this;
	}

	public Options setPopup(Popup popup) {
		this.popup = popup;
		return this;
	}
}
