// Stand-in for the game server API (org.bukkit.plugin): order of several providers of one service; the highest is returned.
package org.bukkit.plugin;

public enum ServicePriority {
	Lowest, Low, Normal, High, Highest
}
