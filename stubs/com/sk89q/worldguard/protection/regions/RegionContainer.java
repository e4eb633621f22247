// Stand-in for WorldGuard's API (com.sk89q.worldguard.protection.regions): the region manager of each world.
package com.sk89q.worldguard.protection.regions;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;

public class RegionContainer {
	private final Map<String, RegionManager> managers = new HashMap<>();

	/** The world's region manager (made on first use), or null when no such game world exists. */
	public RegionManager get(World world) {
		if (world == null || org.bukkit.Bukkit.getWorld(world.getName()) == null) return null;
		return managers.computeIfAbsent(world.getName(), n -> new RegionManager());
	}

	public RegionQuery createQuery() {
		return new RegionQuery(this);
	}
}
