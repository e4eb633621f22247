// Stand-in for the game server API (org.bukkit): world terrain types for WorldCreator.
package org.bukkit;

public enum WorldType {
	NORMAL, FLAT
}
