// Stand-in for the game server API (org.bukkit.inventory): the armour a living entity wears.
package org.bukkit.inventory;

public interface EntityEquipment {

	ItemStack getHelmet();

	void setHelmet(ItemStack item);

	ItemStack getChestplate();
}
