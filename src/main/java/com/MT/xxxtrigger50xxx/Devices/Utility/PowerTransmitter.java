/*
 * Moves power from the grid this device sits on to a chosen PowerReceiver, and charges that grid
 * extra for distance. The receiver is kept as a location string and resolved again on every action
 * tick, so a missing or replaced receiver drops the connection. Players pick the receiver from a
 * scrolling list built by openReceiverSelect, and type the power cap into chat from slot 15 of the
 * main UI. Both paths rebuild updateUI and reopen the inventory. Each tick, action sends the
 * smaller of the cap and the receiver's need, and consumes that amount plus the transmission cost
 * from the local grid.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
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
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PowerTransmitter extends Device {

	private static final long serialVersionUID = -1111109111254171315L;

	/**
	 * Per-tick cap on power sent, set from chat input; zero stops action from sending anything.
	 */
	private int powerDraw = 0;
	/**
	 * Fraction of the sent amount that is charged on top as loss. action recomputes it whenever a
	 * receiver is set, with a floor of 0.01, shown as 1%.
	 */
	private double transmissionLoss = 0;
	
	private static String classSpacedNamed = "Power Transmitter";
	/**
	 * Idle and action power start at zero, so the device's grid usage comes only from action
	 * calling consumePower and setActionPower.
	 */
	public PowerTransmitter(Location loc) {
		super(loc);
		setMaterial("NOTE_BLOCK");
		deviceName = classSpacedNamed;	
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(false);
		setIdlePower(0);
		setActionPower(0);
		setUseUI(true);
		updateDeviceHeadItem();
		displayLockedHorizontal = true;
	}

	/**
	 * Receiver location in the string form that TUMaths.getStringLocation reads; null means there
	 * is no connection.
	 */
	private String reciever = null;
	
	/**
	 * Builds three buttons: connection at slot 11, power usage at 13 and transmission settings at
	 * 15, which are the slots onUIClick handles. Every other slot from 0 to 26 gets a gold pane.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void updateUI() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Power Set", powerDraw + ""));
		// A fail reason of "None" is treated the same as having none.
		if(getFailReason() != null && !getFailReason().equals("None")) {
			lore.add(" ");
			lore.add(" " + ChatColor.RED + getFailReason());
		}
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.goldBold() + "Power Usage", lore);
		powerStack = TUItems.setModelData(powerStack, 9531);
		final Inventory inv = getInventory();
		inv.setItem(13, powerStack);
		
		lore.clear();
		if(reciever == null) {
			lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Click"), "Create Connection"));
		}
		else {
			lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Click"), "Change Connection"));
			lore.add(" ");
			// The location or device may no longer resolve. The line still shows the location, but
			// without the receiver's name.
			Location location = TUMaths.getStringLocation(reciever);
			String name = "";
			if(location!= null) {
				Device device = Device.getDevice(location);
				if(device instanceof PowerReceiver pr) {
					name = " (" + pr.getPRName() + ")";
				}
			}
			lore.add(ChatColor.GRAY + "  > Connected @ " + TUMaths.locationStringBasic(location) + name);
		}
		ItemStack connectionStack = TUItems.createItem(Material.GRAY_CONCRETE, MineItems.goldBold() + "Reciever Connection", lore);
		inv.setItem(11, connectionStack);
		lore.clear();
		
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Click"), "Change Transmission"));
		lore.add(" ");
		lore.add(MineUtil.colon(" Current Configuration", powerDraw + " "));
		lore.add(MineUtil.colon(" Transmission Loss", (transmissionLoss * 100) + "% "));
		ItemStack transmissionStack = TUItems.createItem(Material.GREEN_CONCRETE, MineItems.goldBold() + "Transmission Configuration", lore);
		inv.setItem(15, transmissionStack);
		
		ItemStack gPane = MainMenu.createGoldPane();
		for(int i=0;i<=26;i++) {
			if(i == 13 || i == 11 || i == 15) continue;
			inv.setItem(i, gPane);
		}
	}
	
	private Location getRecieverLocation() {
		return TUMaths.getStringLocation(reciever);
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.REDSTONE_BLOCK, 1);
	}

	@Override
	public void action() {
		// Without a grid there is nothing to draw from, so the loss is not refreshed either.
		if(getGrid() == null) return;
		
		if(reciever != null) {
			// Loss grows by one percentage point per 50 blocks of 2D Manhattan distance: 500
			// blocks gives 500/50 * .01 = 0.1. At 20 blocks the result is below .01, so the floor
			// below sets it to 0.01.
			transmissionLoss = (TUMaths.get2DManhattanDistance(getRecieverLocation(), getLocation()) / 50) * .01;
			if(transmissionLoss < .01) {
				transmissionLoss = .01;
			}
		}
		// Loss is updated before this check, so the UI shows it even when nothing is being sent.
		if(powerDraw == 0 || reciever == null) return;
		// Cleared first, so the flag stays false on every early return and when the grid can't
		// cover the amount.
		setConsumingPower(false);
		int amountToConsume = 0;
		Device device = Device.getDevice(TUMaths.getStringLocation(reciever));
		// A missing device, or one that is not a receiver, at the stored spot drops the
		// connection.
		if(device == null || !(device instanceof PowerReceiver)) {
			reciever = null;
			return;
		}
		PowerReceiver pr = (PowerReceiver) device;
		int needed = pr.getNeededPower();
		// Sends the smaller of the cap and the receiver's need: a cap of 100 and a need of 40 send
		// 40.
		if(powerDraw >= needed) {
			amountToConsume = needed;
		}
		else {
			amountToConsume = powerDraw;
		}
		// The grid is checked for the delivered amount. On success it is charged that amount plus
		// the cost: 40 at loss 0.1 costs 4, so 44 is consumed and shown as action power. On
		// failure the action power keeps its last value.
		if(getGrid().hasPower(amountToConsume)) {
			pr.addPower(amountToConsume);
			int transmissionCost = getTransmissionCost(amountToConsume);
			getGrid().consumePower(this, amountToConsume + transmissionCost);
			setConsumingPower(true);
			setActionPower(amountToConsume + transmissionCost);//Sets the action power to show that this is sending power
		}
	}
	
	/**
	 * The cast truncates toward zero, so small transfers can cost nothing: 40 at 0.01 is 0.4,
	 * which gives 0.
	 */
	private int getTransmissionCost(int amountToConsume) {
		int cost = (int) (amountToConsume * 1.0 * transmissionLoss);
		if(cost < 0) cost = 1;
		return cost;
	}

	/**
	 * Slot 11 opens the receiver picker. Slot 15 closes the inventory and asks for a number in
	 * chat.
	 */
	@Override
	public void onUIClick(InventoryClickEvent event) {
		final Player player = (Player) event.getWhoClicked();
		if(event.getSlot() == 11) {
			openReceiverSelect(player);
		}
		if(event.getSlot() == 15) {
			player.closeInventory();
			class chatInput extends ChatInput{

				public chatInput(String startMessage, boolean numbersonly) {
					super(startMessage, numbersonly);
				}
				
				/**
				 * Runs once the player answers; the input was started in numbers-only mode. The
				 * typed value becomes the new cap, then the UI is rebuilt and reopened.
				 */
				public void inputAction(String message) {
					powerDraw = Integer.valueOf(message);
					MineUtil.sendMessage(player, LocaleUtil.messageText("PT_Configured"));
					PowerTransmitter.this.updateUI();
					player.openInventory(PowerTransmitter.this.getInventory());
				}
				
			}
			chatInput input = new chatInput(LocaleUtil.messageText("PT_Chat_Input"), true);
			input.start(player);
		}
	}
	
	/**
	 * Registers the class under its display name, adds it to the power category of the item menu,
	 * and adds an advanced recipe of 7 Iron Plate, one ender pearl and one Electronic Circuit.
	 * Both stacks come from throwaway instances with a null location.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, PowerTransmitter.class);	
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new PowerTransmitter(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Iron Plate", 7));
		ings.add(new ItemStack(Material.ENDER_PEARL, 1));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		RecipeUtils.addDefaultRecipe(new PowerTransmitter(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}

	/**
	 * Searches a very large radius for devices of type "Power Receiver" and keeps only those on a
	 * grid. defineScrolling relies on this when it reads receiver.getGrid().
	 */
	public ArrayList<PowerReceiver> getPossibleReceivers(){
		ArrayList<PowerReceiver> devices = new ArrayList<PowerReceiver>();
		for(Device device : Device.getNearbyDevicesByType(getLocation(), 100000000, "Power Receiver")) {
			if(device.getGrid() == null) continue;
			devices.add((PowerReceiver) device);
		}
		return devices;
	}

	/**
	 * Opens a six-row scrolling picker. Slots 0 to 44 list receivers; the bottom row holds panes
	 * plus the left scroll at 47, return at 49 and right scroll at 51.
	 */
	@SuppressWarnings("deprecation")
	public void openReceiverSelect(Player player) {
		player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
		ItemStack pane = MainMenu.createGoldPane();
		ArrayList<PowerReceiver> devices = new ArrayList<PowerReceiver>(getPossibleReceivers());
		// Maps each rendered stack back to its receiver, so a click can find which one was chosen.
		HashMap<ItemStack, PowerReceiver> stacks = new HashMap<ItemStack, PowerReceiver>();
		
		class leaderScroller extends TUInterfaceScrolling{

			public leaderScroller(String name, int rows) {
				super(name, rows);
			}

			@SuppressWarnings("unlikely-arg-type")
			@Override
			public ItemStack defineScrolling(int i) {
				// Returns null past the end of the list, which leaves that slot empty.
				if (devices.size() > i) {//List of receivers is larger than our current position
					PowerReceiver receiver = devices.get(i);
					ArrayList<String> lore = new ArrayList<String>();
					PowerGrid grid = receiver.getGrid();
					lore.add(MineUtil.colon(" Stored Power", TUMaths.simplifyNumber(grid.batteryPower()) + "/" + TUMaths.simplifyNumber(grid.batteryMaxCapacity())));
					lore.add(MineUtil.colon(" Available Power", TUMaths.simplifyNumber(grid.getPower())));
					lore.add(MineUtil.colon(" Power Generation", TUMaths.simplifyNumber(grid.getLogger().getGenerationRate()) + "/" + TUMaths.simplifyNumber(grid.getPotentialGeneration())));
					// Uses the same loss formula and 0.01 floor as action, so the preview matches
					// what will be charged.
					double loss = (TUMaths.get2DManhattanDistance(receiver.getLocation(), PowerTransmitter.this.getLocation()) / 50) * .01;
					if(loss < .01) {
						loss = .01;
					}
					lore.add(MineUtil.colon(" Transmission Loss", (loss * 100) + "%"));
					lore.add(" ");
					lore.add(ChatColor.WHITE + "  -> Click to select receiver");
					
					ItemStack stack = TUItems.createItem(Material.PAPER, MineItems.whiteBold() + "Receiver - " + receiver.getPRName(), lore);
					stacks.put(stack, receiver);
					return stack;
				}
				return null;
			}
			
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				// A stack that maps to a receiver sets the connection. Any other click removes an
				// existing connection, or reports an abort when none was set. In every case the
				// main UI is rebuilt and reopened.
				PowerReceiver device = stacks.get(item);
				if(device != null && device instanceof PowerReceiver) {
					String strLoc = TUMaths.locationString(device.getLocation());
					reciever = strLoc;
					MineUtil.sendMessage(player, LocaleUtil.messageText("PT_Connected"));
				}
				else if(reciever == null){
					MineUtil.sendWarning(player, LocaleUtil.messageText("PT_Aborted"));
				}
				else {
					MineUtil.sendWarning(player, LocaleUtil.messageText("PT_Removed"));
					reciever = null;
				}
				
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
				PowerTransmitter.this.updateUI();
				player.openInventory(PowerTransmitter.this.getInventory());
			}
		}
		leaderScroller face = new leaderScroller(ChatColor.GOLD + "" + ChatColor.BOLD + "Power Provider Selector", 6);
		for(int i=45;i<=53;i++) {
			if(i == 47 || i == 51 || i == 49) continue;
			face.addComponent(new TUIComponent(i, pane));
		}
		
		ArrayList<Integer> scrollingSlots = new ArrayList<Integer>();
		
		for(int j=0;j<=44;j++) {
			scrollingSlots.add(j);	
		}
		face.setScrollingSlots(scrollingSlots);
		
		TUIComponent leftScroller = MineUtil.createLeftScroll(47);
		TUIComponent rightScroller = MineUtil.createRightScroll(51);
		
		class returnButton extends TUIComponent{

			public returnButton(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}
			
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
				player.openInventory(PowerTransmitter.this.getInventory());
			}
			
		}
		
		returnButton returnButt = new returnButton(49, MainMenu.createReturnArrow());
		face.addComponent(returnButt);
		
		face.addComponent(leftScroller);
		face.addComponent(rightScroller);
		
		face.setLeftComp(leftScroller);
		face.setRightComp(rightScroller);
		// Scrolling is filled after all components are added, and only then is the view shown.
		face.updateScrolling();
		face.openInterface(player);
		
	}
	
	
}
