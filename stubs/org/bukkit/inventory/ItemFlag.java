// Stand-in for the game server API (org.bukkit.inventory): parts of an item's tooltip that can be hidden.
package org.bukkit.inventory;

public enum ItemFlag {
	HIDE_ENCHANTS
}
