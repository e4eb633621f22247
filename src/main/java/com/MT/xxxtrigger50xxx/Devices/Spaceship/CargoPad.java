package com.MT.xxxtrigger50xxx.Devices.Spaceship;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The landing pad on a ship for cargo rockets. A rocket links to a pad by its cargo name and
 * drops each delivered stack into one of the pad's output slots, where movers can take it.
 */
public class CargoPad extends Device {

	/**
	 * Serialized pads are matched by this id, so changing it breaks loading pads saved before the
	 * change.
	 */
	private static final long serialVersionUID = 1L;
	private static String classSpacedNamed = "Cargo Pad";

	/**
	 * Every placed pad. Rockets look pads up here by name, so a pad is kept from its constructor
	 * or postCreate until it is removed.
	 */
	private static HashSet<CargoPad> allPads = new HashSet<CargoPad>();

	private String cargoName;

	public CargoPad(Location loc) {
		super(loc);
		setMaterial("SMOOTH_STONE_SLAB");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(true);
		setIdlePower(0);
		setActionPower(0);
		setUseUI(true);
		useAutoSlots();
		useAutoUI();
		if (loc != null) {
			// Only placed pads are registered. The null-location pads built in addDevice for the
			// item stack stay out of the lookup set.
			allPads.add(this);
			// The random suffix runs from 0 to 999999. The rename check in onUIClick is the only
			// place that refuses a taken name.
			cargoName = "Pad - " + TUMaths.rollRange(0, 999999);
		} else {
			cargoName = "Pad - DEBUG";
		}
		updateDeviceHeadItem();
		displayLockedHorizontal = true;
	}

	@Override
	public void postCreate(boolean isFirstTime) {
		// Adding a pad that is already in the set leaves a single entry, so a pad passing both
		// here and through the constructor is harmless.
		if (getLocation() != null) {
			allPads.add(this);
		}
	}

	@Override
	public void onDeviceRemove() {
		allPads.remove(this);
	}

	/**
	 * The name rockets link to. Never null; a new pad gets a random one, renamed from the screen.
	 */
	public String getCargoName() {
		// A null name is replaced once and kept, so later calls return the same name.
		if (cargoName == null) {
			cargoName = "Pad - " + TUMaths.rollRange(0, 999999);
		}
		return cargoName;
	}

	public void setCargoName(String cargoName) {
		this.cargoName = cargoName;
	}

	/**
	 * The first pad with this exact cargo name, or null for a null or unknown name.
	 */
	public static CargoPad getPadByName(String name) {
		if (name == null) {
			return null;
		}
		for (CargoPad pad : allPads) {
			// Removed pads never match. Among pads sharing a name, the one returned depends on
			// HashSet order.
			if (!pad.isRemoved() && name.equals(pad.getCargoName())) {
				return pad;
			}
		}
		return null;
	}

	/**
	 * The pads placed by this player, sorted by cargo name so rockets page through them in a
	 * stable order.
	 */
	public static ArrayList<CargoPad> getPads(UUID placer) {
		ArrayList<CargoPad> pads = new ArrayList<CargoPad>();
		if (placer == null) {
			return pads;
		}
		for (CargoPad pad : allPads) {
			if (!pad.isRemoved() && placer.equals(pad.getPlacerUUID())) {
				pads.add(pad);
			}
		}
		// getCargoName never returns null, so this comparison cannot fail on a missing name.
		pads.sort((a, b) -> a.getCargoName().compareTo(b.getCargoName()));
		return pads;
	}

	@Override
	public void updateUI() {
		useAutoUI();
		ItemStack stack = createInfoIcon();
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(" ");
		lore.add(MineUtil.colon(" Pad Name", getCargoName()));
		if (getCore() != null) {
			lore.add(MineUtil.colon(" Ship", getCore().getShipName()));
		}
		lore.add(MineUtil.colon(" Left Click", "Change Name"));
		TUItems.addLore(stack, lore);
		// Slot 13 holds the info icon, and onUIClick listens on the same slot.
		getInventory().setItem(13, stack);
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		if (event.getSlot() == 13) {
			Player player = (Player) event.getWhoClicked();
			// The inventory is closed so the player can type in chat; inputAction reopens it.
			player.closeInventory();
			class chatInput extends ChatInput {
				public chatInput(String startMessage, boolean numbersonly) {
					super(startMessage, numbersonly);
				}

				@Override
				public void inputAction(String message) {
					// Rockets keep the old name, so renaming a pad unlinks the rockets aimed at it.
					// A name already used by another pad is refused, since lookups take the first
					// match.
					CargoPad other = getPadByName(message);
					// Entering the pad's own current name is accepted, because the match is this
					// pad.
					if (other != null && other != CargoPad.this) {
						MineUtil.sendWarning(player, "A cargo pad named " + message + " already exists!");
					} else {
						setCargoName(message);
					}
					updateUI();
					player.openInventory(getInventory());
				}
			}
			chatInput input = new chatInput("Enter the new name of the cargo pad now!", false);
			input.start(player);
		}
	}

	@Override
	public void action() {
		// The pad does no work per action. It only reports whether it sits on a ship.
		if (getCore() == null) {
			setFailReason("Must be placed on a ship");
		} else {
			setFailReason("None");
		}
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.CHEST_MINECART, 0.5);
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, CargoPad.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new CargoPad(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Mover"));
		ings.add(MineItems.getIndustrialItem("Steel Plate", 4));
		RecipeUtils.addDefaultRecipe(new CargoPad(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
}
