// Stand-in for the game server API (org.bukkit.inventory): the hands and armour slots of an entity.
package org.bukkit.inventory;

public enum EquipmentSlot {
	HAND,
	OFF_HAND,
	FEET,
	LEGS,
	CHEST,
	HEAD
}
