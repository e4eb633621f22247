// Stand-in for Pl3xMap's API (net.pl3x.map.core): the web map; keeps the worlds it maps with their layers and
// markers (nothing is rendered). Made fresh each time Pl3xMap enables (see standin.plugins.Starters).
package net.pl3x.map.core;

import net.pl3x.map.core.registry.WorldRegistry;

public class Pl3xMap {
	private static Pl3xMap api;

	private final WorldRegistry worldRegistry = new WorldRegistry();

	/** The running Pl3xMap; fails when Pl3xMap is not enabled. */
	public static Pl3xMap api() {
		if (api == null) throw new IllegalStateException("Pl3xMap is not enabled");
		return api;
	}

	/** Called when Pl3xMap enables. */
	public static void enable() {
		api = new Pl3xMap();
	}

	public WorldRegistry getWorldRegistry() {
		return worldRegistry;
	}
}
