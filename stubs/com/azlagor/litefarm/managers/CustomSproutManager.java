// Stand-in for LiteFarm's API (com.azlagor.litefarm.managers): the LiteFarm crops growing in the worlds, by block.
package com.azlagor.litefarm.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.block.data.Ageable;

import com.azlagor.litefarm.data.SimplePlant;

public class CustomSproutManager {
	private static final Map<Location, SimplePlant> plants = new HashMap<>();

	private static Location key(Location location) {
		return location.getBlock().getLocation();
	}

	public static void add(Location location, SimplePlant plant) {
		plants.put(key(location), plant);
	}

	public static SimplePlant get(Location location) {
		return plants.get(key(location));
	}

	public static void remove(Location location) {
		plants.remove(key(location));
	}

	public static void clear() {
		plants.clear();
	}

	/** One second of growth: every crop's remaining harvest time goes down by one, to 0 (grown); a grown crop shows its full age. */
	public static void tick() {
		for (SimplePlant plant : new ArrayList<>(plants.values())) {
			if (plant.ht > 0 && --plant.ht == 0 && plant.getLocation().getBlock().getBlockData() instanceof Ageable) {
				Ageable crop = (Ageable) plant.getLocation().getBlock().getBlockData();
				crop.setAge(crop.getMaximumAge());
				plant.getLocation().getBlock().setBlockData(crop);
			}
		}
	}
}
