package com.MT.xxxtrigger50xxx.Devices.Spaceship;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * Makes the sealed room around it habitable. Every open block of the room it touches is tagged
 * with the "MT-STABLE" metadata pointing at this controller: PlanetHandler lets players breathe
 * there (0.1 oxygen per player per second), keeps them warm while spaceHeated is on, lets crops
 * grow and torches burn. Oxygen comes from Oxygen Gas Canisters, and the heater runs on the
 * action power.
 */
public class AtmosphericController extends Device {

	private static final long serialVersionUID = 1L;
	private static String classSpacedNamed = "Atmospheric Controller";

	/**
	 * Stored oxygen. PlanetHandler takes 0.1 from it for every player breathing in the room each
	 * second; one canister adds oxygenPerCanister, up to maxOxygen.
	 */
	public double Oxygen = 0;

	/**
	 * True while the last action could pay the heater. PlanetHandler then treats the room as a
	 * safe temperature.
	 */
	public boolean spaceHeated = false;

	/**
	 * 1000 over 100 per canister is 10 canisters from empty to full. A refill happens only at 900
	 * or less.
	 */
	private static double maxOxygen = 1000;
	private static double oxygenPerCanister = 100;
	/** The room must close within this many blocks of the controller on every axis. */
	private static int roomRange = 16;
	/**
	 * 4096 is 16^3. A 31 by 31 by 31 box would be 29791 blocks, so this limit can end the search
	 * first.
	 */
	private static int maxRoomBlocks = 4096;

	/**
	 * The blocks carrying this controller's metadata. Metadata is not saved, so this is transient
	 * and the room is tagged again by the first action after a load.
	 */
	private transient HashSet<Block> stableBlocks = new HashSet<Block>();
	private transient int lastRoomSize = 0;

	public AtmosphericController(Location loc) {
		super(loc);
		setMaterial("BEACON");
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

	@Override
	public void updateUI() {
		useAutoUI();
	}

	@Override
	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Oxygen", Math.round(Oxygen * 10) / 10.0 + "/" + maxOxygen));
		lore.add(MineUtil.colon(" Heated", spaceHeated + ""));
		lore.add(MineUtil.colon(" Room Size", lastRoomSize + ""));
		return lore;
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.GLASS, 0.5);
	}

	@Override
	public void action() {
		if (getGrid() == null) {
			return;
		}
		// A transient field is not re-initialised when a saved device is read back, so it is null
		// after a load.
		if (stableBlocks == null) {
			stableBlocks = new HashSet<Block>();
		}
		// Refill only while a whole canister fits, and only with room for the empty canister.
		if (Oxygen <= maxOxygen - oxygenPerCanister && getOutputSlot() != -1) {
			ItemStack stack = getInputStack(MineItems.getGasCanister(Planet.Gas.OXYGEN));
			if (stack != null) {
				Oxygen += oxygenPerCanister;
				stack.setAmount(stack.getAmount() - 1);
				// setItem puts a single empty canister into the output slot.
				getInventory().setItem(getOutputSlot(), MineItems.getIndustrialItem("Empty Gas Canister"));
				if (closestPlayerDistance <= 6) {
					getWorld().playSound(getLocationREADONLY(), Sound.ENTITY_BREEZE_IDLE_AIR, 0.5f, 1f);
				}
			}
		}
		// Clamps a value driven below zero by outside drain.
		if (Oxygen < 0) {
			Oxygen = 0;
		}
		// The heater is paid whether or not there is oxygen, so power is still spent while out of
		// oxygen.
		if (getGrid().hasPower(getActionPower())) {
			getGrid().consumePower(this, getActionPower());
			setConsumingPower(true);
			spaceHeated = true;
			setFailReason("None");
		} else {
			spaceHeated = false;
			setFailReason("Need " + getActionPower() + " power to heat");
		}
		// With no oxygen the room loses its tag after the heater has already been charged.
		if (Oxygen <= 0) {
			clearStableBlocks();
			setFailReason("Out of oxygen");
			return;
		}
		HashSet<Block> room = findRoom();
		if (room == null) {
			clearStableBlocks();
			setFailReason("Room is not sealed");
			return;
		}
		lastRoomSize = room.size();
		// Blocks that left the room (a wall was opened or moved) lose their tag; the rest are
		// tagged again, which also covers metadata cleared by anything else.
		for (Block block : new ArrayList<Block>(stableBlocks)) {
			if (!room.contains(block)) {
				block.removeMetadata("MT-STABLE", MineMain.getPlugin());
				stableBlocks.remove(block);
			}
		}
		// One metadata value is shared by every block tagged in this pass.
		FixedMetadataValue value = new FixedMetadataValue(MineMain.getPlugin(), this);
		for (Block block : room) {
			// A block that is already tagged keeps its value, even one set by another controller.
			// It is still tracked here.
			if (!block.hasMetadata("MT-STABLE")) {
				block.setMetadata("MT-STABLE", value);
			}
			stableBlocks.add(block);
		}
	}

	/**
	 * The open blocks connected to the controller through its faces, or null when they reach
	 * further than roomRange from it (the room leaks) or there are more than maxRoomBlocks.
	 * Anything that is not a solid block counts as open, so crops, torches and water are part of
	 * the room.
	 */
	private HashSet<Block> findRoom() {
		// The search starts from the six neighbours. The controller block itself is never part of
		// the room.
		Block center = getLocationREADONLY().getBlock();
		HashSet<Block> room = new HashSet<Block>();
		Queue<Block> queue = new LinkedList<Block>();
		for (BlockFace face : faces) {
			Block start = center.getRelative(face);
			if (isOpen(start) && room.add(start)) {
				queue.add(start);
			}
		}
		while (!queue.isEmpty()) {
			Block current = queue.poll();
			// Checked when a block is taken from the queue, so any open block reached at roomRange
			// on one axis makes the whole room leak.
			if (Math.abs(current.getX() - center.getX()) >= roomRange || Math.abs(current.getY() - center.getY()) >= roomRange || Math.abs(current.getZ() - center.getZ()) >= roomRange) {
				return null;
			}
			for (BlockFace face : faces) {
				Block next = current.getRelative(face);
				if (isOpen(next) && room.add(next)) {
					// Counted after the add, so reaching 4097 blocks returns null.
					if (room.size() > maxRoomBlocks) {
						return null;
					}
					queue.add(next);
				}
			}
		}
		return room;
	}

	private static boolean isOpen(Block block) {
		// Anything not solid (air, water, crops, torches) lets the room continue through it.
		return !block.getType().isSolid();
	}

	private static BlockFace[] faces = { BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST };

	/**
	 * Removes this controller's tag from its room. A block tagged by another controller since then
	 * keeps that controller's tag only if it was set after ours, as metadata holds one value per
	 * plugin.
	 */
	private void clearStableBlocks() {
		lastRoomSize = 0;
		if (stableBlocks == null) {
			stableBlocks = new HashSet<Block>();
			return;
		}
		for (Block block : stableBlocks) {
			// Only tags whose value is this controller are removed. Tags held by another
			// controller stay.
			if (block.hasMetadata("MT-STABLE") && block.getMetadata("MT-STABLE").get(0).value() == this) {
				block.removeMetadata("MT-STABLE", MineMain.getPlugin());
			}
		}
		stableBlocks.clear();
	}

	@Override
	public void actionNotPowered() {
		// Unpowered, without a grid or removed: the heater is off and the room untagged.
		spaceHeated = false;
		clearStableBlocks();
	}

	@Override
	public void noGridTick() {
		spaceHeated = false;
		clearStableBlocks();
	}

	@Override
	public void onDeviceRemove() {
		spaceHeated = false;
		clearStableBlocks();
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, AtmosphericController.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, new AtmosphericController(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 5));
		ings.add(MineItems.getIndustrialItem("Steel Plate", 4));
		ings.add(MineItems.getIndustrialItem("Empty Gas Canister", 2));
		RecipeUtils.addDefaultRecipe(new AtmosphericController(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}

	@Override
	public int getGridScore() {
		return 2;
	}
}
