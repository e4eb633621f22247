/*
 * Turns a brush and grid power into sand by cleaning debris off adjacent solar panels. On each
 * powered action the device takes 10 debris from one neighbouring panel into its own store, and
 * once the store holds 100 it places one sand in its output slot and resets to zero. The set of
 * adjacent panels is transient: action() rebuilds it after load, and rescans it on each action
 * while a player is within 8 blocks. Power is consumed only when debris is cleaned, not when sand
 * is produced.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Generators.SolarPanel;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class AutoDuster extends Device{

	private static final long serialVersionUID = -3929101797254229915L;
	
	private static String classSpacedNamed = "Auto Duster";

	public AutoDuster(Location loc) {
		super(loc);
		this.setMaterial("CUT_SANDSTONE_SLAB");
		this.deviceName = classSpacedNamed;
		this.setActionTimer(10);
		this.setActionPower(5);
		this.setIdlePower(0);
		this.setGridRange(0);
		this.setUseUI(true);
		this.setOpenable(true);
		this.useAutoSlots();
		this.useAutoUI();
		this.setModuleSlots(3);
		this.setUseProdModules(false);
		displayYScaleShift = -1;
		this.updateDeviceHeadItem();
	}
	
	public void visualUpdate(boolean nearbyPlayer) {
		this.visualIconUpdate(nearbyPlayer, Material.BRUSH , .5);
	}
	
	@Override
	public void updateUI() {
		this.useAutoUI();
	}
	
	@Override
	public ArrayList<String> extraInfoLore(){
		ArrayList<String> lore = new ArrayList<String>();
		int panels = 0;
		// The panel set is transient, so it can be null after the device is loaded and before
		// action() first runs.
		if(this.panels != null) {
			panels = this.panels.size();
		}
		lore.add(ChatColor.GOLD + " Adjacent Panels: "+ChatColor.WHITE+panels);
		lore.add(ChatColor.GOLD + " Stored Debris: "+ChatColor.WHITE+ this.storedDebris+"%");
		return lore;
	}
	
	/**
	 * Transient, so it is not saved with the device; action() recreates and fills it when it comes
	 * back null.
	 */
	private transient HashSet<SolarPanel> panels = new HashSet<SolarPanel>();
	private int storedDebris = 0; //every 100 makes 1 sand
	
	@Override
	public void action() {
		// This catches a freshly loaded device whose transient set is missing, so panels are
		// scanned once even when no player is nearby.
		if(panels == null) {
			panels = new HashSet<SolarPanel>();
			builSolarPanels();
		}
		if(getGrid() == null) {
			return;
		}
		if(!getGrid().hasPower(this.getActionPower())) {
			return;
		}
		
		boolean playerNear = TUMaths.isPlayerNearby(this.getLocation(), 8);
		if(playerNear) {
			//must check for solar panels all the time for immediate changes
			builSolarPanels();
		}
		
		
		ItemStack brush = null;
		// The first valid input stack whose material name contains BRUSH is used; later stacks are
		// ignored.
		for(ItemStack stack : this.getInputItems()) {
			if(TUItems.isValid(stack)) {
				if(stack.getType().toString().contains("BRUSH")) {
					brush = stack;
					break;
				}
			}
		}
		
		if(brush == null) {
			if(playerNear) {
				this.spawnInactiveParticles();
			}
			setFailReason("Missing Brush");
			return;
		}
		
		// The store grows only in steps of 10. From 90, one more clean reaches 100, and the next
		// action outputs sand instead of cleaning, so the value stays between 0 and 100.
		if(this.storedDebris < 100) {
			if(this.panels.size() > 0) {
				//clean debris from the first panel that has enough
				boolean cleaned = false;
				for(SolarPanel panel : this.panels) {
					// Panels removed since the last scan stay in the set until the next rescan, so
					// they are skipped here.
					if(panel.isRemoved()) {
						continue;
					}
					// A panel with fewer than 10 debris is passed over. Because the set is a
					// HashSet, which qualifying panel is picked first is not defined.
					if(panel.getDebris() >= 10) {
						panel.setDebris(panel.getDebris() - 10);
						this.storedDebris += 10;
						// Each successful clean costs one use of brush durability.
						MineUtil.damageItemStack(brush, this.getLocation(), getInventory());
						getGrid().consumePower(this, getActionPower());
						this.setConsumingPower(true);
						if(playerNear) {
							getLocation().getWorld().playSound(this.getLocation(), Sound.ITEM_BRUSH_BRUSHING_SAND, 1f, 1f);
						}
						cleaned = true;
						break;
					}
				}
				
				if(!cleaned) {
					setFailReason("Not enough debris to clean");
				}
			} else {
				setFailReason("No nearby solar panels");
			}
		} else {
			// An output slot of -1 means no slot is available, so the debris stays at 100 and the
			// device retries on the next action.
			if(this.getOutputSlot() != -1) {
				this.getInventory().setItem(getOutputSlot(), new ItemStack(Material.SAND));
				getLocation().getWorld().playSound(this.getLocation(), Sound.ITEM_BRUSH_BRUSHING_SAND_COMPLETE, 1, 1);
				this.storedDebris = 0;
			} else {
				setFailReason("No space for debris output");
			}
			
		}
		
	}
	
	/**
	 * Clearing first drops panels that are gone. Only daylight detector blocks within one block
	 * that are registered as SolarPanel devices are kept.
	 */
	private void builSolarPanels() {
		panels.clear();
		
		for(Block block : TUMaths.getNearbyBlocks(this.getLocation().getBlock(), 1)) {
			if(block.getType().equals(Material.DAYLIGHT_DETECTOR)) {
				//check if this is a solar panel
				Device device = Device.getDevice(block.getLocation());
				if(device != null) {
					if(device instanceof SolarPanel) {
						SolarPanel sp = (SolarPanel) device;
						panels.add(sp);
					}
				}
			}
		}
		
	}
	
	//add devices
	public static void addDevice() {
		//register with top for checking
		MinetorioListener.deviceClasses.put(classSpacedNamed, AutoDuster.class);
		//register with item menu for listing by category
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, new AutoDuster(null).getDeviceStack(), true);
		
		//add recipe
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		ings.add(MineItems.getIndustrialItem("Iron Plate", 2));
		ings.add(MineItems.getIndustrialItem("Iron Gear Wheel", 2));
		ings.add(new ItemStack(Material.BRUSH));
		RecipeUtils.addDefaultRecipe(new AutoDuster(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}

}
