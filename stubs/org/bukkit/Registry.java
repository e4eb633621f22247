// Stand-in for the game server API (org.bukkit): iterable registries of biomes and enchantments.
package org.bukkit;

import java.util.Arrays;
import java.util.Iterator;

import org.bukkit.block.Biome;
import org.bukkit.enchantments.Enchantment;

public interface Registry<T> extends Iterable<T> {
	Registry<Biome> BIOME = () -> Arrays.asList(Biome.values()).iterator();
	Registry<Enchantment> ENCHANTMENT = () -> Enchantment.values().iterator();

	@Override
	Iterator<T> iterator();
}
