/*
 * Each action first pushes any stored waste water into neighbouring pipes, then, if pollution is
 * enabled, reads its super chunk's pollution and runs four checks in order: something to clean,
 * enough water, room for the waste water, grid power. The first check that fails sets the fail
 * reason and nothing else changes. Only when all pass does it lower the chunk's pollution, trade
 * water for waste water, log both liquids to the grid logger and draw action power. updateUI shows
 * the pollution value that action caches in lastPollution.
 */
package com.MT.xxxtrigger50xxx.Devices.Liquids;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Washes pollution out of the air of its super chunk with piped-in water. Each powered action
 * removes one pollution, using 100 water and giving 100 waste water, which is pushed into
 * adjacent pipes (a Liquid Valve or a spill turns it back into pollution at the same rate).
 */
public class AirScrubber extends Device {
	private static final long serialVersionUID = -39818092254951316L;
	
	private static String classSpacedNamed = "Air Scrubber";
	
	public static int pollutionPerAction = 1;
	public static int waterPerPollution = 100;
	
	/**
	 * Transient, so after loading it reads 0 until the next action fills it from the super chunk.
	 */
	private transient int lastPollution = 0;
	
	public AirScrubber(Location loc) {
		super(loc);
		setMaterial("DRIED_KELP_BLOCK");
		deviceName = classSpacedNamed;
		setActionTimer(5);
		setOpenable(true);
		setGridRange(5);
		setStoreForm(true);
		setIdlePower(1);
		setActionPower(10);
		setUseUI(true);
		// Both tanks hold 200, so at 100 water per cleaning two cleanings can be banked, and the
		// waste tank is full after two cleanings unless pipes drain it.
		this.addLiquidType(LiquidType.WATER, 200);
		this.addLiquidType(LiquidType.WASTE_WATER, 200);
		this.updateDeviceHeadItem();
	}
	
	@Override
	public void updateUI() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon("Chunk Pollution", lastPollution + ""));
		lore.add(MineUtil.colon("Stored Water", getStoredLiquid(LiquidType.WATER) + "/" + getMaxLiquid(LiquidType.WATER)));
		lore.add(MineUtil.colon("Stored Waste Water", getStoredLiquid(LiquidType.WASTE_WATER) + "/" + getMaxLiquid(LiquidType.WASTE_WATER)));
		
		if (this.getFailReason() != null && !this.getFailReason().equals("None")) {
			lore.add(" ");
			lore.add(" " + ChatColor.RED + this.getFailReason());
		}
		
		ItemStack infoStack = TUItems.createItem(Material.DRIED_KELP_BLOCK, MineItems.goldBold() + "Scrubber Info", lore);
		Inventory inv = getInventory();
		inv.setItem(13, infoStack);
		
		ItemStack gPane = MainMenu.createGoldPane();
		// Slot 13 keeps the info item; every other slot from 0 to 26 gets a gold filler pane.
		for (int i = 0; i <= 26; i++) {
			if (i != 13) {
				inv.setItem(i, gPane);
			}
		}
	}
	
	@Override
	public void action() {
		if (this.getGrid() == null) {
			return;
		}
		// Draining comes before the pollution switch is checked, so waste water still leaves when
		// pollution is turned off.
		if (getStoredLiquid(LiquidType.WASTE_WATER) > 0) {
			LiquidUtil.moveLiquids(this, LiquidType.WASTE_WATER);
		}
		if (!MineMain.usePollution) {
			setFailReason("Pollution is turned off");
			return;
		}
		SuperChunk sc = SuperChunk.getSuperChunk(this.getLocationREADONLY());
		lastPollution = sc.getPollution();
		
		// With no pollution, amount is 0 and the first branch reports it; at the default of 1
		// pollution, water is 1 × 100 = 100.
		int amount = Math.min(pollutionPerAction, sc.getPollution());
		int water = amount * waterPerPollution;
		if (amount <= 0) {
			setFailReason("No pollution to clean");
		} else if (getStoredLiquid(LiquidType.WATER) < water) {
			setFailReason("Need more water");
		} else if (getStoredLiquid(LiquidType.WASTE_WATER) + water > getMaxLiquid(LiquidType.WASTE_WATER)) {
			setFailReason("Waste water tank full");
		} else if (!getGrid().hasPower(getActionPower())) {
			setFailReason("Need Power");
		} else {
			// setPollution, not addPollution, so the lifetime pollution total is left alone.
			sc.setPollution(sc.getPollution() - amount);
			// Read again after the change so the UI shows the pollution left after cleaning.
			lastPollution = sc.getPollution();
			removeLiquid(LiquidType.WATER, water);
			addLiquid(LiquidType.WASTE_WATER, water);
			getGrid().getLogger().logLiquid(LiquidType.WATER, -water);
			getGrid().getLogger().logLiquid(LiquidType.WASTE_WATER, water);
			getGrid().consumePower(this, getActionPower());
			setConsumingPower(true);
			setFailReason("None");
		}
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		super.visualIconUpdate(nearbyPlayer, Material.WATER_BUCKET, 0.75);
	}
	
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, AirScrubber.class);
		
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, new AirScrubber(null).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 4));
		ings.add(MineItems.getIndustrialItem("Liquid Pipe", 4));
		ings.add(MineItems.getIndustrialItem("Steel Plate", 2));
		
		RecipeUtils.addDefaultRecipe(new AirScrubber(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
}
