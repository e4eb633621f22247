// Stand-in for the game server API (org.bukkit.scoreboard): where on the player's screen an objective is shown.
package org.bukkit.scoreboard;

public enum DisplaySlot {
	SIDEBAR
}
