// Stand-in for the game server API (org.bukkit.inventory): a stonecutter recipe, one input to one result.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/**
 * Stores the input choice uncloned, unlike Bukkit, which clones it; getters hand out copies.
 */
public class StonecuttingRecipe implements Recipe {

	private final NamespacedKey key;
	private final ItemStack result;
	private final RecipeChoice input;

	public StonecuttingRecipe(NamespacedKey key, ItemStack result, Material source) {
		this(key, result, new RecipeChoice.MaterialChoice(source));
	}

	public StonecuttingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input) {
		this.key = key;
		this.result = result.clone();
		this.input = input;
	}

	public NamespacedKey getKey() {
		return key;
	}

	@Override
	public ItemStack getResult() {
		return result.clone();
	}

	public ItemStack getInput() {
		return input.getItemStack();
	}

	public RecipeChoice getInputChoice() {
		return input.clone();
	}
}
