// Stand-in for the game server API (org.bukkit.block): biomes (constants: the default and those the plug-in names).
package org.bukkit.block;

import java.util.Locale;

import org.bukkit.NamespacedKey;

public enum Biome {
	PLAINS, FROZEN_PEAKS;

	public NamespacedKey getKey() {
		return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
	}
}
