// Stand-in for the game server API (org.bukkit.util): an axis-aligned box.
package org.bukkit.util;

/**
 * This stub has no equals override, so two boxes with the same bounds count as equal only when
 * they are the same object; Bukkit compares their bounds.
 */
public class BoundingBox {
	private double minX, minY, minZ, maxX, maxY, maxZ;

	public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
		minX = Math.min(x1, x2);
		minY = Math.min(y1, y2);
		minZ = Math.min(z1, z2);
		maxX = Math.max(x1, x2);
		maxY = Math.max(y1, y2);
		maxZ = Math.max(z1, z2);
	}

	public double getMinX() { return minX; }
	public double getMinY() { return minY; }
	public double getMinZ() { return minZ; }
	public double getMaxX() { return maxX; }
	public double getMaxY() { return maxY; }
	public double getMaxZ() { return maxZ; }

	public boolean contains(double x, double y, double z) {
		return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
	}

	public boolean contains(Vector v) {
		return contains(v.getX(), v.getY(), v.getZ());
	}

	@Override
	public String toString() {
		return "BoundingBox [minX=" + minX + ", minY=" + minY + ", minZ=" + minZ + ", maxX=" + maxX + ", maxY=" + maxY + ", maxZ=" + maxZ + "]";
	}
}
