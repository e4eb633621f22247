/*
 * Works like ElectricFurnace but uses the server's smoking recipes, a shorter progress threshold
 * and its own power and pollution values. addDevice registers the device by its display name and
 * adds a crafting recipe in which an Electric Furnace item is one of the ingredients. The recipe
 * cache is declared again here, so smoker results never mix with the parent's furnace results.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.SmokingRecipe;

public class ElectricSmoker extends ElectricFurnace{

	private static final long serialVersionUID = 4211610198705429795L;
	private static String classSpacedNamed = "Electric Smoker";

	public ElectricSmoker(Location loc) {super(loc);
		setMaterial("SMOKER");
		deviceName = classSpacedNamed;
		setIdlePower(3);
		setActionPower(10);
		setPollutionGen(2);
		// With a threshold of 5, an item is made every 6 powered actions.
		arrowMax = 5;
	}

	@Override
	public int getGridScore() {return 4;}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, ElectricSmoker.class);
		// Throwaway instances with a null location are built only to get the device item stack.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING, new ElectricSmoker(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Processing Unit", 2));
		ings.add(MineItems.getIndustrialItem("Electric Engine Unit", 3));
		ings.add(new ElectricFurnace(null).getDeviceStack());
		RecipeUtils.addDefaultRecipe(new ElectricSmoker(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
	/**
	 * These static fields hide the parent's fields of the same names, so the parent's private
	 * lookup never touches them.
	 */
	private static HashMap<ItemStack, ItemStack> furnaceSmeltingResults = new HashMap<ItemStack, ItemStack>();
	private static HashSet<SmokingRecipe> cachedSmeltingRecipes = new HashSet<SmokingRecipe>();
	private static int smeltingCacheSize = 0;
	private static void buildSmeltingCache() {
		cachedSmeltingRecipes.clear();
		Iterator<Recipe> iter = Bukkit.recipeIterator();
		while (iter.hasNext()) {
			Recipe recipe = iter.next();
			if (recipe instanceof SmokingRecipe) {
				SmokingRecipe smokingRecipe = (SmokingRecipe)recipe;
				cachedSmeltingRecipes.add(smokingRecipe);
			}
		}
		smeltingCacheSize = cachedSmeltingRecipes.size();
	}
	@Override
	public ItemStack getSmeltingResult(ItemStack input) {
		if (smeltingCacheSize == 0) buildSmeltingCache();
		// Lookups use the input stack as given, amount included, so each stack size gets its own
		// cache entry.
		if (furnaceSmeltingResults.containsKey(input)) return furnaceSmeltingResults.get(input);
		ItemStack result = null;
		for (SmokingRecipe smokingRecipe : new HashSet<SmokingRecipe>(cachedSmeltingRecipes)) {
			ItemStack recipeInput = smokingRecipe.getInput();
			if (recipeInput.isSimilar(input)) {
				result = smokingRecipe.getResult();
				break;
			}
		}
		// The key is cloned so later changes to the inventory stack cannot change the stored key.
		if (result != null) furnaceSmeltingResults.put(input.clone(), result);
		return result;
	}
}
