/*
 * A defensive device that, whenever it acts, removes hostile mobs from the area around it. The
 * constructor sets its block, grid range, power costs and UI, and addDevice registers the class,
 * its menu item and its crafting recipe. Each action depends on the grid having enough power, and
 * power is used only when something is actually removed.
 */
package com.MT.xxxtrigger50xxx.Devices.Defense;

import com.MT.xxxtrigger50xxx.API.MTAPI;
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
import org.bukkit.entity.Enemy;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps hostile mobs out of the area around it while powered: every action it removes the
 * hostile mobs that have spawned within its range, before they can do anything. Biters and named
 * mobs are left alone.
 */
public class MobBlocker extends Device {

	private static final long serialVersionUID = 7571974022228037012L;
	private static String classSpacedNamed = "Mob Blocker";
	
	/**
	 * The value is shared by every blocker. It is used as the half-size on all three axes, so the
	 * area checked is a box 32 blocks wide around the block's centre, not a sphere.
	 */
	private static int blockerRange = 16;
	/**
	 * A running total for this blocker, shown in its info lore.
	 */
	private int blocked = 0;
	
	public MobBlocker(Location loc){
		super(loc);
		setMaterial("SOUL_LANTERN");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(2);
		setActionPower(2);
		useAutoSlots();
		updateDeviceHeadItem();
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}
	
	@Override
	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Range", blockerRange + ""));
		lore.add(MineUtil.colon(" Mobs Blocked", blocked + ""));
		return lore;
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.SHIELD, .5);
	}
	
	@Override
	public void action() {
		// Nothing is scanned unless the device is powered, has a grid, and the grid can cover the
		// action cost.
		if(!isPowered() || getGrid() == null || !getGrid().hasPower(getActionPower()))
			return;
		
		// The half-block offset centres the search box on the middle of the block.
		Location center = getLocation().add(0.5, 0.5, 0.5);
		int removed = 0;
		for(Entity entity : center.getWorld().getNearbyEntities(center, blockerRange, blockerRange, blockerRange)) {
			if(!(entity instanceof Enemy)) {
				continue;
			}
			// Any custom name, even an empty one, protects a mob.
			if(MTAPI.isBiter(entity) || entity.getCustomName() != null) {
				continue;
			}
			entity.remove();
			removed++;
		}
		// The cost is charged once per action whatever the count, so removing 5 mobs adds 5 to the
		// total but uses the 2 action power only once.
		if(removed > 0) {
			blocked += removed;
			getGrid().consumePower(this, getActionPower());
			setConsumingPower(true);
		}
	}
	
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, MobBlocker.class);
		// A blocker with no location is built only to get its item stack.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.DEFENSE, new MobBlocker(null).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 3));
		ings.add(MineItems.getIndustrialItem("Iron Plate", 4));
		ings.add(new ItemStack(Material.SOUL_LANTERN, 1));
		// The recipe takes 3 Electronic Circuits, 4 Iron Plates and 1 soul lantern.
		RecipeUtils.addDefaultRecipe(new MobBlocker(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}
}
