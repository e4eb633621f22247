/*
 * Makes bursts of grid power from lightning strikes on a rod. When first placed, it decides once
 * whether the spot can have storms and how likely a strike is, using the height above Y 62. Each
 * action then rolls for a strike during storms, and rolls again on planet worlds based on their
 * lightning intensity. A strike adds a fixed burst of power, starts a cooldown of skipped actions
 * and clears the producing flag after one second.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Planets.PlanetHandler;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class LightningGenerator extends Device{

	private static final long serialVersionUID = -2212409797254451315L;
	
	private boolean canRain = false;
	private int strikeChance = 0;
	private int timesStruck = 0;
	private int strikeBonus = 0;
	private int cooldown = 0;
	
	public LightningGenerator(Location loc) {
		super(loc);
		setMaterial("WAXED_LIGHTNING_ROD");
		deviceName = "Lightning Generator";
		
		setActionTimer(1);
		
		setOpenable(true);
		setGridRange(5);
		setStoreForm(false);
		setPowerGen(500);
		
		setUseUI(true);
		
		setActionTimer(5);
	}
	
	public void postCreate(boolean isFirstTime) {
		// Runs only on first placement. canRain is set only when humidity is above 0, temperature
		// is at least 0.3 and the biome name has neither FROZEN nor SNOWY. Otherwise action never
		// runs its body.
		if (isFirstTime && getLocation().getBlock().getHumidity() > 0 && getLocation().getBlock().getTemperature() >= 0.3) {
			Biome biome = getLocation().getBlock().getBiome();
			if (biome.toString().contains("FROZEN") || biome.toString().contains("SNOWY")) return;
			canRain = true;
			strikeChance = 1;
			// Whole tenths of the height above 62. Y 100 gives 3, so the chance becomes 4. Y 40
			// gives -2, which leaves the chance at 1 but still shows in the UI.
			strikeBonus = (int) ((getLocation().getY() - 62.0) / 10.0);
			if (strikeBonus > 0)
				strikeChance += strikeBonus;
		}
	}
	
  public void updateUI() {
  	ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(" Times Struck",
  			"" + timesStruck));
  	lore.add(MineUtil.colon(" Strike Chance",
  			"" + strikeChance));
  	lore.add(MineUtil.colon(" Height Bonus",
  			"" + strikeBonus));
  	
  	ItemStack powerStack = TUItems.createItem(Material.REDSTONE_LAMP, MineItems.goldBold() + "Device Info", lore);
  	powerStack = TUItems.setModelData(powerStack, 9531);
  	
  	Inventory inv = getInventory();
  	inv.setItem(13, powerStack);
  	
  	ItemStack gPane = MainMenu.createGoldPane();
  	for (int i = 0; i <= 26; i++) {
  		if (i != 13)
  			inv.setItem(i, gPane);
  	}
  	
  }
	
	public void action() {
		if (getGrid() != null && getLocation().getBlock().getLightFromSky() == 15 && canRain) {
			setProducingPower(false);
			
			World world = getLocation().getBlock().getWorld();
			
			// Each strike adds 60 to the cooldown. While it is positive, an action only counts it
			// down, so about 60 actions pass before the next roll.
			if (cooldown > 0) {
				--cooldown;
				return;
			}
			
			if (strikeChance != 0 && world.hasStorm() && TUMaths.rollRange(1, 100) <= strikeChance) {
				strike(world);
			}
			
			Planet planet = PlanetHandler.getPlanetByWorld(getLocationREADONLY().getWorld().getName());
			if (planet != null && planet.getLightningIntensity() > 0 &&
					TUMaths.rollRange(0, 10000) <= planetAdjustment(strikeChance)) {
				strike(world);
			}
			
		}
	}
	
	private void strike(World world) {
		++timesStruck;
		// The bolt is drawn only when a player is within view distance, but power is added either
		// way.
		if (TUMaths.isPlayerNearby(getLocation(), MineMain.chunkViewDistance))
			world.strikeLightning(TUMaths.centerLocation(getLocation(), 0));
		
		setProducingPower(true);
		
		cooldown += 60;
		getGrid().addPower(this, getPowerGen());
		
	  Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
	    public void run() {
	    	setProducingPower(false);
	    }
	  }, 20L);
	}
	
	public int planetAdjustment(int chance) {
		Planet planet = PlanetHandler.getPlanetByWorld(getLocationREADONLY().getWorld().getName());
		if (planet != null) {
			return (int) (chance * planet.getLightningIntensity());
		}
		return chance; 
	}
	
	public static void addRecipe() {
  	ArrayList<ItemStack> ings = new ArrayList<>();
  	ings.add(new ItemStack(Material.LIGHTNING_ROD));
  	ings.add(new ItemStack(Material.REDSTONE));
  	
  	RecipeUtils.addDefaultRecipe(new LightningGenerator(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}

}
