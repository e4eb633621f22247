// Stand-in for Pl3xMap's API (net.pl3x.map.core.world): one mapped world and its layers.
package net.pl3x.map.core.world;

import net.pl3x.map.core.registry.LayerRegistry;

public class World {
	private final String name;
	private final LayerRegistry layerRegistry = new LayerRegistry();

	public World(String name) {
		this.name = name;
	}

	public LayerRegistry getLayerRegistry() {
		return layerRegistry;
	}
}
