// Stand-in for WorldEdit's API (com.sk89q.worldedit.util): a position in a WorldEdit world.
package com.sk89q.worldedit.util;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

public class Location {
	private final World world;
	private final double x, y, z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Gives the World itself, unlike WorldEdit's Location, whose extent is typed as an Extent.
	 */
	public World getExtent() {
		return world;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public BlockVector3 toBlockPoint() {
		return BlockVector3.at(x, y, z);
	}
}
