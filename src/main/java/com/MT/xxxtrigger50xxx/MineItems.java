package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.SkullCreator;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;
import com.MT.xxxtrigger50xxx.Technology.TechTree;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Registry of the industrial items (components, science packs, belts, tools ...) read from
 * items.yml, plus the shared chat colour prefixes. Every industrial item carries the marker key
 * isMinetorioItemKey and its own key "mt_<name>" holding the item's canonical name (its section
 * name in items.yml), so items are recognised by key and not by material.
 */
public class MineItems {

	/**
	 * Marker on every MT item, value "MT_IS_MINETORIO_ITEM".
	 */
	public static NamespacedKey isMinetorioItemKey = new NamespacedKey("mt", "mt-item");
	/**
	 * These keys are only read and written here. Neither is an item key, so getMTItemKey ignores
	 * both.
	 */
	private static NamespacedKey techCardKey = new NamespacedKey("mt", "mttechcard");
	private static NamespacedKey oxygenKey = new NamespacedKey("mt", "mtoxygen");

	/**
	 * Device name to player-head texture value, from the "Device Heads" section of items.yml.
	 */
	public static HashMap<String,String> deviceHeadTextures = new HashMap<String,String>();

	public static String xMark = ChatColor.RED + "" + ChatColor.BOLD + "\u2718";
	public static String checkMark = ChatColor.GREEN + "" + ChatColor.BOLD + "\u2714";

	/**
	 * Oxygen units in a tank that never had its oxygen set, such as a freshly crafted one.
	 */
	public static int oxygenTankCapacity = 600;

	// canonical name -> template, in load order
	private static LinkedHashMap<String,ItemStack> industrialItems = new LinkedHashMap<String,ItemStack>();
	// lower-case canonical name and lower-case stripped display name -> canonical name
	private static HashMap<String,String> nameLookup = new HashMap<String,String>();
	// per-item key -> canonical name
	private static HashMap<NamespacedKey,String> itemKeys = new HashMap<NamespacedKey,String>();

	/**
	 * Adds the items of an items.yml-format file. Items already registered under the same name are
	 * replaced, others are kept, so add-on files (MTAPI.loadCustomDevices) merge into the registry.
	 *
	 * Items:
	 *   Iron Plate:               # canonical name, also the MT key
	 *     Material: IRON_INGOT
	 *     Name: "&f&lIron Plate"  # optional, default whiteBold + name
	 *     Lore: ["..."]           # optional
	 *     Model Data: 0           # optional custom model data
	 *     Head Texture: "..."     # optional, player head texture instead of the material
	 *     Recipe:                 # optional default recipe
	 *       Type: CRUDE           # NONE, CRUDE, BASIC or ADVANCED
	 *       Amount: 1             # result amount
	 *       Update: false         # the default may replace an older stored copy
	 *       Ingredients: ["IRON_INGOT:2", "MT:Copper Plate:1", "LIQUID:PETROL:20"]
	 * Device Heads:
	 *   Mover: "<texture value>"
	 */
	public static void loadItems(File file) {
		// A missing file is logged and leaves the registry as it was.
		if (file == null || !file.exists()) {
			TUMaths.dm(MineMain.getBanner() + ChatColor.RED + "Item file missing: " + (file == null ? "null" : file.getPath()));
			return;
		}
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		ConfigurationSection items = config.getConfigurationSection("Items");
		int loaded = 0;
		// Recipes are read after all items, since ingredients may name items further down.
		HashMap<String,ConfigurationSection> recipes = new LinkedHashMap<String,ConfigurationSection>();
		if (items != null) {
			for (String name : items.getKeys(false)) {
				ConfigurationSection section = items.getConfigurationSection(name);
				if (section == null) {
					continue;
				}
				// An item that cannot be built is skipped along with its recipe, and the rest of
				// the file still loads.
				ItemStack stack = buildItem(name, section);
				if (stack == null) {
					continue;
				}
				registerItem(name, stack);
				loaded++;
				if (section.getConfigurationSection("Recipe") != null) {
					recipes.put(name, section.getConfigurationSection("Recipe"));
				}
			}
		}
		// Every item of this file is registered by now. An ingredient can name any item registered
		// so far, from this file or an earlier one.
		for (String name : recipes.keySet()) {
			addItemRecipe(name, recipes.get(name));
		}
		ConfigurationSection heads = config.getConfigurationSection("Device Heads");
		if (heads != null) {
			for (String device : heads.getKeys(false)) {
				String value = heads.getString(device);
				// Empty values are ignored. A later file replaces the texture of a device it names
				// again.
				if (value != null && value.length() > 0) {
					deviceHeadTextures.put(device, value);
				}
			}
		}
		TUMaths.dm(MineMain.getBanner() + ChatColor.WHITE + loaded + " items loaded from " + file.getName());
	}

	private static ItemStack buildItem(String name, ConfigurationSection section) {
		ItemStack stack = null;
		String texture = section.getString("Head Texture");
		// The head texture is tried first. If no head is made, the item falls back to Material,
		// which defaults to PAPER.
		if (texture != null) {
			stack = SkullCreator.getHead(texture);
		}
		if (stack == null) {
			Material mat = Material.matchMaterial(section.getString("Material", "PAPER"));
			if (mat == null) {
				TUMaths.dm(MineMain.getBanner() + ChatColor.RED + "Item " + name + " has an unknown material: " + section.getString("Material"));
				return null;
			}
			stack = new ItemStack(mat);
		}
		ItemMeta im = stack.getItemMeta();
		// A material without meta (AIR, for example) cannot carry the keys, so the item is
		// skipped.
		if (im == null) {
			return null;
		}
		String display = section.getString("Name");
		if (display == null) {
			im.setDisplayName(whiteBold() + name);
		} else {
			im.setDisplayName(ChatColor.translateAlternateColorCodes('&', display));
		}
		ArrayList<String> lore = new ArrayList<String>();
		for (String line : section.getStringList("Lore")) {
			lore.add(ChatColor.translateAlternateColorCodes('&', line));
		}
		if (lore.size() > 0) {
			im.setLore(lore);
		}
		im.getPersistentDataContainer().set(isMinetorioItemKey, PersistentDataType.STRING, "MT_IS_MINETORIO_ITEM");
		im.getPersistentDataContainer().set(getItemKey(name), PersistentDataType.STRING, name);
		stack.setItemMeta(im);
		// A missing, zero or negative Model Data sets none.
		int modelData = section.getInt("Model Data");
		if (modelData > 0) {
			stack = TUItems.setModelData(stack, modelData);
		}
		return stack;
	}

	private static void registerItem(String name, ItemStack stack) {
		// A replaced item may have had another display name, so its old lookups are dropped.
		if (industrialItems.containsKey(name)) {
			// Iterates over a copy, because removing from the key set while looping over it would
			// throw ConcurrentModificationException.
			for (String lookup : new ArrayList<String>(nameLookup.keySet())) {
				if (nameLookup.get(lookup).equals(name)) {
					nameLookup.remove(lookup);
				}
			}
		}
		industrialItems.put(name, stack);
		itemKeys.put(getItemKey(name), name);
		// The canonical name always wins. It overwrites another item's display-name entry that has
		// the same text.
		nameLookup.put(name.toLowerCase(), name);
		String display = ChatColor.stripColor(stack.getItemMeta().getDisplayName());
		// The first item to claim a display name keeps it. A later item with the same display name
		// can only be found by its canonical name.
		if (display != null && display.length() > 0 && !nameLookup.containsKey(display.toLowerCase())) {
			nameLookup.put(display.toLowerCase(), name);
		}
	}

	private static void addItemRecipe(String name, ConfigurationSection recipe) {
		MTRecipe.RecipeType type;
		try {
			// The type is read case-insensitively and defaults to CRUDE.
			type = MTRecipe.RecipeType.valueOf(recipe.getString("Type", "CRUDE").toUpperCase());
		} catch (IllegalArgumentException e) {
			TUMaths.dm(MineMain.getBanner() + ChatColor.RED + "Recipe of " + name + " has an unknown type: " + recipe.getString("Type"));
			return;
		}
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		for (String entry : recipe.getStringList("Ingredients")) {
			ItemStack ing = parseIngredient(entry);
			// One unknown ingredient drops the whole recipe, not just that entry.
			if (ing == null) {
				TUMaths.dm(MineMain.getBanner() + ChatColor.RED + "Recipe of " + name + " has an unknown ingredient: " + entry);
				return;
			}
			ings.add(ing);
		}
		// Amount is at least 1, so "Amount: 0" still gives one result.
		ItemStack result = getIndustrialItem(name, Math.max(1, recipe.getInt("Amount", 1)));
		RecipeUtils.addDefaultRecipe(result, ings, type, recipe.getBoolean("Update"));
	}

	/**
	 * "MATERIAL", "MATERIAL:amount", "MT:Item Name", "MT:Item Name:amount" or
	 * "LIQUID:<liquid>:amount" (the named bucket that /mt create craftl gives).
	 */
	private static ItemStack parseIngredient(String entry) {
		// Split on every ':', so names that contain a colon cannot be used. "MT:Copper Plate:1"
		// gives ["MT", "Copper Plate", "1"].
		String[] parts = entry.split(":");
		int amount = 1;
		if (parts[0].equals("LIQUID")) {
			if (parts.length < 3) {
				return null;
			}
			try {
				// The liquid name must match the enum constant exactly, case included.
				Device.LiquidType.valueOf(parts[1]);
			} catch (IllegalArgumentException e) {
				return null;
			}
			// The amount is normalised in the bucket's name. "LIQUID:PETROL:x" becomes
			// "LIQUID:PETROL:1".
			return TUItems.createItem(Material.WATER_BUCKET, "LIQUID:" + parts[1] + ":" + parseAmount(parts[2]));
		}
		if (parts[0].equals("MT")) {
			if (parts.length < 2) {
				return null;
			}
			if (parts.length > 2) {
				amount = parseAmount(parts[2]);
			}
			// Null for an unknown item name, which rejects the recipe.
			return getIndustrialItem(parts[1], amount);
		}
		Material mat = Material.matchMaterial(parts[0]);
		if (mat == null) {
			return null;
		}
		if (parts.length > 1) {
			amount = parseAmount(parts[1]);
		}
		return new ItemStack(mat, amount);
	}

	private static int parseAmount(String text) {
		try {
			// Blanks are trimmed. Non-numbers and values below 1 give 1: " 5 " gives 5, while "0"
			// and "abc" both give 1.
			return Math.max(1, Integer.valueOf(text.trim()));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static NamespacedKey getItemKey(String name) {
		// Lower-cased, and every character other than a-z and 0-9 becomes '_'. "Iron Plate" gives
		// mt_iron_plate, and so does "iron-plate", so those names share one key.
		return new NamespacedKey("mt", "mt_" + name.toLowerCase().replaceAll("[^a-z0-9]", "_"));
	}

	/**
	 * A fresh copy of the item, or null when no item has that name. The name is the canonical name
	 * or the item's display name without colours, in any case.
	 */
	public static ItemStack getIndustrialItem(String name) {
		if (name == null) {
			return null;
		}
		// An exact canonical name is tried first, then the case-insensitive lookup of canonical
		// and display names.
		String canonical = industrialItems.containsKey(name) ? name : nameLookup.get(name.toLowerCase());
		if (canonical == null) {
			return null;
		}
		// A clone, so callers may change the stack without touching the template.
		return industrialItems.get(canonical).clone();
	}

	public static ItemStack getIndustrialItem(String name, int amount) {
		ItemStack stack = getIndustrialItem(name);
		if (stack != null) {
			// The amount is not limited to the material's stack size.
			stack.setAmount(amount);
		}
		return stack;
	}

	/**
	 * Lookup by the key getMTItemKey returns; null when unknown.
	 */
	public static ItemStack getIndustrialItemByPDC(String key) {
		// Exact canonical name only, case included. There is no display-name lookup here.
		if (key == null || !industrialItems.containsKey(key)) {
			return null;
		}
		return industrialItems.get(key).clone();
	}

	/**
	 * The canonical name stored in the item's own key, or null for any other stack.
	 */
	public static String getMTItemKey(ItemStack stack) {
		if (stack == null || !stack.hasItemMeta()) {
			return null;
		}
		PersistentDataContainer pdc = stack.getItemMeta().getPersistentDataContainer();
		// Only keys that belong to registered items count. The marker, tech card and oxygen keys
		// are skipped.
		for (NamespacedKey key : pdc.getKeys()) {
			if (itemKeys.containsKey(key)) {
				String value = pdc.get(key, PersistentDataType.STRING);
				if (value != null) {
					return value;
				}
			}
		}
		return null;
	}

	/**
	 * Null-safe. Matches the item's key, whatever its material; a device item matches its device
	 * name (for example "Ship Core").
	 */
	public static boolean isIndustrialItem(ItemStack stack, String name) {
		if (stack == null || name == null) {
			return false;
		}
		String key = getMTItemKey(stack);
		if (key != null) {
			if (key.equals(name)) {
				return true;
			}
			// The name may also be a display name or differ in case. It is mapped to its canonical
			// name first.
			String canonical = nameLookup.get(name.toLowerCase());
			return canonical != null && canonical.equals(key);
		}
		// Stacks without an item key fall back to the device name.
		String device = Device.getDeviceStackName(stack);
		return device != null && device.equals(name);
	}

	public static boolean isIndustrialItem(ItemStack stack) {
		return getMTItemKey(stack) != null;
	}

	/**
	 * Industrial items, tech cards, crates and device items.
	 */
	public static boolean isMinetorioItem(ItemStack stack) {
		if (stack == null || !stack.hasItemMeta()) {
			return false;
		}
		// The marker check ignores the stored type and value.
		if (stack.getItemMeta().getPersistentDataContainer().has(isMinetorioItemKey)) {
			return true;
		}
		return isDeviceItem(stack);
	}

	public static boolean isDeviceItem(ItemStack stack) {
		return Device.getDeviceStackName(stack) != null;
	}

	/**
	 * All registered item names in load order.
	 */
	public static ArrayList<String> getIndustrialItemNames() {
		return new ArrayList<String>(industrialItems.keySet());
	}

	public static ItemStack getTechCard(String techName) {
		ItemStack stack = TUItems.createItem(Material.PAPER, goldBold() + techName + " Tech Card");
		String desc = TechTree.getTechDesc(techName);
		ArrayList<String> lore = new ArrayList<String>();
		if (desc != null) {
			lore.addAll(MineUtil.wrapText(desc, 40, ChatColor.WHITE, 1));
		}
		lore.add(MineUtil.colon(" Technology", techName));
		TUItems.addLore(stack, lore);
		ItemMeta im = stack.getItemMeta();
		// Tech cards get the marker but no item key, so getMTItemKey returns null for them.
		im.getPersistentDataContainer().set(isMinetorioItemKey, PersistentDataType.STRING, "MT_IS_MINETORIO_ITEM");
		im.getPersistentDataContainer().set(techCardKey, PersistentDataType.STRING, techName);
		stack.setItemMeta(im);
		return stack;
	}

	public static ArrayList<ItemStack> getAllTechCards() {
		ArrayList<ItemStack> cards = new ArrayList<ItemStack>();
		for (String tech : TechTree.getAllTechs()) {
			cards.add(getTechCard(tech));
		}
		return cards;
	}

	/**
	 * A tank without a stored amount is full.
	 */
	public static int getOxygenInTank(ItemStack tank) {
		if (tank == null || !tank.hasItemMeta()) {
			return 0;
		}
		// A stored 0 means an empty tank. Only a missing value counts as full.
		Integer stored = tank.getItemMeta().getPersistentDataContainer().get(oxygenKey, PersistentDataType.INTEGER);
		if (stored == null) {
			return oxygenTankCapacity;
		}
		return stored;
	}

	public static ItemStack getOxygenTank(int stored) {
		ItemStack tank = getIndustrialItem("Oxygen Tank");
		if (tank == null) {
			return null;
		}
		ItemMeta im = tank.getItemMeta();
		// Negative amounts are stored as 0. Values above capacity are kept: 700 shows "700/600".
		im.getPersistentDataContainer().set(oxygenKey, PersistentDataType.INTEGER, Math.max(0, stored));
		// The oxygen line is added after the template's own lore.
		List<String> lore = im.hasLore() ? new ArrayList<String>(im.getLore()) : new ArrayList<String>();
		lore.add(MineUtil.colon(" Oxygen", Math.max(0, stored) + "/" + oxygenTankCapacity));
		im.setLore(lore);
		tank.setItemMeta(im);
		return tank;
	}

	/**
	 * The filled canister item "<Gas> Gas Canister", for example "Hydrogen Gas Canister".
	 */
	public static ItemStack getGasCanister(Planet.Gas gas) {
		// HYDROGEN gives "Hydrogen Gas Canister". Returns null when no such item is registered.
		return getIndustrialItem(formatMaterialName(gas.toString()) + " Gas Canister");
	}

	/**
	 * IRON_ORE gives "Iron Ore"; null or "" gives "".
	 */
	public static String formatMaterialName(String raw) {
		if (raw == null) {
			return "";
		}
		StringBuilder formatted = new StringBuilder();
		// Splits on underscores and spaces and skips empty words, so "IRON__ORE" gives "Iron Ore".
		for (String word : raw.toLowerCase().split("[_ ]")) {
			if (!word.isEmpty()) {
				formatted.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(" ");
			}
		}
		return formatted.toString().trim();
	}

	public static String getEnergyIcon() {
		return "\u26a1";
	}

	public static String whiteBold() {
		return ChatColor.WHITE + "" + ChatColor.BOLD;
	}

	public static String goldBold() {
		return ChatColor.GOLD + "" + ChatColor.BOLD;
	}

	public static String greenBold() {
		return ChatColor.GREEN + "" + ChatColor.BOLD;
	}

	public static String redBold() {
		return ChatColor.RED + "" + ChatColor.BOLD;
	}

	public static String yellowBold() {
		return ChatColor.YELLOW + "" + ChatColor.BOLD;
	}

	/**
	 * Prefix of menu titles and section headers, in the dark grey of vanilla inventory titles.
	 */
	public static String uiTitle() {
		return ChatColor.DARK_GRAY + "" + ChatColor.BOLD;
	}
}
