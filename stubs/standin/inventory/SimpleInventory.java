// Stand-in for the game server's runtime: an inventory of numbered slots (chests, menus, containers).
package standin.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class SimpleInventory implements Inventory {

	private final InventoryHolder holder;
	private final InventoryType type;
	private final ItemStack[] slots;
	private final String title;
	private final List<HumanEntity> viewers = new ArrayList<>();
	private int maxStackSize = 64;

	public SimpleInventory(InventoryHolder holder, InventoryType type, int size, String title) {
		this.holder = holder;
		this.type = type;
		this.slots = new ItemStack[size];
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/** Called when a view on this inventory opens or closes for the player. */
	public void addViewer(HumanEntity viewer) {
		if (!viewers.contains(viewer)) viewers.add(viewer);
	}

	public void removeViewer(HumanEntity viewer) {
		viewers.remove(viewer);
	}

	/** Slots that addItem/getStorageContents work on: 0 .. storageSize()-1. */
	protected int storageSize() {
		return getSize();
	}

	@Override
	public int getSize() {
		return slots.length;
	}

	@Override
	public int getMaxStackSize() {
		return maxStackSize;
	}

	@Override
	public ItemStack getItem(int index) {
		// As in the game, a live stack whose amount dropped to 0 leaves its slot empty.
		if (slots[index] != null && slots[index].getAmount() <= 0) slots[index] = null;
		return slots[index];
	}

	@Override
	public void setItem(int index, ItemStack item) {
		slots[index] = empty(item) ? null : item.clone();
	}

	static boolean empty(ItemStack item) {
		return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
	}

	/** The stack in the slot, treating air and empty stacks as null. */
	private ItemStack at(int index) {
		ItemStack s = getItem(index);
		return empty(s) ? null : s;
	}

	private int limitFor(ItemStack item) {
		return Math.max(1, Math.min(item.getMaxStackSize(), getMaxStackSize()));
	}

	@Override
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> leftover = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			ItemStack item = items[i];
			// A null entry is skipped silently here, while CraftBukkit's addItem rejects null
			// items with an IllegalArgumentException.
			if (empty(item)) continue;
			int left = item.getAmount();
			int limit = limitFor(item);
			for (int s = 0; s < storageSize() && left > 0; s++) {
				ItemStack cur = at(s);
				if (cur != null && cur.isSimilar(item) && cur.getAmount() < limit) {
					int move = Math.min(left, limit - cur.getAmount());
					cur.setAmount(cur.getAmount() + move);
					setItem(s, cur);
					left -= move;
				}
			}
			for (int s = 0; s < storageSize() && left > 0; s++) {
				if (at(s) == null) {
					ItemStack put = item.clone();
					put.setAmount(Math.min(left, limit));
					setItem(s, put);
					left -= put.getAmount();
				}
			}
			if (left > 0) {
				ItemStack rest = item.clone();
				rest.setAmount(left);
				leftover.put(i, rest);
			}
		}
		return leftover;
	}

	@Override
	public ItemStack[] getContents() {
		ItemStack[] out = new ItemStack[getSize()];
		for (int i = 0; i < out.length; i++) out[i] = getItem(i);
		return out;
	}

	@Override
	public void setContents(ItemStack[] items) {
		if (items.length > getSize()) throw new IllegalArgumentException("Too many items (" + items.length + ") for " + getSize() + " slots");
		for (int i = 0; i < getSize(); i++) setItem(i, i < items.length ? items[i] : null);
	}

	@Override
	public ItemStack[] getStorageContents() {
		return Arrays.copyOf(getContents(), storageSize());
	}

	@Override
	public boolean contains(Material material) {
		return first(material) >= 0;
	}

	@Override
	public boolean contains(ItemStack item) {
		return first(item) >= 0;
	}

	@Override
	public boolean containsAtLeast(ItemStack item, int amount) {
		if (item == null) return false;
		if (amount <= 0) return true;
		int total = 0;
		for (int s = 0; s < getSize(); s++) {
			ItemStack cur = at(s);
			if (cur != null && cur.isSimilar(item)) total += cur.getAmount();
		}
		return total >= amount;
	}

	@Override
	public int first(Material material) {
		for (int s = 0; s < getSize(); s++) {
			ItemStack cur = at(s);
			if (cur != null && cur.getType() == material) return s;
		}
		return -1;
	}

	@Override
	public int first(ItemStack item) {
		if (item == null) return -1;
		for (int s = 0; s < getSize(); s++) {
			if (item.equals(at(s))) return s;
		}
		return -1;
	}

	@Override
	public boolean isEmpty() {
		for (int s = 0; s < getSize(); s++) {
			if (at(s) != null) return false;
		}
		return true;
	}

	@Override
	public void remove(ItemStack item) {
		for (int s = 0; s < getSize(); s++) {
			if (item != null && item.equals(at(s))) setItem(s, null);
		}
	}

	@Override
	public void clear() {
		for (int s = 0; s < getSize(); s++) setItem(s, null);
	}

	@Override
	public List<HumanEntity> getViewers() {
		return new ArrayList<>(viewers);
	}

	@Override
	public InventoryType getType() {
		return type;
	}

	@Override
	public InventoryHolder getHolder() {
		return holder;
	}

	@Override
	public Location getLocation() {
		if (holder instanceof BlockInventoryHolder) return ((BlockInventoryHolder) holder).getBlock().getLocation();
		if (holder instanceof Entity) return ((Entity) holder).getLocation();
		return null;
	}

	@Override
	public Iterator<ItemStack> iterator() {
		// The iterator walks a snapshot of the contents, so later slot changes are not seen;
		// Bukkit's inventory iterator reads the live slots and can write back through set.
		return Arrays.asList(getContents()).iterator();
	}

	@Override
	public String toString() {
		return "Inventory[" + type + ", " + getSize() + " slots" + (title == null ? "" : ", '" + title + "'") + "]";
	}
}
