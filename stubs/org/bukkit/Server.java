// Stand-in for the game server API (org.bukkit): the one server object behind Bukkit's static calls. It keeps
// worlds, online players, plug-ins, the scheduler, services, commands and recipes; it only ticks when told.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.ConsoleSender;
import standin.ServerLog;
import standin.SimpleCommandMap;
import standin.entity.EntityFactory;
import standin.inventory.FurnaceInventoryImpl;
import standin.inventory.MerchantImpl;
import standin.inventory.SimpleInventory;

public class Server {
	/** Read by reflection (MineMain.registerAlias), as on a real server. */
	private final CommandMap commandMap = new SimpleCommandMap();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ServicesManager servicesManager = new ServicesManager();
	private final ConsoleCommandSender console = new ConsoleSender();
	private final Map<String, World> worlds = new LinkedHashMap<>();
	private final Map<UUID, Player> online = new LinkedHashMap<>();
	private final List<Recipe> recipes = new ArrayList<>();
	private final org.bukkit.scoreboard.ScoreboardManager scoreboardManager = new org.bukkit.scoreboard.ScoreboardManager();
	private final File worldContainer;
	/** The game version this server reports, e.g. "1.21.10". */
	private final String version;

	public Server(File worldContainer, String version) {
		this.worldContainer = worldContainer;
		this.version = version;
		standin.VanillaCommands.registerAll(commandMap);
	}

	public String getName() {
		return "Stand-in";
	}

	/** Version text as a server of the version reports it. */
	public String getVersion() {
		return version + "-R0.1-SNAPSHOT (MC: " + version + ")";
	}

	public String getBukkitVersion() {
		return version + "-R0.1-SNAPSHOT";
	}

	public int getViewDistance() {
		// This is fixed at 10; Bukkit returns the configured view distance.
		return 10;
	}

	public Logger getLogger() {
		return ServerLog.logger("server");
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public CommandMap getCommandMap() {
		return commandMap;
	}

	/** Runs a command line (without the leading '/'); unknown commands are reported to the sender. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		if (commandMap.dispatch(sender, commandLine)) return true;
		sender.sendMessage("Unknown or incomplete command: " + commandLine.split(" ")[0]);
		return false;
	}

	// ---- worlds

	public File getWorldContainer() {
		return worldContainer;
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public World getWorld(UUID id) {
		for (World w : worlds.values()) if (w.getUID().equals(id)) return w;
		return null;
	}

	public List<World> getWorlds() {
		return new ArrayList<>(worlds.values());
	}

	/** The loaded world of that name, or a new in-memory one (fires WorldLoadEvent). */
	public World createWorld(WorldCreator creator) {
		// Only WorldLoadEvent fires here; Bukkit fires WorldInitEvent before it.
		World w = worlds.get(creator.name());
		if (w != null) return w;
		w = new World(creator);
		File saved = new File(worldContainer, creator.name() + "/blocks.txt");
		if (saved.exists()) {
			try {
				w.loadBlocks(saved); // the blocks saved at the last stop (standin.Harness.stop)
			} catch (java.io.IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}
		worlds.put(creator.name(), w);
		pluginManager.callEvent(new WorldLoadEvent(w));
		return w;
	}

	// ---- players and entities

	public Collection<? extends Player> getOnlinePlayers() {
		return Collections.unmodifiableCollection(new ArrayList<>(online.values()));
	}

	/** Called by the join/quit actions (standin.Harness). */
	public void setOnline(Player player, boolean isOnline) {
		if (isOnline) online.put(player.getUniqueId(), player);
		else online.remove(player.getUniqueId());
	}

	public Player getPlayer(UUID id) {
		return online.get(id);
	}

	/** The online player of that name (ignoring case), else the only one whose name starts with it. */
	public Player getPlayer(String name) {
		// With several prefix matches this gives null; Bukkit returns the one whose name is
		// closest in length to the text.
		Player found = null;
		int matches = 0;
		for (Player p : online.values()) {
			if (p.getName().equalsIgnoreCase(name)) return p;
			if (p.getName().toLowerCase().startsWith(name.toLowerCase())) {
				found = p;
				matches++;
			}
		}
		return matches == 1 ? found : null;
	}

	public Player getPlayerExact(String name) {
		for (Player p : online.values()) if (p.getName().equalsIgnoreCase(name)) return p;
		return null;
	}

	public OfflinePlayer getOfflinePlayer(UUID id) {
		Player known = EntityFactory.getKnownPlayer(id);
		return known != null ? known : EntityFactory.offlinePlayer(id);
	}

	public Entity getEntity(UUID id) {
		for (World w : worlds.values()) {
			for (Entity e : w.getEntities()) if (e.getUniqueId().equals(id)) return e;
		}
		return null;
	}

	// ---- inventories, block data

	public Inventory createInventory(InventoryHolder holder, int size, String title) {
		// Any size is accepted; Bukkit throws unless the size is a multiple of 9 from 9 to 54.
		return new SimpleInventory(holder, InventoryType.CHEST, size, title);
	}

	public Inventory createInventory(InventoryHolder holder, InventoryType type, String title) {
		switch (type) {
		case FURNACE:
		case BLAST_FURNACE:
		case SMOKER:
			return new FurnaceInventoryImpl(holder, type, title);
		default:
			return new SimpleInventory(holder, type, type.getDefaultSize(), title);
		}
	}

	public Inventory createInventory(InventoryHolder holder, int size) {
		return createInventory(holder, size, "Chest");
	}

	public Inventory createInventory(InventoryHolder holder, InventoryType type) {
		return createInventory(holder, type, type.getDefaultTitle());
	}

	public org.bukkit.inventory.ItemFactory getItemFactory() {
		return standin.inventory.ItemFactoryImpl.INSTANCE;
	}

	public Merchant createMerchant(String title) {
		return new MerchantImpl(title);
	}

	public org.bukkit.scoreboard.ScoreboardManager getScoreboardManager() {
		return scoreboardManager;
	}

	public BlockData createBlockData(Material material) {
		return material.createBlockData();
	}

	/** Reads "minecraft:name[key=value,...]" (as BlockData.getAsString writes it). */
	public BlockData createBlockData(String data) {
		return standin.world.BlockDataImpl.fromString(data);
	}

	// ---- recipes

	public boolean addRecipe(Recipe recipe) {
		NamespacedKey key = keyOf(recipe);
		if (key != null && getRecipe(key) != null) return false;
		recipes.add(recipe);
		return true;
	}

	public Recipe getRecipe(NamespacedKey key) {
		for (Recipe r : recipes) if (key.equals(keyOf(r))) return r;
		return null;
	}

	public boolean removeRecipe(NamespacedKey key) {
		return recipes.removeIf(r -> key.equals(keyOf(r)));
	}

	/** Iterator over the registered recipes; its remove() unregisters. */
	public Iterator<Recipe> recipeIterator() {
		// This covers only recipes added through addRecipe; Bukkit's recipeIterator, getRecipe and
		// getRecipesFor also see the vanilla recipes.
		Iterator<Recipe> copy = new ArrayList<>(recipes).iterator();
		return new Iterator<Recipe>() {
			private Recipe last;

			public boolean hasNext() {
				return copy.hasNext();
			}

			public Recipe next() {
				return last = copy.next();
			}

			public void remove() {
				recipes.remove(last);
			}
		};
	}

	/** Recipes whose result has the type (and, if the given item has meta, the same meta) of the item. */
	public List<Recipe> getRecipesFor(ItemStack result) {
		List<Recipe> out = new ArrayList<>();
		for (Recipe r : recipes) {
			ItemStack res = r.getResult();
			if (res == null || res.getType() != result.getType()) continue;
			if (result.hasItemMeta() && !result.isSimilar(res)) continue;
			out.add(r);
		}
		return out;
	}

	private static NamespacedKey keyOf(Recipe recipe) {
		try {
			Object k = recipe.getClass().getMethod("getKey").invoke(recipe);
			return k instanceof NamespacedKey ? (NamespacedKey) k : null;
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	// ---- ticking

	/** One server tick: due tasks run, then every world advances a tick. */
	public void tick() {
		scheduler.mainThreadHeartbeat();
		for (World w : getWorlds()) w.tick();
	}
}
