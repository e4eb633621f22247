/*
 * Makes a blast-furnace variant of the electric furnace: the constructor raises idle power, action
 * power and pollution, and getSmeltingResult matches only the server's blasting recipes. addDevice
 * registers the class and its menu stack under the spaced name and adds an advanced recipe made
 * from three processing units, an electric engine unit and an electric furnace. Lookups go through
 * static caches shared by all instances: the recipe set is filled on first use, and a per-input
 * result map grows as matches are found.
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
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

public class ElectricBlastFurnace extends ElectricFurnace{

	private static final long serialVersionUID = 4211610198705481795L;
	  
	  public ElectricBlastFurnace(Location loc){
	    super(loc);
	      setMaterial("BLAST_FURNACE");
	      this.deviceName = classSpacedNamed;
	      setIdlePower(3);
	      setActionPower(20);
	      this.setPollutionGen(6);
	      arrowMax = 5;
	  }
	  @Override
	  public int getGridScore() {
		return 4;
	  }

	static private String classSpacedNamed = "Electric Blast Furnace";
	  /**
	   * Registers the device class, its menu stack and its crafting recipe; it builds instances
	   * with a null location only to obtain their item stacks.
	   */
	  public static void addDevice() {     
	    MinetorioListener.deviceClasses.put(classSpacedNamed, ElectricBlastFurnace.class);
	    ItemMenu.registerDeviceStack(classSpacedNamed, 
	    		ItemMenu.Category.MANUFACTORING, 
	        new ElectricBlastFurnace(null).getDeviceStack(),
	        false);
	    
	    
	    ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
	    ings.add(MineItems.getIndustrialItem("Processing Unit", 3));
	    ings.add(MineItems.getIndustrialItem("Electric Engine Unit"));
	    ings.add(new ElectricFurnace(null).getDeviceStack());

	    RecipeUtils.addDefaultRecipe(new ElectricBlastFurnace(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	    
	  }
	  
	  /**
	   * ItemStack keys compare type, meta and amount, so the same item at different stack sizes is
	   * cached as separate entries.
	   */
	  private static HashMap<ItemStack, ItemStack> furnaceSmeltingResults = new HashMap<ItemStack, ItemStack>();
	  private static HashSet<BlastingRecipe> cachedSmeltingRecipes = new HashSet<BlastingRecipe>();
	  private static int smeltingCacheSize = 0;
	  private static void buildSmeltingCache() {
		cachedSmeltingRecipes.clear();
		Iterator<Recipe> iter = Bukkit.recipeIterator();
		while(iter.hasNext()) {
			Recipe recipe = iter.next();
			if(recipe instanceof BlastingRecipe) {
				BlastingRecipe blastingRecipe = (BlastingRecipe) recipe;
				cachedSmeltingRecipes.add(blastingRecipe);
			}
		}
		smeltingCacheSize = cachedSmeltingRecipes.size();
	  }
	  
	  @Override
	  public ItemStack getSmeltingResult(ItemStack input) {
		// The recipe set is built on first use. If the server has no blasting recipes, the size
		// stays 0 and the scan repeats on every call.
		if(smeltingCacheSize == 0) {
			buildSmeltingCache();
		}
		if(furnaceSmeltingResults.containsKey(input)) {
			return furnaceSmeltingResults.get(input);
		}
		ItemStack result = null;
	    for (BlastingRecipe blastingRecipe : new HashSet<BlastingRecipe>(cachedSmeltingRecipes)) {
	    	ItemStack recipeInput = blastingRecipe.getInput();
	    	// isSimilar ignores amount, so a stack of any size matches its recipe, and the first
	    	// match found wins.
	    	if(recipeInput.isSimilar(input)) {
	    		result = blastingRecipe.getResult();
	    		break;
	    	}
	    }
	    // Only hits are stored, keyed by a clone so later changes to the caller's stack leave the
	    // key intact; inputs with no recipe are rescanned on every call.
	    if(result != null)
	    	furnaceSmeltingResults.put(input.clone(), result);
	    return result;
	  }
	  
	
}
