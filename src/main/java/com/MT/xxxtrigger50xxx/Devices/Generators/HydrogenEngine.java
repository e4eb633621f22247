/*
 * Burns hydrogen gas canisters from its input to give a fixed grid output. Each action first
 * refills the internal fuel counter from one canister when there is room, and puts an empty
 * canister in the output slot. It then spends 20 fuel to add its power and marks itself as
 * producing. Without 20 fuel it records a fail reason instead.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

public class HydrogenEngine extends Device{

	private static final long serialVersionUID = -6494301590854362498L;
	
	private static String classSpacedNamed = "Hydrogen Engine";
	
	public HydrogenEngine(Location loc) {
		super(loc);
		setMaterial("BLAST_FURNACE");
		deviceName = classSpacedNamed;
		
		setActionTimer(1);
		
		setUseUI(true);
		setRefreshInv(false);
		setPowerGen(30);
		useAutoSlots();
		
		setIdlePower(0);
		setPollutionGen(0);
		
		updateDeviceHeadItem();
		
		setModuleSlots(1);
		setUseProdModules(false);
		setUseEffModules(false);
	}
	
  public void updateUI() {
  	useAutoUI();
  	
  	// The auto-built item in slot 13 has a Power Usage line, which is removed here.
  	TUItems.removeLoreNoColor(getInventory().getItem(13), "Power Usage");
  }
  
  public ArrayList<String> extraInfoLore() {
  	ArrayList<String> lore = new ArrayList<>();
  	
  	lore.add(MineUtil.colon(" Fuel", "" + hydrogen));
  	
		return lore;
	}
	
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.ICE, 1);
	}
	
	/** Stored fuel; one canister adds 100, each action burns 20 */
	private int hydrogen = 0;
	
	public void action() {
		if (getGrid() != null) {			
			// Refilling only at 900 or below caps fuel at 1000. setItem overwrites the output slot
			// with the empty canister, so a refill waits until getOutputSlot returns something
			// other than -1.
			if (hydrogen <= 900 && getOutputSlot() != -1) {
				ItemStack stack = getInputStack(MineItems.getGasCanister(Planet.Gas.HYDROGEN));
				if (stack != null) {
					hydrogen += 100;
					stack.setAmount(stack.getAmount() - 1);
					getInventory().setItem(getOutputSlot(), MineItems.getIndustrialItem("Empty Gas Canister"));
					if (this.closestPlayerDistance <= 6.0)
						getLocationREADONLY().getWorld().playSound(getLocationREADONLY(), Sound.ENTITY_BREEZE_IDLE_AIR, 0.5f, 0.5f);
				}
			}
			
			// One canister lasts five actions, giving 5 × 30 = 150 power in total.
			if (hydrogen >= 20) {
				if (MinetorioListener.isPlayerNearby2DOPT(getLocation(), 4.0))
					getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_FURNACE_FIRE_CRACKLE, 0.5f, 1f);
				getGrid().addPower(this, getPowerGen());
				setProducingPower(true);
				hydrogen -= 20;
			}
			else
				setFailReason("Need 20 Hydrogen");
		}
	}
	
	public static void addDevice() {
  	MinetorioListener.deviceClasses.put(classSpacedNamed, HydrogenEngine.class);
  	ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new HydrogenEngine(null).getDeviceStack(), false);
  	ArrayList<ItemStack> ings = new ArrayList<>();
  	ings.add(MineItems.getIndustrialItem("Iron Plate", 4));
  	ings.add(MineItems.getIndustrialItem("Iron Gear Wheel"));
  	ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
  	
  	RecipeUtils.addDefaultRecipe(new HydrogenEngine(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}

}
