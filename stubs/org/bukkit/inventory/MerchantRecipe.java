// Stand-in for the game server API (org.bukkit.inventory): one trade: up to two ingredients for a result, with a use limit.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class MerchantRecipe implements Recipe {

	private final ItemStack result;
	private final List<ItemStack> ingredients = new ArrayList<>();
	private int uses;
	private int maxUses;
	private boolean experienceReward;

	public MerchantRecipe(ItemStack result, int maxUses) {
		this(result, 0, maxUses, false);
	}

	public MerchantRecipe(ItemStack result, int uses, int maxUses, boolean experienceReward) {
		this.result = result.clone();
		this.uses = uses;
		this.maxUses = maxUses;
		this.experienceReward = experienceReward;
	}

	@Override
	public ItemStack getResult() {
		return result.clone();
	}

	public void addIngredient(ItemStack item) {
		if (ingredients.size() >= 2) throw new IllegalArgumentException("A trade takes at most two ingredients");
		ingredients.add(item.clone());
	}

	public void setIngredients(List<ItemStack> items) {
		ingredients.clear();
		for (ItemStack i : items) addIngredient(i);
	}

	public List<ItemStack> getIngredients() {
		List<ItemStack> out = new ArrayList<>();
		for (ItemStack i : ingredients) out.add(i.clone());
		return out;
	}

	public int getUses() {
		return uses;
	}

	public void setUses(int uses) {
		this.uses = uses;
	}

	public int getMaxUses() {
		return maxUses;
	}

	public void setMaxUses(int maxUses) {
		this.maxUses = maxUses;
	}

	public boolean hasExperienceReward() {
		return experienceReward;
	}

	public void setExperienceReward(boolean flag) {
		this.experienceReward = flag;
	}
}
