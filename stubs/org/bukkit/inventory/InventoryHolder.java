// Stand-in for the game server API (org.bukkit.inventory): something that owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {

	Inventory getInventory();
}
