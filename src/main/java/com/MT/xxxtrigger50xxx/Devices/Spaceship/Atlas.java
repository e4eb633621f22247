package com.MT.xxxtrigger50xxx.Devices.Spaceship;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The ship's navigation console. It pages through the known planets and, on confirm, makes the
 * selected one the target planet of the ship core it sits on; the core then travels there.
 * PlanetHandler calls shiftLeft, shiftRight and confirmTarget when the buttons on the table's
 * south face are clicked, and the same three actions sit in the device screen.
 */
public class Atlas extends Device {

	private static final long serialVersionUID = 1L;
	private static String classSpacedNamed = "Atlas";

	/**
	 * Holds the planet name rather than the planet, so a reload of planets.yml keeps the choice as
	 * long as the name still exists. Null until the first shift, which then starts at the ship's
	 * current target.
	 */
	private String selectedPlanet;

	public Atlas(Location loc) {
		super(loc);
		setMaterial("CARTOGRAPHY_TABLE");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(true);
		setIdlePower(1);
		setActionPower(0);
		setUseUI(true);
		updateDeviceHeadItem();
		displayLockedHorizontal = true;
	}

	/**
	 * Slot 4 holds the info icon, 11 and 15 the page arrows and 13 the selected planet, which
	 * confirms it when clicked.
	 */
	@Override
	public void updateUI() {
		// Row 0 is filled with panes first, and the info icon then replaces slot 4.
		for (int i = 0; i <= 8; i++) {
			getInventory().setItem(i, MainMenu.createGoldPane());
		}
		ItemStack info = createInfoIcon();
		ShipCore core = getCore();
		ArrayList<String> lore = new ArrayList<String>();
		if (core != null) {
			lore.add(MineUtil.colon(" Ship", core.getShipName()));
			lore.add(MineUtil.colon(" Current Target", core.getTargetPlanet()));
		}
		TUItems.addLore(info, lore);
		getInventory().setItem(4, info);
		// Clones go into the inventory, so the stacks from MineUtil are not the ones placed.
		getInventory().setItem(11, MineUtil.getLeftScollingStack().clone());
		getInventory().setItem(15, MineUtil.getRightScrollingStack().clone());
		getInventory().setItem(13, createPlanetIcon());
	}

	private ItemStack createPlanetIcon() {
		Planet planet = getSelectedPlanet();
		if (planet == null) {
			return TUItems.createItem(Material.COMPASS, MineItems.uiTitle() + "No Planets Known");
		}
		ItemStack stack = planet.getPlanetStack();
		TUItems.setName(stack, MineItems.uiTitle() + planet.getPlanetName());
		ArrayList<String> lore = new ArrayList<String>();
		ShipCore core = getCore();
		if (core != null) {
			lore.add(MineUtil.colon(" Distance", core.getDistanceToTargetPlanet(planet) + ""));
			if (planet.getPlanetName().equals(core.getTargetPlanet())) {
				lore.add(MineItems.greenBold() + " Current Target");
			}
		}
		lore.add(" ");
		lore.add(ChatColor.YELLOW + "  -> Click to set as target");
		TUItems.addLore(stack, lore);
		return stack;
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		// Clicks on any other slot do nothing.
		if (event.getSlot() == 11) {
			shiftLeft();
		}
		if (event.getSlot() == 15) {
			shiftRight();
		}
		if (event.getSlot() == 13) {
			confirmTarget();
		}
	}

	/**
	 * The selected planet, falling back to the ship's current target and then to the first known
	 * planet. Null only when no planet is loaded.
	 */
	public Planet getSelectedPlanet() {
		// A stored name that no longer matches a loaded planet falls through to the ship's target,
		// then to the first planet.
		Planet planet = Planet.getByPlanetName(selectedPlanet);
		if (planet == null && getCore() != null) {
			planet = Planet.getByPlanetName(getCore().getTargetPlanet());
		}
		if (planet == null) {
			ArrayList<Planet> planets = Planet.getPlanets();
			if (planets.size() > 0) {
				planet = planets.get(0);
			}
		}
		return planet;
	}

	/**
	 * Steps the selection one planet back in registration order, wrapping from the first to the
	 * last.
	 */
	public void shiftLeft() {
		shift(-1);
	}

	/**
	 * Steps the selection one planet on in registration order, wrapping from the last to the
	 * first.
	 */
	public void shiftRight() {
		shift(1);
	}

	private void shift(int step) {
		ArrayList<Planet> planets = Planet.getPlanets();
		if (planets.size() == 0) {
			return;
		}
		// -1 when the selected planet is missing from the list. It is reset to 0 before stepping,
		// so the first shift lands on the second or the last planet.
		int index = planets.indexOf(getSelectedPlanet());
		if (index == -1) {
			index = 0;
		}
		// floorMod keeps the index non-negative. With 3 planets, index 0 and step -1 give
		// floorMod(-1, 3) = 2, the last planet.
		index = Math.floorMod(index + step, planets.size());
		selectedPlanet = planets.get(index).getPlanetName();
		// Template instances built with a null location play no sound.
		if (getLocationREADONLY() != null) {
			getWorld().playSound(getLocationREADONLY(), Sound.ITEM_BOOK_PAGE_TURN, 1, 1);
		}
		refresh();
	}

	/**
	 * Makes the selected planet the target of this ship's core. Only names of loaded planets are
	 * ever set, because the core's sky rendering looks its target up without a null check.
	 */
	public void confirmTarget() {
		ShipCore core = getCore();
		if (core == null) {
			setFailReason("Must be placed on a ship");
			refresh();
			return;
		}
		Planet planet = getSelectedPlanet();
		if (planet == null) {
			setFailReason("No planets known");
			refresh();
			return;
		}
		// A fallback choice is stored as an explicit name, so later shifts start from it.
		selectedPlanet = planet.getPlanetName();
		core.setTargetPlanet(planet.getPlanetName());
		core.sendOwnerMessage(core.getShipName() + " is now heading to " + planet.getPlanetName() + " (" + core.getDistanceToTargetPlanet(planet) + " away)");
		if (getLocationREADONLY() != null) {
			getWorld().playSound(getLocationREADONLY(), Sound.UI_BUTTON_CLICK, 1, 0.5f);
		}
		refresh();
	}

	private void refresh() {
		// No screen update for a removed device or one without a location.
		if (getLocationREADONLY() == null || isRemoved()) {
			return;
		}
		updateUI();
	}

	@Override
	public void action() {
		// Only reports status. With action power 0 it consumes nothing here.
		if (getCore() == null) {
			setFailReason("Must be placed on a ship");
		} else {
			setFailReason("None");
		}
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		Material icon = Material.COMPASS;
		Planet planet = getSelectedPlanet();
		if (planet != null && planet.getAtlasMaterial() != null) {
			// matchMaterial gives null for an unknown name, leaving the compass icon.
			Material planetMaterial = Material.matchMaterial(planet.getAtlasMaterial());
			if (planetMaterial != null) {
				icon = planetMaterial;
			}
		}
		visualIconUpdate(nearbyPlayer, icon, 0.5);
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, Atlas.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new Atlas(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Processing Unit", 2));
		ings.add(MineItems.getIndustrialItem("Steel Plate", 2));
		ings.add(new ItemStack(Material.COMPASS, 1));
		RecipeUtils.addDefaultRecipe(new Atlas(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
}
