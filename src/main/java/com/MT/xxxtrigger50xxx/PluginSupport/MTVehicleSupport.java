package com.MT.xxxtrigger50xxx.PluginSupport;

import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;

public class MTVehicleSupport {

    /**
     * Every shaped crafting recipe MTVehicles has registered (keys in its "mtvehicles" namespace)
     * becomes a default recipe of the Basic Assembler with the same result and the same
     * ingredients, counted per item. Runs after the default recipes were first created, so the
     * missing ones are created again at the end; a recipe already declared is skipped, so running
     * it on every start adds nothing twice.
     */
    public static void populateDefaultRecipes() {
        Iterator<Recipe> recipes = Bukkit.recipeIterator();
        while (recipes.hasNext()) {
            Recipe recipe = recipes.next();
            if (!(recipe instanceof ShapedRecipe)) continue;
            ShapedRecipe shaped = (ShapedRecipe) recipe;
            if (!shaped.getKey().getNamespace().equals("mtvehicles")) continue;

            ArrayList<ItemStack> ingredients = new ArrayList<>();
            Map<Character, ItemStack> ingredientMap = shaped.getIngredientMap();
            for (String row : shaped.getShape()) {
                for (char c : row.toCharArray()) {
                    ItemStack ingredient = ingredientMap.get(c);
                    if (ingredient == null) continue;
                    addIngredient(ingredients, ingredient);
                }
            }
            if (ingredients.isEmpty()) continue;
            RecipeUtils.addDefaultRecipe(shaped.getResult(), ingredients, MTRecipe.RecipeType.BASIC, false);
        }
        RecipeUtils.addDefaultDeviceRecipes();
    }

    /**
     * One stack per kind of item; a slot adds one to the matching stack.
     */
    private static void addIngredient(ArrayList<ItemStack> ingredients, ItemStack ingredient) {
        for (ItemStack stack : ingredients) {
            if (stack.isSimilar(ingredient)) {
                stack.setAmount(stack.getAmount() + 1);
                return;
            }
        }
        ItemStack stack = ingredient.clone();
        stack.setAmount(1);
        ingredients.add(stack);
    }

}
