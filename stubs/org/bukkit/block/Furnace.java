// Stand-in for the game server API (org.bukkit.block): a furnace's tile state (inventory, burn and cook times, name).
package org.bukkit.block;

import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.FurnaceInventory;

public interface Furnace extends BlockState, BlockInventoryHolder {
	@Override
	FurnaceInventory getInventory();

	short getBurnTime();

	void setBurnTime(short burnTime);

	void setCookTime(short cookTime);

	void setCookTimeTotal(int cookTimeTotal);

	String getCustomName();

	void setCustomName(String name);
}
