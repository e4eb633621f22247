// Stand-in for the game server API (org.bukkit.inventory.meta): an item's name, lore, model, enchantments and data.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable, ConfigurationSerializable {

	boolean hasDisplayName();

	String getDisplayName();

	void setDisplayName(String name);

	boolean hasItemName();

	/** The item name component, "" when none is set. */
	String getItemName();

	void setItemName(String name);

	boolean hasLore();

	List<String> getLore();

	void setLore(List<String> lore);

	boolean hasCustomModelData();

	int getCustomModelData();

	void setCustomModelData(Integer data);

	boolean hasItemModel();

	NamespacedKey getItemModel();

	void setItemModel(NamespacedKey model);

	boolean hasEnchants();

	boolean hasEnchant(Enchantment ench);

	int getEnchantLevel(Enchantment ench);

	Map<Enchantment, Integer> getEnchants();

	boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

	boolean removeEnchant(Enchantment ench);

	void removeEnchantments();

	void addItemFlags(ItemFlag... flags);

	void removeItemFlags(ItemFlag... flags);

	Set<ItemFlag> getItemFlags();

	boolean hasItemFlag(ItemFlag flag);

	boolean isUnbreakable();

	void setUnbreakable(boolean unbreakable);

	PersistentDataContainer getPersistentDataContainer();

	ItemMeta clone();
}
