// Stand-in for the game server API (org.bukkit.inventory): a recipe cooked in a furnace.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class FurnaceRecipe extends CookingRecipe<FurnaceRecipe> {

	public FurnaceRecipe(NamespacedKey key, ItemStack result, Material source, float experience, int cookingTime) {
		super(key, result, new RecipeChoice.MaterialChoice(source), experience, cookingTime);
	}

	public FurnaceRecipe(NamespacedKey key, ItemStack result, RecipeChoice input, float experience, int cookingTime) {
		super(key, result, input, experience, cookingTime);
	}
}
