/*
 * Runs a smoker-shaped wind generator that adds power to its grid on each action cycle. The amount
 * depends on the open air around it, crowding, the global wind level, gusts, storms and its
 * planet. A flood fill counts connected air in an 11x11x11 box around the turbine, and that count
 * drives both the clearance check and the volume multiplier. action stores lastPower,
 * lastHeightMod and gustBonus, which updateUI reads to show each factor. No power is generated in
 * the world named MT_world_space, and addDevice registers the type, its menu item and its recipe.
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
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Planets.PlanetHandler;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class WindTurbine extends Device {

	private static final long serialVersionUID = -3929409111254451315L;

	/**
	 * Connected air blocks found by the last scan; refreshed every 600 cycles in which a player is
	 * near.
	 */
	private int airSize = 0;
	private int lastPower = 0;

	private static String classSpacedNamed = "Wind Turbine";

	public WindTurbine(Location loc) {
		super(loc);
		setMaterial("SMOKER");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setGridRange(10);
		setStoreForm(false);
		setPowerGen(10);
		setUseUI(true);

		setDeviceCrowding(true);
		this.crowdingDistance = 10;
		determineVolume(loc);

		setModuleSlots(3);
		setUseProdModules(false);
		setUseEffModules(false);

		displayYawOffset = 90;
		updateDeviceHeadItem();
	}

	private boolean hasClearence = true;
	/**
	 * Air blocks needed for full output. With clearenceMin at 0.75, fewer than 750 blocks marks
	 * the turbine as too obstructed.
	 */
	private static int neededAirBlocks = 1000;
	private double clearenceMin = 0.75;

	private void determineVolume(Location loc) {
		if (loc == null) {
			return;
		}

		// The box spans 5 blocks each way horizontally and runs from 3 below to 7 above, 11x11x11
		// = 1331 blocks, so 1000 is reached only when most of it is open.
		Location corner1 = loc.clone().add(-5, -3, -5);
		Location corner2 = loc.clone().add(5, 7, 5);

		airSize = getAirBlocks(Material.AIR, loc, corner1, corner2);
		hasClearence = airSize >= neededAirBlocks * clearenceMin;
	}

	/**
	 * Output drops by four times the missing fraction: 900 air gives 1 - 0.1*4 = 0.6, and 750
	 * gives 0. Below 750 the value goes negative, which matches hasClearence being false, and
	 * action clamps the final power to zero.
	 */
	private double volumeMod() {
		if (airSize >= neededAirBlocks) {
			return 1.0;
		}

		double base = (airSize / (neededAirBlocks * 1.0));

		double missing = 1 - base;
		missing *= 4;

		return 1 - missing;
	}

	@Override
	public void updateUI() {
		ArrayList<String> lore = TUItems.basicLore(ChatColor.GOLD + " Production:" + ChatColor.WHITE + " " + lastPower + MineItems.getEnergyIcon() + "/" + getPowerGen() + MineItems.getEnergyIcon());

		// Wind level as a percentage, forced to 0 in the space world; the colour thresholds are
		// green at 80 and above, yellow at 50 and below, red at 30 and below.
		int speed = (int) (MineMain.storyteller.getWindLevel() * 100);
		boolean inSpace = getWorld().getName().equals("MT_world_space");
		if (inSpace) {
			speed = 0;
		}
		ChatColor color = ChatColor.WHITE;

		if (speed >= 80) {
			color = ChatColor.GREEN;
		}
		if (speed <= 50) {
			color = ChatColor.YELLOW;
		}
		if (speed <= 30) {
			color = ChatColor.RED;
		}
		lore.add(MineUtil.colon(" Wind Speed", "" + color + speed + "%"));

		// The obstruction and reduced-area lines are exclusive: under 750 air only the red line
		// shows.
		if (!hasClearence) {
			lore.add(ChatColor.RED + "  - Too obstructed " + ChatColor.BOLD + "x0.0\u26a1");
		} else if (airSize < neededAirBlocks) {
			lore.add(ChatColor.YELLOW + "  - Obscured area " + ChatColor.BOLD + "x" + TUMaths.roundDouble(volumeMod(), 2) + "\u26a1");
		}

		if (getCrowdingEffeciency(0.1) != 1.0) {
			lore.add(ChatColor.YELLOW + "  - Wind turbine crowding " + ChatColor.BOLD + "x" + TUMaths.roundDouble(getCrowdingEffeciency(0.1), 2) + "\u26a1");
		}
		if (lastHeightMod != 1.0 && !inSpace) {
			lore.add(ChatColor.YELLOW + "  - Low placement " + ChatColor.BOLD + "x" + TUMaths.roundDouble(lastHeightMod, 2) + "\u26a1");
		}
		if (gustBonus != 0 && !inSpace) {
			lore.add(ChatColor.GREEN + "  + Local Wind Gust " + MineItems.greenBold() + "x1.25\u26a1");
		}
		if (inSpace) {
			lore.add(ChatColor.RED + "  - In Space " + ChatColor.BOLD + "x0\u26a1");
		}

		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.goldBold() + "Power Generation", lore);
		powerStack = TUItems.setModelData(powerStack, 9531);

		Inventory inv = getInventory();
		// Slot 13 holds the power summary; the loop fills every other slot from 0 to 26 with gold
		// panes.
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
	 * rescan starts at 0, so the first cycle with a player nearby measures the air volume right
	 * away.
	 */
	private int rescan = 0;
	private double lastHeightMod = 0.0;

	/**
	 * Remaining cycles of the current gust; counted down at the start of every action call, even
	 * when there is no grid.
	 */
	private int gustBonus = 0;

	@Override
	public void action() {

		if (gustBonus > 0) {
			gustBonus--;
		}

		if (getGrid() != null) {
			setProducingPower(false);

			// In the space world the turbine stays marked as not producing.
			if (getWorld().getName().equals("MT_world_space")) {
				return;
			}

			boolean isPlayerNear = TUMaths.isPlayerNearby(getLocation(), MineMain.distantDistance);

			if (isPlayerNear) {
				rescan--;
				if (rescan <= 0) {
					determineVolume(getLocation());
					rescan = 600;
				}

			}

			int powerGen = getPowerGen();
			powerGen = (int) (powerGen * volumeMod());
			powerGen = (int) (powerGen * this.getCrowdingEffeciency(0.1));

			// Stored for updateUI, which shows a low-placement line whenever this value differs
			// from 1.0.
			lastHeightMod = 1.0;
			if (lastHeightMod < 0) {
				lastHeightMod = 0;
			}
			if (lastHeightMod > 1) {
				lastHeightMod = 1;
			}

			powerGen = (int) (powerGen * lastHeightMod);
			double windLevel = MineMain.storyteller.getWindLevel();

			// A storm seen while a player is near sets the wind to full strength, so a gust adds
			// nothing on top of it.
			if (isPlayerNear && this.getLocation().getWorld().hasStorm()) {
				windLevel = 1;
			}

			// A new gust starts only when none is active and the roll comes out at 0 or below. It
			// then lasts 60 cycles and adds 0.25 to the wind, capped at 1: 0.6 becomes 0.85, and
			// 0.9 becomes 1.0.
			if (gustBonus == 0 && TUMaths.rollRange(0, 240) <= 0) {
				gustBonus = 60;
			}
			if (gustBonus > 0) {
				windLevel += 0.25;
				if (windLevel > 1) {
					windLevel = 1;
				}
			}
			// Example: base 10 with 900 air gives 6, which stays 6 when crowding efficiency and
			// height are both 1.0. A wind of 0.5 on a world with no planet then truncates to 3.
			powerGen = (int) (powerGen * planetAdjustment(windLevel));

			if (powerGen < 0) {
				powerGen = 0;
			}

			lastPower = powerGen;
			getGrid().addPower(this, powerGen);
			setProducingPower(true);
		}

	}

	public double planetAdjustment(double windLevel) {
		Planet planet = PlanetHandler.getPlanetByWorld(this.getLocationREADONLY().getWorld().getName());
		if (planet != null) {
			return windLevel * planet.getWindLevels();
		}
		return windLevel;
	}

	/**
	 * Breadth-first flood fill from start through face-adjacent blocks of targetMaterial that lie
	 * inside the box spanned by the two corners. The start block is neither counted nor
	 * type-checked, so the turbine block itself can seed the fill. visited keeps any block from
	 * being queued twice. Returns 0 when the start location has no world.
	 */
	public static int getAirBlocks(Material targetMaterial, Location start, Location corner1, Location corner2) {
		int air = 0;

		World world = start.getWorld();
		if (world == null) {
			return 0;
		}

		int minX = Math.min(corner1.getBlockX(), corner2.getBlockX());
		int maxX = Math.max(corner1.getBlockX(), corner2.getBlockX());
		int minY = Math.min(corner1.getBlockY(), corner2.getBlockY());
		int maxY = Math.max(corner1.getBlockY(), corner2.getBlockY());
		int minZ = Math.min(corner1.getBlockZ(), corner2.getBlockZ());
		int maxZ = Math.max(corner1.getBlockZ(), corner2.getBlockZ());

		Set<Block> connectedBlocks = new HashSet<>();
		Queue<Block> queue = new LinkedList<>();
		Set<Block> visited = new HashSet<>();

		Block startBlock = start.getBlock();
		queue.add(startBlock);
		visited.add(startBlock);

		while (!queue.isEmpty()) {
			Block currentBlock = queue.poll();
			connectedBlocks.add(currentBlock);

			for (BlockFace face : faces) {
				Block neighborBlock = currentBlock.getRelative(face);
				Location neighborLoc = neighborBlock.getLocation();

				if (neighborBlock.getType().equals(targetMaterial) && !visited.contains(neighborBlock) && neighborLoc.getBlockX() >= minX && neighborLoc.getBlockX() <= maxX && neighborLoc.getBlockY() >= minY && neighborLoc.getBlockY() <= maxY && neighborLoc.getBlockZ() >= minZ && neighborLoc.getBlockZ() <= maxZ) {
					air++;
					queue.add(neighborBlock);
					visited.add(neighborBlock);
				}
			}
		}

		return air;
	}

	/**
	 * The six face neighbours the flood fill explores, filled once by the static block when the
	 * class loads; air that touches only diagonally does not connect.
	 */
	private static ArrayList<BlockFace> faces = new ArrayList<>();
	static {
		faces.add(BlockFace.UP);
		faces.add(BlockFace.DOWN);
		faces.add(BlockFace.NORTH);
		faces.add(BlockFace.SOUTH);
		faces.add(BlockFace.WEST);
		faces.add(BlockFace.EAST);
	}

	/**
	 * Registers the type, adds its item to the guide's power category, and adds a basic recipe of
	 * 3 smooth stone, 4 iron bars and 2 copper cables. The null-location instances only supply the
	 * item stack, and determineVolume returns early for them.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, WindTurbine.class);

		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new WindTurbine(null).getDeviceStack(), false);

		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.SMOOTH_STONE, 3));
		ings.add(new ItemStack(Material.IRON_BARS, 4));
		ings.add(MineItems.getIndustrialItem("Copper Cable", 2));

		RecipeUtils.addDefaultRecipe(new WindTurbine(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);

	}

}
