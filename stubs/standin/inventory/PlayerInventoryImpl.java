// Stand-in for the game server's runtime: a player's inventory (0-8 hotbar, 9-35 storage, 36-39 boots..helmet, 40 off hand).
package standin.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class PlayerInventoryImpl extends SimpleInventory implements PlayerInventory {

	public static final int BOOTS = 36, LEGGINGS = 37, CHESTPLATE = 38, HELMET = 39, OFF_HAND = 40;

	private int held;

	public PlayerInventoryImpl(HumanEntity owner) {
		super(owner instanceof InventoryHolder ? (InventoryHolder) owner : null, InventoryType.PLAYER, 41,
				owner == null ? "Inventory" : owner.getName());
	}

	@Override
	protected int storageSize() {
		return 36;
	}

	@Override
	public ItemStack getItemInMainHand() {
		return orAir(getItem(held));
	}

	@Override
	public void setItemInMainHand(ItemStack item) {
		setItem(held, item);
	}

	@Override
	public ItemStack getItemInOffHand() {
		return orAir(getItem(OFF_HAND));
	}

	@Override
	public int getHeldItemSlot() {
		return held;
	}

	@Override
	public void setHeldItemSlot(int slot) {
		if (slot < 0 || slot > 8) throw new IllegalArgumentException("Held slot must be 0-8, was " + slot);
		held = slot;
	}

	private static int slotOf(EquipmentSlot slot) {
		switch (slot) {
			case OFF_HAND: return OFF_HAND;
			case FEET: return BOOTS;
			case LEGS: return LEGGINGS;
			case CHEST: return CHESTPLATE;
			case HEAD: return HELMET;
			default: return -1;
		}
	}

	@Override
	public ItemStack getItem(EquipmentSlot slot) {
		return slot == EquipmentSlot.HAND ? getItemInMainHand() : orAir(getItem(slotOf(slot)));
	}

	@Override
	public void setItem(EquipmentSlot slot, ItemStack item) {
		setItem(slot == EquipmentSlot.HAND ? held : slotOf(slot), item);
	}

	/** Hands are never null: an empty hand reads as a stack of air (amount 0). */
	private static ItemStack orAir(ItemStack s) {
		return s != null ? s : new ItemStack(org.bukkit.Material.AIR, 0);
	}
}
