// Stand-in for WorldEdit's API (com.sk89q.worldedit.bukkit): converts game worlds and locations to WorldEdit's.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;

public class BukkitAdapter {

	public static World adapt(org.bukkit.World world) {
		return new World(world.getName());
	}

	/**
	 * Yaw and pitch are dropped here; WorldEdit's adapter keeps them.
	 */
	public static Location adapt(org.bukkit.Location location) {
		return new Location(adapt(location.getWorld()), location.getX(), location.getY(), location.getZ());
	}
}
