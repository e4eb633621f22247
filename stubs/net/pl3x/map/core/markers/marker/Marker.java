// Stand-in for Pl3xMap's API (net.pl3x.map.core.markers.marker): a shape on a layer, with its display options.
package net.pl3x.map.core.markers.marker;

import net.pl3x.map.core.markers.option.Options;

public abstract class Marker<T extends Marker<T>> {
	private final String key;
	private Options options;

	protected Marker(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public Options getOptions() {
		return options;
	}

	@SuppressWarnings("unchecked")
	public T setOptions(Options options) {
		this.options = options;
		return (T) this;
	}
}
