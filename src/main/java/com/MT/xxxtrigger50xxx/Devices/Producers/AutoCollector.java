/*
 * Builds a powered collector that pulls dropped item entities from a cube around itself into its
 * output slots. Each action checks power, output space and chunk loading, then scans entities
 * within the pickup radius. It takes at most one matching item per action. Items carrying the
 * no-pickup metadata are skipped, as are items carrying the EliteMobs ignore tag when that plugin
 * is active. When the inputs hold any items, only drops similar to one of them are taken. Clicking
 * menu slot 13 lets a player type a new radius in chat.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class AutoCollector extends Device {
	private static final long serialVersionUID = 7571974070728037019L;
	private transient Item item = null;
	/**
	 * Radius of the pickup cube, used by action. The chat input keeps it within 1 to 8.
	 */
	private int pickupRange = 5;
	
	public AutoCollector(Location loc) {
		super(loc);
		setMaterial("PURPUR_SLAB");
		deviceName = "Auto Collector";
		setActionTimer(5);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(3);
		useAutoSlots();
		setModuleSlots(3);
		setUseProdModules(false);
		
		displayRotationOffset -= 90;
		displayYScaleShift = -1;
		updateDeviceHeadItem();
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.HOPPER, 0.5);
	}

	@Override
	public void cleanup() {
		if(item != null)
			item.remove();
	}
	
	@Override
	public ArrayList<String> extraInfoLore() {
		return TUItems.basicLore(MineUtil.colon(" Pickup Radius", "" + getPickupRange()), " ", ChatColor.YELLOW + "  -> Click to change pickup range");
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		// A click on slot 13 closes the menu and starts a numbers-only chat prompt. The inner
		// class writes into the enclosing AutoCollector through AutoCollector.this.
		if(event.getSlot() == 13) {
			Player player = (Player) event.getWhoClicked();
			player.closeInventory();
			
			class chatInput extends ChatInput {
				public chatInput(String startMessage, boolean numbersonly) {
					super(startMessage, numbersonly);
				}
				@Override
				public void inputAction(String message) {
					// The typed value is clamped: "12" becomes 8, and "0" or "-3" becomes 1.
					int newRange = Integer.valueOf(message);
					if(newRange > 8)
						newRange = 8;
					if(newRange < 1)
						newRange = 1;
					AutoCollector.this.setPickupRange(newRange);
					AutoCollector.this.updateUI();
		        	// Redraws the UI with the new radius, then reopens the device inventory for
		        	// the same player.
		        	player.openInventory(AutoCollector.this.getInventory());
				}
			}
			chatInput input = new chatInput("Enter the new pickup radius now. The value will be clamped between 1 - 8, remember that this is the radius, not the full length.", true);
			input.start(player);
		}
	}
	
	@Override
	public void action() {
		if(!isPowered())
			return;
		
		// A radius of 0 is replaced by the default 5 before the scan.
		if(getPickupRange() == 0)
			setPickupRange(5);
		
		if(getOutputSlot() == -1) {
			setFailReason("No output space");
			return;
		}
		
		if(!isChunkLoaded())
			return;
		
		boolean playSound = false;
		boolean playerNear = TUMaths.isPlayerNearby(getLocation(), MineMain.farDistance);
		for(Entity entity : MineUtil.getEntitiesInCubeRange(getLocation(), getPickupRange())) {
			// Stops scanning once the grid cannot cover one pickup.
			if(!getGrid().hasPower(getActionPower()))
				break;
			if(!entity.getType().equals(MineMain.version.getItemEntityType()))
				continue;
			Item item = (Item) entity;
			if(item.hasMetadata(MineMain.noPickupMetaValue))
				continue;
			if(MineMain.usingEliteMobs && item.hasMetadata("betterdrops_ignore"))
				continue;
			// Applies the input filter last, after the cheaper type and metadata checks.
			if(!canPickup(item.getItemStack()))
				continue;
			
			if(getOutputSlot() != -1) {
				if(playerNear) 
					MineUtil.spawnParticleLine(TUMaths.centerLocation(getLocation(), 0.8), item.getLocation(), MineMain.version.getDrippingLavaParticle(), 1, 0.5);
				
				getGrid().consumePower(this, getActionPower());
				setConsumingPower(true);
				
				playSound = true;
				// The whole dropped stack goes into the output slot, and the entity is then
				// removed so it cannot be picked up again.
				getInventory().setItem(getOutputSlot(), item.getItemStack());
				logItem(item.getItemStack());
				item.remove();
			}
			// The loop ends after the first item that passes every filter, so each action moves at
			// most one drop. A scan that found nothing reports the fail reason below.
			break;
		}
		
		if(playSound)
			getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_ITEM_PICKUP, 1, 1);
		else
			setFailReason("No Nearby Drops");
	}
	
	/**
	 * An empty input list accepts any drop. Otherwise the drop must be isSimilar to some input
	 * stack; isSimilar ignores stack size, so one sample item is enough as a filter.
	 */
	private boolean canPickup(ItemStack stack) {
		if(getInputItems().size() == 0)
			return true;
		for(ItemStack input : getInputItems())
			if(input.isSimilar(stack))
				return true;
		return false;
	}
	
	public int getPickupRange() {
		return pickupRange;
	}

	public void setPickupRange(int pickupRange) {
		this.pickupRange = pickupRange;
	}
}
