// Stand-in for LiteFarm's API (com.azlagor.litefarm.managers): LiteFarm's loaded data, here its plant definitions.
package com.azlagor.litefarm.managers;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class Data {
	public List<Plant> plants = new ArrayList<>();

	/** One kind of crop: its seed item, the block it grows as, water need, growing time in seconds and drops. */
	public static class Plant {
		public String id;
		public int water;
		public int harvestTime;
		public SeedItem seed_item;
		public boolean rightClickHarvest;
		public Material block = Material.WHEAT;
		public List<ItemStack> drops = new ArrayList<>();
	}

	public static class SeedItem {
		private final ItemStack item;

		public SeedItem(ItemStack item) {
			this.item = item;
		}

		/** A copy of the seed item. */
		public ItemStack getItem() {
			return item.clone();
		}
	}

	/** The definition with this id, or null. */
	public Plant getPlant(String id) {
		for (Plant plant : plants) {
			if (plant.id.equals(id)) return plant;
		}
		return null;
	}
}
