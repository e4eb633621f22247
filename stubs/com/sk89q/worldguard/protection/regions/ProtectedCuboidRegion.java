// Stand-in for WorldGuard's API (com.sk89q.worldguard.protection.regions): a box-shaped region between two corners
// (both included).
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

public class ProtectedCuboidRegion extends ProtectedRegion {
	private final BlockVector3 min, max;

	public ProtectedCuboidRegion(String id, BlockVector3 pt1, BlockVector3 pt2) {
		super(id);
		this.min = BlockVector3.at(Math.min(pt1.getX(), pt2.getX()), Math.min(pt1.getY(), pt2.getY()), Math.min(pt1.getZ(), pt2.getZ()));
		this.max = BlockVector3.at(Math.max(pt1.getX(), pt2.getX()), Math.max(pt1.getY(), pt2.getY()), Math.max(pt1.getZ(), pt2.getZ()));
	}

	public boolean contains(BlockVector3 p) {
		return p.getX() >= min.getX() && p.getX() <= max.getX() && p.getY() >= min.getY() && p.getY() <= max.getY()
				&& p.getZ() >= min.getZ() && p.getZ() <= max.getZ();
	}
}
