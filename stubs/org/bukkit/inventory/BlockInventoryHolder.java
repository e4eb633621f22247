// Stand-in for the game server API (org.bukkit.inventory): a block that owns an inventory.
package org.bukkit.inventory;

import org.bukkit.block.Block;

public interface BlockInventoryHolder extends InventoryHolder {

	Block getBlock();
}
