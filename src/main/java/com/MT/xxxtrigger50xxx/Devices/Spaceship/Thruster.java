package com.MT.xxxtrigger50xxx.Devices.Spaceship;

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
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

/**
 * Pushes the ship it sits on. Every ship core within 100 blocks counts the thrusters that are
 * firing: each one adds its crowding efficiency to the interplanetary speed and 10 blocks per tick
 * to the local x/z speed. A thruster fires on each action it is on a ship and can draw its action
 * power from the grid.
 */
public class Thruster extends Device {

	private static final long serialVersionUID = 1L;
	private static String classSpacedNamed = "Thruster";

	public Thruster(Location loc) {
		super(loc);
		setMaterial("BLAST_FURNACE");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(true);
		setIdlePower(1);
		setActionPower(20);
		setUseUI(true);
		useAutoSlots();
		useAutoUI();
		// Thrusters packed close together share their exhaust, so each neighbour within 5 blocks
		// costs a quarter of the push (ShipCore asks for getCrowdingEffeciency(0.25)).
		setDeviceCrowding(true);
		crowdingDistance = 5;
		updateDeviceHeadItem();
		displayLockedHorizontal = true;
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}

	@Override
	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Firing", thrusting + ""));
		lore.add(MineUtil.colon(" Crowding", getLastCrowding() + ""));
		return lore;
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.BLAZE_ROD, 0.5);
	}

	/**
	 * Set by each action and read by the ship cores, which may ask several times per tick. It is
	 * transient, so a restored thruster stays quiet until its first powered action.
	 */
	private transient boolean thrusting = false;

	/**
	 * True while the last action fired. This is only a state query; the power is paid in action().
	 */
	public boolean provideThurst() {
		// A removed thruster reports no thrust, even if the flag was left set.
		return thrusting && !isRemoved();
	}

	@Override
	public void action() {
		// The flag is cleared first, so every early return leaves the thruster quiet. Cores never
		// see thrust from an action that failed.
		thrusting = false;
		if (getGrid() == null) {
			return;
		}
		if (getCore() == null) {
			setFailReason("Must be placed on a ship");
			return;
		}
		// Power is checked before it is consumed, so a grid short of 20 power pays nothing and
		// gives no thrust.
		if (!getGrid().hasPower(getActionPower())) {
			setFailReason("Need " + getActionPower() + " power");
			return;
		}
		getGrid().consumePower(this, getActionPower());
		setConsumingPower(true);
		thrusting = true;
		setFailReason("None");
		// Flames and smoke need a player within 16 blocks; the crackle sound below needs one
		// within 6.
		if (closestPlayerDistance <= 16) {
			Location exhaust = getLocation().add(0.5, -0.2, 0.5);
			getWorld().spawnParticle(Particle.FLAME, exhaust, 10, 0.2, 0.1, 0.2, 0.02, null, true);
			getWorld().spawnParticle(Particle.LARGE_SMOKE, exhaust, 4, 0.25, 0.15, 0.25, 0.01, null, true);
		}
		if (closestPlayerDistance <= 6) {
			getWorld().playSound(getLocationREADONLY(), Sound.BLOCK_FURNACE_FIRE_CRACKLE, 0.5f, 0.5f);
		}
	}

	@Override
	public void actionNotPowered() {
		// Every path where no powered action runs clears the flag, so thrust never outlives the
		// action that paid for it.
		thrusting = false;
	}

	@Override
	public void noGridTick() {
		thrusting = false;
	}

	@Override
	public void onDeviceRemove() {
		thrusting = false;
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, Thruster.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new Thruster(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Electric Engine Unit", 3));
		ings.add(MineItems.getIndustrialItem("Low Density Structure", 2));
		ings.add(MineItems.getIndustrialItem("Rocket Fuel", 5));
		RecipeUtils.addDefaultRecipe(new Thruster(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}

	@Override
	public int getGridScore() {
		return 3;
	}
}
