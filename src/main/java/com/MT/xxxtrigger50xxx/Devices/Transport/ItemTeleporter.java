/*
 * Moves one item per action from this device's input items into the output slot of another linked
 * ItemTeleporter, paying grid power that scales with the distance between them. The link is made
 * by clicking slot 13 of the device UI and then right clicking the target block. It is stored as a
 * location string and turned into a Location only when first needed. Before moving anything, each
 * powered action checks the link, the target's output slot, grid power and the target's own power,
 * and records a fail reason at the first check that fails.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.RightClickBlockInput;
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
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class ItemTeleporter extends Device {

	private static final long serialVersionUID = 7111973330728037017L;
	
	/**
	 * Transient, so it is not saved with the device; cleanup removes the entity if one is held.
	 */
	private transient Item item;
	/**
	 * Cost computed by the last action that got as far as pricing, shown in the info lore; it
	 * stays 0 until then.
	 */
	private int lastTPPrice = 0;
	
	public ItemTeleporter(Location loc) {
		super(loc);
		setMaterial("END_STONE_BRICK_SLAB");
		deviceName = "Item Teleporter";
		setActionTimer(1);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(1);
		useAutoSlots();
		setModuleSlots(3);
		setUseSpeedModules(false);

		displayYScaleShift = -1;
		updateDeviceHeadItem();
		
		displayRotationOffset -= 90;
	}
	
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.ENDER_PEARL, 0.5);
	}
	
	public void updateUI() {
		useAutoUI();
	}
	
	@Override
	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(" Teleport Power", "" + lastTPPrice));
		lore.add(MineUtil.colon(" Click", "Link to an Item Teleporter"));
		return lore;
	}
	
	/**
	 * Clicking the info icon waits for the player to right click the Item Teleporter this one sends
	 * its items to.
	 */
	@Override
	public void onUIClick(InventoryClickEvent event) {
		if(event.getSlot() != 13) return;
		Player player = (Player) event.getWhoClicked();
		player.closeInventory();
		new RightClickBlockInput(ChatColor.GREEN + "Right click the Item Teleporter to send items to.") {
			@Override
			public void inputAction(Block block) {
				if(getDevice(block) instanceof ItemTeleporter) {
					// Saves the target as a location string; setAttached also clears the cached
					// Location.
					setAttached(TUMaths.locationString(block));
					MineUtil.sendMessage(player, "Item Teleporter linked.");
				}else{
					MineUtil.sendWarning(player, "That is not an Item Teleporter, nothing was linked.");
				}
			}
		}.start(player);
	}
	
	@Override
	public void cleanup() {
		// Puts action power back to 1, replacing the last distance-based cost.
		setActionPower(1);
		if(item != null) item.remove();
	}
	
	/**
	 * Set from this device's world environment on the first priced action and reused afterwards.
	 */
	String worldType = null;
	
	@Override
	public void action() {
		if(isPowered()) {
			Location loc = getAttachedLocation();
			if(loc != null) {
				Device device = getDevice(loc);
				if(device != null) {
					if(device instanceof ItemTeleporter) {
						ItemTeleporter it = ((ItemTeleporter) device);
						
						// A value of -1 from the target is reported as having no output space.
						if(it.getOutputSlot() != -1) {
							
							if(worldType == null) worldType = getLocation().getWorld().getEnvironment().toString();
							
							//Calculate power cost
							int powerCost = TUMaths.getManhattanDistance(getLocation(), getAttachedLocation())/8;
							// Integer division sets the price: a Manhattan distance of 100 gives
							// 12, and a distance under 8 gives 0, which is raised to 1.
							if(powerCost <= 0) powerCost = 1;
							
							// In the Nether the price is halved, so 12 becomes 6 and 1 becomes 0.
							if(worldType.equals("NETHER")) if(powerCost != 0) powerCost = powerCost/2;
							
							setActionPower(powerCost);
							lastTPPrice = powerCost;
							
							if(getGrid().hasPower(powerCost)){
								if(it.isPowered()){
									//Try to teleport one item from the first input stack
									boolean teled = false;
									// Only the first input stack is used, because of the break
									// below; teled stays false only when there are no input items.
									for(ItemStack stack : getInputItems()) {
										// The clone is taken before the source is reduced, so the
										// copy keeps the item type and metadata.
										ItemStack teleStack = stack.clone();
										teleStack.setAmount(1);
										stack.setAmount(stack.getAmount()-1);
										
										// Puts the single item into the target's output slot,
										// replacing whatever is in that slot.
										it.getInventory().setItem(it.getOutputSlot(), teleStack);
										teled = true;
										
										
										getGrid().consumePower(this, powerCost);
										setConsumingPower(true);
										
										if(TUMaths.isPlayerNearby(getLocation(), MineMain.closeDistance)) getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.5f, 0.9f);
										if(TUMaths.isPlayerNearby(getAttachedLocation(), MineMain.closeDistance)) getLocation().getWorld().playSound(getAttachedLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.5f, 0.9f);
										
										break;
									}
									if(!teled) setFailReason("Nothing to teleport");
								}else{
									setFailReason("Linked isn't powered");
								}
							}else{
								setFailReason("Need "+powerCost+" power");
							}
						}else{
							setFailReason("No output space");
						}
					}else{
						setFailReason("No set teleporter");
					}
				}else{
					setFailReason("No set teleporter");
				}
			}else{
				setFailReason("No set teleporter");
			}
		}
	}
	
	private transient Location attachedLoc = null;
	
	private String attached = null;
	/**
	 * Parses the stored string once and caches the result; returns null while no link has been
	 * set.
	 */
	public Location getAttachedLocation() {
		if(attachedLoc != null) return attachedLoc;
		else if(attached != null) {
			attachedLoc = TUMaths.getStringLocation(attached);
			return attachedLoc;
			
		}else{
			return null;
		}
	}
	public String getAttached() {
		return attached;
	}
	public void setAttached(String attached) {
		attachedLoc = null;
		this.attached = attached;
	}

}
