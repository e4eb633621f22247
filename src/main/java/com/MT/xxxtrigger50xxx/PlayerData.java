package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.xxxtrigger50xxx.Technology.TechTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Per-player record: unlocked technologies, factory sharing, the occlusion choice, debug mode, the
 * needed items list of the last assembler click and the commands still waiting for the player to
 * come online. Records live inside the PlayerDataBase, which saves them as one object.
 */
public class PlayerData extends Saveable {

	/**
	 * Must stay the same, or records saved inside the database can no longer be read.
	 */
	private static final long serialVersionUID = 4163752209458113378L;

	/**
	 * Every loaded or created record by the UUID's string form. Static, so it is not saved.
	 */
	private static HashMap<String, PlayerData> allData = new HashMap<String, PlayerData>();

	// Version 0 records were stand-alone files; PlayerDataBase moves them into the database and
	// sets 1. New records start in the database.
	public int version = 0;
	public boolean debugMode = false;

	private String uuid;
	private boolean usingOcclusion = false;
	private ArrayList<String> unlockedTechs = new ArrayList<String>();
	private HashMap<String, Integer> repeatableTechLevels = new HashMap<String, Integer>();
	private ArrayList<String> sharedWith = new ArrayList<String>();
	private ArrayList<String> pendingCommands = new ArrayList<String>();

	// The needed items list only matters while the player is playing, so it is not saved
	// (neither ItemStack nor NamespacedKey is Serializable).
	private transient ArrayList<ItemStack> groceryList;
	private transient HashMap<NamespacedKey, Integer> groceryListMT;
	private transient ItemStack groceryResult;
	private transient String groceryDevice;

	/**
	 * Saving is left to the database, as with movers and devices. The record joins the lookup at
	 * once, because onCreate(true) runs before the uuid is set.
	 */
	public PlayerData(String uuid) {
		super("Player Data", uuid);
		this.uuid = uuid;
		this.version = 1;
		setSave(false);
		allData.put(uuid, this);
		if (PlayerDataBase.db != null) {
			PlayerDataBase.db.addData(this);
		}
	}

	/**
	 * Loaded records (old stand-alone files and database entries) join the lookup here. A new
	 * record has no uuid yet when this runs and is added by its constructor instead.
	 */
	@Override
	public void onCreate(boolean isFirstTime) {
		if (uuid == null) {
			return;
		}
		// Fields added after a record was saved come back null.
		if (unlockedTechs == null) unlockedTechs = new ArrayList<String>();
		if (repeatableTechLevels == null) repeatableTechLevels = new HashMap<String, Integer>();
		if (sharedWith == null) sharedWith = new ArrayList<String>();
		if (pendingCommands == null) pendingCommands = new ArrayList<String>();
		allData.put(uuid, this);
	}

	/**
	 * Returns null when the player has never joined.
	 */
	public static PlayerData getPlayerData(String uuid) {
		if (uuid == null) {
			return null;
		}
		return allData.get(uuid);
	}

	/**
	 * Returns the player's record, making it on first join.
	 */
	public static PlayerData getOrCreatePlayerData(Player player) {
		PlayerData pd = getPlayerData(player.getUniqueId().toString());
		if (pd == null) {
			// The constructor puts the new record into allData and the database itself.
			pd = new PlayerData(player.getUniqueId().toString());
		}
		return pd;
	}

	public static Collection<PlayerData> getAllData() {
		// A copy, so callers can loop over it while records are created.
		return new ArrayList<PlayerData>(allData.values());
	}

	/**
	 * The online player, or null while they are offline.
	 */
	public Player getPlayer() {
		if (uuid == null) {
			return null;
		}
		// UUID.fromString throws if the stored string is not a valid UUID.
		return Bukkit.getPlayer(UUID.fromString(uuid));
	}

	// ------------------------------------------------------------------ technology

	public ArrayList<String> getUnlockedTechs() {
		// A copy, so callers cannot unlock techs without going through unlockTech.
		return new ArrayList<String>(unlockedTechs);
	}

	/**
	 * Without technology progression every tech counts as owned. Default technologies are owned by
	 * everyone, and with "Share Tech Progression" a tech owned by anyone counts for all. A null,
	 * empty or "None" tech needs nothing.
	 */
	public boolean hasTech(String tech) {
		// The cheap checks come first; the scan over every record is done last.
		if (tech == null || tech.length() == 0 || tech.equals("None")) {
			return true;
		}
		if (!MineMain.useTechnology) {
			return true;
		}
		if (MineMain.defaultTech.contains(tech)) {
			return true;
		}
		if (unlockedTechs.contains(tech)) {
			return true;
		}
		if (MineMain.sharTechProgression) {
			// Looks at every loaded record, whether that player is online or not.
			for (PlayerData pd : allData.values()) {
				if (pd.unlockedTechs.contains(tech)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A repeatable tech goes up one level each time it is unlocked again. The tech's commands are
	 * queued and its permissions given (at once if the player is online, otherwise on join).
	 */
	public void unlockTech(String tech) {
		if (!unlockedTechs.contains(tech)) {
			unlockedTechs.add(tech);
		} else {
			// Unlocking an owned tech again raises its repeat level (only repeatable techs are
			// offered again).
			repeatableTechLevels.put(tech, getRepeatableTechLevel(tech) + 1);
		}
		// The commands are queued before runPendingCommands below, so an online player gets them
		// in this same call.
		TechTree.addPendingTechCommands(tech, this);
		TechTree.grantTechPermissions(this);
		Player player = getPlayer();
		if (player != null) {
			MineUtil.sendMessage(player, "Technology unlocked: " + ChatColor.GREEN + tech);
			runPendingCommands();
		}
	}

	public int getRepeatableTechLevel(String tech) {
		return repeatableTechLevels.getOrDefault(tech, 0);
	}

	// ------------------------------------------------------------------ pending commands

	/**
	 * Queued until the player is online; run at once if they already are.
	 */
	public void addPendingCommand(String command) {
		pendingCommands.add(command);
		// Runs the whole queue, including older commands still waiting.
		if (getPlayer() != null) {
			runPendingCommands();
		}
	}

	/**
	 * Runs the queued commands from the console. "%player%" is replaced with the player's name.
	 * Does nothing while the player is offline.
	 */
	public void runPendingCommands() {
		Player player = getPlayer();
		if (player == null || pendingCommands.isEmpty()) {
			return;
		}
		// Loops over a copy because entries are removed inside the loop. Each entry is removed
		// before it is dispatched, so a command that queues more never runs twice.
		for (String command : new ArrayList<String>(pendingCommands)) {
			pendingCommands.remove(command);
			String line = command.replace("%player%", player.getName());
			if (line.startsWith("/")) {
				// dispatchCommand takes the command line without its leading slash.
				line = line.substring(1);
			}
			Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
		}
	}

	// ------------------------------------------------------------------ occlusion

	public boolean usingOcclusion() {
		return usingOcclusion;
	}

	public void setUsingOcclusion(boolean usingOcclusion) {
		this.usingOcclusion = usingOcclusion;
	}

	// ------------------------------------------------------------------ factory sharing

	public boolean isShared(UUID other) {
		if (other == null) {
			return false;
		}
		return sharedWith.contains(other.toString());
	}

	public void setShared(UUID other, boolean shared) {
		if (shared) {
			// No duplicates, so a single remove is enough to stop sharing.
			if (!sharedWith.contains(other.toString())) {
				sharedWith.add(other.toString());
			}
		} else {
			sharedWith.remove(other.toString());
		}
	}

	/**
	 * The data string of the sharing menu; MinetorioListener handles its clicks.
	 */
	public static final String sharingMenuData = "Factory Sharing";
	/**
	 * The player UUID shown in each slot of an open sharing menu.
	 */
	public static HashMap<Inventory, ArrayList<String>> sharingMenus = new HashMap<Inventory, ArrayList<String>>();

	/**
	 * Lists every other online player and everyone already shared with. Clicking a head shares or
	 * stops sharing this player's factory (devices and movers) with that player.
	 */
	public static void openFactorySharing(Player player) {
		PlayerData pd = getOrCreatePlayerData(player);
		ArrayList<String> listed = new ArrayList<String>();
		for (Player online : Bukkit.getOnlinePlayers()) {
			if (!online.getUniqueId().equals(player.getUniqueId())) {
				listed.add(online.getUniqueId().toString());
			}
		}
		for (String shared : pd.sharedWith) {
			if (!listed.contains(shared)) {
				listed.add(shared);
			}
		}
		// One row per 9 entries, between 1 and 6 rows. Example: 10 entries give (10 + 8) / 9 = 2
		// rows. Entries past 54 are left out by the loop below.
		int rows = Math.max(1, Math.min(6, (listed.size() + 8) / 9));
		Inventory inv = TUInventory.createInventory(MineItems.uiTitle() + "Factory Sharing", rows, sharingMenuData);
		ArrayList<String> slots = new ArrayList<String>();
		for (String other : listed) {
			if (slots.size() >= rows * 9) {
				break;
			}
			inv.setItem(slots.size(), pd.createSharingIcon(other));
			slots.add(other);
		}
		// The slot list is keyed by this exact Inventory object, so only this menu's clicks find
		// it.
		sharingMenus.put(inv, slots);
		player.openInventory(inv);
	}

	/**
	 * Called by MinetorioListener for a click in a sharing menu.
	 */
	public static void sharingMenuClick(Player player, Inventory inv, int slot) {
		ArrayList<String> slots = sharingMenus.get(inv);
		// Clicks on empty slots past the listed players are ignored.
		if (slots == null || slot < 0 || slot >= slots.size()) {
			return;
		}
		PlayerData pd = getOrCreatePlayerData(player);
		UUID other = UUID.fromString(slots.get(slot));
		boolean nowShared = !pd.isShared(other);
		pd.setShared(other, nowShared);
		// The icon is rebuilt for the new state first, and the name below is read from it.
		inv.setItem(slot, pd.createSharingIcon(slots.get(slot)));
		player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
		String name = inv.getItem(slot).getItemMeta().getDisplayName();
		if (nowShared) {
			MineUtil.sendMessage(player, "Your factory is now shared with " + name + ChatColor.WHITE + ".");
		} else {
			MineUtil.sendMessage(player, "Your factory is no longer shared with " + name + ChatColor.WHITE + ".");
		}
	}

	private ItemStack createSharingIcon(String other) {
		boolean shared = sharedWith.contains(other);
		// A player head marks shared and a skeleton skull marks not shared.
		ItemStack icon = new ItemStack(shared ? Material.PLAYER_HEAD : Material.SKELETON_SKULL);
		OfflinePlayer op = Bukkit.getOfflinePlayer(UUID.fromString(other));
		// getName is null for a player the server has never seen, so the UUID string is shown
		// instead.
		String name = op.getName() != null ? op.getName() : other;
		ItemMeta meta = icon.getItemMeta();
		meta.setDisplayName(MineItems.goldBold() + name);
		ArrayList<String> lore = new ArrayList<String>();
		if (shared) {
			lore.add(ChatColor.GREEN + "Shared");
			lore.add(MineUtil.colon(" Click", "Stop sharing"));
		} else {
			lore.add(ChatColor.RED + "Not shared");
			lore.add(MineUtil.colon(" Click", "Share your factory"));
		}
		meta.setLore(lore);
		icon.setItemMeta(meta);
		return icon;
	}

	// ------------------------------------------------------------------ needed items list

	/**
	 * Stores what is still missing for an assembler recipe and shows it in the player's sidebar.
	 */
	public void setGroceryList(ArrayList<ItemStack> missing, HashMap<NamespacedKey, Integer> missingMT, ItemStack result, String deviceName) {
		// The lists are copied, so later changes by the caller do not alter the stored list.
		groceryList = new ArrayList<ItemStack>(missing);
		groceryListMT = new HashMap<NamespacedKey, Integer>(missingMT);
		groceryResult = result == null ? null : result.clone();
		groceryDevice = deviceName;
		Player player = getPlayer();
		if (player != null) {
			showGroceryList(player);
		}
	}

	/**
	 * The needed items stay in the sidebar, each with its amount, until /mt needs clears them.
	 */
	public void showGroceryList(Player player) {
		// Null means nothing has been set since the last clear.
		if (groceryList == null) {
			return;
		}
		if (groceryList.isEmpty() && (groceryListMT == null || groceryListMT.isEmpty())) {
			return;
		}
		String resultName = groceryResult == null ? "" : itemName(groceryResult);
		// A fresh scoreboard on each call, so earlier entries never linger.
		Scoreboard board = Bukkit.getScoreboardManager().getNewScoreboard();
		Objective needed = board.registerNewObjective("needs", Criteria.DUMMY, MineItems.goldBold() + "Needed items" + (resultName.length() > 0 ? " for " + resultName : "")
				+ (groceryDevice != null ? ChatColor.GRAY + " (" + groceryDevice + ")" : ""));
		needed.setDisplaySlot(DisplaySlot.SIDEBAR);
		for (ItemStack stack : groceryList) {
			// Entries are keyed by their text, so two stacks with the same name show only the last
			// amount.
			needed.getScore(itemName(stack)).setScore(stack.getAmount());
		}
		if (groceryListMT != null) {
			for (NamespacedKey key : groceryListMT.keySet()) {
				// Example: the key "mt_iron_gear" is shown as "iron gear".
				needed.getScore(key.getKey().replace("mt_", "").replace("_", " ")).setScore(groceryListMT.get(key));
			}
		}
		player.setScoreboard(board);
		player.sendMessage(ChatColor.GRAY + "Use /" + MineMain.commandSkin + " needs to clear this list.");
	}

	public void clearGroceryDisplay(Player player) {
		groceryList = null;
		groceryListMT = null;
		groceryResult = null;
		groceryDevice = null;
		// Puts the player back on the main scoreboard, which replaces any other board they had.
		player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
	}

	private static String itemName(ItemStack stack) {
		if (stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) {
			return stack.getItemMeta().getDisplayName();
		}
		return MineUtil.formatMaterialName(stack.getType());
	}

	// ------------------------------------------------------------------ logistics

	/**
	 * Items one cargo drone carries per trip from a provider to a requester chest.
	 */
	public int cargoDroneSize() {
		// The same for every player: the base size with no per-player change.
		return cargoDroneBaseSize;
	}

	public static int cargoDroneBaseSize = 16;
}
