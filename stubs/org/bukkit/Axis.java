// Stand-in for the game server API (org.bukkit): the three block axes.
package org.bukkit;

public enum Axis {
	X, Y, Z
}
