// Stand-in for Pl3xMap's API (net.pl3x.map.core.markers.marker): a rectangle between two corners (x, z).
package net.pl3x.map.core.markers.marker;

public class Rectangle extends Marker<Rectangle> {
	private final double x1, z1, x2, z2;

	public Rectangle(String key, double x1, double z1, double x2, double z2) {
		super(key);
		this.x1 = x1;
		this.z1 = z1;
		this.x2 = x2;
		this.z2 = z2;
	}

	public double getX1() {
		return x1;
	}

	public double getZ1() {
		return z1;
	}

	public double getX2() {
		return x2;
	}

	public double getZ2() {
		return z2;
	}
}
