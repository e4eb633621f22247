package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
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
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Fills Empty Gas Canisters with a gas pulled from the local atmosphere. Each powered action adds
 * the atmosphere's level of the selected gas times extractRate to the progress; at 100 one empty
 * canister becomes a filled one. Clicking the info icon switches between the gases.
 */
public class GasExtractor extends Device {

	private static final long serialVersionUID = 1L;
	private static String classSpacedNamed = "Gas Extractor";

	/**
	 * Progress per action is the gas level times this. A level of 1 gives 10, so a canister every
	 * 10 actions; a level of 0.25 gives 2.5, so one every 40.
	 */
	private static double extractRate = 10;

	private Planet.Gas selectedGas = Planet.Gas.OXYGEN;
	/** Percent towards the next canister. */
	private double progress = 0;

	public GasExtractor(Location loc) {
		super(loc);
		setMaterial("CAULDRON");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(true);
		setIdlePower(1);
		setActionPower(10);
		setUseUI(true);
		setRefreshInv(false);
		useAutoSlots();
		useAutoUI();
		setModuleSlots(1);
		setUseProdModules(false);
		updateDeviceHeadItem();
	}

	@Override
	public void updateUI() {
		useAutoUI();
		ItemStack stack = createInfoIcon();
		TUItems.addLore(stack, TUItems.basicLore(MineUtil.colon(" " + LocaleUtil.uiText("General_Click"), "Change Gas")));
		getInventory().setItem(13, stack);
	}

	@Override
	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Extracting", gasName(getSelectedGas())));
		lore.add(MineUtil.colon(" Atmosphere Level", getGasLevel() + ""));
		lore.add(MineUtil.colon(" Progress", Math.round(progress) + "%"));
		return lore;
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		if (event.getSlot() == 13) {
			Player pl = (Player) event.getWhoClicked();
			pl.playSound(pl, Sound.UI_BUTTON_CLICK, 1, 1);
			// Progress belongs to the gas it was made from, so switching starts over.
			Planet.Gas[] gases = Planet.Gas.values();
			// This cycles through the gases in declaration order, wrapping from the last to the
			// first.
			selectedGas = gases[(getSelectedGas().ordinal() + 1) % gases.length];
			progress = 0;
			updateUI();
		}
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		ItemStack canister = MineItems.getGasCanister(getSelectedGas());
		// Flint is shown when the gas has no canister item.
		visualIconUpdate(nearbyPlayer, canister == null ? Material.FLINT : canister.getType(), 0.5);
	}

	public Planet.Gas getSelectedGas() {
		// A null gas falls back to oxygen.
		if (selectedGas == null) {
			selectedGas = Planet.Gas.OXYGEN;
		}
		return selectedGas;
	}

	/**
	 * The selected gas's level where the device stands. Outside any planet the same defaults as
	 * PlanetHandler's breathing apply: oxygen is 1 in a normal world and 0 in space, and there is no
	 * hydrogen.
	 */
	public double getGasLevel() {
		// A device without a location or world reports 0.
		if (getLocationREADONLY() == null || getWorld() == null) {
			return 0;
		}
		Planet planet = PlanetHandler.getPlanetByWorld(getWorld());
		if (planet != null) {
			return planet.getGasLevel(getSelectedGas());
		}
		if (getSelectedGas().equals(Planet.Gas.OXYGEN) && !inSpace()) {
			return 1;
		}
		return 0;
	}

	@Override
	public void action() {
		if (getGrid() == null) {
			return;
		}
		double level = getGasLevel();
		if (level <= 0) {
			setFailReason("No " + gasName(getSelectedGas()) + " in the atmosphere");
			return;
		}
		// The output and canister checks come before power, so no power is spent when nothing
		// could be filled.
		if (getOutputSlot() == -1) {
			setFailReason("Output slots full");
			return;
		}
		ItemStack empty = getInputStack(MineItems.getIndustrialItem("Empty Gas Canister"));
		if (empty == null) {
			setFailReason("Need Empty Gas Canister");
			return;
		}
		if (!getGrid().hasPower(getActionPower())) {
			setFailReason("Need more power");
			return;
		}
		getGrid().consumePower(this, getActionPower());
		setConsumingPower(true);
		// One action never fills more than one canister.
		progress += Math.min(100, level * extractRate);
		setFailReason("None");
		// The part over 100 is kept, so 95 plus 10 leaves 5 towards the next canister.
		if (progress >= 100) {
			progress -= 100;
			ItemStack filled = MineItems.getGasCanister(getSelectedGas());
			if (filled == null) {
				setFailReason("Unknown gas canister");
				return;
			}
			// An empty canister is used up only when one is filled, not on every action.
			empty.setAmount(empty.getAmount() - 1);
			// This output slot was checked to be free earlier in this action.
			getInventory().setItem(getOutputSlot(), filled);
			logItem(filled);
			if (closestPlayerDistance <= 6) {
				getWorld().playSound(getLocationREADONLY(), Sound.ITEM_BOTTLE_FILL, 0.5f, 0.8f);
			}
		}
	}

	private static String gasName(Planet.Gas gas) {
		return MineItems.formatMaterialName(gas.toString());
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, GasExtractor.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING, new GasExtractor(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Iron Plate", 5));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 2));
		ings.add(MineItems.getIndustrialItem("Empty Gas Canister", 2));
		RecipeUtils.addDefaultRecipe(new GasExtractor(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
}
