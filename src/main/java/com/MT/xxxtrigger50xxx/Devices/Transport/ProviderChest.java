/*
 * Provider chest device whose in slots hold stock that roboports on the same grid and channel may
 * take. Roboport finds matching stock with getStoredStacks, stages the reserved amount in a free
 * output slot, then calls removeInputAmount to take that count out of the in slots. action is
 * empty, so a roboport drives every transfer. The channel is this device's own state and is set by
 * clicking slot 13 and typing a number in chat.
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

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class ProviderChest extends Device {

	private static final long serialVersionUID = -3339401111254451315L;

	/**
	 * Roboport pairs itself only with provider and requester chests whose channel equals its own;
	 * starts at 0.
	 */
	private int channel = 0;
	
	public ProviderChest(Location loc) {
		super(loc);
		setMaterial("CHEST");
		deviceName = "Provider Chest";
		
		setActionTimer(5);
		setActionPower(0);
		setIdlePower(1);
		setOpenable(true);
		setGridRange(0);

		setUseUI(true);
		useAutoSlots();
		
		displayYawOffset = 90;
		updateDeviceHeadItem();
	}
	
	@Override
	public void onUIClick(InventoryClickEvent event) {
		final Player player = (Player) event.getWhoClicked();
		// Slot 13 is the channel button. The inventory is closed so the player can answer in chat,
		// and inputAction reopens it after the UI is rebuilt with the new channel.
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
	public void action() {
	}

	public ArrayList<String> extraInfoLore(){
		ArrayList<String > lore = TUItems.basicLore( MineUtil.colon(" Channel", ""+getChannel()));
		
		lore.add(" ");
		lore.addAll(MineUtil.wrapText("Roboports will only use provider chests and requester chests on the same power grid if they have the same channel number!", 45, ChatColor.WHITE, 1));
		lore.add(" " );
		lore.add(ChatColor.YELLOW+"  -> Click to change channel");
		return lore;
	}
	
	/**
	 * Moves each output stack back into the in slots. An empty in slot takes a copy of the whole
	 * stack and zeroes it. A similar stack is topped up to its max stack size, e.g. output 20 onto
	 * an in stack of 50/64 gives 64 and leaves 6.
	 */
	public void cleanup() {
		for (ItemStack outStack : getOutputItems())
		for (int inSlot : getInSlots()) {
			ItemStack inStack = getInventory().getItem(inSlot);
			if (!TUItems.isValid(inStack)) {
				getInventory().setItem(inSlot, outStack.clone());
				outStack.setAmount(0);
			} else {
				if (inStack.isSimilar(outStack)) {
					int space = inStack.getMaxStackSize() - inStack.getAmount();
					if (space >= outStack.getAmount()) {
						inStack.setAmount(inStack.getAmount() + outStack.getAmount());
						outStack.setAmount(0);
					} else {
						inStack.setAmount(inStack.getAmount() + space);
						outStack.setAmount(outStack.getAmount() - space);
					}
				}
			}
		}
	}
	
	/**
	 * Gets all stacks stored that are similar.
	 */
	public ArrayList<ItemStack> getStoredStacks(ItemStack stack){
		ArrayList<ItemStack> stacks = new ArrayList<ItemStack>();
		// isSimilar ignores amount, so a probe stack of any size matches stored stacks of every
		// size.
		for (ItemStack stored : getInputItems()) {
			if (stack.isSimilar(stored)) {
				stacks.add(stored);
			}
		}
		return stacks;
	}
	
	/**
	 * Removes amount from any similar stack in the device's in slots.
	 */
	public void removeInputAmount(ItemStack stack) {
		// Takes from similar stacks in slot order until the amount is used up, e.g. removing 20
		// from stacks of 12 and 16 leaves 0 and 8. If there is less stock, every similar stack is
		// emptied.
		int amount = stack.getAmount();
		for (ItemStack item : getInputItems()) {
			if (!item.isSimilar(stack)) continue;
			
			if (amount > item.getAmount()) {
				amount -= item.getAmount();
				item.setAmount(0);
			} else {
				item.setAmount(item.getAmount() - amount);
				amount = 0;
			}
			if (amount <= 0) break;
		}
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.YELLOW_DYE, 1.0);
	}

	/**
	 * Registers the recipe of an Electronic Circuit plus a chest; the device is built with a null
	 * location only to get its item stack.
	 */
	public static void addRecipe() {
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		ings.add(new ItemStack(Material.CHEST));
		RecipeUtils.addDefaultRecipe( new ProviderChest(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

}
