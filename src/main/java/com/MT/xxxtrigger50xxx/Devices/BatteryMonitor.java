/*
 * Switches a set of attached devices on or off from the fill percentage of its grid's batteries,
 * using two thresholds so that the state does not flicker. Attached devices are kept as location
 * strings. Each action, after skipping the first two, checks the threshold order, updates onState
 * with a lever click, and pushes ON or OFF_BATTERY_MONITOR to every attached device that still
 * exists. Locations whose device is gone are dropped. The UI uses slot 11 for the off threshold
 * and slot 15 for the on threshold. Slot 13 shows information and toggles inverted mode. Removing
 * the monitor turns its attached devices back ON.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class BatteryMonitor extends Device {

	private static final long serialVersionUID = -4449401797254451315L;

	
	/**
	 * Defaults to on at 60% and off at 30%. In normal mode off must be lower than on, and inverted
	 * mode reverses this.
	 */
	private int onPercent = 60;
	private int offPercent = 30;
	
	private boolean onState = true;
	private boolean inverted = false;

	/**
	 * A HashSet of TUMaths.locationString values, so attaching the same block twice keeps one
	 * entry.
	 */
	private HashSet<String> attachedLocations = new HashSet<String>();

	public BatteryMonitor(Location loc) {
		super(loc);
		
		setMaterial("OBSERVER");
		deviceName = "Battery Monitor";
		
		setActionTimer(1);
		setActionPower(0);
		setIdlePower(0);
		
		setOpenable(true);
		
		setGridRange(0);
		
		setUseUI(true);
		setStoreForm(false);
		
		updateDeviceHeadItem();
	}

	@Override
	public void updateUI() {
		ArrayList<String> gridInfo = new ArrayList<String>();
		
		int maxCap = 0;
		int bat = 0;
		int percent = 0;
		if (getGrid() != null) {
			maxCap = getGrid().batteryMaxCapacity();
			bat = getGrid().batteryPower();
			// Multiplying by 1.0 makes the division floating point, and the int cast truncates.
			// For example, 455 of 1000 gives 45.
			percent = (int) (((getGrid().batteryPower() / (getGrid().batteryMaxCapacity() * 1.0)) * 100.0));
		}
		
		String capStr = "" + maxCap;
		String batStr = "" + bat;
		// Above 1000 both numbers switch to the simplified form together, so the fraction stays in
		// one format.
		if (maxCap > 1000) {
			capStr = TUMaths.simplifyNumber(maxCap);
			batStr = TUMaths.simplifyNumber(bat);
		}
		
		gridInfo.add(MineUtil.colon(" Stored Power", batStr + "/" + capStr + " - " + percent + "%"));
		gridInfo.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Invert Power Signal"));
		gridInfo.add(MineUtil.colon(" Inverting Signal", "" + inverted ));
		gridInfo.add(MineUtil.colon(" Connections", "" + attachedLocations.size()));
		
		gridInfo.add(" ");
		if (onState)
			gridInfo.add(MineItems.whiteBold() + " Devices On!");
		else 
			gridInfo.add(MineItems.whiteBold() + " Devices Off!");
				
		String infoString = "";
		
		if (!inverted)
			infoString = (" Turning off below " + offPercent + "%, turning on above " + onPercent + "%");
		else
			infoString = (" Turning off above " + offPercent + "%, turning on below " + onPercent + "%");
		
		gridInfo.add(ChatColor.WHITE + infoString);
				
		
		// A fail reason is listed only when it is something other than "None".
		if (!getFailReason().equals("None"))
			gridInfo.add(ChatColor.RED + getFailReason());
		
		
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.whiteBold() + "Grid Information", gridInfo);
		powerStack = TUItems.setModelData(powerStack, 9524);
		Inventory inv = this.getInventory();
		// Slot 13 also serves as the invert button handled in onUIClick.
		inv.setItem(13,TUItems.setModelData(powerStack, 9533));
		
		inv.setItem(11,TUItems.setModelData(TUItems.createItem(Material.LIGHTNING_ROD, MineItems.whiteBold() + "Target Off %",
				TUItems.basicLore(
						MineUtil.colon(" Current", offPercent + "%"),
						MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Decrease By 10%"),
						MineUtil.colon(" " + LocaleUtil.uiText("General_Right_Click"), "Increase By 10%")	
				)), 9532));
		
		inv.setItem(15,TUItems.setModelData(TUItems.createItem(Material.REDSTONE_TORCH, MineItems.whiteBold() + "Target On %",
				TUItems.basicLore(
						MineUtil.colon(" Current", onPercent + "%"),
						MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Decrease By 10%"),
						MineUtil.colon(" " + LocaleUtil.uiText("General_Right_Click"), "Increase By 10%")	
				)), 9534));
			
		ItemStack gPane = MainMenu.createGoldPane();
		for (int i = 0; i <= 26; i++) {
			// Panes fill every slot of 0 to 26 except the three buttons 11, 13 and 15.
			if (i != 13 && i != 11 && i != 15) inv.setItem(i, gPane);
		}
	}
	
	@Override
	public void onUIClick(InventoryClickEvent event) {
		
		// Toggling resets both thresholds to the preset pair for the new mode (inverted: on 30,
		// off 60), which discards any custom values. It then pushes the current onState to
		// attached devices at once.
		if (event.getSlot() == 13) { 
			inverted = !inverted;
			if (inverted) {
				onPercent = 30;
				offPercent = 60;
			} else {
				onPercent = 60;
				offPercent = 30;
			}
			toggleAttached();
		}
		
		// A left click lowers the threshold by 10 and a right click raises it by 10.
		if (event.getSlot() == 11) { 
			if (event.isLeftClick())
				setOffPercent(getOffPercent() - 10);
			if (event.isRightClick())
				setOffPercent(getOffPercent() + 10);
		}
		
		if (event.getSlot() == 15) {
			if (event.isLeftClick())
				setOnPercent(getOnPercent() - 10);
			if (event.isRightClick())
				setOnPercent(getOnPercent() + 10);
		}
		
		// After any click onPercent is clamped to the range 0 to 100.
		if (getOnPercent() > 100) 
			setOnPercent(100);
		if (getOnPercent() < 0) 
			setOnPercent(0);
		
		
		Player player = (Player) event.getWhoClicked();
		// Redraws the UI so the new values show, then plays a click only to the player who
		// clicked.
		updateUI();
		player.playSound(player, Sound.UI_BUTTON_CLICK, 0.5F, 1.0F);
		
	}
	
	/**
	 * Transient, so it restarts at 0 after load. The first two actions after creation or load only
	 * count up.
	 */
	private transient int delay = 0;
	@Override
	public void action() {
		
		if (delay < 2) {
			delay++;
			return;
		}
		
		// With the thresholds in the wrong order the monitor returns early, so it neither switches
		// nor pushes state.
		if (!inverted) {
			if (getOffPercent() >= getOnPercent()) {
				setFailReason("Off percent must be lower then on percent.");
				return;
			}
		} else {
			if (getOnPercent() >= getOffPercent()) {
				setFailReason("On percent must be higher then off percent.");
				return;
			}		
		}
		
		
		if (getGrid() != null) {
			int currentGridPercent = (int) (((getGrid().batteryPower() / (getGrid().batteryMaxCapacity() * 1.0)) * 100.0));
			
			// With the normal defaults, 45% leaves the state as it is, 30% or lower turns devices
			// off, and they turn on again only at 60% or higher. With the inverted defaults, 60%
			// or higher turns devices off and 30% or lower turns them on.
			if (!inverted) {
				
				// non inverted sense
				
				if (currentGridPercent >= getOnPercent()) {
					if (!onState) {
						onState = true;
						tripSound();
					}
				}
				
				if (currentGridPercent <= getOffPercent()) { 
					if (onState) {
						onState = false;
						tripSound();
					}
				}
				
			} else {
				
				// inverted sense
				
				if (currentGridPercent >= getOffPercent()) {
					if (onState) {
						onState = false;
						tripSound();
					}
				}
				
				if (currentGridPercent <= getOnPercent()) { 
					if (!onState) {
						onState = true;
						tripSound();
					}
				}
				
				
			}
			
			// Pushes the state on every run, even without a change, so devices attached since the
			// last change follow it too.
			toggleAttached();
			
		}
		
	}

	private void toggleAttached() {
		// Iterates over a copy because removeLocation changes the set during the loop.
		for (String strLoc : new ArrayList<String>(attachedLocations)) {
			Location loc = TUMaths.getStringLocation(strLoc);
			Device device = getDevice(loc);
			
			if (device != null) {		
				if (onState)
					device.setPoweredState(PoweredState.ON);
				else 
					device.setPoweredState(PoweredState.OFF_BATTERY_MONITOR);		
				
			} else removeLocation(loc);
		}
	}
	
	private void tripSound() {
		// Plays the sound only when a player is within MineMain.closeDistance.
		if (TUMaths.isPlayerNearby(getLocation(), MineMain.closeDistance)) {
			getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_LEVER_CLICK,0.5f,1.0f);  
		}
	}
	
	@Override
	public void cleanup() {
		
	}

	@Override
	public void onDeviceRemove() {
		// Turns every attached device that still exists back ON, so none is left switched off by a
		// monitor that is gone.
		for (String strLoc : new ArrayList<String>(attachedLocations)) {
			Location loc = TUMaths.getStringLocation(strLoc);
			Device device = getDevice(loc);
			
			if (device != null)
				device.setPoweredState(PoweredState.ON);
		}
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.COMPASS, 1.0);
	}

	public int getOnPercent() {
		return onPercent;
	}

	public void setOnPercent(int onPercent) {
		this.onPercent = onPercent;
	}
	
	public void addLocation(Location loc) {
		String strLoc = TUMaths.locationString(loc);
		
		if (!attachedLocations.contains(strLoc))
			attachedLocations.add(strLoc);
		
	}

	/**
	 * The match is on the string form, so the location must produce the same locationString as
	 * when it was added.
	 */
	public void removeLocation(Location loc) {
		attachedLocations.remove(TUMaths.locationString(loc));
	}

	public boolean hasLocation(Location loc) {
		return attachedLocations.contains(TUMaths.locationString(loc));
	}

	public int getOffPercent() {
		return offPercent;
	}

	public void setOffPercent(int offPercent) {
		this.offPercent = offPercent;
	}
	

	
}
