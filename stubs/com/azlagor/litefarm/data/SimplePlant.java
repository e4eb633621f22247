// Stand-in for LiteFarm's API (com.azlagor.litefarm.data): one growing LiteFarm crop.
package com.azlagor.litefarm.data;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.block.Block;

import com.azlagor.litefarm.LiteFarm;
import com.azlagor.litefarm.managers.CustomSproutManager;
import com.azlagor.litefarm.managers.Data;

public class SimplePlant {
	/** Id of its definition in LiteFarm.data.plants. */
	public String id;
	/** Water it needs. */
	public int w;
	/** Seconds left until it is grown; 0 = grown. */
	public int ht;
	/** Who planted it. */
	public UUID uuid;
	public int age;
	private Location location;

	/** Puts the crop into the block (the block takes its definition's crop block) and starts it growing. */
	public void plant(Block block) {
		Data.Plant config = getConfig();
		if (config != null) block.setType(config.block);
		location = block.getLocation();
		age = 0;
		CustomSproutManager.add(location, this);
	}

	/** Its definition, or null when LiteFarm no longer knows the id. */
	public Data.Plant getConfig() {
		return LiteFarm.data.getPlant(id);
	}

	/** Age 0 starts it growing again from seed (the full harvest time). */
	public void set_age(int age, Block block) {
		this.age = age;
		if (age == 0) {
			Data.Plant config = getConfig();
			ht = config == null ? 0 : config.harvestTime;
			if (block.getBlockData() instanceof org.bukkit.block.data.Ageable) {
				org.bukkit.block.data.Ageable crop = (org.bukkit.block.data.Ageable) block.getBlockData();
				crop.setAge(0);
				block.setBlockData(crop);
			}
		}
	}

	public Location getLocation() {
		return location;
	}
}
