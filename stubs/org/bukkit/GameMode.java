// Stand-in for the game server API (org.bukkit): player game modes.
package org.bukkit;

public enum GameMode {
	/**
	 * Bukkit also has ADVENTURE and SPECTATOR.
	 */
	SURVIVAL, CREATIVE
}
