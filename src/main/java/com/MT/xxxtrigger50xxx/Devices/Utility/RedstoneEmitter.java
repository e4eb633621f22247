/*
 * Powers redstone-reactive blocks that a player has linked to the emitter, for as long as its grid
 * can pay a distance-based power cost. Links are kept as location strings in connectedLocations
 * and rebuilt into Location objects in bakedLocations whenever the two sets differ in size. Each
 * action() highlights the links for players who asked to see them, charges the grid, then opens,
 * lights or powers every linked block. When power runs short or the device is removed,
 * loseConnections switches them all back off. UI slots 11, 13 and 15 clear the links, show power
 * use and start a right-click prompt that adds or removes one link.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.RightClickBlockInput;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.data.AnaloguePowerable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Lightable;
import org.bukkit.block.data.Openable;
import org.bukkit.block.data.Powerable;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class RedstoneEmitter extends Device {

	public RedstoneEmitter(Location loc) {
		super(loc);
		this.setMaterial("REDSTONE_LAMP");
		this.deviceName = classSpacedNamed;
		this.setActionTimer(1);
		this.setOpenable(true);
		this.setStoreForm(false);
		this.setIdlePower(0);
		this.setActionPower(1);
		this.setUseUI(true);
	}

	@Override
	public void updateUI() {
		ArrayList<String> lore = new ArrayList<String>();
		int connections = 0;
		// bakedLocations is transient and can be null until action() rebuilds it, so the count
		// falls back to 0.
		if (bakedLocations != null) {
			connections = bakedLocations.size();
		}

		lore.add(MineUtil.colon(" Power Needed", "" + lastPower));
		lore.add(MineUtil.colon(" Connections", "" + connections));
		if (getFailReason() != null && !getFailReason().equals("None")) {
			lore.add(" ");
			lore.add(" " + ChatColor.RED + getFailReason());
		}
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.goldBold() + "Power Usage", lore);
		powerStack = TUItems.setModelData(powerStack, 9531);
		Inventory inv = this.getInventory();
		inv.setItem(13, powerStack);

		if (connections != 0) {
			lore = TUItems.basicLore(MineUtil.colon(" " + LocaleUtil.uiText("General_Click"), "Clear Connections"));
			lore.add(" ");
			lore.add(ChatColor.WHITE + " Connections");
			int count = 0;
			// Only the first 10 links are listed and over counts the rest, so 13 links list 10
			// entries and report 3 more.
			int over = 0;
			for (Location loc : bakedLocations) {
				if (count < 10) {
					lore.add(ChatColor.GRAY + "  > " + loc.getBlock().getType().toString() + " @ "
							+ TUMaths.locationStringBasic(loc));
				}
				count++;
				if (count > 10) {
					over++;
				}
			}
			if (over > 0) {
				lore.add(ChatColor.GRAY + " > " + over + " more connections..");
			}
		} else {
			lore = TUItems.basicLore(ChatColor.GRAY + " No active connections");
		}

		ItemStack connectionsStack = TUItems.createItem(Material.GRAY_CONCRETE,
				MineItems.goldBold() + "Redstone Connections", lore);
		inv.setItem(11, connectionsStack);
		lore.clear();

		lore = TUItems.basicLore(
				MineUtil.colon(" " + LocaleUtil.uiText("General_Click"), "Add/Remove redstone connection"));
		lore.add(" ");
		for (String str : MineUtil.wrapText(
				"Can also be used to remove a connection, by selecting a connection that is already established. Active connections show up as yellow concrete! Once this is clicked!",
				45)) {
			lore.add(" " + ChatColor.GRAY + str);
		}

		ItemStack newConnectionStack = TUItems.createItem(Material.GREEN_CONCRETE,
				MineItems.goldBold() + "Change Redstone Connection", lore);
		inv.setItem(15, newConnectionStack);

		ItemStack gPane = MainMenu.createGoldPane();
		// Fills the 27-slot grid with gold panes, leaving the three button slots untouched.
		for (int i = 0; i <= 26; i++) {
			if (i == 13 || i == 11 || i == 15) {
				continue;
			}
			inv.setItem(i, gPane);
		}
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		this.visualIconUpdate(nearbyPlayer, Material.REDSTONE_BLOCK, 1);
	}

	@Override
	public void action() {
		if (getGrid() == null) {
			return;
		}
		// Recreated here because the transient field may be null, and showConnections() below
		// iterates it.
		if (showConnections == null) {
			showConnections = new HashSet<Player>();
		}

		if (bakedLocations != null) {
			// A size mismatch means a link was added or removed through the UI; every baked block
			// is switched off first, so none stays powered from the old set before it is rebuilt
			// from the strings.
			if (connectedLocations.size() != bakedLocations.size()) {
				loseConnections();
				bakedLocations = null;
			}
		}
		if (bakedLocations == null) {
			bakedLocations = new HashSet<Location>();
			for (String strLoc : connectedLocations) {
				bakedLocations.add(TUMaths.getStringLocation(strLoc));
			}
		}

		// Resends the yellow highlight on every action, then drops players who have moved out of
		// range; dropping them restores their view of the real blocks.
		showConnections();
		if (showConnections.size() > 0) {
			for (Player player : new HashSet<Player>(showConnections)) {
				if (!TUMaths.isPlayerNearby(player.getLocation(), MineMain.distantDistance)) {
					hideConnections(player);
				}
			}
		}

		// With no player within distantDistance, the emitter neither charges the grid nor changes
		// any block, so linked blocks keep their last state.
		if (!TUMaths.isPlayerNearby(this.getLocation(), MineMain.distantDistance)) {
			return;
		}

		// Cleared first so the flag is true only after the power below has been paid.
		setConsumingPower(false);
		int powerNeeded = getPowerNeeded();
		if (!getGrid().hasPower(powerNeeded)) {
			setFailReason("Not enough power");
			loseConnections();
			return;
		}

		getGrid().consumePower(this, powerNeeded);
		setConsumingPower(true);
		Powerable power;
		Lightable lightable;
		Openable openable;
		AnaloguePowerable ap;
		for (Location loc : bakedLocations) {
			BlockData bd = loc.getBlock().getBlockData();
			// Because of the else-if order, a block that is both Openable and Powerable or
			// Lightable is only opened; redstone wire is set to full strength 15.
			if (bd instanceof Openable) {
				openable = (Openable) bd;
				if (!openable.isOpen()) {
					loc.getWorld().playSound(loc, Sound.BLOCK_IRON_DOOR_OPEN, 1, 1);
				}
				openable.setOpen(true);
				loc.getBlock().setBlockData(openable);
			} else if (bd instanceof Lightable) {
				lightable = (Lightable) bd;
				lightable.setLit(true);
				loc.getBlock().setBlockData(lightable);
			} else if (bd instanceof Powerable) {
				power = (Powerable) bd;
				power.setPowered(true);
				loc.getBlock().setBlockData(power);
			} else if (loc.getBlock().getType().equals(Material.REDSTONE_WIRE)) {
				ap = (AnaloguePowerable) bd;
				ap.setPower(15);
				loc.getBlock().setBlockData(ap);
			}
		}

	}

	/**
	 * Sends a client-side yellow concrete block to each watching player at every link without
	 * changing the world. Offline or null players are pruned, and the loop runs over a copy so
	 * removal is allowed.
	 */
	private void showConnections() {
		BlockData tagged = Bukkit.createBlockData(Material.YELLOW_CONCRETE);
		for (Player player : new HashSet<Player>(showConnections)) {
			if (player == null || !player.isOnline()) {
				showConnections.remove(player);
			} else {
				for (Location loc : bakedLocations) {
					player.sendBlockChange(loc, tagged);
				}
			}
		}
	}

	/**
	 * Replaces the fake blocks with the real block data for this one player and stops highlighting
	 * for them.
	 */
	private void hideConnections(Player player) {
		for (Location loc : bakedLocations) {
			player.sendBlockChange(loc, loc.getBlock().getBlockData());
		}
		showConnections.remove(player);
	}

	private int lastPower = 0;

	/**
	 * Each link costs 1 plus one more per full 10 blocks of 2D Manhattan distance (integer
	 * division), so a link 25 away costs 1 + 2 = 3. The total is stored for the UI and also set as
	 * the action power.
	 */
	private int getPowerNeeded() {
		int power = 0;
		for (Location loc : bakedLocations) {
			power += 1 + (TUMaths.get2DManhattanDistance(loc, this.getLocation()) / 10);
		}
		lastPower = power;
		setActionPower(power);
		return power;
	}

	/**
	 * Transient, so it is not kept with the saved form; it is rebuilt from connectedLocations
	 * whenever it is null.
	 */
	private transient HashSet<Location> bakedLocations = new HashSet<Location>();

	@Override
	public void onDeviceRemove() {
		loseConnections();
	}

	private void loseConnections() {
		// This can run before any action() has baked the locations, for example on removal, so
		// they are built here as well.
		if (bakedLocations == null) {
			bakedLocations = new HashSet<Location>();
			for (String strLoc : connectedLocations) {
				bakedLocations.add(TUMaths.getStringLocation(strLoc));
			}
		}
		for (Location loc : bakedLocations) {
			loseConnection(loc);
		}
	}

	/**
	 * Unlike the chain in action(), these checks are independent, so a block matching several
	 * interfaces is closed, unlit and unpowered in one call.
	 */
	private void loseConnection(Location loc) {
		Openable openable;
		Lightable lightable;
		Powerable powerable;
		AnaloguePowerable ap;
		BlockData bd = loc.getBlock().getBlockData();
		if (bd instanceof Openable) {
			openable = (Openable) bd;
			if (openable.isOpen()) {
				loc.getWorld().playSound(loc, Sound.BLOCK_IRON_DOOR_CLOSE, 1, 1);
			}
			openable.setOpen(false);
			loc.getBlock().setBlockData(openable);
		}
		if (bd instanceof Lightable) {
			lightable = (Lightable) bd;
			lightable.setLit(false);
			loc.getBlock().setBlockData(lightable);
		}
		if (bd instanceof Powerable) {
			powerable = (Powerable) bd;
			powerable.setPowered(false);
			loc.getBlock().setBlockData(powerable);
		}
		if (loc.getBlock().getType().equals(Material.REDSTONE_WIRE)) {
			ap = (AnaloguePowerable) bd;
			ap.setPower(0);
			loc.getBlock().setBlockData(ap);
		}
	}

	private static final long serialVersionUID = -3929409111254171315L;

	/**
	 * The persisted set of links, stored as strings from TUMaths.locationString, which action()
	 * bakes into Locations.
	 */
	private HashSet<String> connectedLocations = new HashSet<String>();

	@Override
	public void onUIClick(InventoryClickEvent event) {
		Sound sound = null;
		// Slot 11 switches off every link before forgetting it, because after clearing there is no
		// record left to switch off.
		if (event.getSlot() == 11) {
			sound = Sound.BLOCK_FIRE_EXTINGUISH;
			loseConnections();
			connectedLocations.clear();
			updateUI();
			MineUtil.sendMessage((CommandSender) event.getWhoClicked(), LocaleUtil.messageText("RE_Cleared"));
			lastPower = 0;
		}
		if (event.getSlot() == 15) {
			Player player = (Player) event.getWhoClicked();
			// A player already in link mode only gets the menu closed, so each player runs at most
			// one prompt at a time.
			if (showConnections.contains(player)) {
				player.closeInventory();
				return;
			}

			player.closeInventory();
			showConnections.add(player);
			// The callback toggles the clicked block. An unknown block is added only if it can be
			// lit, powered or opened, or is redstone wire; a known block is removed and switched
			// off at once. In every case the player's highlight ends.
			class blockInput extends RightClickBlockInput {
				public blockInput(String startMessage) {
					super(startMessage);
				}

				@Override
				public void inputAction(Block block) {
					String strLoc = TUMaths.locationString(block);
					if (!connectedLocations.contains(strLoc)) {
						boolean valid = false;
						BlockData bd = block.getBlockData();
						if (bd instanceof Lightable || bd instanceof Powerable || bd instanceof Openable
								|| block.getType().equals(Material.REDSTONE_WIRE)) {
							valid = true;
						}
						if (valid) {
							connectedLocations.add(strLoc);
							MineUtil.sendMessage(player, LocaleUtil.messageText("RE_Added"));

						} else {
							MineUtil.sendWarning(player, LocaleUtil.messageText("RE_Aborted"));
						}
					} else {
						MineUtil.sendWarning(player, LocaleUtil.messageText("RE_Removed"));
						connectedLocations.remove(strLoc);
						loseConnection(block.getLocation());
					}
					hideConnections(player);
				}
			}
			blockInput input = new blockInput(
					ChatColor.GREEN + LocaleUtil.messageText("RE_Right_Click"));
			input.start(player);
		}
		// sound serves only as a flag that slot 11 was handled; the same button click plays
		// whatever value it holds.
		if (sound != null) {
			((Player) event.getWhoClicked()).playSound(event.getWhoClicked(), Sound.UI_BUTTON_CLICK, 0.5f, 1);
		}

	}

	private transient HashSet<Player> showConnections = new HashSet<Player>();
	private static String classSpacedNamed = "Redstone Emitter";

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, RedstoneEmitter.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new RedstoneEmitter(null).getDeviceStack(),
				false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.SMOOTH_STONE, 3));
		ings.add(new ItemStack(Material.QUARTZ, 4));
		ings.add(new ItemStack(Material.REDSTONE_BLOCK, 2));
		RecipeUtils.addDefaultRecipe(new RedstoneEmitter(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}

}
