// Stand-in for the game server API (org.bukkit): a position (with yaw/pitch) in a world.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
	private World world;
	private double x, y, z;
	private float yaw, pitch;

	public Location(World world, double x, double y, double z) {
		this(world, x, y, z, 0f, 0f);
	}

	public Location(World world, double x, double y, double z, float yaw, float pitch) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public World getWorld() { return world; }
	public void setWorld(World world) { this.world = world; }
	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public void setX(double x) { this.x = x; }
	public void setY(double y) { this.y = y; }
	public void setZ(double z) { this.z = z; }
	public float getYaw() { return yaw; }
	public float getPitch() { return pitch; }
	public void setYaw(float yaw) { this.yaw = yaw; }
	public void setPitch(float pitch) { this.pitch = pitch; }
	public int getBlockX() { return locToBlock(x); }
	public int getBlockY() { return locToBlock(y); }
	public int getBlockZ() { return locToBlock(z); }

	private static int locToBlock(double loc) {
		return (int) Math.floor(loc);
	}

	public Block getBlock() {
		return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
	}

	public Chunk getChunk() {
		return world.getChunkAt(getBlockX() >> 4, getBlockZ() >> 4);
	}

	public Location add(double dx, double dy, double dz) {
		x += dx;
		y += dy;
		z += dz;
		return this;
	}

	public Location add(Vector v) {
		return add(v.getX(), v.getY(), v.getZ());
	}

	/**
	 * Adds coordinates without comparing worlds, unlike Bukkit, which throws
	 * IllegalArgumentException when the other location is in a different world; subtract(Location)
	 * below does the same.
	 */
	public Location add(Location l) {
		return add(l.x, l.y, l.z);
	}

	public Location subtract(double dx, double dy, double dz) {
		return add(-dx, -dy, -dz);
	}

	public Location subtract(Vector v) {
		return subtract(v.getX(), v.getY(), v.getZ());
	}

	public Location subtract(Location l) {
		return subtract(l.x, l.y, l.z);
	}

	public Location multiply(double m) {
		x *= m;
		y *= m;
		z *= m;
		return this;
	}

	public double length() {
		return Math.sqrt(x * x + y * y + z * z);
	}

	public double distanceSquared(Location o) {
		// Two locations that both have a null world pass this check, unlike Bukkit, which throws
		// when either world is null.
		if (o == null || o.world != world && (o.world == null || !o.world.equals(world)))
			throw new IllegalArgumentException("Cannot measure distance between different worlds");
		double dx = x - o.x, dy = y - o.y, dz = z - o.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double distance(Location o) {
		return Math.sqrt(distanceSquared(o));
	}

	public Vector toVector() {
		return new Vector(x, y, z);
	}

	/** Unit vector the yaw/pitch look along. */
	public Vector getDirection() {
		double ry = Math.toRadians(yaw), rp = Math.toRadians(pitch);
		double xz = Math.cos(rp);
		return new Vector(-xz * Math.sin(ry), -Math.sin(rp), xz * Math.cos(ry));
	}

	public Location setDirection(Vector v) {
		double vx = v.getX(), vz = v.getZ();
		if (vx == 0 && vz == 0) {
			pitch = v.getY() > 0 ? -90 : 90;
			return this;
		}
		yaw = (float) Math.toDegrees((Math.atan2(-vx, vz) + 2 * Math.PI) % (2 * Math.PI));
		pitch = (float) Math.toDegrees(Math.atan(-v.getY() / Math.sqrt(vx * vx + vz * vz)));
		return this;
	}

	public Map<String, Object> serialize() {
		Map<String, Object> m = new LinkedHashMap<>();
		if (world != null) m.put("world", world.getName());
		m.put("x", x);
		m.put("y", y);
		m.put("z", z);
		m.put("pitch", pitch);
		m.put("yaw", yaw);
		return m;
	}

	public static Location deserialize(Map<String, Object> m) {
		// An unknown world name gives a location with a null world here, unlike Bukkit, which
		// throws IllegalArgumentException.
		World w = m.containsKey("world") ? Bukkit.getWorld(String.valueOf(m.get("world"))) : null;
		return new Location(w, num(m.get("x")), num(m.get("y")), num(m.get("z")), (float) num(m.get("yaw")), (float) num(m.get("pitch")));
	}

	private static double num(Object o) {
		// Text that is not a number throws NumberFormatException here, whereas Bukkit reads it as
		// 0.
		return o instanceof Number n ? n.doubleValue() : o == null ? 0 : Double.parseDouble(o.toString());
	}

	@Override
	public Location clone() {
		try {
			return (Location) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Location l)) return false;
		return (world == null ? l.world == null : world.equals(l.world)) && Double.compare(x, l.x) == 0 && Double.compare(y, l.y) == 0
				&& Double.compare(z, l.z) == 0 && Float.compare(yaw, l.yaw) == 0 && Float.compare(pitch, l.pitch) == 0;
	}

	@Override
	public int hashCode() {
		int h = world == null ? 0 : world.hashCode();
		h = 19 * h + Double.hashCode(x);
		h = 19 * h + Double.hashCode(y);
		h = 19 * h + Double.hashCode(z);
		h = 19 * h + Float.hashCode(yaw);
		return 19 * h + Float.hashCode(pitch);
	}

	@Override
	public String toString() {
		return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + ",pitch=" + pitch + ",yaw=" + yaw + "}";
	}
}
