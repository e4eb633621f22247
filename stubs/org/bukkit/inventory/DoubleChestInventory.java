// Stand-in for the game server API (org.bukkit.inventory): the joined inventory of a double chest.
package org.bukkit.inventory;

public interface DoubleChestInventory extends Inventory {

	Inventory getLeftSide();

	Inventory getRightSide();
}
