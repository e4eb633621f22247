package com.MT.triggersUtility;

import java.util.Random;

/**
 * Seeded 2D Perlin noise. The same seed and position always give the same value, which lies in
 * -1 to 1 and is 0 on whole number positions.
 */
public class Perlin2D {

	/**
	 * Doubled so perm[perm[xi] + yi + 1], at most 255 + 255 + 1 = 511, needs no second wrap.
	 */
	private final int[] perm = new int[512];

	public Perlin2D(int seed) {
		int[] p = new int[256];
		for (int i = 0; i < 256; i++) {
			p[i] = i;
		}
		// Shuffles the table with the seed, so each seed gives its own pattern.
		Random random = new Random(seed);
		for (int i = 255; i > 0; i--) {
			// j runs from 0 to i inclusive, which gives every ordering the same chance.
			int j = random.nextInt(i + 1);
			int swap = p[i];
			p[i] = p[j];
			p[j] = swap;
		}
		for (int i = 0; i < 512; i++) {
			perm[i] = p[i & 255];
		}
	}

	public double noise(double x, double y) {
		// floor rather than a cast, so -0.5 falls in cell -1, not 0.
		int cellX = (int) Math.floor(x);
		int cellY = (int) Math.floor(y);
		double fx = x - cellX;
		double fy = y - cellY;
		// Negative cells wrap too: -1 & 255 is 255. The pattern repeats every 256 units.
		int xi = cellX & 255;
		int yi = cellY & 255;
		// 6t^5 - 15t^4 + 10t^3 is flat at 0 and 1, so neighbouring cells join without visible
		// creases.
		double u = fade(fx);
		double v = fade(fy);
		int aa = perm[perm[xi] + yi];
		int ab = perm[perm[xi] + yi + 1];
		int ba = perm[perm[xi + 1] + yi];
		int bb = perm[perm[xi + 1] + yi + 1];
		double x1 = lerp(u, grad(aa, fx, fy), grad(ba, fx - 1, fy));
		double x2 = lerp(u, grad(ab, fx, fy - 1), grad(bb, fx - 1, fy - 1));
		double value = lerp(v, x1, x2);
		// With unit diagonal gradients the raw value stays within about +-0.71; scaling by the
		// square root of 2 spreads it over -1 to 1.
		return Math.max(-1, Math.min(1, value * Math.sqrt(2)));
	}

	private static double fade(double t) {
		return t * t * t * (t * (t * 6 - 15) + 10);
	}

	private static double lerp(double t, double a, double b) {
		return a + t * (b - a);
	}

	/**
	 * One of eight gradient directions, normalised to length 1.
	 */
	private static double grad(int hash, double x, double y) {
		double d = 0.7071067811865476;
		switch (hash & 7) {
		case 0: return x;
		case 1: return -x;
		case 2: return y;
		case 3: return -y;
		case 4: return (x + y) * d;
		case 5: return (-x + y) * d;
		case 6: return (x - y) * d;
		default: return (-x - y) * d;
		}
	}
}
