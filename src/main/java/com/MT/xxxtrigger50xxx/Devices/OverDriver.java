/*
 * A powered device on a dispenser block that speeds up the mover or device it faces by adding one
 * to that target's overdrive counter. On each action tick with enough grid power it pays its
 * action power and, if not yet linked, looks for a mover in front and then for a device; a mover
 * that links blocks the device search. connectedMover and connectedDevice record which target
 * holds this driver's +1. When power runs short, the driver is unpowered, it loses its grid or
 * cleanup runs, that 1 is subtracted and the link is cleared.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.inventory.ItemStack;

public class OverDriver extends Device {

	private static final long serialVersionUID = -3929401797254451315L;
	
	/**
	 * Target currently carrying this driver's +1; it is set only when the counter was raised, so
	 * clearing it goes together with a matching decrement unless the target was removed.
	 */
	private transient Mover connectedMover = null;
	private transient Device connectedDevice = null;
	
	private static String classSpacedNamed = "Overdriver";
	
	public OverDriver(Location loc) {
		super(loc);

		setMaterial("DISPENSER");
		deviceName = classSpacedNamed;
		
		setActionTimer(1);
		
		setOpenable(true);
		setGridRange(0);
		setIdlePower(1);
		setActionPower(1);
		setStoreForm(false);
		// Slots 0 to 8, the nine dispenser slots, are clickable.
		ArrayList<Integer> slots = new ArrayList<Integer>();
		for (int i = 0; i < 9; i++) {
			slots.add(i);
		}
		setClickableSlots(slots);
		
		setPollutionGen(5);

		setModuleSlots(3);
		setUseProdModules(false);
		setUseSpeedModules(false);
		updateDeviceHeadItem();
	}
	
	/**
	 * Lookup cache for getConnectedMover, kept apart from connectedMover, which tracks the
	 * counter.
	 */
	private transient Mover mover;
	
	private transient boolean firstMoverCheckDone = false;
	/**
	 * Returns the cached mover unless it was removed; otherwise reads the dispenser's facing and
	 * looks for a mover on the adjacent block. After the first lookup, new lookups are skipped
	 * while the nearest player is more than 16 blocks away.
	 */
	private Mover getConnectedMover() {
		if (mover != null) {
			if (!mover.isRemoved()) {
				return mover;
			}
			mover = null;
		}
		if (firstMoverCheckDone && closestPlayerDistance > 16) {
			return null;
		}
		firstMoverCheckDone = true;
		Block block = getLocation().getBlock();
		if (!block.getType().equals(Material.DISPENSER)) {
			return null;
		}
		BlockData blockData = block.getBlockData();
		if (!(blockData instanceof Directional)) {
			return null;
		}
		Directional dis = (Directional)blockData;
		Location moverLoc = block.getRelative(dis.getFacing()).getLocation();
		Mover potMover = Mover.getMoverByLocation(moverLoc);
		if (potMover != null) {
			mover = potMover;
			return mover;
		}
		return null;
	}
	
	private transient Device cachedConnected;
	
	/**
	 * Works like getConnectedMover but for any Device, cached in cachedConnected; force bypasses
	 * both the cache and the player distance check.
	 */
	private Device getConnectedDevice(boolean force) {
		if (cachedConnected != null) {
			if (!cachedConnected.isRemoved() && !force) {
				return cachedConnected;
			}
		}
		if (closestPlayerDistance > 16 && !force) {
			return null;
		}
		Block block = getLocation().getBlock();
		if (!block.getType().equals(Material.DISPENSER)) {
			return null;
		}
		BlockData blockData = block.getBlockData();
		if (!(blockData instanceof Directional)) {
			return null;
		}
		Directional dis = (Directional)blockData;
		Location deviceLocation = block.getRelative(dis.getFacing()).getLocation();
		if (Device.isDevice(deviceLocation)) {
			Device device = Device.getDevice(deviceLocation);
			return cachedConnected = device;
		}
		return null;
	}

	@Override
	public void updateUI() {
		
	}
	
	@Override
	public void cleanup() {
		if (connectedMover != null) {
			connectedMover.setOverDrive(connectedMover.getOverDrive()-1);
			connectedMover = null;
		}
		if (connectedDevice != null) {
			connectedDevice.setOverDrive(connectedDevice.getOverDrive()-1);
			connectedDevice = null;
		}
	}
	
	@Override
	public void action() {
		if (isPowered()) {
			// Power is paid on every action tick while powered, not only when a link is made.
			if (getGrid().hasPower(getActionPower())) {
				getGrid().consumePower(this, getActionPower());
				 
				setConsumingPower(true);
			
				// The mover is tried first; once it links, connectedMover is set and the device
				// search is skipped, and a linked device likewise stops mover searches.
				if (connectedDevice == null) {
					overDriveMover();
				}
				if (connectedMover == null) {
					overDriveDevice();
				}
			}
			else {
				// Without enough grid power the boost is withdrawn; the next tick with power links
				// and raises the counter again.
				if (connectedMover != null) {
					connectedMover.setOverDrive(connectedMover.getOverDrive()-1);
					connectedMover = null;
				}
				if (connectedDevice != null) {
					connectedDevice.setOverDrive(connectedDevice.getOverDrive() - 1);
					connectedDevice = null;
				}
			}
		}
	}
	
	@Override
	public void actionNotPowered() {
		// The target's +1 is undone while unpowered; action() applies it again once power returns.
		cleanup();
	}
	
	@Override
	public void noGridTick() {
		cleanup();
	}
	
	@Override
	public void postCreate(boolean isFirstTime) {
		if (isRemoved()) {
			return;
		}
		// A forced lookup fills the device cache right after creation, even with no player nearby.
		if (getLocationREADONLY() != null) {
			getConnectedDevice(true);
		}
	}

	private void overDriveMover() {
		if (connectedMover == null) {
			Mover mover = getConnectedMover();
			if (mover != null) {
				connectedMover = mover;
				connectedMover.setOverDrive(mover.getOverDrive()+1);
			}
		}
		else {
			// A removed target is dropped without changing its counter.
			if (connectedMover.isRemoved()) {
				connectedMover = null;
			}
		}
	}
	
	private void overDriveDevice() {
		Device device = getConnectedDevice(false);
		if (connectedDevice == null) {
			if (device != null) {
				connectedDevice = device;
				connectedDevice.setOverDrive(device.getOverDrive()+1);
			}
		}
		else {
			if (connectedDevice.isRemoved()) {
				connectedDevice = null;
			}
		}
	}
	
	/**
	 * Registers the class under its display name, adds it to the LOGISTICS menu and adds a BASIC
	 * recipe of 6 smooth stone, 2 copper plates and 1 electronic circuit.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, OverDriver.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new OverDriver(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.SMOOTH_STONE, 6));
		ings.add(MineItems.getIndustrialItem("Copper Plate", 2));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		RecipeUtils.addDefaultRecipe(new OverDriver(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}
}
