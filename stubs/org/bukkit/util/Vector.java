// Stand-in for the game server API (org.bukkit.util): a mutable 3D vector.
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.World;

public class Vector implements Cloneable {
	protected double x, y, z;

	public Vector() {
	}

	public Vector(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public Vector setX(double x) { this.x = x; return this; }
	public Vector setY(double y) { this.y = y; return this; }
	public Vector setZ(double z) { this.z = z; return this; }

	public Vector add(Vector v) {
		x += v.x;
		y += v.y;
		z += v.z;
		return this;
	}

	public Vector subtract(Vector v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
		return this;
	}

	public Vector multiply(double m) {
		x *= m;
		y *= m;
		z *= m;
		return this;
	}

	public Vector multiply(Vector v) {
		x *= v.x;
		y *= v.y;
		z *= v.z;
		return this;
	}

	public double length() { return Math.sqrt(lengthSquared()); }
	public double lengthSquared() { return x * x + y * y + z * z; }

	public double distance(Vector o) { return Math.sqrt(distanceSquared(o)); }

	public double distanceSquared(Vector o) {
		double dx = x - o.x, dy = y - o.y, dz = z - o.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public Vector normalize() {
		double len = length();
		// A zero-length vector is returned unchanged here, while Bukkit divides by the zero length
		// and leaves NaN coordinates.
		if (len == 0) return this;
		return multiply(1 / len);
	}

	public Vector midpoint(Vector o) {
		x = (x + o.x) / 2;
		y = (y + o.y) / 2;
		z = (z + o.z) / 2;
		return this;
	}

	public Location toLocation(World world) {
		return new Location(world, x, y, z);
	}

	public Location toLocation(World world, float yaw, float pitch) {
		return new Location(world, x, y, z, yaw, pitch);
	}

	@Override
	public Vector clone() {
		try {
			return (Vector) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Vector v)) return false;
		return Math.abs(x - v.x) < 1e-6 && Math.abs(y - v.y) < 1e-6 && Math.abs(z - v.z) < 1e-6;
	}

	@Override
	public int hashCode() {
		// Every vector hashes to 0 in this stub, unlike Bukkit, which hashes the three
		// coordinates, so hash maps and sets of vectors keep all of them in one bucket.
		return 0;
	}

	@Override
	public String toString() {
		return x + "," + y + "," + z;
	}
}
