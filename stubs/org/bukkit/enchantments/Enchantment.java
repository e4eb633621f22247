// Stand-in for the game server API (org.bukkit.enchantments): the enchantments the plug-in names.
package org.bukkit.enchantments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.NamespacedKey;

/**
 * Holds only three enchantments, and values() gives an unmodifiable list where Bukkit's
 * Enchantment.values() gives an array.
 */
public final class Enchantment {

	private static final List<Enchantment> ALL = new ArrayList<>();

	public static final Enchantment KNOCKBACK = new Enchantment("knockback", 2);
	public static final Enchantment LOOTING = new Enchantment("looting", 3);
	public static final Enchantment UNBREAKING = new Enchantment("unbreaking", 3);

	private final NamespacedKey key;
	private final int maxLevel;

	private Enchantment(String key, int maxLevel) {
		this.key = NamespacedKey.minecraft(key);
		this.maxLevel = maxLevel;
		ALL.add(this);
	}

	public NamespacedKey getKey() {
		return key;
	}

	/** The constant's name, e.g. "UNBREAKING". */
	public String getName() {
		return key.getKey().toUpperCase(java.util.Locale.ROOT);
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public static Enchantment getByKey(NamespacedKey key) {
		for (Enchantment e : ALL) {
			if (e.key.equals(key)) return e;
		}
		return null;
	}

	/** Every enchantment (what Registry.ENCHANTMENT lists). */
	public static List<Enchantment> values() {
		return Collections.unmodifiableList(ALL);
	}

	@Override
	public String toString() {
		return "Enchantment[" + key + "]";
	}
}
