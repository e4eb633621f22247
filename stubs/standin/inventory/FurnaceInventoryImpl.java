// Stand-in for the game server's runtime: a furnace inventory (0 smelting, 1 fuel, 2 result).
package standin.inventory;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class FurnaceInventoryImpl extends SimpleInventory implements FurnaceInventory {

	public FurnaceInventoryImpl(InventoryHolder holder, InventoryType type, String title) {
		super(holder, type, 3, title);
	}

	@Override
	public ItemStack getSmelting() {
		return getItem(0);
	}

	@Override
	public void setSmelting(ItemStack stack) {
		setItem(0, stack);
	}

	@Override
	public ItemStack getFuel() {
		return getItem(1);
	}

	@Override
	public void setFuel(ItemStack stack) {
		setItem(1, stack);
	}

	@Override
	public ItemStack getResult() {
		return getItem(2);
	}

	@Override
	public void setResult(ItemStack stack) {
		setItem(2, stack);
	}
}
