/*
 * Turns spyglasses into Space Science Packs. On any world other than "MT_world_space", each action
 * tick with a spyglass in the input adds one to planetTicks, and a pack is produced once the count
 * reaches 100. On that world, a pack is produced on every such tick. Producing consumes one
 * spyglass and resets the count. updateUI shows the count as a percentage on the info icon in slot
 * 13.
 */
package com.MT.xxxtrigger50xxx.Devices.Spaceship;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

public class Observatory extends Device{
	
	
	private static final long serialVersionUID = 5264544813018558811L;
	private static String classSpacedNamed = "Observatory";
	
	public Observatory(Location loc) {
		super(loc);
		this.setMaterial("END_STONE_BRICK_SLAB");
		this.deviceName = classSpacedNamed;
		this.setActionTimer(1);
		setOpenable(true);
		setStoreForm(true);
		setIdlePower(1);
		setActionPower(10);
		this.setUseUI(true);
		this.useAutoSlots();
		this.useAutoUI();
		this.updateDeviceHeadItem();
		this.displayYawOffset = 90;
		this.lockRotation = true;
	}
	@Override
	public Location getDisplayLocation() {
		// Places the display half a block up, centred on x, and just outside the block's +Z face.
		return this.getLocation().add(0.5,0.502,1.001);
	}

	@Override
	public void updateUI() {
		this.useAutoUI();
		ItemStack stack = this.createInfoIcon();
		if (!getLocationREADONLY().getWorld().getName().equals("MT_world_space")) {
			// The counter runs to 100, so its raw value reads directly as a percentage.
			TUItems.addLore(stack, MineUtil.colon(" Progress", planetTicks+"%"));
		}
		this.getInventory().setItem(13, stack);
	}
	
	/**
	 * Progress counter toward the next pack; it advances only away from the space world and
	 * returns to 0 after each pack.
	 */
	private int planetTicks = 0;
	@Override
	public void action() {
	   	if (getGrid() == null) {return;}
	   	// Returning here means progress does not advance while there is no output slot.
	   	if (getOutputSlot() == -1) {
	   		setFailReason("Missing output slot");
	   		return;
	   	}
	   	ItemStack stack = this.getInputStack(new ItemStack(Material.SPYGLASS));
	   	if (stack != null) {
	   		boolean canProduce = false;
	   		if (!getLocationREADONLY().getWorld().getName().equals("MT_world_space")) {
	   			planetTicks++;
	   			if (closestPlayerDistance <= 6) {
		   			getLocationREADONLY().getWorld().playSound(getLocationREADONLY(), Sound.ITEM_BOOK_PAGE_TURN, 0.5f, 2);
	   			}
	   			if (planetTicks >= 100) {
	   				canProduce = true;
	   			}
	   		}else {
	   			canProduce = true;
	   		}
	   		if (canProduce) {
	   			planetTicks = 0;
	   			stack.setAmount(stack.getAmount()-1);
		   		getInventory().setItem(getOutputSlot(), MineItems.getIndustrialItem("Space Science Pack"));
	   			if (closestPlayerDistance <= 6) {
		   			getLocationREADONLY().getWorld().playSound(getLocationREADONLY(), Sound.ITEM_BOOK_PAGE_TURN, 0.5f, 1);
	   			}
	   		}
	   	}else {
	   		setFailReason("Missing spyglass");	
	   	}
	}
	
    public static void addDevice() {
    	MinetorioListener.deviceClasses.put(classSpacedNamed, Observatory.class);
    	ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING, new Observatory(null).getDeviceStack(),false);
    	ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
    	ings.add(MineItems.getIndustrialItem("Electronic Circuit",2));
		ings.add(MineItems.getIndustrialItem("Steel Plate",5));
		ings.add(MineItems.getIndustrialItem("Processing Unit"));
    	RecipeUtils.addDefaultRecipe(new Observatory(null).getDeviceStack(),ings, MTRecipe.RecipeType.ADVANCED,true);
    }
    @Override
    public int getGridScore() {
    	return 10;
    }
}
