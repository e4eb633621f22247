// Stand-in for the game server API (org.bukkit.event.inventory): kinds of inventories, with the slot count and title Bukkit.createInventory(holder, type) uses.
package org.bukkit.event.inventory;

public enum InventoryType {
	CHEST(27, "Chest"), DISPENSER(9, "Dispenser"), DROPPER(9, "Dropper"), FURNACE(3, "Furnace"), BLAST_FURNACE(3, "Blast Furnace"),
	SMOKER(3, "Smoker"), HOPPER(5, "Item Hopper"), BARREL(27, "Barrel"), SHULKER_BOX(27, "Shulker Box"), WORKBENCH(10, "Crafting"),
	CRAFTING(5, "Crafting"), PLAYER(41, "Player"), MERCHANT(3, "Villager");

	private final int defaultSize;
	private final String defaultTitle;

	InventoryType(int defaultSize, String defaultTitle) {
		this.defaultSize = defaultSize;
		this.defaultTitle = defaultTitle;
	}

	public String getDefaultTitle() {
		return defaultTitle;
	}

	public int getDefaultSize() {
		return defaultSize;
	}
}
