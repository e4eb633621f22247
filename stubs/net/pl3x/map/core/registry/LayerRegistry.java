// Stand-in for Pl3xMap's API (net.pl3x.map.core.registry): the layers of one world, by key.
package net.pl3x.map.core.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.pl3x.map.core.markers.layer.Layer;

public class LayerRegistry {
	private final Map<String, Layer> layers = new LinkedHashMap<>();

	/** Fails when a layer with the same key is registered already. */
	public Layer register(Layer layer) {
		if (layers.containsKey(layer.getKey())) throw new IllegalStateException("Layer already registered: " + layer.getKey());
		layers.put(layer.getKey(), layer);
		return layer;
	}
}
