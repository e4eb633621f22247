/*
 * Turns water into steam using heat that other devices supply through giveHeat(). Each action call
 * first pushes any stored steam out through LiquidUtil. Then, if at least 60 water is stored and
 * heat remains, it converts 60 water into 90 steam, and finally it spends one unit of heat.
 * updateUI() shows heat, both tanks and the last fail reason.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Liquids.LiquidUtil;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class HeatExchanger extends Device {
	private static final long serialVersionUID = -39818092254951315L;
	
	private static String classSpacedNamed = "Heat Exchanger";
	/**
	 * Heat units left, one spent per action call; giveHeat caps it at 25.
	 */
	private int heatLeft=0;
	
	public static int producedSteam=90;
	public static int neededWater=60;
	public static int neededHeat=1;
	
	public HeatExchanger(Location loc) {
		super(loc);
		setMaterial("REDSTONE_LAMP");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setGridRange(10);
		setStoreForm(false);
		setIdlePower(0);
		setActionPower(0);
		setUseUI(true);
		// Both tanks hold 100, matching the /100 shown in the UI.
		this.addLiquidType(LiquidType.WATER,100);
		this.addLiquidType(LiquidType.STEAM,100);
		this.updateDeviceHeadItem();
		
	}
	@Override
	public void updateUI() {
		
		ArrayList<String> lore =new ArrayList<String>();
		
		lore.add(MineUtil.colon("Heat",heatLeft+""));
		
		lore.add(MineUtil.colon("Stored Water",getStoredLiquid(LiquidType.WATER)+"/100"));
		lore.add(MineUtil.colon("Stored Steam",getStoredLiquid(LiquidType.STEAM)+"/100"));
		
		if (this.getFailReason()!=null&&!this.getFailReason().equals("None")) {
			lore.add(" ");
			lore.add(" "+ChatColor.RED+this.getFailReason());
		}
		
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.goldBold() + "Heat Info", lore);
		powerStack = TUItems.setModelData(powerStack, 9531);
		Inventory inv = getInventory();
		inv.setItem(13, powerStack);
		
		ItemStack gPane = MainMenu.createGoldPane();

		for (int i = 0; i <= 26; i++) {
			if (i != 13) {
				inv.setItem(i, gPane);
			}
		}
	}
	@Override
	public void action() {
		if (this.getGrid()!=null) {
			// Steam is moved out before new steam is made, freeing room in the 100-unit tank.
			if (getStoredLiquid(LiquidType.STEAM)>0) {
				LiquidUtil.moveLiquids(this, LiquidType.STEAM);
			}
			// Water is checked first, so with too little water the fail reason names water even
			// when heat is also missing.
			if (getStoredLiquid(LiquidType.WATER)<HeatExchanger.neededWater) {
				this.setFailReason("Need more water");
			} else if (heatLeft>0) {
				removeLiquid(LiquidType.WATER,neededWater);
				addLiquid(LiquidType.STEAM,producedSteam);
				
			} else {
				this.setFailReason("Need more heat");
			}
			
			// Heat drains each call whether or not steam was made, e.g. 25 heat with no water is
			// gone after 25 calls.
			if (heatLeft>0) {
				heatLeft--;
			}
		}
	}
	
	/**
	 * Adds heat capped at 25, so giveHeat(30) on an empty exchanger leaves 25, enough for 25
	 * conversions if water keeps up.
	 */
	public void giveHeat(int amount) {
		heatLeft+=amount;
		if (heatLeft>25) {
			heatLeft=25;
		}
	}
	
	/**
	 * Registers the class, adds its item to the power menu and adds an advanced recipe of 5
	 * advanced circuits and 4 steel plates.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed,HeatExchanger.class);
		
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new HeatExchanger(null).getDeviceStack(),false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		
		ings.add(MineItems.getIndustrialItem("Advanced Circuit",5));
		ings.add(MineItems.getIndustrialItem("Steel Plate",4));
		
		RecipeUtils.addDefaultRecipe(new HeatExchanger(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
}
