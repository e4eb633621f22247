// Stand-in for the game server API (org.bukkit.inventory): a furnace's input, fuel and result slots.
package org.bukkit.inventory;

public interface FurnaceInventory extends Inventory {

	ItemStack getSmelting();

	void setSmelting(ItemStack stack);

	ItemStack getFuel();

	void setFuel(ItemStack stack);

	ItemStack getResult();

	void setResult(ItemStack stack);
}
