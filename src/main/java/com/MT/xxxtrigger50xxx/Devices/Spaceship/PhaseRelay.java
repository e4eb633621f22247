package com.MT.xxxtrigger50xxx.Devices.Spaceship;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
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
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A teleport anchor on a ship. While powered it charges 5% per action; a player holding a Phase
 * Beacon picks a fully charged relay in PlanetHandler's relay selector and lands on the block above
 * it, which drains the charge back to 0. It can only be placed on a ship.
 */
public class PhaseRelay extends Device {

	private static final long serialVersionUID = 1L;
	private static String classSpacedNamed = "Phase Relay";

	/**
	 * Percent charged, 0 to 100. PlanetHandler reads it for the selector and sets it to 0 after a
	 * jump.
	 */
	public int charge = 0;

	/**
	 * This value is shared by every relay. At 5, an empty relay needs 20 powered actions to reach
	 * 100.
	 */
	private static int chargePerAction = 5;

	public PhaseRelay(Location loc) {
		super(loc);
		setMaterial("LODESTONE");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(true);
		setIdlePower(1);
		setActionPower(10);
		setUseUI(true);
		useAutoSlots();
		useAutoUI();
		updateDeviceHeadItem();
		displayLockedHorizontal = true;
	}

	/**
	 * A new relay off a ship is taken back at once: the relay selector names every relay after its
	 * ship, so a relay without one would break the selector for everybody.
	 */
	@Override
	public void postCreate(boolean isFirstTime) {
		// The check runs only when the relay is first placed. A relay loaded without a ship stays
		// and fails in action() instead.
		if (isFirstTime && getCore() == null) {
			// The placer may be offline or unknown. The warning is then skipped, but the relay is
			// still removed.
			Player placer = getPlacerUUID() == null ? null : Bukkit.getPlayer(getPlacerUUID());
			if (placer != null) {
				MineUtil.sendWarning(placer, "Phase Relays must be placed on a ship!");
			}
			removeDevice();
		}
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}

	@Override
	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Relay Charge", charge + "%"));
		return lore;
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.ENDER_EYE, 0.5);
	}

	@Override
	public void action() {
		// With no grid the relay does nothing and keeps its charge.
		if (getGrid() == null) {
			return;
		}
		// The selector names each relay after its ship, so a relay only charges on one.
		if (getCore() == null) {
			setFailReason("Must be placed on a ship");
			return;
		}
		// A full relay draws no action power. The clamp also covers a charge set above 100 from
		// outside.
		if (charge >= 100) {
			charge = 100;
			setFailReason("None");
			return;
		}
		if (!getGrid().hasPower(getActionPower())) {
			setFailReason("Need " + getActionPower() + " power");
			return;
		}
		getGrid().consumePower(this, getActionPower());
		setConsumingPower(true);
		charge = Math.min(100, charge + chargePerAction);
		setFailReason("None");
		// The effect plays only on the action that reaches 100, because a full relay returns early
		// above. A player must be within 16 blocks.
		if (charge == 100 && closestPlayerDistance <= 16) {
			getWorld().spawnParticle(Particle.WARPED_SPORE, getLocation().add(0.5, 1.2, 0.5), 20, 0.3, 0.3, 0.3, 0, null, true);
			getWorld().playSound(getLocationREADONLY(), Sound.BLOCK_BEACON_ACTIVATE, 0.5f, 1.5f);
		}
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, PhaseRelay.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new PhaseRelay(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Processing Unit", 2));
		ings.add(MineItems.getIndustrialItem("Steel Plate", 4));
		ings.add(new ItemStack(Material.ENDER_PEARL, 4));
		RecipeUtils.addDefaultRecipe(new PhaseRelay(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
}
