/*
 * Requester chest device whose in slots each hold a sample of a wanted item and amount, with the
 * delivered stock kept in the slot 18 higher. Each action tick buildRequests turns the in slots
 * into per-slot open requests (requestsStack, requestsAmount). Roboport reads these through
 * getOpenRequests and getRequestStack, records drones on the way with addIncomingItem, and
 * removeIncomingItem lowers the incoming count and, on delivery, the request. The per-slot maps
 * are keyed by in-slot number and get an entry for every in slot in postCreate, which has to run
 * before the other methods read them.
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
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class RequesterChest extends Device {

	private int channel = 0;
	private static final long serialVersionUID = -3129401797254451315L;
	private transient HashMap<ItemStack, Integer> requests = new HashMap<ItemStack, Integer>();
	private transient HashMap<Integer, ItemStack> requestsStack = new HashMap<Integer, ItemStack>();
	/**
	 * Wanted amount per in slot; 0 with a null requestsStack entry means no open request.
	 */
	private transient HashMap<Integer, Integer> requestsAmount = new HashMap<Integer, Integer>();

	
	/**
	 * Amount already on its way per in slot; Roboport reads it directly to subtract from the
	 * request.
	 */
	public transient HashMap<Integer, Integer> incoming2 = new HashMap<Integer, Integer>();
	private transient HashMap<LogisticBot, ItemStack> incoming = new HashMap<LogisticBot, ItemStack>();

	public RequesterChest(Location loc) {
		super(loc);
		setMaterial("CHEST");
		deviceName = "Requester Chest";
		
		setActionTimer(1);
		setActionPower(0);
		setIdlePower(3);
		setOpenable(true);
		setGridRange(0);

		setUseUI(true);
		useAutoSlots();
		
		displayYawOffset = 90;
		updateDeviceHeadItem();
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
	
	@Override
	public void postCreate(boolean isFirstTime) {
		// These maps are transient and rebuilt here. Every in slot gets a null stack and zero
		// amounts so that later get calls on an in slot find a value instead of unboxing null.
		requests = new HashMap<ItemStack, Integer>();
		incoming = new HashMap<LogisticBot, ItemStack>();
		requestsStack = new HashMap<Integer, ItemStack>();
		requestsAmount = new HashMap<Integer, Integer>();
		
		incoming2 = new HashMap<Integer, Integer>();

		for (int in : getInSlots()) {
			requestsStack.put(in, null);
			requestsAmount.put(in, 0);
			incoming2.put(in, 0);
		}
	}

	@Override
	public void action() {
		buildRequests();
	}

	/**
	 * Totals the in items by similarity, subtracts what sits in the output slots and what bots in
	 * incoming carry, and keeps any positive remainder in requests. E.g. in 32, output 10,
	 * incoming 8 gives a request of 14.
	 */
	public void buildRequestsOLD() {
		requests.clear();

		HashMap<ItemStack, Integer> inputTotaled = getTotalItems(getInputItems());

		for (ItemStack input : new ArrayList<ItemStack>(inputTotaled.keySet())) {
			int neededAmount = inputTotaled.get(input);
			int outCount = outCount(input);
			neededAmount -= outCount;
			if (neededAmount > 0) {
				for (LogisticBot bot : new ArrayList<LogisticBot>(incoming.keySet())) {
					if (incoming.get(bot).isSimilar(input)) {
						neededAmount -= incoming.get(bot).getAmount();
					}
				}
				if (neededAmount > 0) {
					requests.put(input, neededAmount);
				}
			} else {
				requests.remove(input);
			}
		}
	}
	
	/**
	 * An empty sample clears the slot's request. A stocked slot (in + 18) keeps an existing
	 * request when it holds the same item, and clears it when it holds another. Pending incoming
	 * items leave the request as it is. Otherwise the request becomes the sample stack and its
	 * amount.
	 */
	public void buildRequests() {
		for (int input : getInSlots()) {
			// Check if a item is in the input
			ItemStack requestedItem = inv.getItem(input);
			if (!TUItems.isValid(requestedItem)) {
				requestsStack.put(input, null);
				requestsAmount.put(input, 0);
				continue;
			}
			// Check if item is already stocked
			ItemStack stockedItem = inv.getItem(input + 18);
			if (TUItems.isValid(stockedItem)) {
				if (!stockedItem.isSimilar(requestedItem)) {
					requestsStack.put(input, null);
					requestsAmount.put(input, 0);
				}
				continue;
			}
			// Check if there is already incoming items
			if (incoming2.get(input) > 0) {
				continue;
			}
			// If you reached here, it means the item needs to be delivered!
			requestsStack.put(input, requestedItem);
			requestsAmount.put(input, requestedItem.getAmount());
		}
	}

	private int outCount(ItemStack stack) {
		int count = 0;
		for (ItemStack output : getOutputItems()) {
			if (stack.isSimilar(output)) {
				count += output.getAmount();
			}
		}
		return count;
	}
	
	public void addIncomingItem(int slot, int amount) {
		// The slot has to be an in slot given an entry in postCreate.
		incoming2.put(slot, incoming2.get(slot) + amount);
	}
	
	/**
	 * Removes "incoming" items.
	 * @param slot - The requesting in slot the incoming refers to
	 * @param amount - Amount to remove
	 * @param delivered - If true also removes from the requests in addition to removing from the incoming.
	 */
	public void removeIncomingItem(int slot, int amount, boolean delivered) {
		// E.g. a request of 16 with 16 incoming and delivered = true leaves incoming 0, request 0
		// and a null stack, so Roboport skips the slot.
		incoming2.put(slot, incoming2.get(slot) - amount);
		if (delivered) {
			int newReq = requestsAmount.get(slot) - amount;
			requestsAmount.put(slot, newReq);
			if (newReq <= 0) {
				requestsStack.put(slot, null);
			}
		}
		
	}
	
	/**
	 * This is the live map, so callers that loop while requests change should copy its keys, as
	 * Roboport does.
	 */
	public HashMap<Integer, Integer> getOpenRequests(){
		return requestsAmount;
	}
	
	
	public ItemStack getRequestStack(int slot) {
		return requestsStack.get(slot);
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.BLUE_DYE, 1.0);
	}

	public static void addRecipe() {
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Advanced Circuit"));
		ings.add(new ItemStack(Material.CHEST));
		RecipeUtils.addDefaultRecipe( new RequesterChest(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
	
	/**
	 * Groups stacks by isSimilar, since ItemStack equality also compares amount. Each key is a
	 * one-item clone and its value the summed amount, e.g. 5 stone, 3 dirt, 7 stone gives stone 12
	 * and dirt 3. Replacing a value inside the entry scan is not a structural change to the map.
	 */
	public static HashMap<ItemStack, Integer> getTotalItems(ArrayList<ItemStack> itemStacks) {
        HashMap<ItemStack, Integer> itemMap = new HashMap<>();

        for (ItemStack itemStack : itemStacks) {
            boolean found = false;

            // Check if the item is already in the map
            for (Map.Entry<ItemStack, Integer> entry : itemMap.entrySet()) {
                if (entry.getKey().isSimilar(itemStack)) {
                    // If found, update the total amount
                    itemMap.put(entry.getKey(), entry.getValue() + itemStack.getAmount());
                    found = true;
                    break;
                }
            }

            // If not found, add the item to the map
            if (!found) {
            	ItemStack keyStack = itemStack.clone();
            	keyStack.setAmount(1);
                itemMap.put(keyStack, itemStack.getAmount());
            }
        }

        return itemMap;
    }

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}
}
