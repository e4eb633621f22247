package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

/**
 * Burns Uranium Fuel Cells and heats the Heat Exchangers touching it (one of its six sides each),
 * which turn water into steam for steam generators. It makes no power itself. A spent cell comes
 * out as a Used Uranium Fuel Cell, which a Centrifuge can make into a new cell.
 */
public class NuclearReactor extends Device {
	/**
	 * Identifies the serialized form. Changing it stops reactors saved with this class from
	 * loading.
	 */
	private static final long serialVersionUID = -313509797254451316L;
	
	private static String classSpacedNamed = "Nuclear Reactor";
	
	/**
	 * Actions one fuel cell lasts.
	 */
	public static int cellActions = 600;
	
	/**
	 * Actions left in the loaded cell. It counts down from cellActions, and 0 means no cell is
	 * loaded.
	 */
	private int fuel = 0;
	/**
	 * A spent cell waiting for space in the output slots.
	 */
	private boolean usedCellWaiting = false;
	/**
	 * Transient, so it reads 0 after loading until the first action counts the exchangers again.
	 */
	private transient int lastExchangers = 0;
	
	public NuclearReactor(Location loc) {
		super(loc);
		setMaterial("IRON_BLOCK");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setUseUI(true);
		setGridRange(10);
		setRefreshInv(false);
		setPowerGen(0);
		setIdlePower(0);
		setActionPower(0);
		setPollutionGen(0);
		useAutoSlots();
		setUsingAutoUI(true);
		this.updateDeviceHeadItem();
	}
	
	@Override
	public void updateUI() {
		useAutoUI();
	}
	
	@Override
	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Fuel", "" + this.fuel + "/" + cellActions));
		lore.add(MineUtil.colon(" Heat Exchangers", "" + this.lastExchangers));
		return lore;
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		super.visualIconUpdate(nearbyPlayer, Material.LIME_CONCRETE, 1.0);
	}
	
	@Override
	public void action() {
		if (this.getGrid() == null) {
			return;
		}
		
		// A spent cell goes out first; until there is room no new cell is loaded.
		if (usedCellWaiting) {
			int slot = this.getOutputSlot();
			if (slot != -1) {
				ItemStack used = MineItems.getIndustrialItem("Used Uranium Fuel Cell", 1);
				if (used != null) {
					getInventory().setItem(slot, used);
					logItem(used, 1);
				}
				usedCellWaiting = false;
			}
		}
		
		// Neighbours are looked up on every action, so an exchanger placed or broken counts from
		// the next action.
		ArrayList<HeatExchanger> exchangers = getAdjacentExchangers();
		lastExchangers = exchangers.size();
		
		// Exchangers are checked only before a cell is loaded. Once loaded, a cell keeps burning
		// down even if every exchanger is removed.
		if (fuel <= 0) {
			if (usedCellWaiting) {
				setFailReason("No output space");
				return;
			}
			if (exchangers.isEmpty()) {
				setFailReason("No adjacent heat exchangers");
				return;
			}
			// Loads one cell from the first input stack holding one.
			for (ItemStack stack : getInputItems()) {
				if (MineItems.isIndustrialItem(stack, "Uranium Fuel Cell")) {
					logItem(stack, -1);
					stack.setAmount(stack.getAmount() - 1);
					fuel = cellActions;
					break;
				}
			}
		}
		
		if (fuel > 0) {
			// Two heat per exchanger and action keeps each one ahead of the one it uses up,
			// whichever of the two acts first in a second.
			for (HeatExchanger exchanger : exchangers) {
				exchanger.giveHeat(HeatExchanger.neededHeat * 2);
			}
			fuel--;
			// The action that burns the last unit flags the spent cell. The next action outputs it
			// before loading another.
			if (fuel <= 0) {
				usedCellWaiting = true;
			}
			if (MinetorioListener.isPlayerNearby2DOPT(this.getLocation(), 6) && TUMaths.rollRange(0, 99) <= 10) {
				this.getLocation().getWorld().playSound(this.getLocation(), Sound.BLOCK_FIRE_AMBIENT, 0.5f, 0.5f);
			}
			setFailReason("None");
		} else {
			setFailReason("Missing uranium fuel cell");
		}
	}
	
	/**
	 * Heat exchangers on the six sides of the reactor.
	 */
	private ArrayList<HeatExchanger> getAdjacentExchangers() {
		ArrayList<HeatExchanger> exchangers = new ArrayList<HeatExchanger>();
		for (Block block : TUMaths.getNearbyBlocks6Sided(this.getLocationREADONLY().getBlock())) {
			Device device = Device.getDevice(block.getLocation());
			if (device instanceof HeatExchanger && !device.isRemoved()) {
				exchangers.add((HeatExchanger) device);
			}
		}
		return exchangers;
	}
	
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, NuclearReactor.class);
		
		// A reactor with no location is built only to get its item stack.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new NuclearReactor(null).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		
		ings.add(MineItems.getIndustrialItem("Advanced Circuit", 8));
		ings.add(MineItems.getIndustrialItem("Steel Plate", 10));
		ings.add(new ItemStack(Material.IRON_BLOCK, 4));
		
		RecipeUtils.addDefaultRecipe(new NuclearReactor(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
	
}
