package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A circuit breaker: a pylon that can be switched open with a right click. While open it leaves
 * its grid, taking every device connected through it along, and refuses to connect again until it
 * is closed.
 */
public class PowerBreaker extends Device {
	
	private static final long serialVersionUID = -3929401797254451316L;
	private static String classSpacedNamed = "Power Breaker";
	
	private boolean open = false;
	
	public PowerBreaker(Location loc) {
		super(loc);
		setMaterial("CHISELED_COPPER");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setActionPower(0);
		setIdlePower(0);
		setOpenable(false);
		// This is the reach it connects over as a pylon while closed.
		setGridRange(10);
		setStoreForm(true);
		updateDeviceHeadItem();
		// It acts as a pylon, so devices connect through it and leave with it when it opens.
		displayLockedHorizontal = true;
		isPylon = true;
	}
	
	@Override
	public void postCreate(boolean isFirstTime) {
		// The flag is set again here as well as in the constructor, so it is true after every
		// postCreate, first time or not.
		isPylon = true;
	}
	
	@Override
	public void updateUI() {}
	
	@Override
	public void action() {}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, open ? Material.BARRIER : Material.REDSTONE_TORCH, 1.0);
	}
	
	/**
	 * An open breaker drops out of its grid (PowerGrid.removeDevice also removes what hangs off
	 * it) and takes part in no connection pass.
	 */
	@Override
	public boolean allowGridConnectionTick() {
		if (open) {
			// It disconnects only while in a grid; an open breaker outside any grid just refuses
			// the pass.
			if (getGrid() != null) this.disconnectFromGrid();
			return false;
		}
		return true;
	}
	
	@Override
	public boolean onRightClick(PlayerInteractEvent event) {
		// Unauthorized players neither switch it nor hear the click, and the event is reported as
		// not handled.
		if (!isAuthorized(event.getPlayer())) {
			return false;
		}
		open = !open;
		if (open) {
			// It leaves the grid at once instead of waiting for the next connection tick.
			if (getGrid() != null) this.disconnectFromGrid();
			MineUtil.sendMessage(event.getPlayer(), ChatColor.RED + "The Power Breaker is open! Power will not pass through it.");
		} else {
			// Closing reconnects right away; allowGridConnectionTick returns true again from now
			// on.
			tickGrid();
			MineUtil.sendMessage(event.getPlayer(), ChatColor.GREEN + "The Power Breaker is closed! Power passes through it again.");
		}
		event.getPlayer().playSound(event.getPlayer(), Sound.BLOCK_LEVER_CLICK, 1, 1);
		return true;
	}
	
	public boolean isOpen() {
		return open;
	}
	
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, PowerBreaker.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new PowerBreaker(null).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Copper Cable", 4));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 1));
		ings.add(new ItemStack(Material.LEVER, 1));
		// A second fresh stack is built for the recipe, so the registered menu stack and the
		// recipe result are separate objects.
		RecipeUtils.addDefaultRecipe(new PowerBreaker(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}
}
