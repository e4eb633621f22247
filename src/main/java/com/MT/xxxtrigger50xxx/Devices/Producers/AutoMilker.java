/*
 * Milks cows into buckets and mooshrooms into bowls of mushroom stew. The constructor sets the
 * device's power, slots and display, and action walks each entity within five blocks. For each one
 * it takes the first bucket or bowl stack from the inventory, spends grid power and writes the
 * product into the output slot. The sound and the fail reason are then chosen from flags the loop
 * sets.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.MushroomCow;
import org.bukkit.inventory.ItemStack;

/**
 * Milks nearby cows and mooshrooms, consumes buckets to create milk and bowls to create mushroom stew in its output slot.
 */
public class AutoMilker extends Device {
	private static final long serialVersionUID = 7571974070728037022L;
	
	public AutoMilker(Location workPlace) {
		super(workPlace);
	    setMaterial("QUARTZ_SLAB");
	    deviceName = "Auto Milker";
	    setActionTimer(5);
	    setGridRange(5);
	    setUseUI(true);
	    setRefreshInv(false);
	    setIdlePower(1);
	    // This power is spent once per animal milked, not once per action, so three cows in range
	    // can cost 15 in one action.
	    setActionPower(5);
	    useAutoSlots();
	    setModuleSlots(6);
	    // No productivity modules for milkers
	    setUseProdModules(false);
	    
	    displayYScaleShift = -1;
	    updateDeviceHeadItem();
	}
	
	@Override
	public void updateUI() {
		useAutoUI();
	}
	@Override
	public void visualUpdate(boolean playerNear) {
	    visualIconUpdate(playerNear, Material.MILK_BUCKET, 0.5);
	}
	private transient Item item = null;
	@Override
	public void cleanup() {
		if (item != null) {
			item.remove();
		}
	}
	@Override
	public void action() {
	    if (isPowered()) {
		    int output = getOutputSlot();
	    	// Checking here lets a full output end the action before any entity lookup; inside the
	    	// loop the slot is read again because each product is written into it.
	    	if (output == -1) {
	    		setFailReason("No output space");
	    		return; // no Milk slot
	    	}
		    
		    boolean playSound = false;
		    boolean playerNear = TUMaths.isPlayerNearby(getLocation(), MineMain.distantDistance);
		    // gotCow becomes true as soon as a bucket or bowl stack is seen, whatever the entity
		    // is; it only decides whether inactive particles appear when nothing was milked.
		    boolean gotCow = false;
		    for (Entity e : MineUtil.getEntitiesInCubeRange(getLocation(), 5)) {
		        // Power is checked again for each entity because every milking consumes it, and
		        // once the grid runs short the remaining entities are skipped.
		        if (!getGrid().hasPower(getActionPower())) {
		            break;
		        }
		        if (getOutputSlot() == -1) {
		    		continue;
		    	}
		        // See if we have a bucket
		        for (ItemStack bucket : getInventory()) {
		            if (bucket == null || !bucket.getType().equals(Material.BUCKET)) {
		            	continue;
		            }
		            gotCow = true;
		            // We got a bucket, if it's a cow, milk it
		            if (e.getType().equals(EntityType.COW)) {
		            	Cow cow = (Cow)e;
		            	// Draw particle effect line from Milker to cow
					    if (playerNear) {
						    Location start = TUMaths.centerLocation(getLocation(), 0.8);
						    Location end = cow.getEyeLocation();
						    MineUtil.spawnParticleLine(start, end, 
						    		MineMain.version.getDrippingLavaParticle(), 1, 0.5);
						}
			            getGrid().consumePower(this, getActionPower());
			            setConsumingPower(true);
			            ItemStack milk = new ItemStack(Material.MILK_BUCKET);
			            getInventory().setItem(getOutputSlot(), milk);
			        	logItem(bucket, -1);
			        	logItem(milk);
			            bucket.setAmount(bucket.getAmount() - 1);
			            playSound = true;
		            }
		            break;
		        }
		        // playSound carries over between entities, so once any animal is milked in this
		        // action the bowl search is skipped for every later entity.
		        if (!playSound) {
			        // See if we have a bowl
			        for (ItemStack bowl : getInventory()) {
			            if (bowl == null || !bowl.getType().equals(Material.BOWL)) {
			            	continue;
			            }
			            gotCow = true;
			            // We got a bowl, if it's a mooshroom, milk it
			            if (e.getType().equals(EntityType.MOOSHROOM)) {
			            	MushroomCow cow = (MushroomCow)e;
			            	// Draw particle effect line from Milker to mooshroom
						    if (playerNear) {
							    Location start = TUMaths.centerLocation(getLocation(), 0.8);
							    Location end = cow.getEyeLocation();
							    MineUtil.spawnParticleLine(start, end, 
							    		MineMain.version.getDrippingLavaParticle(), 1, 0.5);
							}
				            getGrid().consumePower(this, getActionPower());
				            setConsumingPower(true);
				            ItemStack milk = new ItemStack(Material.MUSHROOM_STEW);
				            getInventory().setItem(getOutputSlot(), milk);
				        	logItem(bowl, -1);
				        	logItem(milk);
				            bowl.setAmount(bowl.getAmount() - 1);
				            playSound = true;
			            }
			            break;
			        }
		        }
		    }
		    if (playSound) {
		    	getLocation().getWorld().playSound(getLocation(), Sound.ITEM_BUCKET_FILL, 1f, 1f);
		    } else {
		    	// The fail reason is set whenever nothing was milked, but inactive particles
		    	// appear only when no bucket or bowl was found.
		    	if (!gotCow) {
		    		spawnInactiveParticles();
		    	}
		    	setFailReason("Missing empty buckets / bowls");
		    }
	    }
	}
}
