/*
 * Drops cargo from an orbiting ship onto the planet below. The constructor sets up the cargo
 * screen once, and updateUI only rewrites the info icon with the ship, the planet below and the
 * orbit state. Each action runs a fixed chain of checks: grid, ship core, orbit, loaded planet
 * world, a sendable stack, then power. Only after every check passes does it spend power, empty
 * one stack and drop it.
 */
package com.MT.xxxtrigger50xxx.Devices.Spaceship;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.MoverIOCenter;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Planets.PlanetHandler;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

/**
 * The way back down from a ship: while the ship is in orbit, it drops one full stack from its
 * cargo slots per action onto the planet below, on the highest block under the ship's position
 * there. It is the reverse of the CargoRocket.
 */
public class CargoEjector extends Device {

	private static final long serialVersionUID = 1L;
	private static String classSpacedNamed = "Cargo Ejector";

	public CargoEjector(Location loc) {
		super(loc);
		setMaterial("IRON_BLOCK");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(true);
		setIdlePower(0);
		setActionPower(10);
		setUseUI(true);
		setupCargoUI();
		updateDeviceHeadItem();
		displayLockedHorizontal = true;
	}

	/**
	 * The same screen as the CargoRocket: slots 9-26 are both input and output, row 0 is
	 * decoration with the info icon in slot 4.
	 */
	public void setupCargoUI() {
		ArrayList<Integer> slots = new ArrayList<Integer>();
		for (int i = 9; i <= 26; i++) {
			slots.add(i);
		}
		this.setClickableSlots(slots);
		this.setInputSlots(slots);
		this.setOutputSlots(slots);
		for (int i = 0; i <= 8; i++) {
			getInventory().setItem(i, MainMenu.createGoldPane());
		}
		getInventory().setItem(4, createInfoIcon());
	}

	@Override
	public void updateUI() {
		ItemStack stack = createInfoIcon();
		ArrayList<String> lore = new ArrayList<String>();
		// Without a core the lore stays empty, so the icon shows no ship details.
		ShipCore core = getCore();
		if (core != null) {
			Planet planet = core.closestPlanet();
			lore.add(" " + MineUtil.colon("Ship", core.getShipName()));
			if (planet != null) {
				lore.add(" " + MineUtil.colon("Planet Below", planet.getPlanetName()));
			}
			lore.add(" " + MineUtil.colon("In Orbit", core.inOrbit() + ""));
		}
		TUItems.addLore(stack, lore);
		getInventory().setItem(4, stack);
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.CHEST_MINECART, 0.5);
	}

	@Override
	public void action() {
		if (getGrid() == null) {
			return;
		}
		ShipCore core = getCore();
		if (core == null) {
			setFailReason("Ship Core Missing");
			return;
		}
		Planet planet = core.closestPlanet();
		// Both a missing closest planet and a ship out of orbit give the same fail reason, so the
		// two cases can't be told apart from the screen.
		if (planet == null || !core.inOrbit()) {
			setFailReason("Ship is not in orbit");
			return;
		}
		World world = core.closestWorld();
		if (world == null) {
			setFailReason("Planet world is not loaded");
			return;
		}
		ArrayList<ItemStack> stacks = getInputItems();
		if (stacks.size() == 0) {
			setFailReason("Nothing to eject");
			return;
		}
		// Like the rocket, only a stack at or above the mover's max size for its type is sent.
		ItemStack moveStack = null;
		// The 64 is only a fallback and is overwritten by each stack checked. For example, with
		// limits of 64 for the first stack and 16 for the second and neither full, the message
		// reads "Waiting for stack of 16", the last stack's limit.
		int lastSize = 64;
		for (ItemStack stack : stacks) {
			lastSize = MineUtil.getMoverMaxStackSize(stack.getType(), MoverIOCenter.DeviceIOType.STANDARD);
			if (stack.getAmount() >= lastSize) {
				moveStack = stack;
				break;
			}
		}
		if (moveStack == null) {
			setFailReason("Waiting for stack of " + lastSize);
			return;
		}
		// Power is checked only after a sendable stack is found, so waiting actions spend nothing.
		if (!getGrid().hasPower(getActionPower())) {
			setFailReason("Need " + getActionPower() + " power");
			return;
		}
		getGrid().consumePower(this, getActionPower());
		setConsumingPower(true);
		// The clone keeps setWorld from changing the core's own virtual location. Landing keeps
		// the ship's x and z in the planet world, goes to the top block there, adds 0.5 to centre
		// it and 1 to rise one block above, then is clamped to the world border.
		Location landing = core.getVirtualLocation().clone();
		landing.setWorld(world);
		landing = PlanetHandler.clampToWorldBorder(world.getHighestBlockAt(landing).getLocation().add(0.5, 1, 0.5));
		// The clone is taken before the source amount is zeroed.
		ItemStack sendStack = moveStack.clone();
		moveStack.setAmount(0);
		world.dropItem(landing, sendStack);
		setFailReason("None");
		// The force flag lets players far from the landing spot still see the burst.
		world.spawnParticle(Particle.EXPLOSION, landing, 1, 0, 0, 0, 0, null, true);
		world.playSound(landing, Sound.BLOCK_VAULT_EJECT_ITEM, 1, 0.8f);
		// The effects at the ejector itself are shown only when a player is within 6 blocks.
		if (closestPlayerDistance <= 6) {
			getWorld().playSound(getLocationREADONLY(), Sound.BLOCK_VAULT_EJECT_ITEM, 1, 0.8f);
			getWorld().spawnParticle(Particle.LARGE_SMOKE, getLocation().add(0.5, -0.2, 0.5), 6, 0.2, 0.1, 0.2, 0.01, null, true);
		}
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, CargoEjector.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new CargoEjector(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Mover"));
		ings.add(MineItems.getIndustrialItem("Steel Plate", 4));
		RecipeUtils.addDefaultRecipe(new CargoEjector(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
}
