// Stand-in for the game server API (org.bukkit.inventory): a player's 36 storage slots, armour, off hand and held slot.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {

	ItemStack getItemInMainHand();

	void setItemInMainHand(ItemStack item);

	ItemStack getItemInOffHand();

	void setItemInOffHand(ItemStack item);

	int getHeldItemSlot();

	void setHeldItemSlot(int slot);

	ItemStack getItem(EquipmentSlot slot);

	void setItem(EquipmentSlot slot, ItemStack item);

	ItemStack getHelmet();

	void setHelmet(ItemStack item);

	ItemStack getChestplate();

	void setChestplate(ItemStack item);

	ItemStack getLeggings();

	void setLeggings(ItemStack item);

	ItemStack getBoots();

	void setBoots(ItemStack item);

	ItemStack[] getArmorContents();
}
