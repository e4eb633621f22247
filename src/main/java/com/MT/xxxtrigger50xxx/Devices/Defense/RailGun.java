package com.MT.xxxtrigger50xxx.Devices.Defense;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.SpaceObjects.ResourceAsteroid;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

/**
 * Ship defense that fires a Steel Plate slug at the speed of light: the shot hits at once, with no
 * missile to fly. It goes for the asteroids heading for its ship first, largest first (CHUNK-size
 * ones included, which the SAM Site leaves alone), and otherwise for space bats (phantoms).
 * Each shot costs one Steel Plate from the input and the action power.
 */
public class RailGun extends Device {

	/**
	 * The saved version of this class; changing it breaks loading devices saved under the old
	 * value.
	 */
	private static final long serialVersionUID = 1L;
	private static String classSpacedNamed = "Rail Gun";

	/** 2-D Manhattan distance for asteroids and the half-extent of the box searched for bats. */
	private static int railRange = 160;
	private static int asteroidDamage = 100;
	private static int batDamage = 40;

	/**
	 * Counts shots for the info icon. It only grows, once per shot that used a plate and power.
	 */
	private int shotsFired = 0;

	public RailGun(Location loc) {
		super(loc);
		this.setMaterial(Material.DISPENSER.name());
		this.deviceName = classSpacedNamed;
		// The gun acts every 2 seconds. Each call to action() fires at most one shot.
		this.setActionTimer(2);
		this.setOpenable(true);
		this.setStoreForm(true);
		this.setIdlePower(1);
		// The power for one shot. It is checked before the target search and drawn only when a
		// shot is fired.
		this.setActionPower(20);
		this.setUseUI(true);
		useAutoSlots();
		useAutoUI();
		this.displayLockedHorizontal = true;
		this.updateDeviceHeadItem();
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}

	@Override
	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Range", railRange + ""));
		lore.add(MineUtil.colon(" Shots Fired", shotsFired + ""));
		return lore;
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.LIGHTNING_ROD, 0.5);
	}

	@Override
	public void action() {
		if (this.getGrid() == null) {
			return;
		}
		// Like the SAM Site, no targeting or ammo use while no player is within view distance.
		if (!MinetorioListener.isPlayerNearby2DOPT(getLocationREADONLY(), MineMain.chunkViewDistance)) {
			return;
		}
		if (!this.getGrid().hasPower(this.getActionPower())) {
			this.setFailReason("Need " + this.getActionPower() + " power");
			return;
		}
		ItemStack ammo = null;
		for (ItemStack stack : getInputItems()) {
			if (MineItems.isIndustrialItem(stack, "Steel Plate")) {
				ammo = stack;
				break;
			}
		}
		if (ammo == null) {
			this.setFailReason("Need Steel Plate");
			return;
		}
		// Asteroids always come first: phantoms are only looked for when no asteroid is in range.
		ResourceAsteroid roid = findAsteroid();
		Entity bat = null;
		if (roid == null) {
			bat = findBat();
		}
		if (roid == null && bat == null) {
			this.setFailReason("Waiting for target");
			return;
		}
		// getInputItems hands back the live stack, so this takes the plate out of the input slot
		// itself.
		ammo.setAmount(ammo.getAmount() - 1);
		getGrid().consumePower(this, getActionPower());
		setConsumingPower(true);
		shotsFired++;
		// A successful shot clears any earlier fail reason on the info icon.
		setFailReason("None");
		// The muzzle is the top centre of the gun's block.
		Location muzzle = getLocation().add(0.5, 1, 0.5);
		// bat is non-null here whenever roid is null, because of the check above.
		Location hit = roid != null ? roid.getLocation() : bat.getLocation();
		MineUtil.spawnParticleLine(muzzle, hit, Particle.CRIT, 1, 1);
		getWorld().playSound(getLocationREADONLY(), Sound.ENTITY_FIREWORK_ROCKET_LARGE_BLAST_FAR, 3, 1.5f);
		SamSite.spawnParticleBurst(hit, Particle.SMOKE, 10, 2.0);
		if (roid != null) {
			roid.damage(asteroidDamage);
		} else if (bat instanceof LivingEntity) {
			((LivingEntity) bat).damage(batDamage);
		}
	}

	/**
	 * The largest asteroid of this ship's core within railRange, the nearest among equal sizes.
	 * Only in the space world, on a ship.
	 */
	private ResourceAsteroid findAsteroid() {
		if (!inSpace() || getCore() == null) {
			return null;
		}
		// A core without a set gets an empty one here, so this loop and later readers always find
		// a set.
		if (getCore().incomingRoids == null) {
			getCore().incomingRoids = new HashSet<ResourceAsteroid>();
		}
		ResourceAsteroid best = null;
		// Never read before a first candidate is taken, because the best == null test accepts that
		// candidate first.
		double bestDistance = 0;
		for (ResourceAsteroid roid : new ArrayList<ResourceAsteroid>(getCore().incomingRoids)) {
			if (roid.removed) {
				continue;
			}
			Location roidLocation = roid.getLocation();
			// Asteroids without a location or in another world are skipped before any distance is
			// measured.
			if (roidLocation == null || roidLocation.getWorld() == null || !roidLocation.getWorld().equals(getWorld())) {
				continue;
			}
			// Horizontal Manhattan distance: with dx 100 and dz 70 it is 170, out of range,
			// although the straight line is about 122.
			double distance = TUMaths.get2DManhattanDistance(roidLocation, getLocationREADONLY());
			if (distance > railRange) {
				continue;
			}
			// Size is ranked by the enum ordinal, so a later size constant counts as larger. Among
			// equal sizes the nearer one wins.
			if (best == null || roid.getAsteroidSize().ordinal() > best.getAsteroidSize().ordinal()
					|| (roid.getAsteroidSize().equals(best.getAsteroidSize()) && distance < bestDistance)) {
				best = roid;
				bestDistance = distance;
			}
		}
		return best;
	}

	/**
	 * The nearest living phantom in the box around the gun.
	 */
	private Entity findBat() {
		Location center = getLocation().add(0.5, 0.5, 0.5);
		Entity best = null;
		double bestDistance = Double.MAX_VALUE;
		// A cube of half-extent 160, so a phantom in a corner may be about 277 blocks away in a
		// straight line.
		for (Entity entity : getWorld().getNearbyEntities(center, railRange, railRange, railRange)) {
			if (!entity.getType().equals(EntityType.PHANTOM) || !entity.isValid()) {
				continue;
			}
			// Squared distance is used only to compare, and it orders phantoms the same way true
			// distance does.
			double distance = entity.getLocation().distanceSquared(center);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = entity;
			}
		}
		return best;
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, RailGun.class);
		// A null-location template only supplies the item stack and is never registered.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.DEFENSE, (new RailGun(null)).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Processing Unit"));
		ings.add(MineItems.getIndustrialItem("Low Density Structure", 5));
		ings.add(MineItems.getIndustrialItem("Electric Engine Unit", 3));
		RecipeUtils.addDefaultRecipe((new RailGun(null)).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}

	@Override
	public int getGridScore() {
		return 2;
	}
}
