// Stand-in for the game server API (org.bukkit.inventory.meta): an item's name, lore, model, enchantments and data.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable, ConfigurationSerializable {

	boolean hasDisplayName();

	String getDisplayName();

	void setDisplayName(String name);

	/** The item name component, "" when none is set. */
	String getItemName();

	boolean hasLore();

	List<String> getLore();

	void setLore(List<String> lore);

	void setCustomModelData(Integer data);

	void setItemModel(NamespacedKey model);

	boolean hasEnchant(Enchantment ench);

	int getEnchantLevel(Enchantment ench);

	boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

	void removeEnchantments();

	void addItemFlags(ItemFlag... flags);

	PersistentDataContainer getPersistentDataContainer();

	ItemMeta clone();
}
