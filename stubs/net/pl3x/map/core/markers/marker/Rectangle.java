// Stand-in for Pl3xMap's API (net.pl3x.map.core.markers.marker): a rectangle between two corners (x, z).
package net.pl3x.map.core.markers.marker;

public class Rectangle extends Marker<Rectangle> {
	public Rectangle(String key, double x1, double z1, double x2, double z2) {
		// The corners are dropped here, unlike Pl3xMap's Rectangle.
		super(key);
	}
}
