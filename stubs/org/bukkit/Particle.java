// Stand-in for the game server API (org.bukkit): particle kinds (constants: those the plug-in's code names).
package org.bukkit;

public enum Particle {
	ASH, CAMPFIRE_COSY_SMOKE, CAMPFIRE_SIGNAL_SMOKE, CRIT, DRIPPING_LAVA, DRIPPING_WATER, DUST, ENTITY_EFFECT,
	EXPLOSION, FLAME, LARGE_SMOKE, SMOKE, SPLASH, WARPED_SPORE;

	/** Colour and size of a DUST particle. */
	public static class DustOptions {
		private final Color color;
		private final float size;

		public DustOptions(Color color, float size) {
			this.color = color;
			this.size = size;
		}

		public Color getColor() { return color; }
		public float getSize() { return size; }
	}
}
