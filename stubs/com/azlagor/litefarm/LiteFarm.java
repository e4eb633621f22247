// Stand-in for LiteFarm's API (com.azlagor.litefarm): custom crops. Holds the plant definitions, read when LiteFarm
// enables from plants.yml in its data folder (see standin.plugins.Starters), e.g.
//   plants:
//     tomato: {Seed: BEETROOT_SEEDS, Seed Name: Tomato Seeds, Block: BEETROOTS, Water: 1, Harvest Time: 60,
//              Right Click Harvest: false, Drops: ["APPLE:2"]}
package com.azlagor.litefarm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import com.azlagor.litefarm.managers.CustomSproutManager;
import com.azlagor.litefarm.managers.Data;

public class LiteFarm {
	public static Data data = new Data();

	/** Called when LiteFarm enables: no plants growing, definitions read again. */
	public static void enable(File dataFolder) {
		data = new Data();
		CustomSproutManager.clear();
		File file = new File(dataFolder, "plants.yml");
		if (!file.exists()) return;
		ConfigurationSection plants = YamlConfiguration.loadConfiguration(file).getConfigurationSection("plants");
		if (plants == null) return;
		for (String id : plants.getKeys(false)) {
			ConfigurationSection s = plants.getConfigurationSection(id);
			Data.Plant plant = new Data.Plant();
			plant.id = id;
			plant.water = s.getInt("Water");
			plant.harvestTime = s.getInt("Harvest Time");
			plant.rightClickHarvest = s.getBoolean("Right Click Harvest");
			plant.block = Material.matchMaterial(s.getString("Block", "WHEAT"));
			ItemStack seed = new ItemStack(Material.matchMaterial(s.getString("Seed", "WHEAT_SEEDS")));
			if (s.getString("Seed Name") != null) {
				ItemMeta meta = seed.getItemMeta();
				meta.setDisplayName(s.getString("Seed Name"));
				seed.setItemMeta(meta);
			}
			plant.seed_item = new Data.SeedItem(seed);
			List<ItemStack> drops = new ArrayList<>();
			for (String drop : s.getStringList("Drops")) {
				String[] split = drop.split(":");
				drops.add(new ItemStack(Material.matchMaterial(split[0]), split.length > 1 ? Integer.parseInt(split[1]) : 1));
			}
			plant.drops = drops;
			data.plants.add(plant);
		}
	}
}
