// Stand-in server runtime: the static API that starts the stand-in server with the plug-in of plugin.yml, acts
// as players and the console, ticks, and stops. Used by standin.Console (one action a line) and by tests.
// Each action prints what players would see, plainly.
//
// Other plug-ins: start(dataFolder, "Vault", "WorldGuard") lists each named one as loaded and enabled (a
// PresentPlugin). When it is enabled, pluginStarters.get(name) runs with its Plugin object, so the stand-in of
// that plug-in can switch on its API (e.g. Vault registers an Economy in the services manager). Stand-ins add
// their starter from a class named standin.plugins.Starters with a method
// `public static void register(java.util.Map<String, java.util.function.Consumer<org.bukkit.plugin.Plugin>>)`;
// it is called once, before the first start, if the class exists.
package standin;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

import standin.entity.EntityFactory;

public final class Harness {
	/** Starter per other plug-in's name, run when that plug-in is enabled (see the comment at the top). */
	public static final Map<String, Consumer<Plugin>> pluginStarters = new LinkedHashMap<>();

	private static Server server;
	private static JavaPlugin plugin;
	private static boolean startersLoaded;
	/** Starts so far in this JVM. */
	private static int starts;

	private Harness() {
	}

	// ---- start, tick, stop

	/**
	 * Starts a fresh server: the game's recipes (GameRecipes), worlds "world", "world_nether" and "world_the_end",
	 * the named other plug-ins, then the plug-in of plugin.yml with its data folder; onLoad for all, then onEnable
	 * (others first). The server reports the game version of the system property standin.version (default 1.21.10).
	 * Worlds live in memory (their blocks are saved to
	 * CONTAINER/WORLD/blocks.txt at stop() and loaded again at the next start); Bukkit.getWorldContainer() is
	 * the folder above "plugins" (or the data folder's parent when that is not named plugins). A null data folder
	 * means run/plugins/NAME. A later start in the same JVM loads the plug-in's classes anew (as a reload does), so
	 * the plug-in starts with clean static state; its classes are then not those the caller sees.
	 */
	public static JavaPlugin start(File dataFolder, String... presentPlugins) {
		if (server != null) throw new IllegalStateException("already started; call stop() first");
		loadStarters();
		starts++;
		PluginDescriptionFile desc = readPluginYml();
		if (dataFolder == null) dataFolder = new File("run/plugins/" + desc.getName());
		File parent = dataFolder.getAbsoluteFile().getParentFile();
		File container = parent.getName().equals("plugins") ? parent.getParentFile() : parent;
		server = new Server(container, System.getProperty("standin.version", "1.21.10"));
		Bukkit.setServer(server);
		PluginManager pm = server.getPluginManager();
		List<JavaPlugin> order = new ArrayList<>();
		try {
			GameRecipes.registerAll(server);
			server.createWorld(new WorldCreator("world"));
			server.createWorld(new WorldCreator("world_nether").environment(World.Environment.NETHER));
			server.createWorld(new WorldCreator("world_the_end").environment(World.Environment.THE_END));
			for (String name : presentPlugins) {
				if (name.isBlank()) continue;
				JavaPlugin other = new PresentPlugin(name.trim(), new File(parent, name.trim()));
				pm.addPlugin(other);
				order.add(other);
			}
			plugin = load(desc, dataFolder);
			pm.addPlugin(plugin);
			order.add(plugin);
			// Fixed order, others first; the game orders plug-ins by the depend, softdepend and
			// loadbefore of their plugin.yml.
			for (JavaPlugin p : order) p.onLoad();
		} catch (RuntimeException | Error e) {
			server = null;
			plugin = null;
			Bukkit.setServer(null);
			throw e;
		}
		for (JavaPlugin p : order) pm.enablePlugin(p);
		List<String> names = new ArrayList<>();
		for (JavaPlugin p : order) names.add(p.getName() + (p.isEnabled() ? "" : " (disabled)"));
		System.out.println("[server] " + server.getVersion() + " ready; plug-ins: " + String.join(", ", names));
		return plugin;
	}

	private static PluginDescriptionFile readPluginYml() {
		try (InputStream in = Harness.class.getClassLoader().getResourceAsStream("plugin.yml")) {
			if (in == null) throw new IllegalStateException("no plugin.yml on the classpath");
			return new PluginDescriptionFile(in);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates the main class of plugin.yml and registers the commands it declares. */
	private static JavaPlugin load(PluginDescriptionFile desc, File dataFolder) {
		try {
			ClassLoader loader = Harness.class.getClassLoader();
			if (starts > 1) loader = new PluginClassLoader(desc.getMain(), loader);
			JavaPlugin p = (JavaPlugin) Class.forName(desc.getMain(), true, loader).getDeclaredConstructor().newInstance();
			dataFolder.mkdirs();
			p.init(desc, dataFolder);
			for (org.bukkit.command.PluginCommand cmd : p.getCommands().values()) {
				server.getCommandMap().register(desc.getName().toLowerCase(), cmd);
			}
			return p;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("could not create the plug-in's main class " + desc.getMain() + ": " + e, e);
		}
	}

	@SuppressWarnings("unchecked")
	private static void loadStarters() {
		if (startersLoaded) return;
		startersLoaded = true;
		try {
			Class<?> c = Class.forName("standin.plugins.Starters");
			c.getMethod("register", Map.class).invoke(null, pluginStarters);
		} catch (ClassNotFoundException e) {
			// no other plug-in stand-ins
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Server server() {
		return server;
	}

	/** The plug-in loaded from plugin.yml. */
	public static JavaPlugin plugin() {
		return plugin;
	}

	/** Runs n server ticks (tasks, then worlds). */
	public static void tick(int n) {
		for (int i = 0; i < n; i++) server.tick();
	}

	/** As a server shuts down: disables the plug-ins (the plug-in of plugin.yml first), then the players leave. */
	public static void stop() {
		if (server == null) return;
		PluginManager pm = server.getPluginManager();
		List<Plugin> all = new ArrayList<>(List.of(pm.getPlugins()));
		java.util.Collections.reverse(all);
		for (Plugin p : all) pm.disablePlugin(p);
		for (Player p : new ArrayList<>(server.getOnlinePlayers())) quit(p.getName());
		for (World w : server.getWorlds()) { // as a server saves its worlds; the next start loads them again
			try {
				w.saveBlocks(new File(server.getWorldContainer(), w.getName() + "/blocks.txt"));
			} catch (java.io.IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}
		System.out.println("[server] stopped");
		server = null;
		plugin = null;
		Bukkit.setServer(null);
	}

	// ---- players

	/** A player joins at the default world's spawn (or where they left); fires PlayerJoinEvent. */
	public static Player join(String name, boolean op) {
		Player online = server.getPlayerExact(name);
		if (online != null) return online;
		UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		Player known = EntityFactory.getKnownPlayer(id);
		// A location in a world object other than this server's is not used, so the player joins
		// at spawn; the game restores a saved position.
		Location at = known != null && known.getWorld() != null && server.getWorld(known.getWorld().getName()) == known.getWorld()
				? known.getLocation() : server.getWorld("world").getSpawnLocation();
		Player p = EntityFactory.createPlayer(name, id, at);
		p.setOp(op);
		server.setOnline(p, true);
		System.out.println("[server] " + name + " joined" + (op ? " (op)" : "") + " at " + where(p.getLocation()));
		// Only PlayerJoinEvent fires; the game fires AsyncPlayerPreLoginEvent and PlayerLoginEvent
		// before it.
		server.getPluginManager().callEvent(new PlayerJoinEvent(p));
		return p;
	}

	/** The player leaves; fires PlayerQuitEvent. */
	public static void quit(String name) {
		Player p = player(name);
		p.closeInventory();
		server.getPluginManager().callEvent(new PlayerQuitEvent(p));
		server.setOnline(p, false);
		EntityFactory.quit(p);
		System.out.println("[server] " + p.getName() + " left");
	}

	/** Grants the player one permission. */
	public static void perm(String name, String permission) {
		((standin.entity.PlayerImpl) player(name)).addPermission(permission);
		System.out.println("[server] " + name + " may now " + permission);
	}

	/** An online player by name; fails if there is none. */
	public static Player player(String name) {
		Player p = server.getPlayerExact(name);
		if (p == null) throw new IllegalArgumentException("no online player " + name);
		return p;
	}

	private static CommandSender sender(String name) {
		return name.equalsIgnoreCase("console") ? server.getConsoleSender() : player(name);
	}

	/** A command typed by a player or by "console", e.g. command("Steve", "/mt help"). */
	public static boolean command(String senderName, String line) {
		return server.dispatchCommand(sender(senderName), line.startsWith("/") ? line.substring(1) : line);
	}

	/** Tab completions for a partly typed command line. */
	public static List<String> tabComplete(String senderName, String line) {
		return server.getCommandMap().tabComplete(sender(senderName), line);
	}

	/** Adds n of the material to the player's inventory. */
	public static void give(String name, Material material, int amount) {
		Player p = player(name);
		Map<Integer, ItemStack> left = p.getInventory().addItem(new ItemStack(material, amount));
		System.out.println("[server] gave " + name + " " + amount + " " + material + (left.isEmpty() ? "" : " (inventory full)"));
	}

	/** Selects hotbar slot 0..8. */
	public static void hold(String name, int slot) {
		Player p = player(name);
		p.getInventory().setHeldItemSlot(slot);
		System.out.println("[server] " + name + " holds " + describe(p.getInventory().getItemInMainHand()).split("\n")[0]);
	}

	/**
	 * Places the held item as the block at x y z of the player's world: the block is set, BlockPlaceEvent fires,
	 * a cancelled placement puts the old block back, otherwise one item is used up (not in creative).
	 */
	public static boolean place(String name, int x, int y, int z) {
		Player p = player(name);
		ItemStack hand = p.getInventory().getItemInMainHand();
		if (hand == null || hand.getType().isAir() || !hand.getType().isBlock()) {
			System.out.println("[server] " + name + " has no block in hand");
			return false;
		}
		Block block = p.getWorld().getBlockAt(x, y, z);
		// Only air, water and lava are replaced; the game also places into other replaceable
		// blocks such as tall grass or snow layers.
		if (!block.isEmpty() && block.getType() != Material.WATER && block.getType() != Material.LAVA) {
			System.out.println("[server] " + name + " cannot place at " + x + " " + y + " " + z + ": " + block.getType() + " is there");
			return false;
		}
		BlockData old = block.getBlockData();
		block.setType(hand.getType());
		face(block, p);
		BlockPlaceEvent event = new BlockPlaceEvent(block, hand, p);
		server.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			block.setBlockData(old);
			System.out.println("[server] " + name + " could not place " + hand.getType() + " at " + x + " " + y + " " + z + " (cancelled)");
			return false;
		}
		Material placed = hand.getType();
		if (p.getGameMode() != GameMode.CREATIVE) {
			hand.setAmount(hand.getAmount() - 1);
			p.getInventory().setItemInMainHand(hand.getAmount() > 0 ? hand : null);
		}
		System.out.println("[server] " + name + " placed " + placed + " at " + x + " " + y + " " + z);
		return true;
	}

	/**
	 * As the game turns a placed block: stairs and observers face where the player looks, a hopper keeps facing down,
	 * other directional blocks (droppers, chests, furnaces...) face the player; up or down only for blocks that can
	 * and when the player looks more than 45 degrees up or down.
	 */
	private static void face(Block block, Player p) {
		if (!(block.getBlockData() instanceof org.bukkit.block.data.Directional) || block.getType() == Material.HOPPER) return;
		org.bukkit.block.data.Directional data = (org.bukkit.block.data.Directional) block.getBlockData();
		float pitch = p.getLocation().getPitch();
		org.bukkit.block.BlockFace look = p.getFacing();
		if (pitch > 45 && data.getFaces().contains(org.bukkit.block.BlockFace.DOWN)) look = org.bukkit.block.BlockFace.DOWN;
		if (pitch < -45 && data.getFaces().contains(org.bukkit.block.BlockFace.UP)) look = org.bukkit.block.BlockFace.UP;
		String n = block.getType().name();
		org.bukkit.block.BlockFace facing = n.endsWith("_STAIRS") || n.equals("OBSERVER") ? look : look.getOppositeFace();
		if (!data.getFaces().contains(facing)) return;
		data.setFacing(facing);
		block.setBlockData(data);
	}

	/** Breaks the block: BlockBreakEvent; unless cancelled its drops fall (not in creative) and it becomes air. */
	public static boolean breakBlock(String name, int x, int y, int z) {
		Player p = player(name);
		Block block = p.getWorld().getBlockAt(x, y, z);
		Material was = block.getType();
		if (was.isAir()) {
			System.out.println("[server] nothing to break at " + x + " " + y + " " + z);
			return false;
		}
		BlockBreakEvent event = new BlockBreakEvent(block, p);
		server.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			System.out.println("[server] " + name + " could not break " + was + " at " + x + " " + y + " " + z + " (cancelled)");
			return false;
		}
		// No BlockDropItemEvent fires for these drops, unlike the game.
		if (event.isDropItems() && p.getGameMode() != GameMode.CREATIVE) {
			for (ItemStack drop : block.getDrops(p.getInventory().getItemInMainHand())) {
				block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0.5, 0.5), drop);
			}
		}
		if (block.getState() instanceof InventoryHolder) {
			// As the game does, a container's items fall out when it goes (also in creative).
			for (ItemStack content : ((InventoryHolder) block.getState()).getInventory().getContents()) {
				if (content != null && !content.getType().isAir()) block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0.5, 0.5), content.clone());
			}
		}
		block.setType(Material.AIR);
		System.out.println("[server] " + name + " broke " + was + " at " + x + " " + y + " " + z);
		return true;
	}

	/**
	 * Right click on the top of the block: PlayerInteractEvent RIGHT_CLICK_BLOCK; if not cancelled and the block
	 * holds an inventory (chest, furnace...), that inventory opens.
	 */
	public static boolean use(String name, int x, int y, int z) {
		Player p = player(name);
		Block block = p.getWorld().getBlockAt(x, y, z);
		InventoryView before = p.getOpenInventory();
		if (interact(p, Action.RIGHT_CLICK_BLOCK, block).isCancelled()) return false;
		if (block.getBlockData() instanceof org.bukkit.block.data.type.Switch) {
			// A lever flips; a button is pressed unless it still is, and pops out after 30 ticks (stone: 20).
			org.bukkit.block.data.type.Switch sw = (org.bukkit.block.data.type.Switch) block.getBlockData();
			boolean button = block.getType().name().endsWith("_BUTTON");
			if (!button || !sw.isPowered()) {
				sw.setPowered(!sw.isPowered());
				block.setBlockData(sw);
				if (button) {
					// Scheduled as a task of the plug-in, unlike the game: cancelling the
					// plug-in's tasks loses the pop-out, and the scheduler throws while the
					// plug-in is disabled.
					server.getScheduler().runTaskLater(plugin, () -> {
						org.bukkit.block.data.type.Switch up = (org.bukkit.block.data.type.Switch) block.getBlockData();
						up.setPowered(false);
						block.setBlockData(up);
					}, block.getType().name().contains("STONE") ? 20L : 30L);
				}
			}
		}
		if (p.getOpenInventory() == before) {
			BlockState state = block.getState();
			if (state instanceof InventoryHolder) p.openInventory(((InventoryHolder) state).getInventory());
		}
		return true;
	}

	/** Left click on the top of the block: PlayerInteractEvent LEFT_CLICK_BLOCK (the block is not broken). */
	public static boolean hit(String name, int x, int y, int z) {
		Player p = player(name);
		return !interact(p, Action.LEFT_CLICK_BLOCK, p.getWorld().getBlockAt(x, y, z)).isCancelled();
	}

	/** A click with the held item on the top of the block: PlayerInteractEvent, said with its outcome. */
	private static PlayerInteractEvent interact(Player p, Action action, Block block) {
		ItemStack hand = p.getInventory().getItemInMainHand();
		if (hand != null && hand.getType().isAir()) hand = null;
		PlayerInteractEvent event = new PlayerInteractEvent(p, action, hand, block, EquipmentSlot.HAND, new Vector(0.5, 1.0, 0.5));
		server.getPluginManager().callEvent(event);
		System.out.println("[server] " + p.getName() + (action == Action.LEFT_CLICK_BLOCK ? " left" : " right") + "-clicked " + block.getType() + " at "
				+ block.getX() + " " + block.getY() + " " + block.getZ() + (event.isCancelled() ? " (event cancelled)" : ""));
		return event;
	}

	/**
	 * Wears the held helmet, chestplate, leggings or boots as a shift-click in the player's own inventory screen
	 * does: InventoryClickEvent on the held slot, then, unless cancelled, the item goes to its empty armour slot.
	 */
	public static boolean wear(String name) {
		Player p = player(name);
		PlayerInventory inv = p.getInventory();
		ItemStack hand = inv.getItemInMainHand();
		String n = hand.getType().name();
		EquipmentSlot slot = n.endsWith("_HELMET") ? EquipmentSlot.HEAD : n.endsWith("_CHESTPLATE") ? EquipmentSlot.CHEST
				: n.endsWith("_LEGGINGS") ? EquipmentSlot.LEGS : n.endsWith("_BOOTS") ? EquipmentSlot.FEET : null;
		InventoryView view = p.getOpenInventory();
		if (view.getTopInventory().getType() != org.bukkit.event.inventory.InventoryType.CRAFTING) throw new IllegalArgumentException(name + " has a screen open; close it first");
		if (slot == null) throw new IllegalArgumentException(name + " holds no helmet, chestplate, leggings or boots");
		if (!inv.getItem(slot).getType().isAir()) throw new IllegalArgumentException(name + " already wears " + describe(inv.getItem(slot)).split("\n")[0]);
		InventoryClickEvent event = new InventoryClickEvent(view, view.getTopInventory().getSize() + 27 + inv.getHeldItemSlot(), ClickType.SHIFT_LEFT);
		server.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			System.out.println("[server] " + name + " could not wear " + describe(hand).split("\n")[0] + " (cancelled)");
			return false;
		}
		inv.setItem(slot, hand);
		inv.setItemInMainHand(null);
		System.out.println("[server] " + name + " wears " + describe(hand).split("\n")[0] + " (" + slot + ")");
		return true;
	}

	/**
	 * Empties the held water or lava bucket into the block at x y z: PlayerBucketEmptyEvent; unless cancelled the
	 * liquid is placed there and the bucket is left empty (not in creative).
	 */
	public static boolean pour(String name, int x, int y, int z) {
		Player p = player(name);
		ItemStack hand = p.getInventory().getItemInMainHand();
		Material liquid = hand.getType() == Material.WATER_BUCKET ? Material.WATER : hand.getType() == Material.LAVA_BUCKET ? Material.LAVA : null;
		if (liquid == null) throw new IllegalArgumentException(name + " holds no water or lava bucket");
		Block block = p.getWorld().getBlockAt(x, y, z);
		// Only air or the same liquid; the game can also fill a waterloggable block with water.
		if (!block.isEmpty() && block.getType() != liquid) throw new IllegalArgumentException("cannot pour at " + x + " " + y + " " + z + ": " + block.getType() + " is there");
		org.bukkit.event.player.PlayerBucketEmptyEvent event = new org.bukkit.event.player.PlayerBucketEmptyEvent(p, block, hand.getType());
		server.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			System.out.println("[server] " + name + " could not empty the " + hand.getType() + " at " + x + " " + y + " " + z + " (cancelled)");
			return false;
		}
		block.setType(liquid);
		if (p.getGameMode() != GameMode.CREATIVE) p.getInventory().setItemInMainHand(new ItemStack(Material.BUCKET));
		System.out.println("[server] " + name + " poured " + liquid + " at " + x + " " + y + " " + z);
		return true;
	}

	/** A random tick reaches the crop at x y z: BlockGrowEvent; unless cancelled its age goes up one. */
	public static boolean grow(int x, int y, int z, String worldName) {
		World w = server.getWorld(worldName == null ? "world" : worldName);
		if (w == null) throw new IllegalArgumentException("no world " + worldName);
		Block block = w.getBlockAt(x, y, z);
		if (!(block.getBlockData() instanceof org.bukkit.block.data.Ageable)) throw new IllegalArgumentException(block.getType() + " at " + x + " " + y + " " + z + " does not grow");
		org.bukkit.block.data.Ageable crop = (org.bukkit.block.data.Ageable) block.getBlockData();
		if (crop.getAge() >= crop.getMaximumAge()) {
			System.out.println("[server] " + block.getType() + " at " + x + " " + y + " " + z + " is fully grown");
			return false;
		}
		org.bukkit.event.block.BlockGrowEvent event = new org.bukkit.event.block.BlockGrowEvent(block);
		server.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			System.out.println("[server] " + block.getType() + " at " + x + " " + y + " " + z + " did not grow (cancelled)");
			return false;
		}
		crop = (org.bukkit.block.data.Ageable) block.getBlockData();
		crop.setAge(Math.min(crop.getAge() + 1, crop.getMaximumAge()));
		block.setBlockData(crop);
		System.out.println("[server] " + block.getType() + " at " + x + " " + y + " " + z + " grew to age " + crop.getAge());
		return true;
	}

	/**
	 * Clicks a raw slot of the open view (top inventory first, then the player's 27 storage slots and the hotbar):
	 * InventoryClickEvent, then, if not cancelled, the items move as a plain click would.
	 */
	public static boolean click(String name, int rawSlot, ClickType type) {
		Player p = player(name);
		InventoryView view = p.getOpenInventory();
		InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type);
		server.getPluginManager().callEvent(event);
		if (event.isCancelled()) return false;
		Inventory inv = event.getClickedInventory();
		if (inv == null) return true;
		int slot = event.getSlot();
		ItemStack cur = inv.getItem(slot);
		ItemStack cursor = view.getCursor();
		if (cur != null && cur.getType().isAir()) cur = null;
		if (cursor != null && cursor.getType().isAir()) cursor = null;
		if (type.isShiftClick()) {
			if (cur == null) return true;
			Inventory other = inv == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
			Map<Integer, ItemStack> left = other.addItem(cur.clone());
			inv.setItem(slot, left.isEmpty() ? null : left.values().iterator().next());
		} else if (type == ClickType.LEFT || type == ClickType.RIGHT) {
			boolean right = type == ClickType.RIGHT;
			if (cursor == null && cur != null) {
				int take = right ? (cur.getAmount() + 1) / 2 : cur.getAmount();
				ItemStack picked = cur.clone();
				picked.setAmount(take);
				view.setCursor(picked);
				cur.setAmount(cur.getAmount() - take);
				inv.setItem(slot, cur.getAmount() > 0 ? cur : null);
			} else if (cursor != null && cur == null) {
				int put = right ? 1 : cursor.getAmount();
				ItemStack placed = cursor.clone();
				placed.setAmount(put);
				inv.setItem(slot, placed);
				cursor.setAmount(cursor.getAmount() - put);
				view.setCursor(cursor.getAmount() > 0 ? cursor : null);
			} else if (cursor != null && cursor.isSimilar(cur)) {
				int room = cur.getMaxStackSize() - cur.getAmount();
				int put = Math.min(room, right ? 1 : cursor.getAmount());
				cur.setAmount(cur.getAmount() + put);
				inv.setItem(slot, cur);
				cursor.setAmount(cursor.getAmount() - put);
				view.setCursor(cursor.getAmount() > 0 ? cursor : null);
			} else if (cursor != null) {
				inv.setItem(slot, cursor);
				view.setCursor(cur);
			}
		}
		return true;
	}

	/** Closes the open view (fires InventoryCloseEvent). */
	public static void close(String name) {
		player(name).closeInventory();
	}

	/** A chat line: AsyncPlayerChatEvent; if not cancelled everyone sees "<NAME> text". */
	public static boolean chat(String name, String text) {
		Player p = player(name);
		// Fired on the calling thread; the game fires it asynchronously for a player's chat.
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(p, text);
		server.getPluginManager().callEvent(event);
		if (event.isCancelled()) return false;
		// Printed for everyone as <name> text; the game formats with the event's format and sends
		// only to its recipients.
		System.out.println("<" + p.getName() + "> " + event.getMessage());
		return true;
	}

	/** Teleports the player (PlayerTeleportEvent, PlayerChangedWorldEvent on a world change). */
	public static boolean tp(String name, double x, double y, double z, String worldName) {
		Player p = player(name);
		World w = worldName == null ? p.getWorld() : server.getWorld(worldName);
		if (w == null) throw new IllegalArgumentException("no world " + worldName);
		boolean ok = p.teleport(new Location(w, x, y, z, p.getLocation().getYaw(), p.getLocation().getPitch()));
		System.out.println("[server] " + name + (ok ? " is now at " + where(p.getLocation()) : " was not teleported (cancelled)"));
		return ok;
	}

	/** Turns the player to look along yaw (0 south, 90 west, 180 north, 270 east) and pitch (90 straight down). */
	public static void look(String name, float yaw, float pitch) {
		Player p = player(name);
		p.setRotation(yaw, pitch);
		System.out.println("[server] " + name + " looks " + p.getFacing().toString().toLowerCase() + (pitch > 45 ? ", down" : pitch < -45 ? ", up" : ""));
	}

	/** The player starts (true) or stops sneaking: PlayerToggleSneakEvent, then, unless cancelled, the state changes. */
	public static boolean sneak(String name, boolean on) {
		Player p = player(name);
		org.bukkit.event.player.PlayerToggleSneakEvent event = new org.bukkit.event.player.PlayerToggleSneakEvent(p, on);
		server.getPluginManager().callEvent(event);
		if (!event.isCancelled()) ((standin.entity.PlayerImpl) p).setSneaking(on);
		System.out.println("[server] " + name + (on ? " sneaks" : " stands up") + (event.isCancelled() ? " (event cancelled)" : ""));
		return !event.isCancelled();
	}

	/** The player jumps where they stand: PlayerMoveEvent up 0.42 blocks; they land where they were unless moved by the plug-in. */
	public static void jump(String name) {
		Player p = player(name);
		Location from = p.getLocation();
		// Only the upward move fires; the game also fires moves on the way down.
		server.getPluginManager().callEvent(new org.bukkit.event.player.PlayerMoveEvent(p, from, from.clone().add(0, 0.42, 0)));
		System.out.println("[server] " + name + " jumped; now at " + where(p.getLocation()));
	}

	/** Sets the time of day of every world. */
	public static void time(long t) {
		for (World w : server.getWorlds()) w.setTime(t);
		System.out.println("[server] time set to " + t);
	}

	/** Starts or stops the storm in every world (each fires WeatherChangeEvent). */
	public static void storm(boolean on) {
		for (World w : server.getWorlds()) w.setStorm(on);
		System.out.println("[server] storm " + (on ? "on" : "off") + " (world: " + (server.getWorld("world").hasStorm() ? "storm" : "clear") + ")");
	}

	// ---- looking

	/** The player's inventory, filled slots only. */
	public static String inv(String name) {
		Player p = player(name);
		PlayerInventory inv = p.getInventory();
		StringBuilder sb = new StringBuilder(name + "'s inventory (holding slot " + inv.getHeldItemSlot() + "):");
		appendSlots(sb, inv, 36);
		return sb.toString();
	}

	/** The open view: title, then the filled slots of the top inventory with item names and lore. */
	public static String view(String name) {
		Player p = player(name);
		InventoryView view = p.getOpenInventory();
		StringBuilder sb = new StringBuilder(name + " sees \"" + ChatColor.stripColor(view.getTitle()) + "\" (" + view.getTopInventory().getSize() + " slots):");
		appendSlots(sb, view.getTopInventory(), view.getTopInventory().getSize());
		org.bukkit.inventory.Merchant merchant = ((standin.entity.PlayerImpl) p).getOpenMerchant();
		if (merchant != null) {
			sb.append("\n  offers: ").append(merchant.getRecipeCount());
			for (org.bukkit.inventory.MerchantRecipe r : merchant.getRecipes()) {
				sb.append("\n    ");
				for (ItemStack in : r.getIngredients()) sb.append(describe(in).split("\n")[0]).append(" + ");
				sb.setLength(sb.length() - 3);
				sb.append(" -> ").append(describe(r.getResult()).split("\n")[0]).append(" (max ").append(r.getMaxUses()).append(")");
			}
		}
		ItemStack cursor = view.getCursor();
		if (cursor != null && !cursor.getType().isAir()) sb.append("\n  cursor: ").append(describe(cursor));
		return sb.toString();
	}

	/** One line per filled slot ("4: ..."), runs of equal items on one line ("0-8: ..."). */
	private static void appendSlots(StringBuilder sb, Inventory inv, int size) {
		int i = 0;
		boolean any = false;
		while (i < size) {
			ItemStack it = inv.getItem(i);
			if (it == null || it.getType().isAir()) {
				i++;
				continue;
			}
			any = true;
			String text = describe(it);
			int j = i;
			while (j + 1 < size && inv.getItem(j + 1) != null && describe(inv.getItem(j + 1)).equals(text)) j++;
			sb.append("\n  ").append(String.format("%5s", j > i ? i + "-" + j : String.valueOf(i))).append(": ").append(text);
			i = j + 1;
		}
		if (!any) sb.append("\n  (empty)");
	}

	/** "Name (TYPE x2)" (or "TYPE x2" without a name) and the lore lines, colour codes stripped. */
	public static String describe(ItemStack it) {
		if (it == null || it.getType().isAir()) return "nothing";
		ItemMeta meta = it.hasItemMeta() ? it.getItemMeta() : null;
		String name = meta != null && meta.hasDisplayName() ? ChatColor.stripColor(meta.getDisplayName()).trim() : "";
		StringBuilder sb = new StringBuilder(name.isEmpty() ? it.getType() + " x" + it.getAmount() : name + " (" + it.getType() + " x" + it.getAmount() + ")");
		if (meta != null && meta.hasLore()) {
			for (String line : meta.getLore()) {
				String l = ChatColor.stripColor(line).trim();
				if (!l.isEmpty()) sb.append("\n          | ").append(l);
			}
		}
		return sb.toString();
	}

	/** The block at x y z of the world ("world" when null). */
	public static String block(int x, int y, int z, String worldName) {
		World w = server.getWorld(worldName == null ? "world" : worldName);
		if (w == null) throw new IllegalArgumentException("no world " + worldName);
		Block b = w.getBlockAt(x, y, z);
		return "block " + x + " " + y + " " + z + " in " + w.getName() + ": " + b.getBlockData().getAsString();
	}

	/** Every entity of every world, one a line. */
	public static String entities() {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (World w : server.getWorlds()) {
			for (Entity e : w.getEntities()) {
				n++;
				sb.append("\n  ").append(e.getType()).append(" at ").append(where(e.getLocation()));
				if (e instanceof Player) sb.append(" ").append(((Player) e).getName());
				if (e.getCustomName() != null) sb.append(" \"").append(ChatColor.stripColor(e.getCustomName())).append("\"");
				if (e instanceof Item) sb.append(" ").append(describe(((Item) e).getItemStack()).split("\n")[0]);
				if (e instanceof org.bukkit.entity.ItemDisplay) sb.append(" ").append(describe(((org.bukkit.entity.ItemDisplay) e).getItemStack()).split("\n")[0]);
				if (e instanceof org.bukkit.entity.BlockDisplay && ((org.bukkit.entity.BlockDisplay) e).getBlock() != null) {
					sb.append(" ").append(((org.bukkit.entity.BlockDisplay) e).getBlock().getAsString().replace("minecraft:", ""));
				}
				if (e instanceof TextDisplay && ((TextDisplay) e).getText() != null) {
					sb.append(" \"").append(ChatColor.stripColor(((TextDisplay) e).getText()).replace("\n", " / ")).append("\"");
				}
			}
		}
		return n + " entities:" + (n == 0 ? "" : sb.toString());
	}

	public static String where(Location l) {
		return String.format("%s %.1f %.1f %.1f", l.getWorld() == null ? "?" : l.getWorld().getName(), l.getX(), l.getY(), l.getZ());
	}
}
