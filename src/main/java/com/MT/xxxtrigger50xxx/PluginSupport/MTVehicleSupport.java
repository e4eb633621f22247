package com.MT.xxxtrigger50xxx.PluginSupport;

import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;

/**
 * Turns MTVehicles crafting recipes into Basic Assembler recipes.
 */
public class MTVehicleSupport {

    /**
     * Every shaped crafting recipe MTVehicles has registered (keys in its "mtvehicles" namespace)
     * becomes a default recipe of the Basic Assembler with the same result and the same
     * ingredients, counted per material. Runs after the default recipes were first created, so the
     * missing ones are created again at the end; a recipe already declared is skipped, so running
     * it on every start adds nothing twice.
     */
    public static void populateDefaultRecipes() {
        Iterator<Recipe> recipes = Bukkit.recipeIterator();
        while (recipes.hasNext()) {
            Recipe recipe = recipes.next();
            // Shapeless and other recipe kinds are not taken over.
            if (!(recipe instanceof ShapedRecipe)) continue;
            ShapedRecipe shaped = (ShapedRecipe) recipe;
            if (!shaped.getKey().getNamespace().equals("mtvehicles")) continue;

            ArrayList<ItemStack> ingredients = RecipeUtils.getShapedIngredients(shaped);
            // A recipe that gives no ingredients is skipped, so it never becomes a free assembler
            // recipe.
            if (ingredients.isEmpty()) continue;
            RecipeUtils.addDefaultRecipe(shaped.getResult(), ingredients, MTRecipe.RecipeType.BASIC, false);
        }
        RecipeUtils.addDefaultDeviceRecipes();
    }

}
