/*
 * Grid-powered device that, once given a target by setTarget or setStriking, fires a volley of up
 * to three delayed fireballs at that spot. On the next action it takes Artillery Shells from its
 * inputs, schedules one strike per shell with a delay and scatter that grow with distance, and
 * consumes action power for each strike. Then it clears the target. spawnArtilleryProjectile
 * builds each fireball so that it comes down toward the target from above and behind.
 */
package com.MT.xxxtrigger50xxx.Devices.Defense;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class ArtilleryDevice extends Device {

	private static final long serialVersionUID = -3922409112253171315L;
	private static String classSpacedNamed = "Artillery Device";
	
	/**
	 * Null means idle. Transient, so a pending target is lost on serialization.
	 */
	private transient Location strikeLoc;
	
	public ArtilleryDevice(Location loc) {
		super(loc);
		setMaterial("DEEPSLATE_TILE_SLAB");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(true);
		setIdlePower(3);
		setActionPower(10);
		setUseUI(true);
		useAutoSlots();
		useAutoUI();
		displayYScaleShift = -1f;
		displayRotationOffset-=180;
		updateDeviceHeadItem();
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.TNT, 1.00);
	}
	
	@Override
	public void action() {
		
		// Without a grid the target is kept for a later action.
		if(getGrid()==null)
			return;
		
		if(strikeLoc!=null) {
			
			// Counts the shells taken. With action power 10, a third shell is taken only if the
			// grid reports hasPower(30).
			int strikes = 0;
			for(ItemStack item : getInputItems()){
				if(MineItems.isIndustrialItem(item, "Artillery Shell")){
					// Takes at most three shells in total, across all shell stacks.
					// Only takes as many shells as the grid has power to fire.
					while(item.getAmount()>0 && strikes<3 && getGrid().hasPower(getActionPower()*(strikes+1))){
						item.setAmount(item.getAmount()-1);
						strikes++;
					}
					if(strikes>=3)
						break;
				}
			}
			
			Location target = strikeLoc.clone();
			// The distance is an integer, so division by 50 truncates. At a distance of 100 the
			// first strike lands after 40 ticks, with up to ±2 blocks of scatter on X and Z.
			// Targets closer than 50 get no delay and no scatter.
			long travelTime = 20*(TUMaths.getManhattanDistance(target, getLocation())/50);
			double accuracy = (TUMaths.getManhattanDistance(target, getLocation())/50);
			
			while(strikes>0) {
				strikes--;
				
				// Power is checked again per strike. Each strike that passes is scheduled 20 ticks
				// after the one before it.
				if(getGrid().hasPower(getActionPower())) {
					
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
					    @Override
					    public void run() {
					    	// The scatter is rolled separately inside each task, so every strike
					    	// of a volley lands at its own offset.
					    	spawnArtilleryProjectile(target.clone().add(TUMaths.rollRange(-accuracy, accuracy),0,TUMaths.rollRange(-accuracy, accuracy)), getLocation());
					    }
					}, travelTime);
					
					travelTime+=20;
					getGrid().consumePower(this, getActionPower());
					setConsumingPower(true);
				}
			}
			// Cleared after one volley, even when no shells were found, so a new volley needs a
			// new target.
			strikeLoc = null;
		}
		
	}
	
	/**
	 * Spawns the fireball 64 blocks back along the device-to-impact line, at 32 above the highest
	 * block there, and sends it at speed 2 straight at the impact point. Its own explosion has no
	 * yield, it is set incendiary, and it is tagged with two metadata keys.
	 */
	public static void spawnArtilleryProjectile(Location impactLocation, Location deviceLocation) {
		double spawnRadius = 64;
	    Vector direction = impactLocation.toVector().subtract(deviceLocation.toVector()).normalize();
	    Location spawnLocation = impactLocation.clone().subtract(direction.multiply(spawnRadius)).add(0,32,0);
	    // Replaces the height from the line above, so the fireball clears the terrain under its
	    // spawn point.
	    spawnLocation.setY(spawnLocation.getWorld().getHighestBlockYAt(spawnLocation)+32);
	    Fireball fireball = (Fireball) impactLocation.getWorld().spawnEntity(spawnLocation, EntityType.FIREBALL);
	    fireball.setYield(0f);
	    fireball.setIsIncendiary(true);
	    Vector velocity = impactLocation.toVector().subtract(spawnLocation.toVector()).normalize().multiply(2);
	    fireball.setVelocity(velocity);
	    fireball.setMetadata("MT-GRENADE", new FixedMetadataValue(MineMain.getPlugin(), true));
	    fireball.setMetadata("MT-Artilley", new FixedMetadataValue(MineMain.getPlugin(), true));
	}
	
	/**
	 * Registers the class, adds its menu item under defense and adds an advanced recipe of a
	 * Processing Unit, 5 Low Density Structures and 3 Electric Engine Units.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, ArtilleryDevice.class);
		
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.DEFENSE, new ArtilleryDevice(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Processing Unit"));
		ings.add(MineItems.getIndustrialItem("Low Density Structure",5));
		ings.add(MineItems.getIndustrialItem("Electric Engine Unit",3));
		RecipeUtils.addDefaultRecipe(new ArtilleryDevice(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}

	public void setTarget(Location loc) {
		strikeLoc = loc;
	}
	
	public boolean isStriking() {
		if(strikeLoc!=null)
			return true;
		return false;
	}
	
	public void setStriking(Location loc) {
		strikeLoc = loc;
	}
	
	@Override
	public int getGridScore() {
		return 2;
	}
}
