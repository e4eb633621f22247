/*
 * A crafting device that, on each action, checks that the selected recipe's items and any liquid
 * are in its nine input slots, removes them and puts the result in an output slot. Requirements
 * are split into plain stacks, compared by ItemStack equality, and plugin items, compared by
 * persistent-data keys whose text contains "mt_". produceCraft and updateLastIngredients both
 * refresh the last* snapshots, which updateUI turns into the information lore and visualUpdate
 * uses for the icon. A grid with spare power selects a faster, power-drawing cycle; without one
 * the device falls back to a slower cycle that costs nothing.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.Tag;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class CrudeAssembler extends Device{

	/**
	 * Serves as the registry key and as the device name; noGridTick, action and produceCraft
	 * compare deviceName with it to decide whether the power-switching behaviour applies.
	 */
	private static String classSpacedNamed = "Crude Assembler";
	
	private static final long serialVersionUID = 7571974070728037992L;

	private String selectedRecipeID;
	
	/**
	 * Recipe category handed to the recipe selector when slot 22 is clicked.
	 */
	public MTRecipe.RecipeType aseemblerType;
	
	public CrudeAssembler(Location loc) {
		super(loc);
		
		setMaterial("CRAFTING_TABLE");
		deviceName = classSpacedNamed;
		setActionTimer(5);
		setGridRange(0);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(0); // gets updated in action()
		setActionPower(0);
		setModuleSlots(2);
		
		ArrayList<Integer> inputSlots = new ArrayList<Integer>();
		// Builds the left 3x3 block of the three-row inventory, e.g. i=1 adds 1, 10 and 19, so the
		// inputs are 0-2, 9-11 and 18-20.
		for(int i=0; i<=2; i++) {
			inputSlots.add(i);
			inputSlots.add(i+9);
			inputSlots.add(i+18);
		}
		setInputSlots(inputSlots);
		// Lets the device run without a grid; action() picks the power figures later.
		setNeedsPower(false);
		
		ArrayList<Integer> outputSlots = new ArrayList<Integer>();
		// Outputs are the right-hand middle row, framed by the yellow panes at 6-8 and 24-26 that
		// updateUI places.
		outputSlots.add(15);
		outputSlots.add(16);
		outputSlots.add(17);
		setOutputSlots(outputSlots);
		
		ArrayList<Integer> allSlots = new ArrayList<>();
		allSlots.addAll(inputSlots);
		allSlots.addAll(outputSlots);
		setClickableSlots(allSlots);
		setPollutionGen(5);
		
		updateDeviceHeadItem();
		displayRotationOffset = 180;
		
		aseemblerType = MTRecipe.RecipeType.CRUDE;
	}
	
	@Override
	public int getGridScore() {
		return 3;
	}
	
	/**
	 * Snapshots of recipe needs and input contents, keyed by stack or by key. They are transient,
	 * so they start empty after loading, and are read by updateUI and the slot-4 click.
	 */
	private transient HashMap<ItemStack, Integer> lastIngredients = new HashMap<>();
	private transient HashMap<ItemStack, Integer> lastStored = new HashMap<>();
	private transient HashMap<NamespacedKey, Integer> lastIngredients2 = new HashMap<>();
	private transient HashMap<NamespacedKey, Integer> lastStored2 = new HashMap<>();
	/**
	 * Set by postCreate, produceCraft and updateLastIngredients; passed to the assembler icon
	 * update.
	 */
	public transient ItemStack lastResult;
	
	@Override
	public void updateUI(){
		Inventory inv = null;
		if (this.inv == null) {				
			// The inventory is created once and reused; only the filler, slot 4 and slot 22 are
			// rewritten here, so input and output contents stay put.
			this.inv = TUInventory.createInventory(ChatColor.GOLD+""+ChatColor.BOLD+"Crafter", 3, "Crafter");
		}
		inv = this.inv;
			
		// place filler
		ItemStack pane = MainMenu.createWhitePane();
		inv.setItem(3, pane);
		inv.setItem(5, pane);
		inv.setItem(12, pane);
		inv.setItem(13, pane);
		inv.setItem(14, pane);
		inv.setItem(21, pane);
		inv.setItem(23, pane);
		
		pane = MainMenu.createYellowPane();
		inv.setItem(6, pane);
		inv.setItem(7, pane);
		inv.setItem(8, pane);
		inv.setItem(24, pane);
		inv.setItem(25, pane);
		inv.setItem(26, pane);
		
		// Default recipe button is a barrier; it is replaced by the recipe result plus a click
		// hint when the selected ID resolves.
		ItemStack targetCraft = TUItems.createItem(Material.BARRIER, ChatColor.RED+""+ChatColor.BOLD+"No Recipe Selected", TUItems.basicLore(MineUtil.colon(" Click","Change Recipe")));
		
		MTRecipe recipe = null;
		if(getSelectedRecipeID() != null) {
			recipe = RecipeUtils.getRecipe(getSelectedRecipeID());
			if(recipe != null) {
				targetCraft = recipe.getResult();
				TUItems.addLore(targetCraft, ChatColor.GOLD+" Click: "+ChatColor.WHITE+"Change Recipe");
			}
		}else {
			// Model data is set only when no ID is selected; an ID that resolves to no recipe
			// keeps the barrier without it.
			TUItems.setModelData(targetCraft, 9522);
		}
		inv.setItem(22, targetCraft);
		
		ItemStack infoStack = TUItems.createItem(Material.CRAFTING_TABLE, MineItems.whiteBold()+"Device Information",  new ArrayList<>());
		infoStack = TUItems.setModelData(infoStack, 9525);
		if(recipe != null) {
			// Lore comes from the snapshots of the last produceCraft or updateLastIngredients
			// call, so it can lag behind the current inputs.
			TUItems.addLore(infoStack, crafterLore(this, recipe.getResult(), lastIngredients, lastStored, recipe, lastIngredients2, lastStored2));
		}else {
			TUItems.addLore(infoStack, ChatColor.RED+" No Recipe Selected");
		}
		
		inv.setItem(4, infoStack);
	}
	
	@Override
	public void noGridTick() {
		// Lets an unnamed-changed device keep crafting without a grid.
		if(deviceName.equals(classSpacedNamed)) {
			tickDeviceAction();
		}
	}
	
	@Override
	public void postCreate(boolean isFirstTime) {
		// Rebuilds the transient lastResult after creation or load from the stored recipe ID; it
		// stays null when the lookup returns null.
		lastResult = null;
		MTRecipe recipe = RecipeUtils.getRecipe(selectedRecipeID);
		if(recipe != null) {
			lastResult = recipe.getResult();
		}
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdateAssembler(nearbyPlayer, lastResult);
	}
	
	@Override
	public void action() {
		
		// if no grid, or no power, set fail
		if(getIdlePower() == 0 || (getGrid() != null && getGrid().hasPower(getActionPower()))) {
			// all good
		}else {
			setFailReason("Need Power");
			return;
		}
		
		// Switch cycle frequency based upon power
		if(deviceName.equals(classSpacedNamed)) {
			// With 3 power available: timer 5, idle 1, action 3. Otherwise timer 15 and zero
			// power, which makes the next call's first check pass.
			if(getGrid() != null && getGrid().hasPower(3)) {
				setActionTimer(5);
				setIdlePower(1);
				setActionPower(3);
			}else {
				// cranking out with backup power
				setActionTimer(15);
				setIdlePower(0);
				setActionPower(0);
			}
		}
		
		
		// -1 means no usable output slot.
		if(getOutputSlot() == -1) {
			setFailReason("Output Full");
			return;
		}
		
		produceCraft();
		
	}
	
	/**
	 * Runs one craft attempt. Each return before the removal loops leaves the inventory unchanged;
	 * after them, result type swaps, productivity, output, buckets, logging and power follow.
	 */
	public void produceCraft() {
		
		// selected craft exists and is valid?
		if(getSelectedRecipeID() == null) {
			setFailReason("No Recipe Selected");
			return;
		}
		MTRecipe recipe = RecipeUtils.getRecipe(selectedRecipeID);
		if(recipe == null) {
			setFailReason("Invalid Recipe Selected");
			return;
		}
		
		// ingredient requirements available?
		ArrayList<ItemStack> ings = recipe.getIngredientsRemoveLiquids();
		// A missing liquid returns without setting a fail reason.
		if(recipe.getRecipeLiquid() != null) {
			if(hasLiquid(recipe.getRecipeLiquid(), recipe.getLiquidAmount())) {
				// gucci
			}else {
				return; // let the liquwait fix it
			}
		}
		updateCraftingMaterialChoices(ings);
		
		// extractMTPDCItems removes plugin items from recipeItems and returns them by key, so each
		// requirement sits in exactly one of the two maps; stored items are split the same way.
		HashMap<ItemStack, Integer> recipeItems = getTotaledStacks(ings);
		HashMap<NamespacedKey, Integer> recipeItems2 = extractMTPDCItems(recipeItems);
		
		HashMap<ItemStack, Integer> storedItems = getTotaledStacks(getInputItemsAsClones());
		HashMap<NamespacedKey, Integer> storedItems2 = extractMTPDCItems(storedItems);
		
		// Snapshots are stored before the sufficiency check, so the UI reflects progress even when
		// the craft cannot run.
		lastIngredients = recipeItems;
		lastIngredients2 = recipeItems2;
		lastStored = storedItems;
		lastStored2 = storedItems2;
		lastResult = recipe.getResult();
		
		// Any shortfall returns silently, e.g. 6 copper needed and 5 stored.
		for(ItemStack neededStack : new ArrayList<>(recipeItems.keySet())) {
			if(storedItems.getOrDefault(neededStack, 0) >= recipeItems.get(neededStack)) {
				// good!
			}else {
				return;
			}
		}
		for(NamespacedKey neededKey : new ArrayList<>(recipeItems2.keySet())) {
			if(storedItems2.getOrDefault(neededKey, 0) >= recipeItems2.get(neededKey)) {
				// good!
			}else {
				return;
			}
		}
		
		// good to proceed!
		
		// output slots available?
		if(recipe.getBucketIngredientCount() > 0) {
			// Two open slots are needed when buckets come back: one for the result, one for the
			// empty buckets.
			if(openSlotCount() > 1) {
				// good
			}else {
				setFailReason("No ouput space for buckets");
				return;
			}
		}
		
		for(ItemStack neededStack : new ArrayList<>(recipeItems.keySet())) {
			int amount = recipeItems.get(neededStack);
			
			// Removes from the whole device inventory and logs the negative amount.
			TUMaths.removeStackAmount(getInventory(), neededStack, amount);
			if(getGrid() != null) {
				getGrid().getLogger().logItem(neededStack, -amount);	
			}
		}
		
		for(NamespacedKey neededKey : new ArrayList<>(recipeItems2.keySet())) {
			int amount = recipeItems2.get(neededKey);
			
			removePDCItem(neededKey, amount);
		}
		
		if(recipe.getRecipeLiquid() != null) {
			removeLiquid(recipe.getRecipeLiquid(), recipe.getLiquidAmount());
			if(getGrid() != null) {
				getGrid().getLogger().logLiquid(recipe.getRecipeLiquid(), -recipe.getLiquidAmount());
			}
		}
		
		ItemStack result = recipe.getResult();
		
		
	    // check material carpet tumble (WOOL_CARPETS)
	    if(lastCarpet != null) {
			if (Tag.WOOL_CARPETS.isTagged(result.getType())) {
			    result.setType(lastCarpet);
			}
	    }
	    
	    // fence conversion
	    if(lastFence != null) {
			if (Tag.FENCES.isTagged(result.getType())) {
			    result.setType(lastFence);
			}
	    }
	    
	    // conversion wall
	    if(lastWall != null) {
			if (result.getType().equals(Material.ANDESITE_WALL)) {
			    result.setType(lastWall);
			}
			if (result.getType().equals(Material.POLISHED_ANDESITE)) {
				if( lastWall.equals(Material.GRANITE_WALL)) {
					result.setType(Material.POLISHED_GRANITE);
				}
				if( lastWall.equals(Material.DIORITE_WALL)) {
					result.setType(Material.POLISHED_DIORITE);
				}
				
			}
	    }
	    
	    
	    // Each craft adds the module productivity rate after placing its output; at 100 or more a
	    // result that still fits in one stack is doubled and 100 is taken off. With rate 25,
	    // crafts one to four reach 100 and the fifth is doubled.
	    if(getProdAccumulation() >= 100) {
	    	if(result.getAmount() * 2 <= result.getMaxStackSize()) {
	    		result.setAmount(result.getAmount() * 2);
	    		setProdAccumulation(getProdAccumulation()-100);
	    	}else {
	    		if(hasOutputSpace(2)) {
	    			setProdAccumulation(getProdAccumulation()-100);
    				getInventory().setItem(getOutputSlot(), result);
	    		}
	    	}
	    }
	    getInventory().setItem(getOutputSlot(), result);	
		if(getModuleRateProductivity() > 0) {
			setProdAccumulation(getProdAccumulation()+getModuleRateProductivity());	
		}
		
		
		
		if (getGrid() != null) {
			getGrid().getLogger().logItem(recipe.getResult(), 1);	
		}
		
		
		// The sound plays only with a player within 16 blocks.
		if(MinetorioListener.isPlayerNearby1DOPT(getLocationREADONLY(), 16)) {
			getLocationREADONLY().getWorld().playSound(getLocationREADONLY(), Sound.ENTITY_SHEEP_SHEAR, 0.2f, 1f);
		}
		
		if(recipe.getBucketIngredientCount() > 0) {
			// Empty buckets from bucket ingredients go to an output slot.
			getInventory().setItem(getOutputSlot(), new ItemStack(Material.BUCKET, recipe.getBucketIngredientCount()));
			if (getGrid() != null) {
				getGrid().getLogger().logItem(recipe.getResult(), recipe.getBucketIngredientCount());	
			}
		}
		
		if(deviceName.equals(classSpacedNamed)) {
			// handle power only in powered mode
			
			if(getActionPower() != 0){
				if(getGrid() != null){
					setConsumingPower(true);
					getGrid().consumePower(this, getActionPower());
				}
			}
		}else {
			setConsumingPower(true);
			getGrid().consumePower(this, getActionPower());
		}
	}
	
	/**
	 * For each plugin item, every persistent-data key other than the plugin-item and device-item
	 * markers whose text contains "mt_" gets that item's total, and the item is removed from the
	 * caller's map. The loop runs over a copy because of that removal.
	 */
	public static HashMap<NamespacedKey, Integer> extractMTPDCItems(HashMap<ItemStack, Integer> items) {
		HashMap<NamespacedKey, Integer> extracted = new HashMap<>();
		for(ItemStack item : new ArrayList<>(items.keySet())) {
			if(MineItems.isMinetorioItem(item)) {
				for (NamespacedKey key : item.getItemMeta().getPersistentDataContainer().getKeys()) {
					if (!MineItems.isMinetorioItemKey.equals(key) && !Device.isDeviceItemKey.equals(key)) { 
						String stringKey = key.getKey();
						if (!stringKey.contains("mt_")) {
						} else {
							extracted.put(key, extracted.getOrDefault(key, 0) + items.get(item));
							items.remove(item);
						}
					}
				}	
			}
		}
		return extracted;
	}
	
	/**
	 * Takes from input stacks carrying the key, in order, until the amount is met; e.g. 4 needed
	 * from stacks of 3 and 5 takes 3, then 1. It logs the requested amount against a clone of the
	 * first stack touched.
	 */
	private void removePDCItem(NamespacedKey key, int amount) {
		int remaining = amount;
		ItemStack removedStack = null;
		inputLoop:
		for(ItemStack stack : getInputItems()) {
			if(stack.hasItemMeta() && stack.getItemMeta().getPersistentDataContainer().has(key)) {
				int removeAmount = 0;
				if(stack.getAmount() < remaining) { // 3 < 4
					removeAmount = stack.getAmount();
				}else {
					removeAmount = remaining;
				}
				remaining -= removeAmount;
				
				if(removedStack == null) {
					removedStack = stack.clone();
				}
				stack.setAmount(stack.getAmount() - removeAmount);
				
				if(remaining <= 0) {
					break inputLoop;
				}
			}
		}
		if(removedStack != null && getGrid() != null) {
			getGrid().getLogger().logItem(removedStack, -amount);	
		}
	}
	
	/**
	 * Sums non-null stacks carrying the key across the whole inventory; an empty inventory gives
	 * 0.
	 */
	public static int getPDCItemCount(Inventory inv, NamespacedKey key) {
		int stored = 0;
		for(ItemStack stack : inv) {
			if(stack != null && stack.hasItemMeta() && stack.getItemMeta().getPersistentDataContainer().has(key)) {
				stored += stack.getAmount();
			}
		}
		return stored;
	}
	
	@Override
	public void onUIClick(InventoryClickEvent event) {
		// There is no return here, so execution goes on to the slot-4 check, which does not match.
		if(event.getSlot() == 22) {
			// open craft selector for this craft-er
			Player player = (Player) event.getWhoClicked();
			player.playSound(player, Sound.UI_BUTTON_CLICK, 1f, 1f);
			RecipeUtils.openRecipeSelector(player, this, aseemblerType);
			
		}
		Player player = (Player) event.getWhoClicked();
		
		// Builds a grocery list of shortfalls only, needed minus stored where positive; e.g. 6
		// copper needed and 4 stored lists 2 copper. Key-based items are handled the same way.
		if(event.getSlot() == 4) {
			if(getSelectedRecipeID() == null) {
				return;
			}
			
			MTRecipe recipe = RecipeUtils.getRecipe(selectedRecipeID);
			if(recipe == null) {
				return;
			}
			
			
			ArrayList<ItemStack> ings = recipe.getIngredientsRemoveLiquids();
			updateCraftingMaterialChoices(ings);
			updateLastIngredients();
			
			PlayerData pd = PlayerData.getPlayerData(event.getWhoClicked().getUniqueId().toString());
			
			HashMap<ItemStack, Integer> recipeItems = getTotaledStacks(ings);
			HashMap<NamespacedKey, Integer> recipeItems2 = extractMTPDCItems(recipeItems);
			
			HashMap<ItemStack, Integer> storedItems = getTotaledStacks(getInputItemsAsClones());
			HashMap<NamespacedKey, Integer> storedItems2 = extractMTPDCItems(storedItems);
			
			ArrayList<ItemStack> newIngs = new ArrayList<>();
			
			for(ItemStack stack : new ArrayList<>(recipeItems.keySet())) {
				ItemStack addStack = stack.clone();
				int amount = recipeItems.get(stack);
				int stored = storedItems.getOrDefault(stack, 0);
				int needed = amount - stored;
				if(needed > 0) {
					addStack.setAmount(needed);
					newIngs.add(addStack);
				}else {
					// nothing needed
				}
			}
			
			HashMap<NamespacedKey, Integer> neededPDCS = new HashMap<>();
			
			for(NamespacedKey key : new ArrayList<>(recipeItems2.keySet())) {
				int amount = recipeItems2.get(key);
				int stored = storedItems2.getOrDefault(key, 0);
				int needed = amount - stored;
				if(needed > 0) {
					neededPDCS.put(key, needed);
				}
			}

			pd.setGroceryList(newIngs, neededPDCS, recipe.getResult(), deviceName);
			
			// Message shown when the recipe has no non-liquid items and no key-based ones.
			if(ings.size() == 0 && lastIngredients2.size() == 0) {
				MineUtil.sendMessage(player, LocaleUtil.messageText("Assembler_Has_Ingredients"));
			}
			player.playSound(player, Sound.ITEM_BOOK_PAGE_TURN, 0.5f, 1f);
		}
	}
	
	/**
	 * Registers the class, adds its menu stack and defines its own build recipe (6 copper ingots,
	 * 2 iron ingots, 1 redstone block, CRUDE). The null-location instances only supply the device
	 * stack.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, CrudeAssembler.class);
		
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING, (new CrudeAssembler(null)).getDeviceStack(), true);
		
		ArrayList<ItemStack> ings = new ArrayList<>();
		ings.add(new ItemStack(Material.COPPER_INGOT, 6));
		ings.add(new ItemStack(Material.IRON_INGOT, 2));
		ings.add(new ItemStack(Material.REDSTONE_BLOCK, 1));
		RecipeUtils.addDefaultRecipe(new CrudeAssembler(null).getDeviceStack(), ings, MTRecipe.RecipeType.CRUDE, false);
	}

	public String getSelectedRecipeID() {
		return selectedRecipeID;
	}

	public void setSelectedRecipeID(String selectedRecipeID) {
		this.selectedRecipeID = selectedRecipeID;
	}
	
	/**
	 * Same snapshot as produceCraft, without crafting; the slot-4 click calls it so the UI sees
	 * current figures.
	 */
	public void updateLastIngredients() {
		if(getSelectedRecipeID() == null) {
			return;
		}
		
		MTRecipe recipe = RecipeUtils.getRecipe(selectedRecipeID);
		if(recipe == null) {
			return;
		}
		
		
		ArrayList<ItemStack> ings = recipe.getIngredientsRemoveLiquids();
		updateCraftingMaterialChoices(ings);
		
		HashMap<ItemStack, Integer> recipeItems = getTotaledStacks(ings);
		HashMap<NamespacedKey, Integer> recipeItems2 = extractMTPDCItems(recipeItems);
		
		HashMap<ItemStack, Integer> storedItems = getTotaledStacks(getInputItemsAsClones());
		HashMap<NamespacedKey, Integer> storedItems2 = extractMTPDCItems(storedItems);
		
		lastIngredients = recipeItems;
		lastIngredients2 = recipeItems2;
		lastStored = storedItems;
		lastStored2 = storedItems2;
		lastResult = recipe.getResult();
	}
	
}
