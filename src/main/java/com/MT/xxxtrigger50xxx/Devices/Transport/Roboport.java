/*
 * Roboport device that dispatches logistic robots stored in its in slots. Each action tick runs
 * four stages in order: deliveries from provider chests to requester chests on its channel,
 * completion checks on player requests, deliveries from provider chests to players, then pickups
 * of items players want removed into its own free output slots. Available drones are the robot
 * count in the in slots minus usedDrones. usedDrones rises with each dispatch and falls in
 * dockDrone. The tick ends early once no drones remain.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Roboport extends Device{
	
	private static final long serialVersionUID = -3129401797212251315L;

	private int channel = 0;
	
	public Roboport(Location loc) {
		super(loc);
		setMaterial("FLETCHING_TABLE");
		deviceName = "Roboport";
		
		setActionTimer(1);
		setActionPower(0);
		setIdlePower(3);
		setOpenable(true);
		setGridRange(0);
		setUseUI(true);
		useAutoSlots();

		updateDeviceHeadItem();
	}
	
	@Override
	public int getGridScore() {
		return 5;
	}
	
	@Override
	public void updateUI() {
		useAutoUI();
	}
	
	public ArrayList<String> extraInfoLore(){
		ArrayList<String > lore = TUItems.basicLore( MineUtil.colon(" Channel", ""+getChannel()));

		lore.add(" ");
		lore.addAll(MineUtil.wrapText("Roboports will only use provider chests and requester chests on the same power grid if they have the same channel number!", 45, ChatColor.WHITE, 1));
		lore.add(" " );
		lore.add(ChatColor.YELLOW+"  -> Click to change channel");
		return lore;
	}
	
	@Override
	public void onUIClick(InventoryClickEvent event) {
		final Player player = (Player) event.getWhoClicked();
		// Same chat-driven channel prompt as the chest devices.
		if (event.getSlot() == 13) {
			class chatInput extends ChatInput{
				public chatInput(String startMessage, boolean numbersonly) {
					super(startMessage, numbersonly);
				}

				@Override
				public void inputAction(String message) {
					setChannel(Integer.valueOf(message));
					updateUI();
					player.openInventory(getInventory());
				}
				
			}
			chatInput input = new chatInput("Enter the new channel number in chat now!", true);
			input.start(player);
			player.closeInventory();
			player.playSound(event.getWhoClicked(), Sound.UI_BUTTON_CLICK, 1f, 1f);
		}
	}
	
	/**
	 * Drones now out on orders. The field is transient, so after a reload it starts again at 0.
	 */
	private transient int usedDrones = 0;
	public void dockDrone() {
		usedDrones--;
	}

	@Override
	public void action() {
		if (getGrid() == null) return;

		int startingDrones = getDrones();
		// E.g. 5 robots in the in slots with 2 out gives 3 drones to send.
		int storedDrones = startingDrones - usedDrones;
		if (storedDrones <= 0) return;
		
		
		for (RequesterChest rc : getGrid().getRequesterChests()) {
			if (rc.getChannel() != getChannel()) continue;
			HashMap<Integer, Integer> requests = rc.getOpenRequests();
			for (int requestingSlot : new ArrayList<>(requests.keySet())) {
				ItemStack requestStack = rc.getRequestStack(requestingSlot);
				// Make sure the request exists here
				if (requestStack == null) continue;
				// Find how many we need
				int amountNeeded = requests.get(requestingSlot) - rc.incoming2.get(requestingSlot);
				
				for (ProviderChest pc : getGrid().getProviderChests()) {
					if (pc.getChannel() != getChannel()) continue;
					
					if (storedDrones <= 0) return;
					
					// Skip over "full" provider chests
					if (pc.getOutputSlot() == -1) continue;
					
					// Determine how much we are actually going to take
					ArrayList<ItemStack> simStacks = pc.getStoredStacks(requestStack);
					ItemStack reserveStack = requestStack.clone();
					reserveStack.setAmount(0);
					
					for (ItemStack stored : simStacks) {
						if (stored.getAmount() >= amountNeeded) {
							reserveStack.setAmount(reserveStack.getAmount() + amountNeeded);
							amountNeeded = 0;
							break;
						} else {
							amountNeeded -= stored.getAmount();
							reserveStack.setAmount(reserveStack.getAmount() + stored.getAmount());
						}
					}

					if (reserveStack.getAmount() > 0) {
						// Do slot logic
						int targetSlot = pc.getOutputSlot();
						// Limit to what one drone can carry
						int cargoSize = getPlayerData().cargoDroneSize();
						// Caps the stack at one drone's cargo; the staged and removed amount is
						// the capped one.
						if (reserveStack.getAmount() > cargoSize) reserveStack.setAmount(cargoSize);
						// Move items
						pc.getInventory().setItem(targetSlot, reserveStack);
						pc.removeInputAmount(reserveStack.clone());
						LogisticBot bot = new LogisticBot(this);
						bot.rcTargetSlot = requestingSlot + 18;
						// Counted as incoming so later ticks subtract it from this slot's need.
						rc.addIncomingItem(requestingSlot, reserveStack.getAmount());
						bot.giveLogisticMoveOrder(rc, pc, targetSlot, reserveStack);
						storedDrones--;
						usedDrones++;
					}
				}
			}
		}
		
		
		
		// update all of player requests with full/complete.
		for (PlayerLogisticRequest pq : getGrid().getPlayerLogistics().getLogisticRequests()) {
			if (pq.getAmountFullfilled() >= pq.getAmountRequested()) {
				pq.setComplete(true);
				continue;
			} else {
				if (pq.isComplete()) {
					getGrid().getPlayerLogistics().removeLogisticRequest(pq);
				}
			}
		}
		
		
		
		storedDrones = startingDrones - usedDrones;
		if (storedDrones <= 0) return;
		
		// Send PLAYER REQUESTS!
		for (PlayerLogisticRequest pq : getGrid().getPlayerLogistics().getLogisticRequestsRoot()) {
			if (pq.isRemoveRequest()) continue;
			Player player = Bukkit.getPlayer(pq.getRequester());
			if (player == null) continue;
			if (player != null && !player.isOnline()) continue;
			
			ItemStack requestStack = pq.getStack();
			// Reserved covers drones already under way, e.g. requested 64, fulfilled 20, reserved
			// 30 leaves 14.
			int amountNeeded = pq.getAmountRequested() - (pq.getAmountFullfilled() + pq.getAmountReserved());
			
			if (amountNeeded <= 0) continue;
			
			for (ProviderChest pc : getGrid().getProviderChests()) {
				// out of drones!
				if (storedDrones <= 0) return;
				
				// Skip over "full" provider chests
				if (pc.getOutputSlot() == -1) continue;
				
				// Determine how much we are actually going to take
				ArrayList<ItemStack> simStacks = pc.getStoredStacks(requestStack);
				ItemStack reserveStack = requestStack.clone();
				reserveStack.setAmount(0);
				
				for (ItemStack stored : simStacks) {
					if (stored.getAmount() >= amountNeeded) {
						reserveStack.setAmount(reserveStack.getAmount() + amountNeeded);
						amountNeeded = 0;
						break;
					} else {
						amountNeeded -= stored.getAmount();
						reserveStack.setAmount(reserveStack.getAmount() + stored.getAmount());
					}
				}

				if (reserveStack.getAmount() > 0) {
					// Do slot logic
					int targetSlot = pc.getOutputSlot();
					// Move items
					pc.getInventory().setItem(targetSlot, reserveStack);
					pc.removeInputAmount(reserveStack.clone());
					LogisticBot bot = new LogisticBot(this);
					pq.reserveAmount(reserveStack.getAmount());
					bot.giveLogisticMoveOrder(player, pc, targetSlot, reserveStack, pq);
					storedDrones--;
					usedDrones++;
				}

				// This returns from action, so once one player request is covered no later request
				// or removal is handled until the next tick.
				if (amountNeeded <= 0) return;
			}
		}
		
		storedDrones = startingDrones - usedDrones;
		if (storedDrones <= 0) return;
		
		// Send PLAYER REQUESTS --- REMOVEING ITEMS
		for (PlayerLogisticRequest pq : getGrid().getPlayerLogistics().getLogisticRequests()) {
			if (!pq.isRemoveRequest()) continue;
			Player player = Bukkit.getPlayer(pq.getRequester());
			if (player == null) continue;
			if (player != null && !player.isOnline()) continue;

			// A pickup needs an empty, unreserved output slot here; without one the tick ends.
			int availableSlot = getFirstAvailableSlot();
			// if there is no slots available then you cant do anything.
			if (availableSlot == -1) return;
			// out of drones!
			if (storedDrones <= 0) return;
			// Make sure the request is not invalid
			
			ItemStack requestStack = pq.getStack();
			// If Inventory.contains no longer finds the stack on the player, the request is marked
			// complete and skipped.
			if (!player.getInventory().contains(requestStack)) {
				pq.setComplete(true);
				continue;
			}
			int amountNeeded = pq.getAmountRequested() - (pq.getAmountFullfilled() + pq.getAmountReserved());
			
			if (amountNeeded <= 0) continue;
			
			LogisticBot bot = new LogisticBot(this);
			// Reserving the slot makes the next removal request pick another one while this drone
			// is out. The whole request stack's amount is then booked as reserved.
			reserveSlot(availableSlot);
			bot.giveLogisticMoveOrder(player, pq.getStack(), availableSlot, pq);
			pq.reserveAmount(pq.getStack().getAmount());
			storedDrones--;
			usedDrones++;
		}
	}
	
	/**
	 * Output slots promised to drones bringing items back. The set is transient, so each accessor
	 * recreates it when it is null.
	 */
	private transient HashSet<Integer> reservedSlots = new HashSet<Integer>();
	public void reserveSlot(int slot) {
		if (reservedSlots == null) {
			reservedSlots = new HashSet<Integer>();
		}
		reservedSlots.add(slot);
	}
	public void unreserveSlot(int slot) {
		if (reservedSlots == null) {
			reservedSlots = new HashSet<Integer>();
		}
		reservedSlots.remove(slot);
	}
	/**
	 * Returns the first output slot that is empty and not reserved, or -1 if there is none.
	 */
	public int getFirstAvailableSlot() {
		if (reservedSlots == null) {
			reservedSlots = new HashSet<Integer>();
		}
		
		Inventory inv = getInventory();
		for (int outSlot : getOutSlots()) {
			if (!reservedSlots.contains(outSlot) && inv.getItem(outSlot) == null) {
				return outSlot;
			}
		}
		return -1;
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.GREEN_DYE, 1.0);
	}

	public static void addRecipe() {
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Advanced Circuit", 3));
		ings.add(new ItemStack(Material.CHEST));
		RecipeUtils.addDefaultRecipe( new Roboport(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}

	/**
	 * Counts Logistic Robot items across the in slots; action starts from this fleet size.
	 */
	public int getDrones() {
		int count = 0;
		for (ItemStack stack : getInputItems()) {
			if (MineItems.isIndustrialItem(stack, "Logistic Robot")) {
				count += stack.getAmount();
			}
		}
		return count;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

}
