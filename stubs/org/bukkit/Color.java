// Stand-in for the game server API (org.bukkit): an ARGB colour (particles, display backgrounds).
package org.bukkit;

/**
 * Keeps only seven of Bukkit's named colours and has no getAlpha, asRGB or asARGB, so the alpha
 * set through fromARGB shows only in equals, hashCode and toString.
 */
public final class Color {
	public static final Color BLACK = fromRGB(0, 0, 0);
	public static final Color GRAY = fromRGB(128, 128, 128);
	public static final Color GREEN = fromRGB(0, 128, 0);
	public static final Color OLIVE = fromRGB(128, 128, 0);
	public static final Color ORANGE = fromRGB(255, 165, 0);
	public static final Color RED = fromRGB(255, 0, 0);
	public static final Color YELLOW = fromRGB(255, 255, 0);

	private final int alpha, red, green, blue;

	private Color(int alpha, int red, int green, int blue) {
		for (int v : new int[] {alpha, red, green, blue})
			if (v < 0 || v > 255) throw new IllegalArgumentException("Colour component out of range: " + v);
		this.alpha = alpha;
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public static Color fromRGB(int red, int green, int blue) {
		return new Color(255, red, green, blue);
	}

	public static Color fromARGB(int alpha, int red, int green, int blue) {
		return new Color(alpha, red, green, blue);
	}

	public int getRed() { return red; }
	public int getGreen() { return green; }
	public int getBlue() { return blue; }

	@Override
	public boolean equals(Object o) {
		return o instanceof Color c && c.alpha == alpha && c.red == red && c.green == green && c.blue == blue;
	}

	@Override
	public int hashCode() {
		return (alpha << 24) | (red << 16) | (green << 8) | blue;
	}

	@Override
	public String toString() {
		return "Color:[argb0x" + Integer.toHexString(hashCode()).toUpperCase() + "]";
	}
}
