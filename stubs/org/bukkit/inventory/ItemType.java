// Stand-in for the game server API (org.bukkit.inventory): the item kind of a material, which makes its stacks.
package org.bukkit.inventory;

public interface ItemType {
	ItemStack createItemStack();
}
