// Stand-in for LiteFarm's API (com.azlagor.litefarm.API): look-ups on LiteFarm crops by block.
package com.azlagor.litefarm.API;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

import com.azlagor.litefarm.data.SimplePlant;
import com.azlagor.litefarm.managers.CustomSproutManager;
import com.azlagor.litefarm.managers.Data;

public class API {

	/** The LiteFarm crop in the block, or null. */
	public static SimplePlant get_plant(Block block) {
		return CustomSproutManager.get(block.getLocation());
	}

	/** Copies of the drops of the crop in the block, or null when there is no crop or its definition is gone. */
	public static List<ItemStack> get_drop(Block block) {
		SimplePlant plant = get_plant(block);
		if (plant == null) return null;
		Data.Plant config = plant.getConfig();
		if (config == null) return null;
		List<ItemStack> drops = new ArrayList<>();
		for (ItemStack drop : config.drops) drops.add(drop.clone());
		return drops;
	}
}
