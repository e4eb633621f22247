// Stand-in for the game server API (org.bukkit.inventory): numbered slots holding item stacks.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory extends Iterable<ItemStack> {

	int getSize();

	int getMaxStackSize();

	/** The stack in the slot (changes to it show in the inventory), or null when empty. */
	ItemStack getItem(int index);

	/** Puts a copy of the stack in the slot; null or air empties it. */
	void setItem(int index, ItemStack item);

	/** Adds the stacks, filling similar stacks first; returns what did not fit, by argument index. */
	HashMap<Integer, ItemStack> addItem(ItemStack... items);

	ItemStack[] getContents();

	void setContents(ItemStack[] items);

	ItemStack[] getStorageContents();

	boolean contains(Material material);

	/** A slot holds a stack equal to this one (amount included). */
	boolean contains(ItemStack item);

	boolean containsAtLeast(ItemStack item, int amount);

	int first(Material material);

	int first(ItemStack item);

	boolean isEmpty();

	/** Empties every slot holding a stack equal to this one (amount included). */
	void remove(ItemStack item);

	void clear();

	List<HumanEntity> getViewers();

	InventoryType getType();

	InventoryHolder getHolder();

	/** Where the inventory's block or entity is; null for inventories of no place (menus). */
	Location getLocation();
}
