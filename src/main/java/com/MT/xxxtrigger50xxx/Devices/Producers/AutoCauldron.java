/*
 * Turns a cauldron-shaped device into a bucket filler. On each powered action a countdown is
 * decremented, and a fill is only tried when it reaches zero. A fill needs a free output slot, an
 * empty bucket among the inputs and a cauldron block that is either lava or water at its maximum
 * level. When all of these hold, the block is reset to an empty cauldron and one empty bucket is
 * traded for the matching filled bucket. Grid power is charged only for that trade. addDevice
 * registers the device type, its menu item and its crafting recipe.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.data.Levelled;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class AutoCauldron extends Device {
	private static final long serialVersionUID = 2171974070728037018L;
	private transient Item item = null;
	private static String classSpacedNamed = "Auto Cauldron";
	
	/**
	 * Fixed settings: action timer 1, 1 idle power, 5 power charged per successful fill, automatic
	 * input and output slots, and 3 module slots without production modules.
	 */
	public AutoCauldron(Location loc) {
		super(loc);
		setMaterial("CAULDRON");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(5);
		useAutoSlots();
		setModuleSlots(3);
		setUseProdModules(false);
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.BUCKET, 1.0);
	}

	@Override
	public void cleanup() {
		if(item != null)
			item.remove();
	}
	
	/**
	 * Countdown, in action calls, until the next fill attempt. It starts at 600 and is reset to 20
	 * when a player is within distantDistance, or to 600 when none is.
	 */
	private int skip = 600;
	
	@Override
	public void action() {
		if(!isPowered())
			return;
		
		boolean playSound = false;
		boolean playerNear = TUMaths.isPlayerNearby(getLocation(), MineMain.distantDistance);
		// Example: skip is 450 and a player walks up. It is decremented to 449, clamped to 20, and
		// the call returns. Each later call counts 19, 18, and so on. The attempt runs on the call
		// that brings it to 0, about 20 calls later.
		skip--;
		if(playerNear && (skip > 20))
			skip = 20;
		if(skip > 0) {
			setFailReason("On cooldown for " + skip + "s");
			return;
		}
		// The countdown is reset before the checks below. An attempt that then fails for lack of
		// output space, buckets or liquid still waits a full cooldown.
		if(playerNear)
			skip = 20;
		else
			skip = 600;
		
		if(getOutputSlot() == -1) {
			setFailReason("No output space");
			return;
		}
		
		ItemStack bucket = null;
		// Takes the first stack of empty buckets among the inputs; null slots are skipped.
		for(ItemStack stack : getInputItems()) {
			if(stack != null && stack.getType().equals(Material.BUCKET)) {
				bucket = stack;
				break;
			}
		}
		
		if(bucket == null) {
			setFailReason("Missing empty buckets");
			return;
		}
		
		// Only lava cauldrons and water cauldrons at their maximum level count as filled, so powder
		// snow is never taken.
		if(isCauldronFilled(getLocation().getBlock())) {
			Material bucketType = getCauldronLiquidBucket(getLocation().getBlock());
			if(bucketType == null)
				return;
			playSound = true;
			// Empties the block before the filled bucket is produced, so the same liquid cannot be
			// collected twice.
			emptyCauldron(getLocation().getBlock());
			// The removal is logged before the amount drops. When it drops to 0, Bukkit treats the
			// slot as empty.
			logItem(bucket, -1);
			bucket.setAmount(bucket.getAmount() - 1);
			ItemStack newBucket = new ItemStack(bucketType);
			// getOutputSlot is read again after the bucket was taken. The new filled bucket is
			// written there as a single item.
			getInventory().setItem(getOutputSlot(), newBucket);
			logItem(newBucket, 1);
		
			// Power is drawn only here, after a successful trade. Failed checks cost nothing
			// beyond idle power.
			setConsumingPower(true);
			getGrid().consumePower(this, getActionPower());
		} else
			setFailReason("Cauldron not filled");

		if(playSound && TUMaths.isPlayerNearby(getLocation(), MineMain.nearDistance))
			getLocation().getWorld().playSound(getLocation(), Sound.ITEM_BUCKET_FILL, 1, 1);
	}
	
    /**
     * Any lava cauldron counts. A water cauldron counts only when its Levelled level is at its
     * maximum level. Every other block returns false.
     */
    private static boolean isCauldronFilled(Block block) {
        Material type = block.getType();
        if(    type.equals(Material.LAVA_CAULDRON))
        	return true;
        
        if(block.getBlockData() instanceof Levelled) {
			if(block.getType().equals(Material.WATER_CAULDRON)) {
	            Levelled levelled = (Levelled) block.getBlockData();
	            if (levelled.getLevel() >= levelled.getMaximumLevel())
	            	return true;
	            else
	            	return false;
			}else
				return false;
        } else
        	return false;
    }
    
	/**
	 * Resets water and lava cauldrons to a plain CAULDRON. Any other block, powder snow cauldrons
	 * included, is left unchanged.
	 */
	public static void emptyCauldron(Block block) {
	    if(block.getType().equals(Material.WATER_CAULDRON)) {
	        block.setType(Material.CAULDRON);
	    }
		if(block.getType().equals(Material.LAVA_CAULDRON))
			block.setType(Material.CAULDRON);
	}
	
    /**
     * Maps each cauldron block to the bucket holding its contents: water, lava, powder snow, or an
     * empty BUCKET for a plain cauldron. Any non-cauldron block gives null.
     */
    public static Material getCauldronLiquidBucket(Block block) {
        Material material = block.getType();
        if (material.equals(Material.WATER_CAULDRON)) 
            return Material.WATER_BUCKET;
        if (material.equals(Material.LAVA_CAULDRON)) 
            return Material.LAVA_BUCKET;
        if (material.equals(Material.POWDER_SNOW_CAULDRON)) 
            return Material.POWDER_SNOW_BUCKET;
        if (material.equals(Material.CAULDRON))
            return Material.BUCKET;
        
        return null;
    }
 
	/**
	 * Registers the class under its display name, then adds its item to the AUTOMATION menu. It
	 * also adds a BASIC recipe of 7 iron ingots plus one bucket. The temporary devices built with
	 * a null location are used only to obtain the device item stack.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, AutoCauldron.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, new AutoCauldron(null).getDeviceStack(), true);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.IRON_INGOT, 7));
		ings.add(new ItemStack(Material.BUCKET));
		RecipeUtils.addDefaultRecipe(new AutoCauldron(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
}
