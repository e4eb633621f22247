// Stand-in for the game server's runtime: the one item meta class (name, lore, model, enchantments, flags, wear, head owner, data).
package standin.inventory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.profile.PlayerProfile;
import standin.persistence.DataContainer;

/**
 * One class serves every material, so any item's meta passes an instanceof SkullMeta check, while
 * the server gives skull meta only to heads.
 */
public class ItemMetaImpl implements Damageable, SkullMeta {

	private String displayName;
	private String itemName;
	private List<String> lore;
	private Integer customModelData;
	private NamespacedKey itemModel;
	private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();
	private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
	private int damage;
	private Profile owner;
	private DataContainer data = new DataContainer();

	public ItemMetaImpl() {
	}

	/** True when nothing is set (a stack with such meta counts as having none). */
	public boolean isEmpty() {
		return displayName == null && itemName == null && lore == null && customModelData == null && itemModel == null
				&& enchants.isEmpty() && flags.isEmpty() && damage == 0
				&& owner == null && data.isEmpty();
	}

	// ---------------------------------------------------------------- names and lore

	@Override
	public boolean hasDisplayName() {
		return displayName != null;
	}

	@Override
	public String getDisplayName() {
		return displayName == null ? "" : displayName;
	}

	@Override
	public void setDisplayName(String name) {
		this.displayName = name == null || name.isEmpty() ? null : name;
	}

	@Override
	public String getItemName() {
		return itemName == null ? "" : itemName;
	}

	@Override
	public boolean hasLore() {
		return lore != null;
	}

	@Override
	public List<String> getLore() {
		return lore == null ? null : new ArrayList<>(lore);
	}

	@Override
	public void setLore(List<String> lore) {
		this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
	}

	// ---------------------------------------------------------------- model

	@Override
	public void setCustomModelData(Integer data) {
		this.customModelData = data;
	}

	@Override
	public void setItemModel(NamespacedKey model) {
		this.itemModel = model;
	}

	// ---------------------------------------------------------------- enchantments and flags

	@Override
	public boolean hasEnchant(Enchantment ench) {
		return enchants.containsKey(ench);
	}

	@Override
	public int getEnchantLevel(Enchantment ench) {
		Integer level = enchants.get(ench);
		return level == null ? 0 : level;
	}

	@Override
	public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
		if (!ignoreLevelRestriction && (level < 1 || level > ench.getMaxLevel())) return false;
		Integer old = enchants.put(ench, level);
		return old == null || old != level;
	}

	@Override
	public void removeEnchantments() {
		enchants.clear();
	}

	@Override
	public void addItemFlags(ItemFlag... itemFlags) {
		for (ItemFlag f : itemFlags) flags.add(f);
	}

	// ---------------------------------------------------------------- wear

	@Override
	public int getDamage() {
		return damage;
	}

	@Override
	public void setDamage(int damage) {
		this.damage = Math.max(0, damage);
	}

	// ---------------------------------------------------------------- head owner

	@Override
	public void setOwnerProfile(PlayerProfile profile) {
		if (profile == null) {
			owner = null;
			return;
		}
		if (profile instanceof Profile) {
			owner = ((Profile) profile).clone();
		} else {
			Profile p = new Profile(profile.getUniqueId(), profile.getName());
			p.getTextures().setSkin(profile.getTextures().getSkin());
			owner = p;
		}
	}

	// ---------------------------------------------------------------- data

	@Override
	public PersistentDataContainer getPersistentDataContainer() {
		return data;
	}

	@Override
	public ItemMetaImpl clone() {
		ItemMetaImpl m;
		try {
			m = (ItemMetaImpl) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
		m.lore = lore == null ? null : new ArrayList<>(lore);
		m.enchants = new LinkedHashMap<>(enchants);
		m.flags = EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : flags);
		m.owner = owner == null ? null : owner.clone();
		m.data = data.copy();
		return m;
	}

	// ---------------------------------------------------------------- text form

	/** Every set part as plain values (strings, numbers, lists, maps); read back by {@link #deserialize}. */
	@Override
	public Map<String, Object> serialize() {
		// No meta-type entry is written, unlike the server's item meta, whose serialized map names
		// its meta type.
		Map<String, Object> m = new LinkedHashMap<>();
		if (displayName != null) m.put("display-name", displayName);
		if (itemName != null) m.put("item-name", itemName);
		if (lore != null) m.put("lore", new ArrayList<>(lore));
		if (customModelData != null) m.put("custom-model-data", customModelData);
		if (itemModel != null) m.put("item-model", itemModel.toString());
		if (!enchants.isEmpty()) {
			Map<String, Object> e = new LinkedHashMap<>();
			for (Map.Entry<Enchantment, Integer> en : enchants.entrySet()) e.put(en.getKey().getKey().toString(), en.getValue());
			e = new java.util.TreeMap<>(e);
			m.put("enchants", e);
		}
		if (!flags.isEmpty()) {
			List<String> f = new ArrayList<>();
			for (ItemFlag flag : flags) f.add(flag.name());
			m.put("flags", f);
		}
		if (damage != 0) m.put("damage", damage);
		if (owner != null) m.put("skull-owner", owner.toMap());
		if (!data.isEmpty()) m.put("persistent-data", data.toMap());
		return m;
	}

	public static ItemMetaImpl deserialize(Map<?, ?> m) {
		ItemMetaImpl meta = new ItemMetaImpl();
		if (m.get("display-name") != null) meta.displayName = m.get("display-name").toString();
		if (m.get("item-name") != null) meta.itemName = m.get("item-name").toString();
		if (m.get("lore") instanceof List) {
			List<String> lore = new ArrayList<>();
			for (Object o : (List<?>) m.get("lore")) lore.add(String.valueOf(o));
			meta.setLore(lore);
		}
		if (m.get("custom-model-data") instanceof Number) meta.customModelData = ((Number) m.get("custom-model-data")).intValue();
		if (m.get("item-model") != null) meta.itemModel = NamespacedKey.fromString(m.get("item-model").toString());
		for (Map.Entry<?, ?> e : Maps.asMap(m.get("enchants")).entrySet()) {
			Enchantment ench = Enchantment.getByKey(NamespacedKey.fromString(String.valueOf(e.getKey())));
			if (ench != null && e.getValue() instanceof Number) meta.enchants.put(ench, ((Number) e.getValue()).intValue());
		}
		if (m.get("flags") instanceof List) {
			for (Object o : (List<?>) m.get("flags")) meta.flags.add(ItemFlag.valueOf(String.valueOf(o)));
		}
		if (m.get("damage") instanceof Number) meta.damage = ((Number) m.get("damage")).intValue();
		if (m.get("skull-owner") != null) meta.owner = Profile.fromMap(Maps.asMap(m.get("skull-owner")));
		if (m.get("persistent-data") != null) meta.data = DataContainer.fromMap(Maps.asMap(m.get("persistent-data")));
		return meta;
	}

	// ---------------------------------------------------------------- comparison

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ItemMetaImpl)) return false;
		ItemMetaImpl x = (ItemMetaImpl) o;
		return Objects.equals(displayName, x.displayName) && Objects.equals(itemName, x.itemName)
				&& Objects.equals(lore, x.lore) && Objects.equals(customModelData, x.customModelData)
				&& Objects.equals(itemModel, x.itemModel) && enchants.equals(x.enchants) && flags.equals(x.flags)
				&& damage == x.damage
				&& Objects.equals(owner, x.owner) && data.equals(x.data);
	}

	@Override
	public int hashCode() {
		return Objects.hash(displayName, itemName, lore, customModelData, itemModel, enchants, flags, damage, owner, data);
	}

	@Override
	public String toString() {
		return "ItemMeta" + serialize();
	}
}
