// Stand-in for the game server API (org.bukkit): a world's border (square around a centre).
package org.bukkit;

public class WorldBorder {
	private final World world;
	private final double centerX = 0, centerZ = 0;
	/** Side length of the square (the game's default border). */
	private final double size = 5.9999968E7;

	public WorldBorder(World world) {
		this.world = world;
	}

	public Location getCenter() {
		return new Location(world, centerX, 0, centerZ);
	}

	public double getSize() {
		return size;
	}

}
