// Stand-in for AdvancedChests' API (us.lynuxcraft.deadsilenceiv.advancedchests.chest.gui.page): one page of an
// advanced chest: a 54-slot inventory whose last row holds the page buttons.
package us.lynuxcraft.deadsilenceiv.advancedchests.chest.gui.page;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest;

public class ChestPage<T> {
	private final int id;
	private final Inventory inventory;

	public ChestPage(AdvancedChest<?, ?> chest, int id) {
		this.id = id;
		this.inventory = Bukkit.createInventory(null, 54, "Advanced Chest - Page " + (id + 1));
		// The bottom row is the page's navigation bar.
		for (int slot = 45; slot < 54; slot++) inventory.setItem(slot, new ItemStack(Material.GLASS_PANE));
	}

	public int getId() {
		return id;
	}

	public Inventory getBukkitInventory() {
		return inventory;
	}
}
