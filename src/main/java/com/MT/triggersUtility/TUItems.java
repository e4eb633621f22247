package com.MT.triggersUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.SmokingRecipe;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Static helpers that build, label, compare and convert item stacks.
 */
public class TUItems {

	//Building

	public static ItemStack createItem(Material type, String displayName) {
		ItemStack stack = new ItemStack(type);
		setName(stack, displayName);
		return stack;
	}

	public static ItemStack createItem(Material type, String displayName, List<String> lore) {
		ItemStack stack = createItem(type, displayName);
		// getItemMeta is null for air. The stack then comes back without name or lore.
		ItemMeta meta = stack.getItemMeta();
		if (meta != null) {
			// Copied, so later changes to the caller's list do not reach the item. lore must not
			// be null.
			meta.setLore(new ArrayList<String>(lore));
			stack.setItemMeta(meta);
		}
		return stack;
	}

	/**
	 * A new list holding the lines, which callers may add to.
	 */
	public static ArrayList<String> basicLore(String... lines) {
		return new ArrayList<String>(Arrays.asList(lines));
	}

	/**
	 * Adds a line after the stack's lore.
	 */
	public static void addLore(ItemStack stack, String line) {
		addLore(stack, basicLore(line));
	}

	/**
	 * Adds the lines after the stack's lore.
	 */
	public static void addLore(ItemStack stack, List<String> lines) {
		ItemMeta meta = stack.getItemMeta();
		if (meta == null) {
			return;
		}
		// Lines are added to a new list owned by this method, whatever list the meta returned.
		List<String> lore = meta.hasLore() ? new ArrayList<String>(meta.getLore()) : new ArrayList<String>();
		lore.addAll(lines);
		meta.setLore(lore);
		// Changes to the meta reach the stack only when it is set back.
		stack.setItemMeta(meta);
	}

	/**
	 * Sets the custom model data on the given stack and returns the same stack.
	 */
	public static ItemStack setModelData(ItemStack stack, int modelData) {
		ItemMeta meta = stack.getItemMeta();
		if (meta != null) {
			meta.setCustomModelData(modelData);
			stack.setItemMeta(meta);
		}
		return stack;
	}

	public static void setName(ItemStack stack, String displayName) {
		ItemMeta meta = stack.getItemMeta();
		if (meta != null) {
			meta.setDisplayName(displayName);
			stack.setItemMeta(meta);
		}
	}

	//Reading

	/**
	 * The display name without colours, or for an unnamed stack the material name in words, as
	 * "Iron Ingot" for IRON_INGOT.
	 */
	public static String getItemName(ItemStack stack) {
		// hasItemMeta is checked first, so a stack without meta falls through to the material
		// name.
		if (stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) {
			return ChatColor.stripColor(stack.getItemMeta().getDisplayName());
		}
		return TUMaths.capitalizeWords(stack.getType().name().toLowerCase().replace("_", " "));
	}

	/**
	 * Not null, not air and at least one item.
	 */
	public static boolean isValid(ItemStack stack) {
		// isAir covers every air type. Counting the amount also rejects stacks emptied to 0.
		return stack != null && !stack.getType().isAir() && stack.getAmount() > 0;
	}

	private static List<String> getLore(ItemStack stack) {
		if (stack == null || !stack.hasItemMeta() || !stack.getItemMeta().hasLore()) {
			return new ArrayList<String>();
		}
		return stack.getItemMeta().getLore();
	}

	/**
	 * Whether a lore line contains the text, colour codes included.
	 */
	public static boolean hasLoreLine(ItemStack stack, String text) {
		// getLore gives an empty list for null or lore-less stacks, so the lore readers return
		// false or null for them.
		for (String line : getLore(stack)) {
			if (line.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether a lore line, with its colours removed, contains the key.
	 */
	public static boolean hasLoreLineNoColor(ItemStack stack, String key) {
		return getLoreLineNoColor(stack, key) != null;
	}

	/**
	 * The first lore line, with its colours removed, that contains the key, or null.
	 */
	public static String getLoreLineNoColor(ItemStack stack, String key) {
		for (String line : getLore(stack)) {
			// With colour codes removed, a coloured "Level: 3" line matches the key "Level: 3".
			// The returned line is plain as well.
			String plain = ChatColor.stripColor(line);
			if (plain.contains(key)) {
				return plain;
			}
		}
		return null;
	}

	/**
	 * Removes the first lore line that contains the key once its colours are removed. Changes the
	 * given stack; a null stack is ignored.
	 */
	public static void removeLoreNoColor(ItemStack stack, String key) {
		if (stack == null || !stack.hasItemMeta()) {
			return;
		}
		ItemMeta meta = stack.getItemMeta();
		if (!meta.hasLore()) {
			return;
		}
		List<String> lore = new ArrayList<String>(meta.getLore());
		for (int i = 0; i < lore.size(); i++) {
			if (ChatColor.stripColor(lore.get(i)).contains(key)) {
				// Only the first match goes. The meta is written back only on a removal, so a miss
				// leaves the stack as it was.
				lore.remove(i);
				meta.setLore(lore);
				stack.setItemMeta(meta);
				return;
			}
		}
	}

	//Durability

	public static boolean isDamaged(ItemStack stack) {
		if (stack == null || !stack.hasItemMeta()) {
			return false;
		}
		ItemMeta meta = stack.getItemMeta();
		// Only metas that implement Damageable carry damage. 0 means full durability.
		return meta instanceof Damageable && ((Damageable) meta).getDamage() > 0;
	}

	public static void repairItem(ItemStack stack) {
		if (stack == null || !stack.hasItemMeta()) {
			return;
		}
		ItemMeta meta = stack.getItemMeta();
		if (meta instanceof Damageable) {
			((Damageable) meta).setDamage(0);
			stack.setItemMeta(meta);
		}
	}

	//Cooking

	/**
	 * Raw foods, the inputs a smoker cooks.
	 */
	private static final Set<Material> RAW_FOOD = EnumSet.of(Material.BEEF, Material.PORKCHOP, Material.CHICKEN,
			Material.MUTTON, Material.RABBIT, Material.COD, Material.SALMON, Material.POTATO, Material.KELP);

	public static boolean isRaw(Material type) {
		// A fixed list, not read from smoking recipes. isFurnaceSpecific checks those separately.
		return RAW_FOOD.contains(type);
	}

	/**
	 * Whether a furnace recipe takes the stack.
	 */
	public static boolean isCookable(ItemStack stack) {
		// Walks every registered recipe on each call, so the cost grows with the recipe count and
		// is paid per stack.
		Iterator<Recipe> recipes = Bukkit.recipeIterator();
		while (recipes.hasNext()) {
			Recipe recipe = recipes.next();
			// The recipe's input choice decides. A material choice compares only the type, an
			// exact choice the whole stack.
			if (recipe instanceof FurnaceRecipe && ((FurnaceRecipe) recipe).getInputChoice().test(stack)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the stack can be cooked in a furnace but in neither a blast furnace nor a smoker.
	 */
	public static boolean isFurnaceSpecific(ItemStack stack) {
		// && stops at the first false, so a stack no furnace takes costs only one recipe scan.
		return isCookable(stack) && !isSmeltable(stack) && !isRaw(stack.getType()) && !hasSmokingRecipe(stack);
	}

	/**
	 * Whether a blast furnace recipe takes the stack.
	 */
	public static boolean isSmeltable(ItemStack stack) {
		Iterator<Recipe> recipes = Bukkit.recipeIterator();
		while (recipes.hasNext()) {
			Recipe recipe = recipes.next();
			if (recipe instanceof BlastingRecipe && ((BlastingRecipe) recipe).getInputChoice().test(stack)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasSmokingRecipe(ItemStack stack) {
		Iterator<Recipe> recipes = Bukkit.recipeIterator();
		while (recipes.hasNext()) {
			Recipe recipe = recipes.next();
			if (recipe instanceof SmokingRecipe && ((SmokingRecipe) recipe).getInputChoice().test(stack)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the stack burns as furnace fuel.
	 */
	public static boolean isFuelSource(ItemStack stack) {
		// Decided by the material alone, so amount and meta do not matter. Null gives false.
		return stack != null && stack.getType().isFuel();
	}

	//Text form

	/**
	 * Parsed stacks by text, for createStackFromString with useCache set.
	 */
	private static HashMap<String, ItemStack> parsedStacks = new HashMap<String, ItemStack>();

	/**
	 * Turns the whole stack, amount and item data included, into text that createStackFromString
	 * reads back. Equal stacks give equal text. Null gives null.
	 */
	public static String createStackString(ItemStack stack) {
		if (stack == null) {
			return null;
		}
		YamlConfiguration config = new YamlConfiguration();
		// The stack is serialised whole under "item", which createStackFromString reads back.
		config.set("item", stack);
		return config.saveToString();
	}

	/**
	 * Reads text made by createStackString into a new stack. Null or unreadable text gives null.
	 */
	public static ItemStack createStackFromString(String text) {
		if (text == null) {
			return null;
		}
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.loadFromString(text);
		} catch (InvalidConfigurationException e) {
			// Bad text is reported and gives null instead of an exception.
			TUMaths.dm("Unable to read an item from text: " + e.getMessage(), ChatColor.RED);
			return null;
		}
		// Null when "item" is missing or is not a stack, such as in YAML not made by
		// createStackString.
		return config.getItemStack("item");
	}

	/**
	 * Like createStackFromString. With useCache, each text is parsed once and later calls get a
	 * copy of the first result, which suits texts read again and again such as display stacks.
	 */
	public static ItemStack createStackFromString(String text, boolean useCache) {
		if (!useCache || text == null) {
			return createStackFromString(text);
		}
		// Entries are never removed, so the cache keeps one stack per distinct text for the rest
		// of the run.
		ItemStack stack = parsedStacks.get(text);
		if (stack == null) {
			stack = createStackFromString(text);
			// Failed parses are not stored, so unreadable text is parsed and reported again on
			// every call.
			if (stack == null) {
				return null;
			}
			parsedStacks.put(text, stack);
		}
		// The stored stack is never handed out. Callers get a copy they may change without
		// affecting later calls.
		return stack.clone();
	}
}
