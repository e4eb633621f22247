// Stand-in for the game server's runtime: two chest inventories seen as one (left side first).
package standin.inventory;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class DoubleChestInventoryImpl extends SimpleInventory implements DoubleChestInventory {

	private final Inventory left;
	private final Inventory right;

	public DoubleChestInventoryImpl(InventoryHolder holder, Inventory left, Inventory right) {
		super(holder, InventoryType.CHEST, 0, "Large Chest");
		this.left = left;
		this.right = right;
	}

	@Override
	public Inventory getLeftSide() {
		return left;
	}

	@Override
	public Inventory getRightSide() {
		return right;
	}

	@Override
	public org.bukkit.Location getLocation() {
		// Gives the left half's location, while the server gives the point midway between the two
		// halves.
		return left.getLocation();
	}

	@Override
	public int getSize() {
		return left.getSize() + right.getSize();
	}

	@Override
	public ItemStack getItem(int index) {
		return index < left.getSize() ? left.getItem(index) : right.getItem(index - left.getSize());
	}

	@Override
	public void setItem(int index, ItemStack item) {
		if (index < left.getSize()) left.setItem(index, item);
		else right.setItem(index - left.getSize(), item);
	}
}
