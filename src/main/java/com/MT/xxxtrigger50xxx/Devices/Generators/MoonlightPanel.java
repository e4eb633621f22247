/*
 * Makes small amounts of grid power at night under open sky. The amount depends on the time of
 * night, storms, cloud cover and the moon phase. postCreate picks a cloud environment once, from
 * the block's temperature. action reads the storyteller's cloud level for that environment and
 * subtracts it when the block is above the cloud line. It then applies the phase rules and a
 * planet's moon multiplier, and adds any positive result to the grid.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Planets.PlanetHandler;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;
import com.MT.xxxtrigger50xxx.StoryTeller;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class MoonlightPanel extends Device{

	private static final long serialVersionUID = -3912409797254451315L;
	
	private StoryTeller.CloudEnviroment cEnv;
	
	public MoonlightPanel(Location loc) {
		super(loc);
		setMaterial("DAYLIGHT_DETECTOR");
		deviceName = "Moonlight Panel";
		
		setActionTimer(1);
		
		setOpenable(true);
		setGridRange(5);
		setStoreForm(false);
		setPowerGen(4);
		updateDeviceHeadItem();
		
		displayYScaleShift = -1.25f;
		if (loc != null && inSpace()) {
			flipDisplay = true;
			displayYOffset = -0.38;
		}
	}
	
	public void postCreate(boolean isFirstTime) {
		//get place enviroment to determine what clouds are appropriate
		if (cEnv == null) {
			double temp = getLocation().getBlock().getTemperature();
			cEnv = StoryTeller.CloudEnviroment.TEMPERATE;
			if (temp <= 0.3)
				cEnv = StoryTeller.CloudEnviroment.COLD;
			if (temp >= 1.0)
				cEnv = StoryTeller.CloudEnviroment.HOT;
		}
	}
	
  public void updateUI() {}
  
  /**
   * Cached sky light and Y. They are refreshed on the first action and whenever a player is within
   * 16 blocks; otherwise the old values are reused.
   */
  private transient int lastLight = -1;
  private transient int lastY = -1000;
  
	public void action() {
		if (lastLight == -1 || closestPlayerDistance <= 16.0) {
			lastLight = getLocation().getBlock().getLightFromSky();
			lastY = getLocation().getBlockY();
		}
		if (getGrid() != null && lastLight == 15 && cEnv != null) {
			setProducingPower(false);
			if (this.getWorld().getName().equals("MT_world_space")) return;
			
			int power = 0;
			World world = this.getWorld();
			if (world.getTime() >= 0) 
				++power;
			if (world.getTime() >= 12000)
				++power;
			if (world.getTime() >= 14000)
				++power;
			if (world.getTime() >= 20000)
				--power;
			if (world.getTime() >= 22000)
				--power;
			// Net power by time of day: 12001-13999 gives 2, 14000-19999 gives 3, 20000-21999
			// gives 2, 22000 onward gives 1, and 12000 or earlier is zeroed. A storm halves the
			// value with a shift, so 3 becomes 1.
			if (world.getTime() >= 0 && world.getTime() <= 12000)
				power = 0;
			
			if (power > 0 && world.hasStorm())
				power = power >> 1;
			
			int clouds = MineMain.storyteller.getCurrentCloudLevel(getCloudEnviroment());
						
			// Clouds are subtracted only when the block's Y is above MineMain.cloudYLevel.
			boolean inCave = MineMain.cloudYLevel >= lastY;
			if (!inCave)
				power -= clouds;
			
			if (power > 0) {
				int phase = getMoonPhase(world);
				// Phase 0 adds 1 when clouds are at most 1. Phase 4 sets output to zero, phases 2,
				// 3, 5 and 6 subtract 1, and phases 1 and 7 leave it unchanged.
				switch (phase) {
				
				case 0: {
					if (clouds <= 1)
						++power;
					break;
				}
				case 4: {
					power = 0;
					break;
				}
				case 2:
				case 6: {
					--power;
					break;
				}
				case 3:
				case 5: {
					--power;
					break;
				}
				default: break;
				}
			}
			
			power = planetAdjustment(power);
											
			if (power > 0) {
				getGrid().addPower(this, power);
				if (power > 0)
					setProducingPower(true);
			}
		}
	}
	
	public int planetAdjustment(int power) {
		Planet planet = PlanetHandler.getPlanetByWorld(getLocationREADONLY().getWorld().getName());
		if (planet != null) {
			return (int) (power * planet.getMoonBonus());
		}
		return power;
	}

	public StoryTeller.CloudEnviroment getCloudEnviroment() {
		return cEnv;
	}

	//0=full, 4=new
	public static int getMoonPhase(World world) {
		// For example, a full time of 50000 is day 2, so phase 2; the cycle repeats every eight
		// days.
		long day = world.getFullTime() / 24000L;
		return (int)(day % 8L);
	}

  public static void addRecipe() {
  	ArrayList<ItemStack> ings = new ArrayList<>();
  	ings.add(MineItems.getIndustrialItem("Copper Cable", 2));
  	ings.add(new ItemStack(Material.AMETHYST_SHARD, 3));
  	ings.add(new ItemStack(Material.QUARTZ, 2));
  	ings.add(new ItemStack(Material.REDSTONE, 2));
  	
  	RecipeUtils.addDefaultRecipe(new MoonlightPanel(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}

}
