// Stand-in for the game server API (org.bukkit.inventory): a recipe cooked from one input (furnace, blast furnace, smoker).
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

public abstract class CookingRecipe<T extends CookingRecipe<T>> implements Recipe {

	private final NamespacedKey key;
	private final ItemStack result;
	private RecipeChoice input;
	private final float experience;

	protected CookingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input, float experience, int cookingTime) {
		this.key = key;
		this.result = result.clone();
		this.input = input;
		// cookingTime is dropped here; Bukkit stores it for getCookingTime().
		this.experience = experience;
	}

	public NamespacedKey getKey() {
		return key;
	}

	@Override
	public ItemStack getResult() {
		return result.clone();
	}

	/** A stack of the input (the first option of the input choice). */
	public ItemStack getInput() {
		return input.getItemStack();
	}

	public RecipeChoice getInputChoice() {
		return input.clone();
	}

	public float getExperience() {
		return experience;
	}
}
