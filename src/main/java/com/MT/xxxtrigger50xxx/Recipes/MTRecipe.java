package com.MT.xxxtrigger50xxx.Recipes;

import com.MT.xxxtrigger50xxx.Devices.Device;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * A MT recipe: a result, its ingredients and the lowest assembler tier that may make it.
 * Recipes are kept in allRecipes under their id, which assemblers store, and are written to
 * recipes.yml by RecipeUtils.
 * A liquid ingredient is a WATER_BUCKET named "LIQUID:<LiquidType>:<amount>" (made with /mt create
 * craftl); it is part of getIngredients but not of getIngredientsRemoveLiquids.
 */
public class MTRecipe {

	/**
	 * Assembler tiers, lowest first. NONE is the crafting-table tier and, for the recipe viewer,
	 * "no filter". The names are stored in assembler save data, so they must not change.
	 */
	public enum RecipeType {
		/**
		 * canAssemble compares ordinals, so a new tier has to keep the lowest-first order.
		 */
		NONE, CRUDE, BASIC, ADVANCED
	}

	/**
	 * Insertion order is kept, so menus and recipes.yml list recipes in the order they were
	 * registered.
	 */
	public static LinkedHashMap<String,MTRecipe> allRecipes = new LinkedHashMap<String,MTRecipe>();

	private String id;
	private ItemStack result;
	private ArrayList<ItemStack> ingredients = new ArrayList<ItemStack>();
	private RecipeType type;
	private boolean defaultRecipe;

	/**
	 * Creates and registers the recipe under id, replacing any recipe with that id, and saves the
	 * recipe file. An empty ingredient list takes the ingredients of the server's shaped recipe
	 * for the result, so a recipe made in the recipe viewer starts with the vanilla ingredients.
	 *
	 * @param defaultRecipe true for recipes made from the built-in defaults, false for custom ones
	 */
	public MTRecipe(ItemStack result, ArrayList<ItemStack> ingredients, RecipeType type, boolean defaultRecipe, String id) {
		this.id = id;
		// The result and ingredients are cloned, so later changes to the caller's stacks never
		// reach the recipe.
		this.result = result == null ? null : result.clone();
		this.type = type == null ? RecipeType.NONE : type;
		this.defaultRecipe = defaultRecipe;
		if (ingredients != null) {
			for (ItemStack stack : ingredients) {
				if (stack != null) {
					this.ingredients.add(stack.clone());
				}
			}
		}
		if (this.ingredients.isEmpty() && this.result != null) {
			this.ingredients.addAll(RecipeUtils.getVanillaIngredients(this.result));
		}
		// The recipe is registered only after the vanilla lookup, so the saved entry already holds
		// those ingredients.
		RecipeUtils.registerRecipe(this);
	}

	/**
	 * Used when reading recipes.yml: no vanilla lookup and no save.
	 */
	MTRecipe(String id, ItemStack result, ArrayList<ItemStack> ingredients, RecipeType type, boolean defaultRecipe) {
		this.id = id;
		this.result = result;
		// The list is kept as given, not copied. The reader builds a fresh one for each recipe.
		this.ingredients = ingredients;
		this.type = type;
		this.defaultRecipe = defaultRecipe;
	}

	public String getId() {
		return id;
	}

	public RecipeType getType() {
		return type;
	}

	public void setType(RecipeType type) {
		this.type = type;
		RecipeUtils.saveRecipes();
	}

	public boolean isDefaultRecipe() {
		return defaultRecipe;
	}

	/**
	 * An operator edited the recipe, so default updates no longer replace it.
	 */
	void markCustom() {
		defaultRecipe = false;
	}

	/**
	 * A copy; callers change the stack they get (lore, material variant, amount).
	 */
	public ItemStack getResult() {
		return result == null ? null : result.clone();
	}

	/**
	 * Same-package access without a copy, for lookups over all recipes.
	 */
	ItemStack getResultRef() {
		return result;
	}

	public void setCraft(ItemStack result) {
		if (result == null) {
			return;
		}
		this.result = result.clone();
		RecipeUtils.saveRecipes();
	}

	/**
	 * The stored list with its stacks, liquid placeholder included.
	 */
	public List<ItemStack> getIngredients() {
		// This is the live list. The editor copies it before changing it and hands the copy to
		// setIngredients.
		return ingredients;
	}

	public void setIngredients(ArrayList<ItemStack> ings) {
		ArrayList<ItemStack> copy = new ArrayList<ItemStack>();
		for (ItemStack stack : ings) {
			if (stack != null) {
				copy.add(stack.clone());
			}
		}
		this.ingredients = copy;
		RecipeUtils.saveRecipes();
	}

	/**
	 * Fresh clones of the solid ingredients.
	 */
	public ArrayList<ItemStack> getIngredientsRemoveLiquids() {
		ArrayList<ItemStack> solids = new ArrayList<ItemStack>();
		for (ItemStack stack : ingredients) {
			if (!isLiquidStack(stack)) {
				solids.add(stack.clone());
			}
		}
		return solids;
	}

	/**
	 * The liquid of the placeholder ingredient, or null when there is none or its name is not a
	 * liquid type.
	 */
	public Device.LiquidType getRecipeLiquid() {
		String[] parts = getLiquidParts();
		if (parts == null) {
			return null;
		}
		try {
			// Example: "LIQUID:<type>:250" splits into three parts. The second part names the
			// liquid type.
			return Device.LiquidType.valueOf(parts[1].toUpperCase());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public int getLiquidAmount() {
		String[] parts = getLiquidParts();
		if (parts == null || parts.length < 3) {
			return 0;
		}
		try {
			// Spaces around the amount are trimmed. Anything that is not a number counts as 0.
			return Integer.valueOf(parts[2].trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Filled buckets among the solid ingredients; that many empty buckets come back per craft.
	 */
	public int getBucketIngredientCount() {
		int count = 0;
		for (ItemStack stack : ingredients) {
			if (isLiquidStack(stack)) {
				continue;
			}
			// The empty BUCKET is left out, and so is the liquid placeholder even though it is a
			// WATER_BUCKET.
			if (stack.getType() != Material.BUCKET && stack.getType().toString().endsWith("_BUCKET")) {
				count += stack.getAmount();
			}
		}
		return count;
	}

	private String[] getLiquidParts() {
		for (ItemStack stack : ingredients) {
			if (isLiquidStack(stack)) {
				// Only the first liquid placeholder counts. Colours are stripped before splitting.
				return ChatColor.stripColor(stack.getItemMeta().getDisplayName()).split(":");
			}
		}
		return null;
	}

	public static boolean isLiquidStack(ItemStack stack) {
		if (stack == null || stack.getType() != Material.WATER_BUCKET || !stack.hasItemMeta()) {
			return false;
		}
		if (!stack.getItemMeta().hasDisplayName()) {
			return false;
		}
		// Colours are stripped first, so a coloured display name is still recognised.
		return ChatColor.stripColor(stack.getItemMeta().getDisplayName()).startsWith("LIQUID:");
	}
}
