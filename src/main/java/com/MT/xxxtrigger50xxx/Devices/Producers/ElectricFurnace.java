/*
 * Runs a furnace-style device on grid power instead of fuel, using a furnace block state built
 * from block data rather than read from the world. The player works with that state's inventory.
 * Each action spends power while there is something smeltable and room for the result, keeps burn
 * time up and advances a progress counter. When the counter passes its maximum, one result item is
 * made. The fuel slot holds a status icon saying why it is idle, and the real block at the
 * location only mirrors the burn time. The transient furnace is rebuilt by createFurnace from what
 * cleanup saved.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Furnace;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

public class ElectricFurnace extends Device {
	private static final long serialVersionUID = 4286610198705481795L;

	/**
	 * Both furnace states are transient, so after serialization they are null and are rebuilt
	 * lazily; visualFurnace is the placed block, furnace holds the working inventory.
	 */
	private transient Furnace visualFurnace;
	private transient Furnace furnace;

	/**
	 * Saved stack strings written by cleanup and consumed once by createFurnace, which clears them
	 * after restoring the stacks.
	 */
	private String smeltingString;
	private String resultString;

	public ElectricFurnace(Location loc)  {
		super(loc);
		setMaterial("FURNACE");
		deviceName = "Electric Furnace";
		setActionTimer(1);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(15);
		setOpenable(true);
		setStoreForm(false);
		setUseUI(true);
		// In a furnace inventory slot 0 is the smelting slot and slot 2 the result; the fuel slot
		// 1 is left unclickable because it shows status icons.
		ArrayList<Integer> slots = new ArrayList<Integer>(); slots.add(0); slots.add(2);
		setClickableSlots(slots);
		ArrayList<Integer> inSlots = new ArrayList<Integer>(); inSlots.add(0);
		setInputSlots(inSlots);
		ArrayList<Integer> outSlots = new ArrayList<Integer>(); outSlots.add(0);
		setOutputSlots(outSlots);
		setPollutionGen(3);
		setModuleSlots(3);
		setUseProdModules(false);
	}
	@Override
	public int getGridScore() {return 3;}
	@Override
	public void updateUI() {}
	@Override
	public void cleanup() {
		if (getFurnace() != null) {
			if (getFurnace().getInventory().getSmelting() != null) {
				smeltingString = TUItems.createStackString(getFurnace().getInventory().getSmelting());
			}
			if (getFurnace().getInventory().getResult() != null) {
				resultString = TUItems.createStackString(getFurnace().getInventory().getResult());
			}
			lastFuel = getFurnace().getBurnTime();
		}
	}
	@Override
	public void action() {
		// Creates the inventory on first use, since the transient furnace is missing after
		// loading.
		if (furnace == null) createFurnace(materialType);
		boolean playerClose = closestPlayerDistance <= 16;
		if (getGrid() != null) {
			boolean reset = false;
			// Burn time only runs down here, and updateArrow is only called while it is above
			// zero.
			if (furnace.getBurnTime() > 0) {
				furnace.setBurnTime((short)(furnace.getBurnTime() - 1)); //Start reducing burn time
				updateArrow(); //Set the progress "arrow"
				lastFuel = getFurnace().getBurnTime();
			}
			if (getGrid().hasPower(getActionPower())) { //Has power, attempt to do a smelt, or keep running 1 more tick
				if (TUItems.isValid(furnace.getInventory().getSmelting())) {
					if (getSmeltingResult(furnace.getInventory().getSmelting()) != null) { //if it's actually smeltable material
						boolean hasSpace = false;
						if (furnace.getInventory().getResult() == null) hasSpace = true;
						else hasSpace = furnace.getInventory().getResult().getAmount() < furnace.getInventory().getResult().getMaxStackSize()
								&& getSmeltingResult(furnace.getInventory().getSmelting()).isSimilar(furnace.getInventory().getResult());
						if (hasSpace) {
							// Refilling to 200 on every good tick keeps the furnace lit. With
							// arrowMax 10, progress counts 1..11 on the following ticks, so one
							// item is made every 11 actions.
							furnace.setBurnTime((short)200);
							getGrid().consumePower(this, getActionPower());
							setConsumingPower(true);
							if (playerClose) furnace.getInventory().setFuel(haveFuelStack);
						} else { //Doing nothing, there is a full stack in output.
							if (playerClose) furnace.getInventory().setFuel(outFullStack);
							reset = true;
						}
					} else {
						if (playerClose) furnace.getInventory().setFuel(notSmeltableStack);
						reset = true;
					}
				} else {
					if (playerClose) furnace.getInventory().setFuel(noOreStack);
					reset = true;
				}
			} else {
				reset = true;
				if (playerClose) furnace.getInventory().setFuel(noPowerStack);
			}
			// Any failure drops burn time and progress, so partial progress on an item is lost;
			// updateArrow then pushes the zero cook time to the display.
			if (reset) {
				furnace.setBurnTime((short)0);
				arrow = 0;
				updateArrow();
			}
			visualUpdate(TUMaths.isPlayerNearby(getLocation(), MineMain.distantDistance));
		} else if (playerClose) furnace.getInventory().setFuel(noPowerStack); //No grid found
	}
	@Override
	public Inventory getInventory() {
		if (furnace == null) createFurnace(materialType);
		return getFurnace().getInventory();
	}
	@Override
	public void visualUpdate(boolean nearby) {
		if (nearby) {
			if (furnace == null) return;
			if (closestPlayerDistance <= 32) {
				if (visualFurnace == null) visualFurnace = (Furnace) (getLocation().getBlock().getState());
				visualFurnace.setBurnTime(furnace.getBurnTime());
				visualFurnace.update();
			} else visualFurnace = null;
		}
	}
	/**
	 * Burn time saved by cleanup and action and reapplied when the furnace is rebuilt.
	 */
	private short lastFuel = 0;
	public void createFurnace(Material furnaceType) {
		furnace = (Furnace)Bukkit.createBlockData(furnaceType).createBlockState();
		furnace.setCustomName(MineItems.goldBold() + deviceName);
		furnace.setCookTimeTotal(10);
		furnace.setBurnTime(lastFuel);
		updateArrow();
		if (smeltingString != null) furnace.getInventory().setSmelting(TUItems.createStackFromString(smeltingString));
		if (resultString != null) furnace.getInventory().setResult(TUItems.createStackFromString(resultString));
		// Cleared so a later rebuild does not restore the same stacks a second time.
		smeltingString = null;
		resultString = null;
		// Shows the no-power icon until the first action sets the real status.
		furnace.getInventory().setFuel(noPowerStack);
	}
	public Furnace getFurnace() {return furnace;}
	/**
	 * Progress counter compared against arrowMax, which subclasses may set lower; ElectricSmoker
	 * uses 5.
	 */
	private short arrow = 0;
	public short arrowMax = 10;
	private void updateArrow() {
		// A zero arrowMax is replaced by 10, or by 5 when the material is a blast furnace or
		// smoker.
		if (arrowMax == 0) {
			arrowMax = 10;
			if (materialType.equals(Material.BLAST_FURNACE) || materialType.equals(Material.SMOKER)) arrowMax = 5;
		}
		FurnaceInventory vFurnace = furnace.getInventory();
		if (vFurnace.getSmelting() != null && vFurnace.getSmelting().getType() != Material.AIR) { //There is "something" being smelted.
			ItemStack smelted = getSmeltingResult(vFurnace.getSmelting());
			if (smelted != null) arrow++; //Valid smeltable item, increment progress
			else arrow = 0;
			if (furnace.getBurnTime() == 0) arrow = 0; //Need burn time left
			// Crossing the threshold makes one result, if the output is empty or holds a similar
			// stack below its max size, and takes one item from the input.
			if (arrow > arrowMax) { //Smelted
				arrow = 0;
				if (vFurnace.getResult() == null || vFurnace.getResult().getAmount() < vFurnace.getResult().getMaxStackSize()) {
					if (smelted != null) {
						if ((vFurnace.getResult() != null && smelted.isSimilar(vFurnace.getResult())) || vFurnace.getResult() == null) {
							if (vFurnace.getResult() == null) {
								vFurnace.setResult(smelted);
								logItem(smelted, 1);
							} else {
								vFurnace.getResult().setAmount(vFurnace.getResult().getAmount() + 1);
								logItem(vFurnace.getResult(), 1);
							}
							logItem(vFurnace.getSmelting(), -1);
							vFurnace.getSmelting().setAmount(vFurnace.getSmelting().getAmount() - 1); //remove one from smeltable stack
						}
					} else TUMaths.dm("No smelting result for : " + vFurnace.getSmelting());
				}
			}
		}
		// Setting the total cook time to arrowMax makes the furnace progress arrow fill as arrow
		// climbs.
		furnace.setCookTimeTotal(arrowMax);
		furnace.setCookTime(arrow);
	}
	/**
	 * Shared by every ElectricFurnace. Only non-null results are cached, so unsmeltable items
	 * rescan the recipes on every call. Keys are single-item copies of the input, so stack size
	 * does not affect lookups.
	 */
	private static HashMap<ItemStack, ItemStack> furnaceSmeltingResults = new HashMap<ItemStack, ItemStack>();
	/**
	 * A size of zero triggers a rebuild, so with no furnace recipes the scan repeats on every
	 * lookup.
	 */
	private static HashSet<FurnaceRecipe> cachedSmeltingRecipes = new HashSet<FurnaceRecipe>();
	private static int smeltingCacheSize = 0;
	private static void buildSmeltingCache() {
		cachedSmeltingRecipes.clear();
		Iterator<Recipe> iter = Bukkit.recipeIterator();
		while (iter.hasNext()) {
			Recipe recipe = iter.next();
			if (recipe instanceof FurnaceRecipe) {
				FurnaceRecipe fr = (FurnaceRecipe)recipe;
				cachedSmeltingRecipes.add(fr);
			}
		}
		// Every material whose name contains _LOG or _WOOD is cached straight to charcoal.
		for (Material mat : Material.values()) { //Can smelt logs into charcoal.
			if (mat.toString().contains("_LOG") || mat.toString().contains("_WOOD"))
				furnaceSmeltingResults.put(new ItemStack(mat), new ItemStack(Material.CHARCOAL));
		}
		smeltingCacheSize = cachedSmeltingRecipes.size();
	}
	/**
	 * The static cache is checked first, then a scan of the furnace recipes runs, stopping at the
	 * first recipe whose input matches.
	 */
	public ItemStack getSmeltingResult(ItemStack input) {
		if (smeltingCacheSize == 0) buildSmeltingCache();
		ItemStack key = input.clone();
		key.setAmount(1);
		if (furnaceSmeltingResults.containsKey(key)) return furnaceSmeltingResults.get(key);
		ItemStack result = null;
		// A copy of the recipe set is iterated.
		for (FurnaceRecipe fr : new HashSet<FurnaceRecipe>(cachedSmeltingRecipes)) {
			ItemStack recipeInput = fr.getInput().clone();
			if (recipeInput.getType().equals(Material.SAND)) recipeInput = new ItemStack(Material.SAND); //Do not care about red sand.
			// When both the recipe input and the item are log or wood types, the recipe input is
			// replaced by the item's type, so any log matches a log recipe.
			if ((recipeInput.getType().toString().contains("_LOG") || recipeInput.getType().toString().contains("_WOOD"))
					&& (input.getType().toString().contains("_LOG") || input.getType().toString().contains("_WOOD"))) {
				recipeInput = new ItemStack(input.getType());
			}
			if (recipeInput.isSimilar(input)) {
				result = fr.getResult();
				break;
			}
		}
		if (result != null) furnaceSmeltingResults.put(key, result);
		return result;
	}
	/**
	 * Shared status icons that action puts in the fuel slot; all the red and orange ones use the
	 * same model data.
	 */
	private static ItemStack haveFuelStack = TUItems.
		setModelData(TUItems.createItem(Material.GREEN_CONCRETE, ChatColor.GREEN+""+ChatColor.BOLD+"Smelting"),9537);
	private static ItemStack outFullStack = TUItems.
		setModelData(TUItems.createItem(Material.RED_CONCRETE, ChatColor.RED+""+ChatColor.BOLD+"No Output Space"),9538);
	private static ItemStack noPowerStack = TUItems.
		setModelData(TUItems.createItem(Material.RED_CONCRETE, ChatColor.RED+""+ChatColor.BOLD+"No Power"),9538);
	private static ItemStack noOreStack = TUItems.
		setModelData(TUItems.createItem(Material.RED_CONCRETE, ChatColor.RED+""+ChatColor.BOLD+"Nothing To Smelt"),9538);
	private static ItemStack notSmeltableStack = TUItems.
		setModelData(TUItems.createItem(Material.ORANGE_CONCRETE, ChatColor.RED+""+ChatColor.BOLD+"Cannot Smelt This"),9538);
}
