/*
 * Runs a powered centrifuge device that turns uranium items in its input slots into one output per
 * action. Each action checks the grid, the output slot and the available power. It then sorts the
 * inputs into ore, u238, u235 and used-cell groups and picks one recipe: ore first, then, with the
 * placer's Uranium Reprocessing tech, a used cell plus eight u238, then one u235 plus eight u238
 * into two u235. Power is consumed and productivity counted only when a recipe runs; otherwise it
 * sets the fail reason that updateUI shows in its info item.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Centrifuge extends Device
{
	private static final long serialVersionUID = -39814092254499315L;

	private static String classSpacedNamed = "Centrifuge";
	
	/**
	 * addDevice builds instances with a null location only to read their device stack.
	 */
	public Centrifuge(Location loc)
	{
		super(loc);
		setMaterial("DARK_PRISMARINE_SLAB");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setGridRange(10);
		setIdlePower(3);
		setActionPower(20);
		setUseUI(true);
		useAutoSlots();
		useAutoUI();
		this.setUseUI(true);
		this.setModuleSlots(3);
		updateDeviceHeadItem();
		this.displayRotationOffset+=90;
		this.displayYScaleShift = -1f;
	}
	
	@Override
	public void updateUI()
	{
		// The info item is placed after useAutoUI, so slot 13 ends up holding it.
		useAutoUI();
				
		ArrayList<String>lore = new ArrayList<String>();
		// A fail reason of "None" is handled the same as no reason, so no red line is shown.
		if (getFailReason() != null && !getFailReason().equals("None"))
		{
			lore.add(ChatColor.RED+" "+getFailReason());
			lore.add(" ");
		}

		for(String l : MineUtil.wrapText("This will extract u238 or u235 from uranium ore. The chance is 1 in 250 to get u235.", 45))
			lore.add(" "+ChatColor.GRAY+l);
		
		lore.add(" ");
		lore.add(MineItems.whiteBold()+" "+ChatColor.UNDERLINE+"With Uranium Reprocessing Unlocked");
		lore.add(" ");
		
		for(String l : MineUtil.wrapText("You can input 1 u235 and 8 u238 to make 2 u235 or use 8 u238 and 1 used Uranium Fuel Cell to make a Uranium Fuel Cell.", 45))
			lore.add(" "+ChatColor.GRAY+l);
		
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER,MineItems.goldBold()+"Centrifuge Info",lore);
		powerStack = TUItems.setModelData(powerStack, 9531);
		
		Inventory inv = this.getInventory();
			inv.setItem(13, powerStack);
	}
	
	@Override
	public void action()
	{
		if (getGrid() != null)
		{
			// An output slot of -1 means none is set, and the action stops before any power check
			// or input scan.
			if (this.getOutputSlot()==-1)
			{
				setFailReason("No output slot");
				return;
			}	
			// This only checks that the grid has enough power; power is taken further down, and
			// only if a recipe runs.
			if (this.getGrid().hasPower(getActionPower()))
			{
				ItemStack uraniumOre = null;
				ItemStack u235 = null;
				ItemStack emptyCell = null;
				
				int u238amount = 0;
				ArrayList<ItemStack> u238Stacks = new ArrayList<ItemStack>();
				
				// When several stacks share a key, ore, u235 and used cell keep the last one
				// scanned, while every u238 stack is collected and its amounts summed so that
				// eight can be taken across stacks.
				for(ItemStack stack : getInputItems())
				{
					if (TUItems.isValid(stack))
					{
						String mtKey = MineItems.getMTItemKey(stack);
						if (mtKey == null) continue;
						if (mtKey.equals("Uranium Ore")) uraniumOre = stack;
						else if (mtKey.equals("Uranium 238"))
						{
							u238amount += stack.getAmount();
							u238Stacks.add(stack);
						}
						else if (mtKey.equals("Uranium 235"))
						{
							u235 = stack;
						}
						else if (mtKey.equals("Used Uranium Fuel Cell"))
						{
							emptyCell = stack;
						}
					}
				}
				
				boolean usePower = false;
				
				// Ore takes precedence: one ore is used per action, and the reprocessing recipes
				// are not tried in that action.
				if (uraniumOre != null)
				{
					uraniumOre.setAmount(uraniumOre.getAmount()-1);
					ItemStack uranium = MineItems.getIndustrialItem("Uranium 238");
					// The output starts as u238 and is replaced by u235 only when the roll comes
					// out at or below zero.
					if (TUMaths.rollRange(0, 250)<= 0)
					{
						uranium = MineItems.getIndustrialItem("Uranium 235");
					}
					productivityResult(uranium);
					// The result is written straight into the output slot with setItem.
					this.getInventory().setItem(getOutputSlot(), uranium);
					usePower = true;
				}	
				
				boolean use238 = false;
				if (!usePower)
				{
					// Reprocessing depends on the tech of the player who placed the device, looked
					// up by the stored placer UUID.
					PlayerData pd = PlayerData.getPlayerData(getPlacerUUIDString());
					if (pd.hasTech("Uranium Reprocessing"))
					{
						// detect uranium fuel cell
						// detect for uranium 235
						if (usePower==false && emptyCell != null && u238amount >= 8)
						{
							use238 = true;
							emptyCell.setAmount(emptyCell.getAmount()-1);
							ItemStack fuelCell  = MineItems.getIndustrialItem("Uranium Fuel Cell");;
							productivityResult(fuelCell);
							this.getInventory().setItem(getOutputSlot(), fuelCell);
							usePower=true;
						}
						if (usePower==false && u235 != null && u238amount >= 8)
						{
							use238 = true;
							u235.setAmount(u235.getAmount()-1);
							ItemStack stack = MineItems.getIndustrialItem("Uranium 235");
							stack.setAmount(2);
							productivityResult(stack);
							this.getInventory().setItem(getOutputSlot(), stack);
							usePower=true;
						}
						
					}
				}
				
				if (usePower)
				{
					if (use238)
					{
						// Takes exactly eight u238 across the collected stacks in scan order; for
						// example, stacks of 5 and 6 become 0 and 3, since the first gives 5 and
						// the second gives the remaining 3.
						int removeAmount = 8;
						for(ItemStack stack : u238Stacks)
						{
							if (stack.getAmount() >= removeAmount)
							{
								stack.setAmount(stack.getAmount()-removeAmount);
								removeAmount = 0;
							}
							else
							{
								removeAmount -= stack.getAmount();
								stack.setAmount(0);
							}
							if (removeAmount <= 0)
							{
								break;
							}
						}
					}					
					
					// Power use, sound and productivity happen only after a recipe has run, as
					// flagged by usePower.
					this.getGrid().consumePower(this,getActionPower());
					setConsumingPower(true);
					// The sound plays only if a player is within MineMain.nearDistance.
					if (TUMaths.isPlayerNearby(this.getLocation(), MineMain.nearDistance))
						this.getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_FIRE_AMBIENT, 1f, 1f);
					incrementProductivity();
				}
				else
					setFailReason("No refining possible");
			}
		}
	}
		
	@Override
	public int getGridScore()
	{
		return 4;
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer)
	{
		visualIconUpdate(nearbyPlayer,Material.LIME_CANDLE,.5);
	}
	
	/**
	 * Registers the class under its spaced name for device lookup, adds its item to the POWER menu
	 * category, and adds an advanced recipe of 3 Processing Units and 5 Steel Plates.
	 */
	public static void addDevice()
	{
		MinetorioListener.deviceClasses.put(classSpacedNamed, Centrifuge.class);	
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER,new Centrifuge(null).getDeviceStack(),false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Processing Unit",3));
		ings.add(MineItems.getIndustrialItem("Steel Plate",5));
		RecipeUtils.addDefaultRecipe(new Centrifuge(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
}
