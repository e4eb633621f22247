// Stand-in for the game server API (org.bukkit.inventory): a player's 36 storage slots, armour, off hand and held slot.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {

	ItemStack getItemInMainHand();

	void setItemInMainHand(ItemStack item);

	ItemStack getItemInOffHand();

	int getHeldItemSlot();

	void setHeldItemSlot(int slot);

	ItemStack getItem(EquipmentSlot slot);

	void setItem(EquipmentSlot slot, ItemStack item);
}
