/*
 * A cauldron device that holds one selected liquid type and pushes it into adjacent pipe networks
 * on every tick, with no power needed. Clicking the info item in its 27-slot UI cycles the target
 * liquid through LiquidType in declaration order. Each change registers only the new type and
 * removes the rest. All tick entry points route through siloAction. The UI is redrawn from ticks
 * only while a player is within 8 blocks.
 */
package com.MT.xxxtrigger50xxx.Devices.Liquids;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class LiquidSilo extends Device{

	private static final long serialVersionUID = -3929101797254221315L;
	private static String classSpacedNamed = "Liquid Silo";
	
	public LiquidSilo(Location loc) {
		super(loc);
		this.setMaterial("CAULDRON");
		deviceName = classSpacedNamed;
		this.setActionTimer(1);
		this.setActionPower(0);
		this.setIdlePower(0);
		this.setOpenable(true);
		this.setGridRange(0);
		this.setUseUI(true);
		this.setStoreForm(true);
		this.setNeedsPower(false);
		// Field initializers run before the constructor body, so targetLiquid is already WATER
		// here. This registers WATER with 10000, removes every other type and builds the UI before
		// the head item is made.
		changeLiquid();
		this.updateDeviceHeadItem();
	}
	
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.WATER_BUCKET, 1);
	}
	
	
	public void updateUI() {
		
		// Slot 13 is the only slot the click handler reacts to; it shows the target and its stored
		// amount against the fixed figure of 10000.
		ItemStack stack = TUItems.setModelData(TUItems.createItem(Material.HOPPER, MineItems.whiteBold() + "Device Information"), 9527);
		
		ArrayList<String> lore = new ArrayList<String>();
		
		lore.add(MineUtil.colon(" Target Liquid", "" + this.targetLiquid));
		lore.add(MineUtil.colon(" Stored", this.getStoredLiquid(targetLiquid) + " / 10000"));
		lore.add(" ");
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Click"), "Change Liquid"));
		TUItems.addLore(stack, lore);
		this.getInventory().setItem(13, stack);
		
		ItemStack gPane = MainMenu.createGoldPane();
		// Every other slot from 0 to 26 gets the gold pane filler.
		for(int i = 0; i <= 26; i++) {
			if(i!=13) {
				inv.setItem(i, gPane);
			}
		}
		
	}
	
	
	private LiquidType targetLiquid = LiquidType.WATER;
	
	public LiquidType getTargetLiquidType() {
		return targetLiquid;
	}
	
	public void onUIClick(InventoryClickEvent event) {
		
		Player player = (Player)event.getWhoClicked();
		
		if(event.getSlot() == 13) {
			
			if(targetLiquid == null) {
				targetLiquid = LiquidType.WATER;
				player.playSound(player, Sound.UI_BUTTON_CLICK, 1, 1);
				return;
			}
			
			boolean next = false;
			
			// Finds the current target, sets the flag, and on the next iteration takes the
			// constant that follows it in enum order.
			for(LiquidType type : LiquidType.values()) {
				
				if(next == true) {
					targetLiquid = type;
					next = false;
					changeLiquid();
					break;
				}
				
				if(type.equals(this.targetLiquid)) {
					next = true;
				}
				
			}
			
			// The flag is still set only when the current target was the last constant, so the
			// selection wraps around to the first one.
			if(next) {
				targetLiquid = LiquidType.values()[0];
			}
			// Registers storage for the new target and removes every other type, then rebuilds the
			// UI.
			changeLiquid();
			player.playSound(player, Sound.UI_BUTTON_CLICK, 1, 1);
		}
		
	}
	
	private void changeLiquid() {
		this.updateUI();
		for(LiquidType type : LiquidType.values()) {
			if(type.equals(targetLiquid)) {
				this.addLiquidType(type, 10000);
			}else {
				this.removeLiquidType(type);
			}
		}
	}
	
	public void action() {
		siloAction();
	}
	
	public void actionNotPowered() {
		siloAction();
	}
	
	public void noGridTick() {
		siloAction();
		// Rebuilds the UI only when someone has the inventory open and a player is within 8
		// blocks.
		if(this.getInventory().getViewers().size()>0 && MinetorioListener.isPlayerNearby1DOPT(this.getLocationREADONLY(), 8) ) {
			updateUI();
		}
	}
	
	public void siloAction() {
		
		LiquidUtil.moveLiquids(this, targetLiquid);
		// On a grid, the UI is refreshed only if the grid can supply actionPower (0 here) and a
		// player is within 8 blocks.
		if(this.getGrid() != null && this.getGrid().hasPower(this.getActionPower())) {
			
			boolean playerNear = TUMaths.isPlayerNearby(this.getLocation(), 8);
			
			if(playerNear) {
				this.updateUI();
			}
		}
		
	}
	
	
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, LiquidSilo.class);
		// Registers the class under its spaced name and adds its item to the logistics menu. The
		// null-location instances here and below serve only to produce the device item stack.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, (new LiquidSilo(null)).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		ings.add(MineItems.getIndustrialItem("Iron Plate", 6));
		// Basic recipe: one Electronic Circuit and six Iron Plates.
		RecipeUtils.addDefaultRecipe((new LiquidSilo(null)).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}
	
	
	
}
