// Stand-in for the game server API (org.bukkit.inventory): a kind of menu that can be opened for a player.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import standin.inventory.Menu;

public interface MenuType {

	MenuType CRAFTING = new Menu(InventoryType.WORKBENCH, 10);

	/** A new view of this menu over the player's inventory (open it with player.openInventory(view)). */
	InventoryView create(HumanEntity player, String title);
}
