// Stand-in for Pl3xMap's API (net.pl3x.map.core.markers.layer): a layer that holds the markers it is given.
package net.pl3x.map.core.markers.layer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.pl3x.map.core.markers.marker.Marker;

public class SimpleLayer extends Layer {
	private final Map<String, Marker<?>> markers = new LinkedHashMap<>();

	public SimpleLayer(String key, Supplier<String> labelSupplier) {
		super(key, labelSupplier);
	}

	/** A marker with the key of one already held replaces it. */
	public SimpleLayer addMarker(Marker<?> marker) {
		markers.put(marker.getKey(), marker);
		return this;
	}

	public void clearMarkers() {
		markers.clear();
	}

	public Collection<Marker<?>> getMarkers() {
		return markers.values();
	}
}
