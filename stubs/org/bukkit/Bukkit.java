// Stand-in for the game server API (org.bukkit): static access to the one server object (set by standin.Harness).
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Forwards each static call to one Server kept in a static field; setServer replaces or clears it
 * with no check, unlike Bukkit, which throws UnsupportedOperationException once a server has been
 * set.
 */
public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}

	/** Set once per start (standin.Harness.start); null again after stop. */
	public static void setServer(Server s) {
		server = s;
	}

	public static String getVersion() {
		return server.getVersion();
	}

	public static String getBukkitVersion() {
		return server.getBukkitVersion();
	}

	public static Logger getLogger() {
		return server.getLogger();
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}

	public static ServicesManager getServicesManager() {
		return server.getServicesManager();
	}

	public static org.bukkit.command.ConsoleCommandSender getConsoleSender() {
		return server.getConsoleSender();
	}

	public static boolean dispatchCommand(CommandSender sender, String commandLine) {
		return server.dispatchCommand(sender, commandLine);
	}

	public static File getWorldContainer() {
		return server.getWorldContainer();
	}

	public static World getWorld(String name) {
		return server.getWorld(name);
	}

	public static World getWorld(UUID id) {
		return server.getWorld(id);
	}

	public static List<World> getWorlds() {
		return server.getWorlds();
	}

	public static World createWorld(WorldCreator creator) {
		return server.createWorld(creator);
	}

	public static Collection<? extends Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}

	public static Player getPlayer(UUID id) {
		return server.getPlayer(id);
	}

	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}

	public static Player getPlayerExact(String name) {
		return server.getPlayerExact(name);
	}

	public static OfflinePlayer getOfflinePlayer(UUID id) {
		return server.getOfflinePlayer(id);
	}

	public static Entity getEntity(UUID id) {
		return server.getEntity(id);
	}

	public static Inventory createInventory(InventoryHolder holder, int size, String title) {
		return server.createInventory(holder, size, title);
	}

	public static Inventory createInventory(InventoryHolder holder, int size) {
		return server.createInventory(holder, size);
	}

	public static Inventory createInventory(InventoryHolder holder, InventoryType type, String title) {
		return server.createInventory(holder, type, title);
	}

	public static Inventory createInventory(InventoryHolder holder, InventoryType type) {
		return server.createInventory(holder, type);
	}

	public static org.bukkit.inventory.ItemFactory getItemFactory() {
		return server.getItemFactory();
	}

	public static Merchant createMerchant(String title) {
		return server.createMerchant(title);
	}

	public static org.bukkit.scoreboard.ScoreboardManager getScoreboardManager() {
		return server.getScoreboardManager();
	}

	public static BlockData createBlockData(Material material) {
		return server.createBlockData(material);
	}

	public static BlockData createBlockData(String data) {
		return server.createBlockData(data);
	}

	public static boolean addRecipe(Recipe recipe) {
		return server.addRecipe(recipe);
	}

	public static Recipe getRecipe(NamespacedKey key) {
		return server.getRecipe(key);
	}

	public static boolean removeRecipe(NamespacedKey key) {
		return server.removeRecipe(key);
	}

	public static Iterator<Recipe> recipeIterator() {
		return server.recipeIterator();
	}

	public static List<Recipe> getRecipesFor(ItemStack result) {
		return server.getRecipesFor(result);
	}

	public static int getViewDistance() {
		return server.getViewDistance();
	}
}
