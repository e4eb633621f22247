// Stand-in for Pl3xMap's API (net.pl3x.map.core.registry): the mapped worlds by name; every game world is mapped.
package net.pl3x.map.core.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;

import net.pl3x.map.core.world.World;

public class WorldRegistry {
	private final Map<String, World> worlds = new LinkedHashMap<>();

	/** The map world of the game world with this name, or null when there is no such game world. */
	public World get(String name) {
		World world = worlds.get(name);
		if (world == null && Bukkit.getWorld(name) != null) {
			world = new World(name);
			worlds.put(name, world);
		}
		return world;
	}
}
