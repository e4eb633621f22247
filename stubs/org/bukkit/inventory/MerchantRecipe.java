// Stand-in for the game server API (org.bukkit.inventory): one trade: up to two ingredients for a result, with a use limit.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class MerchantRecipe implements Recipe {

	private final ItemStack result;
	private final List<ItemStack> ingredients = new ArrayList<>();
	private int maxUses;

	/**
	 * uses and experienceReward are dropped here, while Bukkit's MerchantRecipe keeps both.
	 */
	public MerchantRecipe(ItemStack result, int uses, int maxUses, boolean experienceReward) {
		this.result = result.clone();
		this.maxUses = maxUses;
	}

	@Override
	public ItemStack getResult() {
		return result.clone();
	}

	public void addIngredient(ItemStack item) {
		if (ingredients.size() >= 2) throw new IllegalArgumentException("A trade takes at most two ingredients");
		ingredients.add(item.clone());
	}

	public List<ItemStack> getIngredients() {
		List<ItemStack> out = new ArrayList<>();
		for (ItemStack i : ingredients) out.add(i.clone());
		return out;
	}

	public int getMaxUses() {
		return maxUses;
	}
}
