// Stand-in for WorldEdit's API (com.sk89q.worldedit.math): an integer block position.
package com.sk89q.worldedit.math;

public final class BlockVector3 {
	private final int x, y, z;

	private BlockVector3(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** The block that contains the point (coordinates rounded down). */
	public static BlockVector3 at(double x, double y, double z) {
		return new BlockVector3((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public boolean equals(Object o) {
		if (!(o instanceof BlockVector3)) return false;
		BlockVector3 v = (BlockVector3) o;
		return v.x == x && v.y == y && v.z == z;
	}

	public int hashCode() {
		return (x * 31 + y) * 31 + z;
	}

	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
