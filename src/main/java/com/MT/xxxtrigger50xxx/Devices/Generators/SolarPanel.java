package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Planets.PlanetHandler;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;
import com.MT.xxxtrigger50xxx.StoryTeller;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Makes power by day under open sky, reduced by storms and, below the cloud level, by clouds.
 * Dust builds up on the panel ("Dust Buildup Rate") and takes away its share of the output until
 * an Auto Duster brushes it off. In space the sun always shines and no dust settles.
 */
public class SolarPanel extends Device{

	private static final long serialVersionUID = -3912409797254451316L;
	
	private static String classSpacedNamed = "Solar Panel";
	
	/**
	 * Actions for one point of debris at a dust rate of 1.0, so a clean panel is fully covered
	 * after 2000 actions (about 33 minutes).
	 */
	public static int actionsPerDebris = 20;
	
	private StoryTeller.CloudEnviroment cEnv;
	/**
	 * 0 to 100, the percentage of the output lost to dust.
	 */
	private int debris = 0;
	private double dustProgress = 0;
	private int lastPower = 0;
	
	public SolarPanel(Location loc) {
		super(loc);
		setMaterial("DAYLIGHT_DETECTOR");
		deviceName = classSpacedNamed;
		
		setActionTimer(1);
		
		setOpenable(true);
		setUseUI(true);
		setGridRange(5);
		setStoreForm(false);
		setPowerGen(8);
		updateDeviceHeadItem();
		
		displayYScaleShift = -1.25f;
		// The item-stack template has a null location and never reaches inSpace().
		if (loc != null && inSpace()) {
			flipDisplay = true;
			displayYOffset = -0.38;
		}
	}
	
	/**
	 * Picks the cloud environment only when none is set, so a saved panel keeps its first choice.
	 * A temperature of at most 0.3 gives COLD, at least 1.0 gives HOT, and anything between gives
	 * TEMPERATE.
	 */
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
	
	@Override
	public void updateUI() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Power", MineItems.getEnergyIcon() + lastPower + "/" + getPowerGen()));
		lore.add(MineUtil.colon(" Dust", debris + "%"));
		if (getFailReason() != null && !getFailReason().equals("None")) {
			lore.add(" ");
			lore.add(" " + ChatColor.RED + getFailReason());
		}
		ItemStack infoStack = TUItems.createItem(Material.DAYLIGHT_DETECTOR, MineItems.goldBold() + "Solar Info", lore);
		Inventory inv = getInventory();
		inv.setItem(13, infoStack);
		
		ItemStack gPane = MainMenu.createGoldPane();
		for (int i = 0; i < inv.getSize(); i++) {
			if (i != 13) {
				inv.setItem(i, gPane);
			}
		}
	}
	
	/**
	 * -1 marks light as not yet sampled. Being transient, both values are sampled again after
	 * loading.
	 */
	private transient int lastLight = -1;
	private transient int lastY = -1000;
  
	public void action() {
		// Light and height are re-sampled only on the first action or when a player is within 16
		// blocks; otherwise the cached values are used.
		if (lastLight == -1 || closestPlayerDistance <= 16.0) {
			lastLight = getLocation().getBlock().getLightFromSky();
			lastY = getLocation().getBlockY();
		}
		// Reset before the grid check, so a panel off the grid shows 0 power.
		lastPower = 0;
		if (getGrid() == null) {
			return;
		}
		setProducingPower(false);
		
		World world = this.getWorld();
		// The space world is recognised only by this exact world name.
		boolean space = world.getName().equals("MT_world_space");
		
		if (!space) {
			// Dust builds up on a grid panel even at night or without open sky.
			gatherDust();
		}
		
		// Until postCreate sets cEnv, the panel reports no open sky.
		if (lastLight != 15 || cEnv == null) {
			setFailReason("Needs open sky");
			return;
		}
		
		int power = 0;
		if (space) {
			// The space world is always night, but nothing blocks the sun there.
			power = getPowerGen();
		} else {
			// Full power from 1000 to 11000, half at dawn and dusk, none at night (12000 on).
			long time = world.getTime() % 24000L;
			// With getPowerGen() = 8, midday gives 8 and dawn gives 8 >> 1 = 4. A storm at dawn
			// halves that again to 2.
			if (time < 12000) {
				power = getPowerGen();
				if (time < 1000 || time >= 11000)
					power = power >> 1;
			}
			
			if (power > 0 && world.hasStorm())
				power = power >> 1;
			
			// Clouds only shade panels below the cloud level; each level of clouds takes 2.
			int clouds = MineMain.storyteller.getCurrentCloudLevel(getCloudEnviroment());
			boolean aboveClouds = lastY > MineMain.cloudYLevel;
			if (!aboveClouds)
				power -= clouds * 2;
		}
		
		// Dust takes away its percentage of the output.
		if (power > 0)
			power = power * (100 - debris) / 100;
		
		power = planetAdjustment(power);
		
		if (power > 0) {
			getGrid().addPower(this, power);
			setProducingPower(true);
			lastPower = power;
			setFailReason("None");
		} else {
			setFailReason("No sunlight");
		}
	}
	
	/**
	 * Adds dust at "Dust Buildup Rate" points per actionsPerDebris actions, up to 100.
	 */
	private void gatherDust() {
		if (debris >= 100) {
			return;
		}
		// At a rate of 1.0 each action adds 0.05. Whole points move into debris and the fraction
		// carries over.
		dustProgress += MineMain.solarDustRate / actionsPerDebris;
		if (dustProgress >= 1) {
			int add = (int) dustProgress;
			dustProgress -= add;
			debris = Math.min(100, debris + add);
		}
	}
	
	/**
	 * Scaled by the planet's sun distance and truncated, so small values can round down to 0.
	 */
	public int planetAdjustment(int power) {
		Planet planet = PlanetHandler.getPlanetByWorld(getLocationREADONLY().getWorld().getName());
		if (planet != null) {
			return (int) (power * planet.getSunBonus());
		}
		return power;
	}

	public StoryTeller.CloudEnviroment getCloudEnviroment() {
		return cEnv;
	}
	
	public int getDebris() {
		return debris;
	}
	
	public void setDebris(int debris) {
		// Clamped to 0..100, so -5 becomes 0 and 130 becomes 100.
		this.debris = Math.max(0, Math.min(100, debris));
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, SolarPanel.class);
		
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new SolarPanel(null).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<>();
		ings.add(MineItems.getIndustrialItem("Copper Cable", 3));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 2));
		ings.add(MineItems.getIndustrialItem("Steel Plate", 2));
		ings.add(new ItemStack(Material.GLASS, 3));
		
		RecipeUtils.addDefaultRecipe(new SolarPanel(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}

}
