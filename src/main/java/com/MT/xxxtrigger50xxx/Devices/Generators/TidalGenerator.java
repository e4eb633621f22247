/*
 * Runs a smoker-shaped power generator that adds energy to its grid on each action cycle. The
 * amount depends on the surrounding water, trapdoors on its flanks, nearby generators of the same
 * type, the world's time of day, its planet and storms. action computes the output and stores
 * lastPower, lastEff, lastTidalLoss and isFlooded, which updateUI later reads to explain each
 * multiplier in the inventory display. The costlier checks (flank water, crowding count, water
 * volume) run only while a player is nearby; otherwise the last results are reused. addDevice
 * registers the type, its menu item and its crafting recipe.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Pump;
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

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Smoker;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Openable;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class TidalGenerator extends Device {

	static final int load = 0;

	private static final long serialVersionUID = -3929409111254451315L;
	/**
	 * Transient, so action rebuilds it from the smoker's facing the first time it is null,
	 * including after the device is deserialized.
	 */
	private transient BlockFace faceDir;

	private int waterSize = 0;
	private int lastPower = 0;

	/**
	 * Water block count that gives full output; a smaller waterSize scales power linearly, so 75
	 * blocks gives x0.5. It is also passed as the limit to the water scan.
	 */
	private static int requiredWater = 150;

	public TidalGenerator(Location loc) {
		super(loc);
		setMaterial("SMOKER");
		deviceName = "Tidal Generator";
		setActionTimer(2);
		setOpenable(true);
		setGridRange(10);
		setStoreForm(false);
		setPowerGen(10);
		setUseUI(true);

		setDeviceCrowding(true);
		this.crowdingDistance = 10;
		// Initial water measurement; action repeats it every 30 cycles in which a player is near.
		this.waterSize = Pump.calculateSourceWaterBlocks(loc, requiredWater, 6);

		setModuleSlots(3);
		setUseProdModules(false);
		setUseEffModules(false);
	}

	@Override
	public void updateUI() {
		ArrayList<String> lore = TUItems.basicLore(ChatColor.GOLD + " Production:" + ChatColor.WHITE + " " + lastPower + MineItems.getEnergyIcon() + "/" + getPowerGen() + MineItems.getEnergyIcon());

		// Shown as a whole percentage: green at 80 and above, yellow at 50 and below, red at 30
		// and below, white from 51 to 79.
		int tidalLevel = (int) (getTidalLevel(lastWorld) * 100);
		ChatColor color = ChatColor.WHITE;

		if (tidalLevel >= 80) {
			color = ChatColor.GREEN;
		}
		if (tidalLevel <= 50) {
			color = ChatColor.YELLOW;
		}
		if (tidalLevel <= 30) {
			color = ChatColor.RED;
		}
		lore.add(MineUtil.colon(" Tidal Level", "" + color + tidalLevel + "%"));

		if (!isFlooded) {
			lore.add(ChatColor.RED + " - Missing water on left or right side " + ChatColor.BOLD + "x0.0\u26a1");
		}

		if (waterSize < requiredWater) {
			lore.add(ChatColor.YELLOW + " - Small water source " + ChatColor.BOLD + "x" + TUMaths.roundDouble(waterSize / (requiredWater * 1.0), 2) + "\u26a1");
		}
		if (lastEff != 1) {
			lore.add(ChatColor.YELLOW + " - Missing trapdoor " + ChatColor.BOLD + "x" + lastEff + "\u26a1");
		}
		if (lastTidalLoss > 0) {
			double conv = 1.0 - lastTidalLoss;
			lore.add(ChatColor.YELLOW + " - Tidal device crowding " + ChatColor.BOLD + "x" + TUMaths.roundDouble(conv, 2) + "\u26a1");
		}
		if (lastWorld != null && lastWorld.hasStorm()) {
			lore.add(ChatColor.GREEN + " + Storm " + ChatColor.BOLD + "x2.0\u26a1");
		}

		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.goldBold() + "Power Generation", lore);
		powerStack = TUItems.setModelData(powerStack, 9531);

		Inventory inv = getInventory();
		// Slot 13 holds the power summary; the loop below fills every other slot from 0 to 26 with
		// gold panes.
		inv.setItem(11 + 2, powerStack);

		ItemStack gPane = MainMenu.createGoldPane();
		for (int i = 0; i <= 26; i++) {
			if (i == 13) {
				continue;
			}
			inv.setItem(i, gPane);
		}

	}

	/**
	 * Re-evaluated only while a player is near; being transient it starts false, so a loaded
	 * generator produces nothing until a player comes within range.
	 */
	private transient boolean isFlooded = false;
	private double lastEff = 0;
	private double lastTidalLoss = 0;

	/**
	 * Other tidal generators within 15 blocks, kept from the last player-near scan so that
	 * crowding still applies when nobody is around.
	 */
	private int lastTidalCount = 0;

	/**
	 * Counts down player-near cycles until the next water volume rescan.
	 */
	private int rescan = 0;

	private transient World lastWorld;

	@Override
	public void action() {

		if (lastWorld == null) {
			lastWorld = this.getLocation().getWorld();
		}

		if (getGrid() != null) {

			Block block = getLocation().getBlock();

			// Cleared first so that every early return below leaves the device marked as not
			// producing.
			setProducingPower(false);

			if (faceDir == null) {
				Smoker smoker = (Smoker) block.getState();
				Directional directionalData = (Directional) smoker.getBlockData();
				faceDir = directionalData.getFacing();
			}
			boolean isPlayerNear = TUMaths.isPlayerNearby(block.getLocation(), MineMain.distantDistance);

			Block leftBlock = block.getRelative(TUMaths.rotateBlockFace(faceDir, 90));
			Block rightBlock = block.getRelative(TUMaths.rotateBlockFace(faceDir, 270));

			if (isPlayerNear) {
				// Both flanks must be water or waterlogged; one dry side stops generation
				// entirely.
				isFlooded = isBlockWaterlogged(leftBlock) && isBlockWaterlogged(rightBlock);
			}
			if (!isFlooded) {
				return;
			}

			// effeciency start
			double eff = 0.34;

			// Trapdoors are checked only when closestPlayerDistance is 8.0 or less; otherwise the
			// last efficiency is reused. The base is 0.34 and each iron trapdoor flank adds 0.33,
			// so one trapdoor gives 0.67.
			if (closestPlayerDistance <= 8.0) {
				if (leftBlock.getType().equals(Material.IRON_TRAPDOOR)) {
					eff += 0.33;
					if (isPlayerNear) {
						setTrapdoorState(leftBlock, true);
						// Opens the trapdoor now and schedules it to close 30 ticks later on the
						// main server thread, so the flap animates each cycle.
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
							@Override
							public void run() {
								setTrapdoorState(leftBlock, false);
							}
						}, 30L);
					}

				}
				if (rightBlock.getType().equals(Material.IRON_TRAPDOOR)) {
					eff += 0.33;
					if (isPlayerNear) {
						setTrapdoorState(rightBlock, true);
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
							@Override
							public void run() {
								setTrapdoorState(rightBlock, false);
							}
						}, 30L);
					}
				}
			} else {
				eff = lastEff;
			}
			// effeciency end

			// crowding start
			if (isPlayerNear) {
				// Subtracts one so the generator does not count itself.
				lastTidalCount = Device.getNearbyDevicesByType(this.getLocation(), 15, "Tidal Generator").size() - 1;

				// rescan starts at 0, so the first player-near cycle measures the water
				// immediately.
				rescan--;
				if (rescan <= 0) {
					waterSize = Pump.calculateSourceWaterBlocks(getLocation(), requiredWater, 6);
					rescan = 30;
				}

			}
			double tidalLoss = 0;
			if (lastTidalCount > 0) {
				// Each neighbour costs 10%, capped at 100%: three neighbours give 0.3, and ten or
				// more give 1.0.
				tidalLoss = ((lastTidalCount * 0.1));
				if (tidalLoss > 1) {
					tidalLoss = 1;
				}
			}
			lastTidalLoss = tidalLoss;
			// crowding end

			lastEff = eff;

			// Each step truncates to int. Example: power 10, one trapdoor (eff 0.67), 75 water
			// blocks and two neighbours. 10*0.67 gives 6, halving gives 3, and subtracting 3*0.2
			// truncates to 2. At tidal level 0.5 that becomes 1, and a storm doubles it to 2.
			int powerGen = (int) (this.getPowerGen() * eff);
			powerGen = (int) (powerGen * (waterSize / (requiredWater * 1.0)));
			// The compound assignment narrows the double result back to int, truncating toward
			// zero.
			powerGen -= powerGen * tidalLoss;

			double tidalLevel = this.planetAdjustment(getTidalLevel(lastWorld));
			powerGen *= tidalLevel;

			// storm
			if (lastWorld.hasStorm()) {
				powerGen *= 2;
			}

			lastPower = powerGen;
			getGrid().addPower(this, powerGen);
			setProducingPower(true);
		}

	}

	/**
	 * Scales a tidal level by the tidal factor of the planet mapped to this device's world, or
	 * returns it unchanged when the world has no planet.
	 */
	public double planetAdjustment(double tidalLevel) {
		Planet planet = PlanetHandler.getPlanetByWorld(this.getLocationREADONLY().getWorld().getName());
		if (planet != null) {
			return tidalLevel * planet.getTidalLevels();
		}
		return tidalLevel;
	}

	/**
	 * Triangle wave with a 12000-tick period: 0 at ticks 0 and 12000, peaking at 1.0 at ticks 6000
	 * and 18000. For example, tick 3000 gives 0.5 and tick 21000 gives 0.5. A null world counts as
	 * full tide.
	 */
	public double getTidalLevel(World world) {
		if (world == null) {
			return 1d;
		}
		long time = world.getTime(); // Get the time in the world
		time = time % 24000; // Normalize time to a 24-hour cycle

		if (time >= 0 && time < 6000) {
			return (time / 6000.0); // Increasing water level from 0 to 1.0
		}
		if (time >= 6000 && time < 12000) {
			return 1.0 - ((time - 6000) / 6000.0); // Decreasing water level from 1.0 to 0
		}
		if (time >= 12000 && time < 18000) {
			return (time - 12000) / 6000.0; // Increasing water level from 0 to 1.0
		}
		return 1.0 - ((time - 18000) / 6000.0); // Decreasing water level from 1.0 to 0
	}

	private static void setTrapdoorState(Block block, boolean open) {
		// Rechecks the type because the delayed close runs 30 ticks later, when the block may have
		// been replaced.
		if (block.getType() == Material.IRON_TRAPDOOR) {
			Openable openable = (Openable) block.getBlockData();
			openable.setOpen(open);
			block.setBlockData(openable);
		}
	}

	/**
	 * True for a plain water block or for any waterloggable block that currently holds water.
	 */
	public static boolean isBlockWaterlogged(Block block) {
		if (block.getType().equals(Material.WATER)) {
			return true;
		}
		BlockData blockData = block.getBlockData();
		if (blockData instanceof Waterlogged) {
			Waterlogged waterlogged = (Waterlogged) blockData;
			return waterlogged.isWaterlogged();
		}
		return false;
	}

	/**
	 * Registers the type under its display name, adds its item to the guide's power category, and
	 * adds a basic recipe of one smooth stone and two copper cables. The instances built with a
	 * null location are used only for their item stack.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put("Tidal Generator", TidalGenerator.class);

		ItemMenu.registerDeviceStack("Tidal Generator", ItemMenu.Category.POWER, new TidalGenerator(null).getDeviceStack(), true);

		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.SMOOTH_STONE));
		ings.add(MineItems.getIndustrialItem("Copper Cable", 2));

		RecipeUtils.addDefaultRecipe(new TidalGenerator(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);

	}

}
