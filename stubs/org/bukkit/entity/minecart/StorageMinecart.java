// Stand-in for the game server API (org.bukkit): a minecart with a chest.
package org.bukkit.entity.minecart;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.InventoryHolder;

public interface StorageMinecart extends Entity, InventoryHolder {
}
