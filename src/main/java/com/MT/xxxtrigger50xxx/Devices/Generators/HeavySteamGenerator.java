/*
 * Turns stored steam into grid power from a smoker block, and scales the output by how many
 * grindstones sit beside it. Each action drains a fixed amount of steam, logs that drain to the
 * grid's logger and then adds power to the grid. The smoker's facing is read once and cached so
 * the side blocks can be found. Smoke puffs are scheduled only when players are nearby. addDevice
 * registers the class, its menu item and its crafting recipe.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Smoker;
import org.bukkit.block.data.Directional;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class HeavySteamGenerator extends Device{

	private static final long serialVersionUID = -39294092888451315L;
	
	/**
	 * Read from the smoker's Directional data on the first powered action and cached. It is
	 * transient, so it is null again after deserialization and is re-read then. The block must be
	 * a smoker, or the casts fail.
	 */
	private transient BlockFace faceDir;
	
	public static int steamNeeded = 40;//per action
	
	private static String classSpacedNamed = "Heavy Steam Generator";
	
	public HeavySteamGenerator(Location loc) {
		super(loc);
		setMaterial("SMOKER");
		deviceName = classSpacedNamed;
		
		setActionTimer(1);
		
		setOpenable(true);
		setGridRange(10);
		setStoreForm(false);
		setPowerGen(120);
		
		setUseUI(true);
		
		addLiquidType(LiquidType.STEAM, 100);
		
		updateDeviceHeadItem();
	}

  public void updateUI() {
  	ArrayList<String> lore = new ArrayList<>();
  	lore.add(MineUtil.colon(" Stored Steam",
  			"" + getStoredLiquid(LiquidType.STEAM) + "/" + 100));
  	ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.goldBold() + "Power Generation", lore);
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
		
		if (getGrid() != null) {
			// Cleared first so the flag stays false on any action without enough steam. It is set
			// again only after power has been added.
			setProducingPower(false);
			
			if (getStoredLiquid(LiquidType.STEAM) >= steamNeeded) {
				
				Block block = getLocation().getBlock();
				
				removeLiquid(LiquidType.STEAM, steamNeeded);
				getGrid().getLogger().logLiquid(LiquidType.STEAM, -steamNeeded);
				
				if (faceDir == null) {
					Smoker smoker = (Smoker)block.getState();
					Directional directionalData = (Directional)smoker.getBlockData();
					faceDir = directionalData.getFacing();
				}
				
				// Base efficiency; each grindstone at 90 or 270 degrees from the facing adds 0.33.
				// With 120 power, no grindstone gives (int)40.8 = 40, one gives (int)80.4 = 80 and
				// both give the full 120.
				double eff = 0.34;
				boolean playerNear = TUMaths.isPlayerNearby(getLocation(), MineMain.nearDistance);
				boolean playerReallyClose = TUMaths.isPlayerNearby(getLocation(), MineMain.closeDistance);
				
				
				steamSmoke(block.getLocation(), playerNear);
				if (playerReallyClose)
					block.getWorld().playSound(block.getLocation(), Sound.BLOCK_SMOKER_SMOKE, 1f, 1f);
				
				if (block.getRelative(TUMaths.rotateBlockFace(faceDir, 90)).getType().equals(Material.GRINDSTONE)) {
					eff += 0.33;
					steamSmoke(block.getRelative(TUMaths.rotateBlockFace(faceDir, 90)).getLocation(), playerNear);
				}
				if (block.getRelative(TUMaths.rotateBlockFace(faceDir, 270)).getType().equals(Material.GRINDSTONE)) {
					eff += 0.33;
					steamSmoke(block.getRelative(TUMaths.rotateBlockFace(faceDir, 270)).getLocation(), playerNear);
				}
										
				
				getGrid().addPower(this, (int)(getPowerGen() * eff));
				setProducingPower(true);
			}
		}
	}
	
	/**
	 * Changes the location passed in, so callers pass a fresh one from getLocation. Three tasks
	 * run at 0, 10 and 20 ticks, and each raises the shared point another 0.33. The puffs
	 * therefore appear about 1.33, 1.66 and 2 blocks above the block's base, centred on it, and
	 * any spot inside a solid block is skipped.
	 */
	private void steamSmoke(Location loc, boolean nearby) {
		if (!nearby) return;
		
		loc.add(0.5, 1, 0.5);
		
		for (int i = 0; i < 3; ++i) {
		  Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
		    public void run() {
		    	loc.add(0,0.33,0);
		    	if (!loc.getBlock().getType().isSolid())
		    		loc.getWorld().spawnParticle(Particle.CAMPFIRE_COSY_SMOKE, loc, 1, 0, 0, 0, 0.00000000001);
		    }
		  }, 10L * i);
		}
	}
	
	public static void addDevice() {
  	MinetorioListener.deviceClasses.put(classSpacedNamed, HeavySteamGenerator.class);
  	// A device built with a null location serves only to produce the item stack for the menu and
  	// the recipe.
  	ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new HeavySteamGenerator(null).getDeviceStack(), false);
  	ArrayList<ItemStack> ings = new ArrayList<>();
  	ings.add(MineItems.getIndustrialItem("Electronic Circuit", 4));
  	ings.add(MineItems.getIndustrialItem("Steel Plate", 5));
  	
  	RecipeUtils.addDefaultRecipe(new HeavySteamGenerator(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
	
	@Override
	public int getGridScore() {
		return 2;
	}

}
