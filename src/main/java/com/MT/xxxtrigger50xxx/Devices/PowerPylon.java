/*
 * Shows a power grid's status in a pylon's three-row menu and builds a paged per-device-type
 * breakdown of load and generation. The data comes from the grid's logger: last tick's consumers
 * and generators, with potential totals from the grid itself. Clicks on the menu lead to the
 * upgrade routine, to the breakdown report, or (on substations) to a chat prompt that sets a new
 * grid range and drops the devices linked through this one. Each action tick draws power from the
 * grid and picks the display head, and the grid-connection tick disconnects the pylon whenever it
 * is not powered on.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.SkullCreator;
import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Guide.ExampleFactorys;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PowerGrid.PowerGrid;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Grid device that takes a little power each action tick and reports the state of the grid it
 * belongs to; the substation subclass reuses the same menu with a range setting added.
 */
public class PowerPylon extends Device {
	
	private static final long serialVersionUID = -3929401797254451315L;
	
	//Device that is part of the power grid system.
	//Displays grid information.
	
	public PowerPylon(Location loc) {
		// The location may be null, as in addDevice, where instances are built only to get the
		// device item.
		super(loc);
		
		setMaterial("OBSERVER");
		deviceName = "Power Pylon";
		setActionTimer(3);
		setActionPower(1);
		setIdlePower(0);
		setOpenable(true);
		// The default range of 20 is the value the substation prompt later replaces, capped at
		// 100.
		setGridRange(20);
		setUseUI(true);
		setStoreForm(false);
		
		
		// Runs after the material and name are set so the head item reflects them.
		updateDeviceHeadItem();
		
		displayLockedHorizontal = true; //Lock the display model horizontal. 
		isPylon = true;
	}
	
	//Post placed pylon. 
	@Override
	public void postCreate(boolean isFirstTime) {
		// Sets the flag again on every post-placement call, since isFirstTime is ignored.
		isPylon = true; 
	}
	
	
	//Update the information in the pylon display
	@Override
	public void updateUI() {
		
		ArrayList<String> gridInfo = new ArrayList<>();
		PowerGrid grid = getGrid();
		if(grid != null) {
			// Each line pairs last tick's logged value with the grid's potential, e.g. a load of
			// 40 out of a possible 65.
			gridInfo.add(MineUtil.colon(" Current Load", MineItems.getEnergyIcon() + grid.getLogger().getLastConsume()) + "/" + MineItems.getEnergyIcon() + grid.getPotentialLoad());
			gridInfo.add(MineUtil.colon(" Power Production", MineItems.getEnergyIcon() + getGrid().getLogger().getLastGenerate() + "/" + MineItems.getEnergyIcon() + grid.getPotentialGeneration()));
			// Net rate is generated minus consumed; with 50 generated and 60 consumed it is -10,
			// and a rate of exactly 0 is also shown in red.
			int netRate = getGrid().getLogger().getLastGenerate() - grid.getLogger().getLastConsume(); 
			String rate = ChatColor.GREEN + MineItems.getEnergyIcon() + netRate; 
			if(netRate <= 0) rate = ChatColor.RED + ChatColor.stripColor(rate);
			gridInfo.add(MineUtil.colon(" Net Power", rate));
			int maxCap = getGrid().batteryMaxCapacity();
			int bat = grid.batteryPower();
			String capStr = maxCap + ""; 
			String batStr = bat + ""; 
			// Battery figures only go through simplifyNumber once capacity passes 10000; the
			// stored amount is then shortened as well, so both halves of the ratio share one
			// format.
			if(maxCap > 10000) {
				capStr = TUMaths.simplifyNumber(maxCap);
				batStr = TUMaths.simplifyNumber(bat);
			}
			gridInfo.add(MineUtil.colon(" Battery Power", MineItems.getEnergyIcon() + batStr + "/" + MineItems.getEnergyIcon() + capStr));
			gridInfo.add(MineUtil.colon(" Connections", getGrid().gridSize() + ""));
			gridInfo.add(MineUtil.colon(" Grid Score", grid.getGridScore() + ""));
			gridInfo.add(" ");
			// Substations handle left and right clicks differently (see onUIClick), so their hint
			// lines and configured range are shown only for them.
			if(this instanceof PowerSubstation) {
				gridInfo.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "View Breakdown"));
				gridInfo.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Right_Click"), "Change Range"));
				gridInfo.add(MineUtil.colon(" Configured Range", this.getGridRange() + ""));
			} else {
				gridInfo.add(ChatColor.YELLOW +"  -> Click to view breakdown");
			}
			
			if(maxCap >= bat && getGrid().getPower() > 0) {
				gridInfo.add(" ");
				gridInfo.add(MineItems.redBold() + " Wasting Power");
			}
		} else {
			gridInfo.add(MineItems.redBold() + " No Grid Connection");
		}
		
		// Added outside the grid check, so an unpowered pylon with no grid shows both warnings.
		if(!this.getPoweredState().equals(PoweredState.ON)) {
			gridInfo.add(" ");
			gridInfo.add(MineItems.redBold() + " " + getPoweredStateString());
		}
		
		
		ArrayList<String> loadInfo = new ArrayList<>();
		if(grid != null) {
			int idleLoad = 0; 
			int activeLoad = 0;
			int total = 0; 
			// Battery runoff counts toward both the total and the active load, and it is listed as
			// its own line further down.
			total += getGrid().lastRunoff; 
			activeLoad += getGrid().lastRunoff; 
			HashMap<Device, Integer> lastConsumers = grid.getLogger().getLastConsumers();
			HashMap<String, Integer> activeLoadConsumers = new HashMap<>();
			HashMap<String, Integer> idleLoadConsumers = new HashMap<>();
			HashMap<String, Integer> activeLoadConsumersCount = new HashMap<>();
			HashMap<String, Integer> idleLoadConsumersCount = new HashMap<>();
			for(Device device : new ArrayList<Device>(lastConsumers.keySet())) {
				total += lastConsumers.get(device);
				// A consumer counts as active when its logged draw differs from its idle power,
				// and active load then adds action plus idle power, not the logged amount; with
				// idle 1, action 4 and a logged 5, it adds 5 under its name.
				if(lastConsumers.get(device) != device.getIdlePower()) {
					activeLoad += device.getActionPower() + device.getIdlePower();
					activeLoadConsumers.put(device.getName(), 
							activeLoadConsumers.getOrDefault(device.getName(), 0) + (device.getActionPower() + device.getIdlePower()));
					activeLoadConsumersCount.put(device.getName(), 
							activeLoadConsumersCount.getOrDefault(device.getName(), 0) + 1);
				} else {
					idleLoad += device.getIdlePower();
					idleLoadConsumers.put(device.getName(),
							idleLoadConsumers.getOrDefault(device.getName(), 0) + device.getIdlePower());
					
					idleLoadConsumersCount.put(device.getName(),
							idleLoadConsumersCount.getOrDefault(device.getName(), 0) + 1);
				}
			}
			// The total holds the logged amounts and runoff, so it can differ from the
			// active-plus-idle split computed from device settings.
			loadInfo.add(MineUtil.colon(" Total Load", MineItems.getEnergyIcon() + total));
			loadInfo.add(MineUtil.colon(" Potential Load", MineItems.getEnergyIcon() + grid.getPotentialLoad()));
			loadInfo.add(" ");
			loadInfo.add(MineItems.whiteBold() + " Active Load >> " + MineItems.getEnergyIcon() + activeLoad);
			if(getGrid().lastRunoff != 0) loadInfo.add(ChatColor.GOLD + "  Battery Runoff " + ChatColor.WHITE + MineItems.getEnergyIcon() + getGrid().lastRunoff);
			for(String activeLoadDevice : new ArrayList<String>(activeLoadConsumers.keySet())) {
				loadInfo.add(ChatColor.GOLD + "  " +  activeLoadConsumersCount.get(activeLoadDevice) + "x " + activeLoadDevice + " " + ChatColor.WHITE + MineItems.getEnergyIcon() + activeLoadConsumers.get(activeLoadDevice));
			}
			loadInfo.add(" ");
			loadInfo.add(MineItems.whiteBold() + " Idle Load >> " + MineItems.getEnergyIcon() + idleLoad);
			for(String idleLoadDevice : new ArrayList<String>(idleLoadConsumers.keySet())) {
				loadInfo.add(ChatColor.GOLD + "  " +  idleLoadConsumersCount.get(idleLoadDevice) + "x " + idleLoadDevice + " " + ChatColor.WHITE + MineItems.getEnergyIcon() + idleLoadConsumers.get(idleLoadDevice));
			}
		} else {
			loadInfo.add(MineItems.redBold() + " No Grid Connection");
		}
		
		
		ArrayList<String> genInfo = new ArrayList<>();
		if(grid != null) {
			int totalPower = 0; 
			int renewablePower = 0; 
			int dirtyPower = 0; 
			HashMap<Device, Integer> lastGenerators = grid.getLogger().getLastGenerators();
			HashMap<String, Integer> renewableGenCount = new HashMap<>();
			HashMap<String, Integer> renewableGenTotal = new HashMap<>();
			HashMap<String, Integer> dirtyGenCount = new HashMap<>();
			HashMap<String, Integer> dirtyGenTotal = new HashMap<>();
			// Last tick's output is split by device name into renewable and non-renewable groups,
			// each with a count and a summed amount per name.
			for(Device device : new ArrayList<Device>(lastGenerators.keySet())) {
				int genned = lastGenerators.get(device);
				totalPower += genned; 
				if(isReneweable(device.getName())) {
					//Renewable 
					renewablePower += genned; 
					renewableGenTotal.put(device.getName(), renewableGenTotal.getOrDefault(device.getName(), 0) + genned);
					renewableGenCount.put(device.getName(), renewableGenCount.getOrDefault(device.getName(), 0) + 1);
				} else {
					//Dirty
					dirtyGenTotal.put(device.getName(), dirtyGenTotal.getOrDefault(device.getName(), 0) + genned);
					dirtyGenCount.put(device.getName(), dirtyGenCount.getOrDefault(device.getName(), 0) + 1);
					dirtyPower += genned;
				}
			}
			
			
			int potentialGeneration = 0; 
			int greenPotential = 0; 
			// Potential is taken from every generator on the grid, whether or not it produced
			// anything last tick.
			for(Device device : this.getGrid().getPowerGenerators()) {
				potentialGeneration += device.getPowerGen();
				if(isReneweable(device.getName())) greenPotential += device.getPowerGen(); 
			}
			int nonGreenPotential = potentialGeneration - greenPotential;
			// The share is guarded against a zero potential; with 30 renewable out of 120 it gives
			// 25.0 percent, and the non-renewable share is 75.0.
			double greenpct = potentialGeneration == 0 ? 0.0 : TUMaths.roundDouble((greenPotential / (potentialGeneration * 1.0)) * 100, 2);
			double nonPCT = potentialGeneration == 0 ? 0.0 : TUMaths.roundDouble((nonGreenPotential / (potentialGeneration * 1.0)) * 100, 2);
			
			
			genInfo.add(MineUtil.colon(" Generated Power", MineItems.getEnergyIcon() + totalPower));
			genInfo.add(MineUtil.colon(" Potential Power", MineItems.getEnergyIcon() + potentialGeneration));
			genInfo.add(MineUtil.colon("  Renewable", MineItems.getEnergyIcon() + greenPotential + ChatColor.GRAY + " (" + greenpct) + "%)");
			genInfo.add(MineUtil.colon("  Non-Renewable", MineItems.getEnergyIcon() + nonGreenPotential + ChatColor.GRAY + " (" + nonPCT) + "%)");
			genInfo.add(" ");
			genInfo.add(MineItems.whiteBold() + " Renewable Power >> " + MineItems.getEnergyIcon() + renewablePower);
			for(String device : new ArrayList<String>(renewableGenTotal.keySet())) {
				genInfo.add(ChatColor.GOLD + "  " +  renewableGenCount.get(device) + "x " + device + " " + ChatColor.WHITE + MineItems.getEnergyIcon() + renewableGenTotal.get(device));
			}
			genInfo.add(" ");
			genInfo.add(MineItems.whiteBold() + " Non-Renewable Power >> " + MineItems.getEnergyIcon() + dirtyPower);
			for(String device : new ArrayList<String>(dirtyGenTotal.keySet())) {
				genInfo.add(ChatColor.GOLD + "  " +  dirtyGenCount.get(device) + "x " + device + " " + ChatColor.WHITE + MineItems.getEnergyIcon() + dirtyGenTotal.get(device));
			}
			
			//INACTIVE GENERATORS.
			HashMap<String, Integer> inactiveCount = new HashMap<>();
			HashMap<String, Integer> inactiveTotal = new HashMap<>();
			int totalInactive = 0;
			
			// A generator missing from last tick's generator map is counted as inactive at its
			// full rated output.
			for(Device device : grid.getPowerGenerators()) {
				if(!lastGenerators.containsKey(device)) {
					inactiveTotal.put(device.getName(), inactiveTotal.getOrDefault(device.getName(), 0) + device.getPowerGen());
					inactiveCount.put(device.getName(), inactiveCount.getOrDefault(device.getName(), 0) + 1);
					totalInactive += device.getPowerGen(); 
				}
			}
			
			
			genInfo.add(" ");
			genInfo.add(MineItems.whiteBold() + " Inactive Power >> " + MineItems.getEnergyIcon() + totalInactive);
			for(String device : new ArrayList<String>(inactiveTotal.keySet())) {
				genInfo.add(ChatColor.GOLD + "  " +  inactiveCount.get(device) + "x " + device + " " + ChatColor.WHITE + MineItems.getEnergyIcon() + inactiveTotal.get(device));
			}
			
		} else {
			genInfo.add(MineItems.redBold() + " No Grid Connection");
		}
		
		
		// All three summary items use the same model data value and differ only in material, name
		// and lore.
		ItemStack powerStack = TUItems.setModelData(TUItems.createItem(Material.OBSERVER, MineItems.whiteBold() + "Grid Information", gridInfo), 9524);
		ItemStack loadStack = TUItems.setModelData(TUItems.createItem(Material.RED_CONCRETE, MineItems.whiteBold() + "Load Information", loadInfo), 9524);
		ItemStack genStack = TUItems.setModelData(TUItems.createItem(Material.GREEN_CONCRETE, MineItems.whiteBold() + "Generation Information", genInfo), 9524);
		
		Inventory inv = this.getInventory(); 
		// Slot layout: 8 upgrade, 11 load, 13 grid, 15 generation; onUIClick relies on slots 8 and
		// 13.
		inv.setItem(8, createUpgradeStack());
		inv.setItem(15, genStack);
		inv.setItem(13, powerStack);
		inv.setItem(11, loadStack);
		
		ItemStack gPane = MainMenu.createGoldPane();
		// Fills the rest of slots 0 to 26 with gold panes, so the menu is taken to have 27 slots.
		for(int i = 0; i <= 26; i++) {
			if(i == 13) continue;
			if(i == 11) continue;
			if(i == 15) continue;
			if(i == 8) continue;
			inv.setItem(i, gPane);
		}
		
	}
	
	/**
	 * Clones the shared arrow head before changing it, and picks the lore from isUpgradedPylon.
	 */
	public ItemStack createUpgradeStack() {
		ItemStack upgradeStack = ExampleFactorys.directionHead("UP").clone();
		ArrayList<String> lore = new ArrayList<>();
		// The text says the upgrade takes items from the player's inventory and builds blocks
		// above the pylon; pylonUpgradeClick does that work.
		if(!isUpgradedPylon()) {
			lore.addAll(MineUtil.wrapText("You can click this to upgrade the power pylon. Upgrading it increases its "
					+ "power pylon range by 3x! This will take the require materials from your inventory and place the blocks for you. "
					+ "Make sure the area above this is clear!", 45, ChatColor.WHITE, 1));
			lore.add(" ");
			lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Click"), "Upgrade!"));
		} else {
			lore.addAll(MineUtil.wrapText("This power pylon can reach other power pylons that are 3x the distance then normal!", 45, ChatColor.WHITE, 1));
			lore.add(" ");
			lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + " Power Pylon Upgraded");
		}
		TUItems.addLore(upgradeStack, lore);
		TUItems.setName(upgradeStack, MineItems.goldBold() + "Power Pylon Upgrade");
		return upgradeStack;
	}
	

	/**
	 * The upgrade handler runs first on every click and acts only on slot 8; everything else
	 * reacts only to slot 13, the grid summary.
	 */
	@Override
	public void onUIClick(InventoryClickEvent event) {
		
		//Pylon upgrading. 
		pylonUpgradeClick(this.getLocation(), this.getFacing(), event);
		
		if(event.getSlot() != 13) return; 
		
		// Plain pylons open the breakdown on any click type; substations open it only on a left
		// click and treat every other click as a range change.
		if(!(this instanceof PowerSubstation)) {
			((Player) event.getWhoClicked()).playSound(event.getWhoClicked(), Sound.UI_BUTTON_CLICK, 1, 1);
			openDetailedPowerReport((Player) event.getWhoClicked(), this);
		} else {
			if(event.isLeftClick()) {
				((Player) event.getWhoClicked()).playSound(event.getWhoClicked(), Sound.UI_BUTTON_CLICK, 1, 1);
				openDetailedPowerReport((Player) event.getWhoClicked(), this);
			} else {
				Player player = (Player) event.getWhoClicked();
				player.closeInventory();
		
				//Input range statement.
				player.closeInventory();
				// Local prompt class: it captures the clicking player and this device, so the
				// typed range applies to the substation that was clicked.
				class chatInput extends ChatInput {
					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
					}
					
					@Override
					public void inputAction(String message) {
						// The prompt is started in numbers-only mode, and the text is parsed as an
						// int with no further check here.
						int range = Integer.valueOf(message);
						// Ranges above 100 are clamped to 100; values below 10 are kept as typed,
						// with only the power cost fixed at 2.
						if(range > 100) range = 100; 
						// Otherwise the cost is range divided by 5 with integer division, so a
						// range of 37 costs 7 per action and 100 costs 20.
						if(range < 10) {
							setActionPower(2);
						} else {
							setActionPower(range / 5);
						}
						setGridRange(range);
						//Disconnect the devices connected through this substation. 
						PowerGrid grid = getGrid();
						HashMap<Device, Device> connected = getGrid().getConnectedDevices();
						
						// Drops every device whose recorded connection is this substation, so
						// those devices must link again under the new range; entries with no
						// recorded link are skipped.
						for(Device device : connected.keySet()) {
							if(connected.get(device) == null) continue;
							if(connected.get(device).equals(PowerPylon.this)) {
								grid.removeDevice(device);
							}
						}
						MineUtil.sendMessage(player, LocaleUtil.messageText("Substation_Configured"));
						// Refreshes the menu before reopening it so the configured range line
						// shows the new value.
						updateUI();
						player.openInventory(getInventory());						
					}
				}
				
				chatInput input = new chatInput(LocaleUtil.messageText("Substation_Range"), true);
				input.start(player);
			}

			
		}
	}
	

	
	/**
	 * Builds the upgrade structure step by step: a wall block right above the pylon, four fences
	 * stacked on it, and two fences beside the top one.
	 */
	public void pylonUpgradeClick(Location location, BlockFace face, InventoryClickEvent event) {
		// Each missing block uses one item tagged WALL or FENCE from the clicker's inventory.
		// Blocks already of the right kind are left alone, so a repeated click carries on where
		// the last one stopped.
		if(event.getSlot() == 8) {
			//Clicked upgrade button. 
    		
    		//Check if it can be upgraded. 
    		if(!location.getBlock().getRelative(BlockFace.UP).getType().toString().contains("WALL")) {
    			//No wall, check if it can be placed. 
    			if(!MineUtil.hasInventoryTaggedItem(event.getWhoClicked().getInventory(), "WALL")) {
    				// Stopping here leaves blocks placed earlier in place; nothing already built
    				// is undone.
    				MineUtil.sendWarning((CommandSender) event.getWhoClicked(), LocaleUtil.messageText("Pylon_Need_Wall"));
					return;
				} else {
					//Remove and place the item. 
					location.getBlock().getRelative(BlockFace.UP).setType(
							MineUtil.removeInventoryTaggedItem(event.getWhoClicked().getInventory(), "WALL"));
				}
    		} 
    		
    		//Wall should have been placed by this point. 
    		Block block = location.getBlock().getRelative(BlockFace.UP);
    		// Runs four times and moves up one block per pass, so when it ends the block is the
    		// top fence, five blocks above the pylon.
    		for(int i = 0; i <= 3; i++) {
    			//Check if the fences are placed up 
    			block = block.getRelative(BlockFace.UP);
    			if(!block.getType().toString().contains("FENCE")) {
    				//Try and place fence.
    				if(!MineUtil.hasInventoryTaggedItem(event.getWhoClicked().getInventory(), "FENCE")) {
        				MineUtil.sendWarning((CommandSender) event.getWhoClicked(), LocaleUtil.messageText("Pylon_Need_Fence"));
    					return;
    				} else {
    					//Place item. 
    					block.setType(
    							MineUtil.removeInventoryTaggedItem(event.getWhoClicked().getInventory(), "FENCE"));
    				}
    			}
    		}
    		
    		//Fences up at this point. 
    		BlockFace facing = face;
    		// The side fences go at right angles to the pylon's facing: east and west when it
    		// faces north or south, and north and south for any other facing.
    		BlockFace checkFace1 = BlockFace.NORTH;
    		BlockFace checkFace2 = BlockFace.SOUTH; 
    		if(facing.equals(BlockFace.NORTH) || facing.equals(BlockFace.SOUTH)) {
    			//Same on north and south. 
    			checkFace1 = BlockFace.EAST; 
    			checkFace2 = BlockFace.WEST; 
    		}
    		//Check fences on each block.
			if(!block.getRelative(checkFace1).getType().toString().contains("FENCE")) {
				//Try and place fence.
				if(!MineUtil.hasInventoryTaggedItem(event.getWhoClicked().getInventory(), "FENCE")) {
    				// As with the wall, a missing fence item ends the upgrade and leaves the
    				// blocks placed so far.
    				MineUtil.sendWarning((CommandSender) event.getWhoClicked(), LocaleUtil.messageText("Pylon_Need_Fence"));
					return;
				} else {
					//Place item. 
					block.getRelative(checkFace1).setType(
							MineUtil.removeInventoryTaggedItem(event.getWhoClicked().getInventory(), "FENCE"));
				}
			}
			// Same check and placement for the other side of the top fence.
			if(!block.getRelative(checkFace2).getType().toString().contains("FENCE")) {
				//Try and place fence.
				if(!MineUtil.hasInventoryTaggedItem(event.getWhoClicked().getInventory(), "FENCE")) {
    				MineUtil.sendWarning((CommandSender) event.getWhoClicked(), LocaleUtil.messageText("Pylon_Need_Fence"));
					return;
				} else {
					//Place item. 
					block.getRelative(checkFace2).setType(
							MineUtil.removeInventoryTaggedItem(event.getWhoClicked().getInventory(), "FENCE"));
				}
			}
			// Reached only when the wall and all six fences are present.
			MineUtil.sendMessage((CommandSender) event.getWhoClicked(), LocaleUtil.messageText("Pylon_Fully_Upgraded"));
    	}
	}
	
	/**
	 * Exact, case-sensitive match on the device display name. Seven names count as renewable, and
	 * any other name, including a renamed variant, counts as non-renewable in both reports.
	 */
	public static boolean isReneweable(String name) {
		//Check if the device type is renewable.
		if(name.equals("Solar Panel") || 
				name.equals("Moonlight Panel") || 
				name.equals("Cold Fusion Reactor") || 
				name.equals("Geothermal Generator") || 
				name.equals("Wind Turbine")|| 
				name.equals("Tidal Generator")|| 
				name.equals("Lightning Generator")){
			return true; 
		} else {
			return false; 
		}
	}

	
	//Draw power from the grid. 
	@Override
	public void action() {
		// Power is drawn only when the grid can cover the whole action cost; otherwise nothing is
		// consumed and the consuming flag is not changed here.
		if(getGrid() != null && getGrid().hasPower(getActionPower())) {
			getGrid().consumePower(this, getActionPower());
			setConsumingPower(true);
		}
		// Runs on every action tick whether or not power was drawn, so the head follows the
		// connected and powered state.
		checkPylonVisualUpdate();
	}
	
	public void checkPylonVisualUpdate() {
		// The alternate head appears only when the grid holds more than this pylon and the pylon
		// is fully on; otherwise the normal display stack is restored.
		if(getGrid() != null && getGrid().gridSize() > 1 && getPoweredState().equals(PoweredState.ON)) {
			updateDisplayStack(SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTc0YzAzMmE4MjhlODI5YTY4ODcwYjlkYTZmNzYxZmUwMWYxN2NmMTlkZDJlOTU3NGYwZDgxMDcwMDVkZmU3ZiJ9fX0="));
		} else {
			updateDisplayStack(getDisplayStack());
		}
	}
	
	/**
	 * Display modes for power lines between pylons.
	 */
	public enum PowerLineType{
		DISPLAY,
		PARTICLE,
		NONE
	}
	
	/**
	 * Static, so a single setting is shared by every pylon.
	 */
	public static PowerLineType lineType = PowerLineType.NONE;
	
	//Pylon icon display. 
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		
		// Shows a redstone torch icon at scale 1.0 above the pylon.
		visualIconUpdate(nearbyPlayer, Material.REDSTONE_TORCH, 1.0);
		
	}
	
	@Override
	public boolean allowGridConnectionTick() {
		// An unpowered pylon leaves its grid at once and refuses connection ticks until its state
		// returns to ON.
		if(!this.getPoweredState().equals(PoweredState.ON)) {
			if(getGrid() != null) this.disconnectFromGrid();
			return false; 
		} else {
			return true; 
		}
	}
	
	/**
	 * Key under which the class is registered; it matches the deviceName set in the constructor.
	 */
	private static String classSpacedNamed = "Power Pylon"; 
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, PowerPylon.class);
		// Registers the class for device creation and adds its item to the power category of the
		// item menu.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, (new PowerPylon(null)).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<>(); 
		ings.add(new ItemStack(Material.COPPER_INGOT, 2));
		ings.add(new ItemStack(Material.REDSTONE));
		ings.add(new ItemStack(Material.SMOOTH_STONE, 6));
		// Crude recipe: two copper ingots, one redstone and six smooth stone.
		RecipeUtils.addDefaultRecipe((new PowerPylon(null)).getDeviceStack(), ings, MTRecipe.RecipeType.CRUDE, false);
	}
	
	

	/**
	 * Static so that any device can open the breakdown; the return button goes back to forDevice's
	 * own menu. The grid must not be null, because its logger is read at once.
	 */
	public static void openDetailedPowerReport(Player player, Device forDevice) {
		PowerGrid grid = forDevice.getGrid(); 
		ItemStack pane = MainMenu.createGoldPane();
		HashMap<String, ItemStack> stackByDeviceType = new HashMap<>();
		HashMap<Device, Integer> lastConsumers = grid.getLogger().getLastConsumers();
		HashMap<Device, Integer> lastGenerators = grid.getLogger().getLastGenerators();
		HashMap<String, Integer> activeLoadConsumers = new HashMap<>();
		HashMap<String, Integer> idleLoadConsumers = new HashMap<>();
		HashMap<String, Integer> activeLoadConsumersCount = new HashMap<>();
		HashMap<String, Integer> idleLoadConsumersCount = new HashMap<>();
		HashMap<String, Integer> loadPotential = new HashMap<>();
		
		HashMap<String, Integer> renewableGenCount = new HashMap<>();
		HashMap<String, Integer> renewableGenTotal = new HashMap<>();
		HashMap<String, Integer> dirtyGenCount = new HashMap<>();
		HashMap<String, Integer> dirtyGenTotal = new HashMap<>();
		
		HashMap<String, Integer> genPotentialRenewable = new HashMap<>();
		HashMap<String, Integer> genPotentialDirty = new HashMap<>();
		
		// Walks every connected device once and buckets its data by display name; all later maps
		// are keyed by that name.
		for(Device device : grid.getConnectedDevices().keySet()) {
			String name = device.getName();
			
			// Devices sharing a name overwrite each other, so the icon comes from the last one
			// seen.
			stackByDeviceType.put(name, device.getDeviceStack());
			
			
			int consumed = lastConsumers.getOrDefault(device, 0);
			int idle = device.getIdlePower();
			int action = device.getActionPower();
			
			// Worst-case draw is the larger of action and idle power, e.g. 4 for a device with
			// action 4 and idle 1.
			int pot = Math.max(action, idle); // worst case potenial. 
			loadPotential.merge(name, pot, Integer::sum);
			
			
			// Devices that consumed nothing last tick are skipped; the active and idle rule is the
			// same as in updateUI.
			if(consumed > 0) {
				if(consumed != idle) {
					activeLoadConsumers.merge(name, action + idle, Integer::sum);
					activeLoadConsumersCount.merge(name, 1, Integer::sum);
				} else {
					idleLoadConsumers.merge(name, idle, Integer::sum);
					idleLoadConsumersCount.merge(name, 1, Integer::sum);
				}
			}
			int generated = lastGenerators.getOrDefault(device, 0);
			// Missing generators default to 0, so each connected device lands in the renewable or
			// non-renewable tallies. A type only shows generation when its summed rated output is
			// above zero.
			if(generated >= 0) {
				if(PowerPylon.isReneweable(name)) {
					renewableGenTotal.merge(name, generated, Integer::sum);
					renewableGenCount.merge(name, 1, Integer::sum);
					genPotentialRenewable.merge(name, device.getPowerGen(), Integer::sum);
				} else {
					dirtyGenTotal.merge(name, generated, Integer::sum);
					dirtyGenCount.merge(name, 1, Integer::sum);
					genPotentialDirty.merge(name, device.getPowerGen(), Integer::sum);
				}
			}
		}
		
		// Grid-wide totals used as the denominators for each type's percentages.
		int totalPotential = grid.getPotentialGeneration();
		int totalGenned = grid.getLogger().getLastGenerate();
		
		int totalPotentialLoad = grid.getPotentialLoad();
		int lastLoad = grid.getLogger().getLastConsume();
		
		// Fixed order of type names used to map scroll positions to icons.
		ArrayList<String> deviceTypes = new ArrayList<>(stackByDeviceType.keySet());
		class leaderScroller extends TUInterfaceScrolling {

			public leaderScroller(String name, int rows) {
				super(name, rows);
			}

			@Override
			public ItemStack defineScrolling(int i) {
				// Positions past the end of the list return null, which leaves those slots empty.
				if(deviceTypes.size() > i) return (generateIconStack(stackByDeviceType.get(deviceTypes.get(i)), deviceTypes.get(i)));
				return null; 
			}


			/**
			 * Builds one icon's lore from the captured maps and computes each type's share of the
			 * grid totals.
			 */
			private ItemStack generateIconStack(ItemStack baseStack, String deviceType) {
				ArrayList<String> loreInfo = new ArrayList<>(); 
				int active = activeLoadConsumers.getOrDefault(deviceType, 0);
				int idle = idleLoadConsumers.getOrDefault(deviceType, 0);
				int totalLoad = active + idle; 
				
				int potentialLoad = loadPotential.getOrDefault(deviceType, 0);
				
				int renewable = renewableGenTotal.getOrDefault(deviceType, 0);
				int dirty = dirtyGenTotal.getOrDefault(deviceType, 0);
				int totalGen = renewable + dirty; 
				
				int potentialGen = genPotentialRenewable.getOrDefault(deviceType, 0) + genPotentialDirty.getOrDefault(deviceType, 0);
				
				// A type can show load, generation, both, or a "No activity" line when it has
				// neither potential.
				boolean hasLoad = potentialLoad > 0;
				boolean hasGen = potentialGen > 0;
				if(hasLoad) {
					double totpct; 
					// The load share is this type's active-plus-idle load over last tick's logged
					// consumption, e.g. 20 of 80 gives 25.0.
					if(totalLoad == 0) totpct = 0.0;
					else totpct = TUMaths.roundDouble((totalLoad / (lastLoad * 1.0)) * 100, 2);
					
					
					double potpct; 
					if(potentialLoad == 0) potpct = 0.0;
					else potpct = TUMaths.roundDouble((potentialLoad / (totalPotentialLoad * 1.0)) * 100, 2);
					
					loreInfo.add(MineUtil.colon(" Total Load", MineItems.getEnergyIcon() + totalLoad) + ChatColor.GRAY + " (" + totpct + "%)");
					loreInfo.add(MineUtil.colon(" Potential Load", MineItems.getEnergyIcon() + potentialLoad) + ChatColor.GRAY + " (" + potpct + "%)");
					loreInfo.add(" ");
					loreInfo.add(MineItems.whiteBold() + " Active Load >> " + MineItems.getEnergyIcon() + active);
					loreInfo.add(MineItems.whiteBold() + " Idle Load >> " + MineItems.getEnergyIcon() + idle);
				}
				if(hasGen) {
					// A blank line separates the two sections only when both are shown.
					if(hasLoad) loreInfo.add(" ");
					
					double totpct;
					if(totalGen == 0) totpct = 0.0;
					else totpct = TUMaths.roundDouble((totalGen / (totalGenned * 1.0)) * 100, 2);
					loreInfo.add(MineUtil.colon(" Total Power", MineItems.getEnergyIcon() + totalGen)  + ChatColor.GRAY + " (" + totpct + "%)");
					double potpct;
					// The potential share divides by the grid's potential generation: 30 of 120
					// gives 25.0, and a grid potential of 0 gives 0.0.
					if(totalPotential == 0) potpct = 0.0;
					else potpct = TUMaths.roundDouble((potentialGen / (totalPotential * 1.0)) * 100, 2);
					
					loreInfo.add(MineUtil.colon(" Potential Power", MineItems.getEnergyIcon() + potentialGen) + ChatColor.GRAY + " (" + potpct + "%)");
					
					if(renewable > 0) {
						loreInfo.add(" ");
						loreInfo.add(MineItems.whiteBold() + " Renewable Power >> " + MineItems.getEnergyIcon() + renewable);
					}
					if(dirty > 0) {
						loreInfo.add(" ");
						loreInfo.add(MineItems.whiteBold() + " Non-Renewable Power >> " + MineItems.getEnergyIcon() + dirty);
					}
					
				}
				if(!hasLoad && !hasGen) {
					loreInfo.add(ChatColor.GRAY + " No activity");
				}
				// Works on the stored device item, renamed to its stripped name in white bold.
				ItemStack stack = baseStack; 
				TUItems.setName(stack, MineItems.whiteBold() + ChatColor.stripColor(baseStack.getItemMeta().getDisplayName()));
				TUMaths.setLore(stack, loreInfo);
				
				
				return stack; 
			}
		}
		
		// Six rows: slots 0 to 44 scroll, and the bottom row holds the controls.
		leaderScroller face =  new leaderScroller(MineItems.uiTitle() + "Power Breakdown", 6);
		face.addComponent(MineUtil.createInfoComponent(53, "This gives you a detailed power breakdown in a more legible way. "
				+ "This is very useful for larger factories."));
		
		
		// Fills the bottom row with panes, skipping 47 and 51 (scroll), 49 (return) and 53 (info).
		for(int i =45; i <= 53; i++) {
			if(i == 47) continue;
			if(i == 51) continue;
			if(i == 53) continue; 
			if(i == 49) continue; 
			face.addComponent(new TUIComponent(i, pane));
		}
		
		ArrayList<Integer> scrollingSlots = new ArrayList<>(); 
		// Scroll slots 0 to 44 give 45 icons per page.
		for(int j = 0; j <= 44; j++) {
			scrollingSlots.add(j);
		}
		face.setScrollingSlots(scrollingSlots);
		
		// Scroll buttons only play a click sound in their own handler; they are also passed to
		// setLeftComp and setRightComp below.
		class leftScroll extends TUIComponent {
			public leftScroll(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
			}
		}
		leftScroll leftScroller = new leftScroll(47, MineUtil.getLeftScollingStack());
		class rightScroll extends TUIComponent {
			public rightScroll(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
			}
		}
		rightScroll rightScroller = new rightScroll(51, MineUtil.getRightScrollingStack());
		
		
		// Reopens the menu of the device that opened the report, which can be a pylon or a
		// substation.
		class returnButton extends TUIComponent {
			public returnButton(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
				forDevice.openDeviceInventory(player);
			}
		}
		
		returnButton returnButton1 = new returnButton(49, MainMenu.createReturnArrow());
		face.addComponent(returnButton1);
		face.addComponent(leftScroller);
		face.addComponent(rightScroller);
		
		
		// Registers the scroll buttons with the interface after they are added as components.
		face.setLeftComp(leftScroller);
		face.setRightComp(rightScroller);
		// Fills the scroll slots from defineScrolling before the interface is opened.
		face.updateScrolling();
		face.openInterface(player);
		
	}

}
