package com.MT.xxxtrigger50xxx.Devices.Spaceship;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.AsteroidField;
import com.MT.xxxtrigger50xxx.Planets.SpaceObjects.ResourceAsteroid;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

/**
 * Mines the resource asteroids that fly past its ship. On each powered action it pulls up to
 * minePerAction of the stored ore out of the nearest asteroid within collectRange into its output
 * slots; an asteroid mined empty leaves play.
 */
public class AsteroidCollector extends Device {

	private static final long serialVersionUID = 1L;
	private static String classSpacedNamed = "Asteroid Collector";

	/** 2-D Manhattan distance, the measure SamSite uses for asteroids. */
	private static int collectRange = 64;
	/**
	 * Cap per action. An asteroid with less left gives what it has: with 20 stored the actions
	 * yield 8, 8 and 4, and the last one removes it.
	 */
	private static int minePerAction = 8;

	/**
	 * Total handed out, counted after the productivity bonus, so it can exceed what the asteroids
	 * lost. Shown in the lore.
	 */
	private int collected = 0;

	public AsteroidCollector(Location loc) {
		super(loc);
		deviceName = classSpacedNamed;
		setMaterial("STONECUTTER");
		setActionPower(5);
		setIdlePower(1);
		setActionTimer(1);
		useAutoSlots();
		setOpenable(true);
		setUseUI(true);
		updateDeviceHeadItem();
		displayLockedHorizontal = true;
		setModuleSlots(6);
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.RAW_IRON, 0.5);
	}

	@Override
	public void action() {
		// Without a grid the action returns without setting a fail reason.
		if (getGrid() == null) {
			return;
		}
		ShipCore core = getCore();
		if (core == null) {
			setFailReason("Must be placed on a ship");
			return;
		}
		if (!getGrid().hasPower(getActionPower())) {
			setFailReason("Need more power");
			return;
		}
		ResourceAsteroid target = findTarget(core);
		if (target == null) {
			setFailReason("Waiting for asteroid");
			return;
		}
		ItemStack resource = target.getStoredResource();
		// An asteroid with no ore type is removed without any power spent.
		if (resource == null || resource.getType().isAir()) {
			target.remove();
			return;
		}
		int amount = Math.min(minePerAction, target.getStoredAmount());
		ItemStack mined = resource.clone();
		mined.setAmount(amount);
		// Checked before power is taken, so a full output costs nothing and leaves the asteroid
		// untouched.
		if (!canFit(mined)) {
			setFailReason("Output slots full");
			return;
		}
		// Power is paid only once every check has passed.
		getGrid().consumePower(this, getActionPower());
		setConsumingPower(true);
		target.setStoredAmount(target.getStoredAmount() - amount);
		// The bonus from productivity modules is paid on top of what the asteroid loses.
		incrementProductivity();
		productivityResult(mined);
		collected += mined.getAmount();
		logItem(mined);
		deposit(mined);
		setFailReason("None");
		if (closestPlayerDistance <= 32) {
			MineUtil.spawnParticleLine(getLocation().add(0.5, 1, 0.5), target.getLocation(), Particle.CRIT, 1, 1.5);
		}
		if (closestPlayerDistance <= 6) {
			getWorld().playSound(getLocationREADONLY(), Sound.UI_LOOM_TAKE_RESULT, 0.5f, 0.5f);
		}
		// An emptied asteroid leaves play so the next action picks another.
		if (target.getStoredAmount() <= 0) {
			target.remove();
		}
	}

	/**
	 * The nearest asteroid of the core that is still in play, has ore left and is within
	 * collectRange. Any size counts, including the CHUNK ones SamSite leaves alone.
	 */
	private ResourceAsteroid findTarget(ShipCore core) {
		if (core.incomingRoids == null) {
			core.incomingRoids = new HashSet<ResourceAsteroid>();
		}
		ResourceAsteroid nearest = null;
		// Starts at collectRange, so nothing farther is ever picked. With <=, an asteroid at
		// exactly 64 counts, and on a tie the one met later in the copy wins.
		double nearestDistance = collectRange;
		// A copy, because an asteroid leaving play removes itself from the core's set.
		for (ResourceAsteroid roid : new ArrayList<ResourceAsteroid>(core.incomingRoids)) {
			if (roid.removed || roid.getStoredAmount() <= 0) {
				continue;
			}
			Location roidLocation = roid.getLocation();
			// Asteroids in another world, or with no location, are skipped.
			if (roidLocation == null || roidLocation.getWorld() == null || !roidLocation.getWorld().equals(getWorld())) {
				continue;
			}
			double distance = TUMaths.get2DManhattanDistance(roidLocation, getLocationREADONLY());
			if (distance <= nearestDistance) {
				nearestDistance = distance;
				nearest = roid;
			}
		}
		return nearest;
	}

	/**
	 * Whether the whole stack fits: merged into similar output stacks first, then empty slots.
	 */
	private boolean canFit(ItemStack stack) {
		int room = 0;
		for (int slot : getOutSlots()) {
			ItemStack current = getInventory().getItem(slot);
			if (current == null || current.getType().isAir() || current.getAmount() <= 0) {
				// An empty slot is counted as a whole free stack of this item's size.
				room += stack.getMaxStackSize();
			} else if (current.isSimilar(stack)) {
				// Math.max keeps an over-full stack from reducing the room found.
				room += Math.max(0, current.getMaxStackSize() - current.getAmount());
			}
			// Returns as soon as enough room is found. For 8 ore, a similar slot at 60 of 64 adds
			// 4, and an empty slot after it adds 64, giving true.
			if (room >= stack.getAmount()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Puts the stack into the output slots, topping up similar stacks before using empty slots.
	 * Anything that does not fit is lost, so callers check canFit first.
	 */
	private void deposit(ItemStack stack) {
		int left = stack.getAmount();
		for (int slot : getOutSlots()) {
			ItemStack current = getInventory().getItem(slot);
			if (current != null && !current.getType().isAir() && current.getAmount() > 0 && current.isSimilar(stack)) {
				int add = Math.min(left, current.getMaxStackSize() - current.getAmount());
				if (add > 0) {
					current.setAmount(current.getAmount() + add);
					left -= add;
				}
			}
			if (left <= 0) {
				return;
			}
		}
		// Second pass: each empty slot from getOutputSlot takes up to one full stack. Once it
		// returns -1 the rest is not placed anywhere.
		while (left > 0) {
			int slot = getOutputSlot();
			if (slot == -1) {
				return;
			}
			ItemStack put = stack.clone();
			put.setAmount(Math.min(left, stack.getMaxStackSize()));
			getInventory().setItem(slot, put);
			left -= put.getAmount();
		}
	}

	@Override
	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Collected", collected + ""));
		lore.add(MineUtil.colon(" Range", collectRange + ""));
		// Off a ship the lore stops after collected and range.
		if (getCore() == null) {
			return lore;
		}
		ArrayList<AsteroidField> fields = getCore().getFields();
		if (fields.size() == 0) {
			return lore;
		}
		lore.add(" ");
		lore.add(MineItems.uiTitle() + " Asteroid Fields");
		for (AsteroidField field : fields) {
			lore.add("  " + ChatColor.WHITE + "" + ChatColor.UNDERLINE + field.getFieldName());
		}
		return lore;
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, AsteroidCollector.class);
		// A location-less instance only serves to build the device item and the recipe result.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING, new AsteroidCollector(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Low Density Structure", 5));
		ings.add(MineItems.getIndustrialItem("Electric Engine Unit", 3));
		ings.add(MineItems.getIndustrialItem("Processing Unit", 3));
		RecipeUtils.addDefaultRecipe(new AsteroidCollector(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
}
