// Stand-in for the game server API (org.bukkit.inventory): a stack of items of one material with optional meta.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import standin.inventory.ItemMetaImpl;
import standin.inventory.Maps;

public class ItemStack implements Cloneable, ConfigurationSerializable {

	private Material type;
	private int amount;
	private ItemMetaImpl meta;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = Objects.requireNonNull(type, "type");
		this.amount = amount;
	}

	public ItemStack(ItemStack stack) {
		this.type = stack.type;
		this.amount = stack.amount;
		this.meta = stack.meta == null ? null : stack.meta.clone();
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = Objects.requireNonNull(type, "type");
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getMaxStackSize() {
		return type.getMaxStackSize();
	}

	private boolean isAir() {
		return type == Material.AIR;
	}

	// ---------------------------------------------------------------- meta

	/** A copy of the meta (a fresh one when none is set); null for air. Changes apply through setItemMeta. */
	public ItemMeta getItemMeta() {
		if (isAir()) return null;
		return meta == null ? new ItemMetaImpl() : meta.clone();
	}

	public boolean hasItemMeta() {
		return meta != null && !meta.isEmpty();
	}

	/** Stores a copy of the meta; null clears it. */
	public boolean setItemMeta(ItemMeta itemMeta) {
		if (itemMeta == null) {
			meta = null;
			return true;
		}
		if (isAir()) return false;
		// Any meta is taken for a non-air stack; Bukkit returns false when the meta does not fit
		// the material.
		ItemMetaImpl copy = ((ItemMetaImpl) itemMeta).clone();
		meta = copy.isEmpty() ? null : copy;
		return true;
	}

	// ---------------------------------------------------------------- enchantments

	public boolean containsEnchantment(Enchantment ench) {
		return meta != null && meta.hasEnchant(ench);
	}

	public int getEnchantmentLevel(Enchantment ench) {
		return meta == null ? 0 : meta.getEnchantLevel(ench);
	}

	public void removeEnchantments() {
		if (meta != null) {
			meta.removeEnchantments();
			if (meta.isEmpty()) meta = null;
		}
	}

	// ---------------------------------------------------------------- comparison

	/** Same material and meta; the amount is not compared. */
	public boolean isSimilar(ItemStack other) {
		if (other == null) return false;
		if (other == this) return true;
		return type == other.type && Objects.equals(metaOrNull(), other.metaOrNull());
	}

	private ItemMetaImpl metaOrNull() {
		return meta == null || meta.isEmpty() ? null : meta;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ItemStack)) return false;
		ItemStack s = (ItemStack) o;
		return amount == s.amount && isSimilar(s);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, amount, metaOrNull());
	}

	@Override
	public ItemStack clone() {
		try {
			ItemStack s = (ItemStack) super.clone();
			s.meta = meta == null ? null : meta.clone();
			return s;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	// ---------------------------------------------------------------- text form

	/** type, amount (if not 1) and meta (if any) as plain values; read back by {@link #deserialize}. */
	@Override
	public Map<String, Object> serialize() {
		Map<String, Object> m = new LinkedHashMap<>();
		// Bukkit also writes a data version under "v" and stores the meta object itself, not its
		// map.
		m.put("type", type.name());
		if (amount != 1) m.put("amount", amount);
		if (hasItemMeta()) m.put("meta", meta.serialize());
		return m;
	}

	/**
	 * Reads a map made by {@link #serialize}. Nested values may be maps or configuration sections, and
	 * deep keys of a section ("meta.lore") are ignored, so both getValues(false) and getValues(true) work.
	 */
	public static ItemStack deserialize(Map<String, Object> args) {
		Object typeName = args.get("type");
		if (typeName == null) throw new IllegalArgumentException("No item type in " + args);
		ItemStack stack = new ItemStack(Material.valueOf(typeName.toString()));
		if (args.get("amount") instanceof Number) stack.amount = ((Number) args.get("amount")).intValue();
		Object metaValue = args.get("meta");
		if (metaValue instanceof ItemMetaImpl) {
			stack.setItemMeta((ItemMetaImpl) metaValue);
		} else if (metaValue != null) {
			stack.setItemMeta(ItemMetaImpl.deserialize(Maps.asMap(metaValue)));
		}
		return stack;
	}

	@Override
	public String toString() {
		return "ItemStack{" + type.name() + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
	}
}
