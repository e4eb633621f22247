package com.MT.xxxtrigger50xxx.Recipes;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.CrudeAssembler;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;

/**
 * The recipe registry behind the assemblers: built-in default recipes, the recipes.yml store, the
 * recipe viewer and selector menus, the crude assembler's crafting-table recipe and the recycle
 * cache.
 */
public class RecipeUtils {

	/**
	 * A built-in recipe as declared by addDefaultRecipe, turned into an MTRecipe by
	 * addDefaultDeviceRecipes.
	 */
	private static class DefaultRecipe {
		private String id;
		private ItemStack result;
		private ArrayList<ItemStack> ingredients;
		private MTRecipe.RecipeType type;
		private boolean allowUpdate;
	}

	/**
	 * Declaration order decides both the numbered ids and the order in which default recipes are
	 * created.
	 */
	private static LinkedHashMap<String,DefaultRecipe> defaultRecipes = new LinkedHashMap<String,DefaultRecipe>();
	/**
	 * Replaced as a whole by buildRecycleCache, never changed in place.
	 */
	private static HashMap<Material,List<ItemStack>> recycleCache = new HashMap<Material,List<ItemStack>>();
	private static boolean loaded = false;
	/**
	 * Stops a nested call from reading the file again while it is being read.
	 */
	private static boolean loading = false;
	/**
	 * Set while a batch of changes runs, so the saves of each constructor and setter are skipped
	 * and one save follows.
	 */
	private static boolean holdSaving = false;

	//-------------------------------  Registry  ------------------

	/**
	 * Declares a built-in recipe. The result and ingredient list are copied, since callers reuse
	 * and clear their list. Recipes are only created from these by addDefaultDeviceRecipes.
	 *
	 * @param allowUpdate when "Allow Recipe Updates" is on, an existing default recipe with this
	 * id is replaced by this declaration
	 */
	public static void addDefaultRecipe(ItemStack result, ArrayList<ItemStack> ingredients, MTRecipe.RecipeType type, boolean allowUpdate) {
		if (result == null) {
			TUMaths.dm(MineMain.getBanner() + ChatColor.RED + "A default recipe without a result was skipped.");
			return;
		}
		DefaultRecipe def = new DefaultRecipe();
		// Example: the first declaration for an item gets "Default:<name>", the next ones "#2",
		// "#3" and so on.
		String baseId = "Default:" + getItemKeyName(result);
		String id = baseId;
		// The same result declared again (another tier or variant) gets a numbered id; the
		// declaration order is fixed, so the ids are the same on every start. A declaration equal
		// to an earlier one (the same file loaded twice) is skipped.
		int n = 2;
		while (defaultRecipes.containsKey(id)) {
			// Equal means the same tier, result and ingredients, amounts included, since
			// ItemStack.equals compares amounts.
			if (isSameDeclaration(defaultRecipes.get(id), result, ingredients, type)) {
				return;
			}
			id = baseId + "#" + n;
			n++;
		}
		def.id = id;
		def.result = result.clone();
		def.ingredients = new ArrayList<ItemStack>();
		// A null ingredient drops the whole declaration. Its id was not stored yet, so the
		// numbering is unchanged.
		for (ItemStack stack : ingredients) {
			if (stack == null) {
				TUMaths.dm(MineMain.getBanner() + ChatColor.RED + "Default recipe " + id + " has a missing ingredient and was skipped.");
				return;
			}
			def.ingredients.add(stack.clone());
		}
		def.type = type;
		def.allowUpdate = allowUpdate;
		defaultRecipes.put(id, def);
	}

	private static boolean isSameDeclaration(DefaultRecipe def, ItemStack result, ArrayList<ItemStack> ingredients, MTRecipe.RecipeType type) {
		if (def.type != type || !def.result.equals(result) || def.ingredients.size() != ingredients.size()) {
			return false;
		}
		for (int i = 0; i < ingredients.size(); i++) {
			if (!def.ingredients.get(i).equals(ingredients.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Creates every declared default recipe that is missing. Existing default recipes are
	 * replaced only when "Allow Recipe Updates" is on and the declaration allows it.
	 */
	public static void addDefaultDeviceRecipes() {
		// Loaded first, so recipes already saved under a default id are found and kept, not
		// created again.
		loadRecipes();
		int added = 0;
		// The finally block clears the flag even if a recipe throws, so later saves are not held
		// back for good.
		holdSaving = true;
		try {
			for (DefaultRecipe def : defaultRecipes.values()) {
				MTRecipe existing = MTRecipe.allRecipes.get(def.id);
				if (existing == null) {
					// The constructor clones the stacks, so the declaration stays unchanged. An
					// empty ingredient list takes the vanilla ingredients.
					new MTRecipe(def.result, def.ingredients, def.type, true, def.id);
					added++;
				} else if (existing.isDefaultRecipe() && def.allowUpdate && MineMain.allowRecipeUpdates) {
					existing.setCraft(def.result);
					existing.setIngredients(def.ingredients);
					existing.setType(def.type);
				}
			}
		} finally {
			holdSaving = false;
		}
		saveRecipes();
		if (added > 0) {
			TUMaths.dm(MineMain.getBanner() + ChatColor.WHITE + added + " default recipes added.");
		}
	}

	/**
	 * Removes every recipe and the stored file contents.
	 */
	public static void wipeRecipeData() {
		loadRecipes();
		// Clearing after loading, then saving, leaves recipes.yml with no recipes. Without the
		// load, the save would be skipped.
		MTRecipe.allRecipes.clear();
		saveRecipes();
	}

	/**
	 * Null for a null or unknown id.
	 */
	public static MTRecipe getRecipe(String id) {
		if (id == null) {
			return null;
		}
		loadRecipes();
		return MTRecipe.allRecipes.get(id);
	}

	/**
	 * The first recipe whose result is the same item, whatever the amounts; null if none.
	 */
	public static MTRecipe getFirstRecipe(ItemStack result) {
		if (result == null) {
			return null;
		}
		loadRecipes();
		for (MTRecipe recipe : MTRecipe.allRecipes.values()) {
			if (recipe.getResultRef() != null && isSameItem(recipe.getResultRef(), result)) {
				return recipe;
			}
		}
		return null;
	}

	/**
	 * "Custom:<item>:<n>" with the first n not in use.
	 */
	public static String getNextCustomRecipeName(ItemStack result) {
		loadRecipes();
		String base = "Custom:" + (result == null ? "Unknown" : getItemKeyName(result));
		int n = 1;
		// Example: with ":1" and ":2" in use, the new id ends in ":3". The id of a deleted recipe
		// can be used again.
		while (MTRecipe.allRecipes.containsKey(base + ":" + n)) {
			n++;
		}
		return base + ":" + n;
	}

	static void registerRecipe(MTRecipe recipe) {
		loadRecipes();
		// Putting the recipe under its id replaces any recipe that had the same id.
		MTRecipe.allRecipes.put(recipe.getId(), recipe);
		saveRecipes();
	}

	/**
	 * Industrial item key, device name, display name without colours, or the material name. Dots
	 * are removed because the id is a key in recipes.yml.
	 */
	private static String getItemKeyName(ItemStack stack) {
		String name = MineItems.getMTItemKey(stack);
		if (name == null) {
			name = Device.getDeviceStackName(stack);
		}
		if (name == null && stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) {
			name = ChatColor.stripColor(stack.getItemMeta().getDisplayName());
		}
		if (name == null || name.length() == 0) {
			name = MineUtil.formatMaterialName(stack.getType());
		}
		// Bukkit configuration paths use '.' as separator, so "A.B" would become nested keys. It
		// is stored as "AB".
		return name.replace(".", "");
	}

	/**
	 * Industrial items compare by key and device items by device name, so restyled items still
	 * match; anything else must be similar.
	 */
	static boolean isSameItem(ItemStack a, ItemStack b) {
		String keyA = MineItems.getMTItemKey(a);
		String keyB = MineItems.getMTItemKey(b);
		// If only one of the two stacks has a key, they never match.
		if (keyA != null || keyB != null) {
			return keyA != null && keyA.equals(keyB);
		}
		String devA = Device.getDeviceStackName(a);
		String devB = Device.getDeviceStackName(b);
		if (devA != null || devB != null) {
			return devA != null && devA.equals(devB);
		}
		// isSimilar ignores the amount and compares type and meta.
		return a.isSimilar(b);
	}

	//-------------------------------  Storage  ------------------

	private static File getRecipeFile() {
		return new File(MineMain.getPlugin().getDataFolder(), "recipes.yml");
	}

	/**
	 * Reads recipes.yml once. Every registry method calls this first, so recipes are present for
	 * assemblers loaded during enable.
	 */
	public static void loadRecipes() {
		// Before the plugin exists this does nothing and loaded stays false, so the next call
		// reads the file.
		if (loaded || loading || MineMain.getPlugin() == null) {
			return;
		}
		loading = true;
		try {
			File file = getRecipeFile();
			if (file.exists()) {
				YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
				ConfigurationSection section = config.getConfigurationSection("Recipes");
				if (section != null) {
					for (String id : section.getKeys(false)) {
						MTRecipe recipe = readRecipe(id, section.getConfigurationSection(id));
						if (recipe != null) {
							MTRecipe.allRecipes.put(id, recipe);
						}
					}
				}
			}
			// Also set when there is no file yet. If reading throws, loaded stays false and a
			// later call tries again.
			loaded = true;
		} finally {
			loading = false;
		}
	}

	private static MTRecipe readRecipe(String id, ConfigurationSection section) {
		if (section == null) {
			return null;
		}
		ItemStack result = TUItems.createStackFromString(section.getString("Result"));
		if (result == null) {
			TUMaths.dm(MineMain.getBanner() + ChatColor.RED + "Recipe " + id + " has no readable result and was skipped.");
			return null;
		}
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		for (String text : section.getStringList("Ingredients")) {
			ItemStack stack = TUItems.createStackFromString(text);
			if (stack == null) {
				TUMaths.dm(MineMain.getBanner() + ChatColor.RED + "Recipe " + id + " has an unreadable ingredient and was skipped.");
				return null;
			}
			ings.add(stack);
		}
		MTRecipe.RecipeType type;
		try {
			// A missing or unknown tier becomes NONE, which every assembler tier accepts.
			type = MTRecipe.RecipeType.valueOf(section.getString("Type", "NONE"));
		} catch (IllegalArgumentException e) {
			type = MTRecipe.RecipeType.NONE;
		}
		// The package constructor neither saves nor looks up vanilla ingredients. Saving would be
		// skipped anyway while loaded is false.
		return new MTRecipe(id, result, ings, type, section.getBoolean("Default"));
	}

	/**
	 * Writes all recipes to recipes.yml (skipped while a batch of changes is in progress).
	 */
	public static void saveRecipes() {
		// Without !loaded, a save before the first load would overwrite the file with an
		// incomplete registry.
		if (!loaded || holdSaving || MineMain.getPlugin() == null) {
			return;
		}
		YamlConfiguration config = new YamlConfiguration();
		for (MTRecipe recipe : MTRecipe.allRecipes.values()) {
			// Recipes without a result are left out of the file, so they are gone after a restart.
			if (recipe.getResultRef() == null) {
				continue;
			}
			String path = "Recipes." + recipe.getId();
			config.set(path + ".Type", recipe.getType().toString());
			config.set(path + ".Default", recipe.isDefaultRecipe());
			config.set(path + ".Result", TUItems.createStackString(recipe.getResultRef()));
			ArrayList<String> ings = new ArrayList<String>();
			for (ItemStack stack : recipe.getIngredients()) {
				ings.add(TUItems.createStackString(stack));
			}
			config.set(path + ".Ingredients", ings);
		}
		try {
			File file = getRecipeFile();
			// Creates the data folder on the first save.
			file.getParentFile().mkdirs();
			config.save(file);
		} catch (IOException e) {
			TUMaths.dm(MineMain.getBanner() + ChatColor.RED + "Recipes could not be saved: " + e.getMessage());
		}
	}

	//-------------------------------  Vanilla  ------------------

	/**
	 * Registers the crafting-table recipe of the Crude Assembler, the device every factory starts
	 * from: six copper ingots around two iron ingots and a redstone block. Does nothing while
	 * "Crude Assembler Recipe" is off. Runs before addDevices, so it builds the device item itself.
	 */
	public static void addCrudeRecipe() {
		if (!MineMain.crudeAssemblerRecipe) {
			return;
		}
		// The key is namespaced by this plugin, so it only replaces its own crafting-table recipe.
		NamespacedKey key = new NamespacedKey(MineMain.getPlugin(), "crude_assembler");
		// Removed first, so the command can register it again.
		Bukkit.removeRecipe(key);
		ShapedRecipe recipe = new ShapedRecipe(key, new CrudeAssembler(null).getDeviceStack());
		// The rows are top, middle and bottom: copper all round, iron on both sides of the
		// redstone block.
		recipe.shape("CCC", "IRI", "CCC");
		recipe.setIngredient('C', Material.COPPER_INGOT);
		recipe.setIngredient('I', Material.IRON_INGOT);
		recipe.setIngredient('R', Material.REDSTONE_BLOCK);
		Bukkit.addRecipe(recipe);
	}

	/**
	 * Ingredient totals of the first shaped server recipe that makes this item, or an empty list.
	 */
	static ArrayList<ItemStack> getVanillaIngredients(ItemStack result) {
		ItemStack single = result.clone();
		single.setAmount(1);
		// Iterates over a copy of the server's list. isSimilar then compares everything but the
		// amount.
		for (Recipe recipe : new ArrayList<Recipe>(Bukkit.getRecipesFor(single))) {
			if (recipe instanceof ShapedRecipe && single.isSimilar(recipe.getResult())) {
				return getShapedIngredients((ShapedRecipe) recipe);
			}
		}
		return new ArrayList<ItemStack>();
	}

	/**
	 * One stack per material with the number of cells it fills. Also used by /mt copy recipe for
	 * the recipe the player picked.
	 */
	public static ArrayList<ItemStack> getShapedIngredients(ShapedRecipe recipe) {
		Map<Character,ItemStack> map = recipe.getIngredientMap();
		LinkedHashMap<Material,Integer> counts = new LinkedHashMap<Material,Integer>();
		for (String row : recipe.getShape()) {
			for (char c : row.toCharArray()) {
				ItemStack stack = map.get(c);
				// Cells without an ingredient come back as null or AIR and are not counted.
				if (stack == null || stack.getType() == Material.AIR) {
					continue;
				}
				// Example: the shape "CCC", "IRI", "CCC" gives 6 copper ingots, 2 iron ingots and
				// 1 redstone block.
				counts.put(stack.getType(), counts.getOrDefault(stack.getType(), 0) + 1);
			}
		}
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		for (Material mat : counts.keySet()) {
			ings.add(new ItemStack(mat, counts.get(mat)));
		}
		return ings;
	}

	/**
	 * Caches the ingredients of the server's shaped recipes that make one item. Recipes making
	 * more than one are left out, so recycling never gives back more than went in.
	 */
	public static void buildRecycleCache() {
		HashMap<Material,List<ItemStack>> cache = new HashMap<Material,List<ItemStack>>();
		Iterator<Recipe> it = Bukkit.recipeIterator();
		while (it.hasNext()) {
			Recipe recipe = it.next();
			if (!(recipe instanceof ShapedRecipe)) {
				continue;
			}
			ItemStack result = recipe.getResult();
			// The first shaped recipe found for a material is kept. Recipes that yield more than
			// one item are skipped.
			if (result == null || result.getAmount() != 1 || cache.containsKey(result.getType())) {
				continue;
			}
			// Device and item recipes of this plug-in are recycled through their MT recipe.
			if (MineItems.isMinetorioItem(result)) {
				continue;
			}
			ArrayList<ItemStack> ings = getShapedIngredients((ShapedRecipe) recipe);
			if (!ings.isEmpty()) {
				cache.put(result.getType(), ings);
			}
		}
		// The cache is assigned only once complete, so readers never see a half-built one.
		recycleCache = cache;
	}

	/**
	 * True for materials with a cached server recipe and for the materials of MT recipe results.
	 */
	public static boolean hasRecycleRecipe(Material type) {
		if (recycleCache.containsKey(type)) {
			return true;
		}
		loadRecipes();
		for (MTRecipe recipe : MTRecipe.allRecipes.values()) {
			// MT recipe results match by material alone, whatever their meta.
			if (recipe.getResultRef() != null && recipe.getResultRef().getType() == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies of the cached server-recipe ingredients, or null.
	 */
	public static List<ItemStack> getRecycleIngredients(Material type) {
		List<ItemStack> cached = recycleCache.get(type);
		if (cached == null) {
			return null;
		}
		ArrayList<ItemStack> copy = new ArrayList<ItemStack>();
		for (ItemStack stack : cached) {
			copy.add(stack.clone());
		}
		return copy;
	}

	//-------------------------------  Menus  ------------------

	/**
	 * Whether an assembler of the given tier may make the recipe: tiers include the ones below
	 * them, and liquid recipes need the advanced assembler.
	 */
	public static boolean canAssemble(MTRecipe recipe, MTRecipe.RecipeType assemblerType) {
		// Liquid recipes are refused below ADVANCED before the tier is compared.
		if (recipe.getRecipeLiquid() != null && assemblerType != MTRecipe.RecipeType.ADVANCED) {
			return false;
		}
		// Example: a BASIC assembler (ordinal 2) accepts NONE, CRUDE and BASIC recipes.
		return recipe.getType().ordinal() <= assemblerType.ordinal();
	}

	/**
	 * Recipes shown for a filter (NONE shows all), optionally only custom ones and only results
	 * whose name contains the search text.
	 */
	private static ArrayList<MTRecipe> getRecipes(MTRecipe.RecipeType filter, String search, boolean customOnly) {
		loadRecipes();
		ArrayList<MTRecipe> list = new ArrayList<MTRecipe>();
		for (MTRecipe recipe : MTRecipe.allRecipes.values()) {
			if (recipe.getResultRef() == null) {
				continue;
			}
			// A null filter shows every tier, just like NONE.
			if (filter != null && filter != MTRecipe.RecipeType.NONE && recipe.getType() != filter) {
				continue;
			}
			if (customOnly && recipe.isDefaultRecipe()) {
				continue;
			}
			// The search is case-insensitive and matches the key name, not the display name.
			if (search != null && !getItemKeyName(recipe.getResultRef()).toLowerCase().contains(search.toLowerCase())) {
				continue;
			}
			list.add(recipe);
		}
		return list;
	}

	/**
	 * The result with the recipe's tier, ingredients and liquid added to its lore.
	 */
	public static ItemStack createRecipeIcon(MTRecipe recipe) {
		// getResult returns a copy, so the added lore never reaches the stored result.
		ItemStack icon = recipe.getResult();
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(" ");
		lore.add(MineUtil.colon(" Assembler", MineItems.formatMaterialName(recipe.getType().toString())));
		lore.add(MineItems.goldBold() + " Ingredients");
		for (ItemStack stack : recipe.getIngredientsRemoveLiquids()) {
			lore.add(ChatColor.WHITE + "  " + TUItems.getItemName(stack) + " x" + stack.getAmount());
		}
		if (recipe.getRecipeLiquid() != null) {
			lore.add(ChatColor.GOLD + "  " + MineItems.formatMaterialName(recipe.getRecipeLiquid().toString()) + " x" + recipe.getLiquidAmount());
		}
		TUItems.addLore(icon, lore);
		return icon;
	}

	/**
	 * The /mt recipes menu: every recipe (or those of one tier), with its ingredients. Operators
	 * can open a recipe to edit it, or click an item in their inventory to start a new recipe for it.
	 *
	 * @param filter tier shown, NONE for all
	 * @param returnMenu the menu the return arrow leads to ("Main Menu"); null for no arrow
	 * @param search only results whose name contains this text; null for all
	 * @param customOnly only recipes that are not built-in defaults
	 */
	public static void openRecipeViewer(Player player, MTRecipe.RecipeType filter, String returnMenu, String search, boolean customOnly) {
		TUInterfaceScrolling face = new TUInterfaceScrolling(MineItems.uiTitle() + "Recipes", 6) {

			// Taken when the menu opens. Recipes added afterwards show up only after it is
			// reopened.
			private ArrayList<MTRecipe> shown = getRecipes(filter, search, customOnly);

			@Override
			public ItemStack defineScrolling(int i) {
				if (i < shown.size()) {
					return createRecipeIcon(shown.get(i));
				}
				return null;
			}

			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				// indexOf gives -1 for slots outside the scrolling area, which the range check
				// below then rejects.
				int index = getPage() * getPageSize() + getScrollingSlots().indexOf(event.getSlot());
				if (index < 0 || index >= shown.size()) {
					return;
				}
				player.playSound(player, Sound.UI_BUTTON_CLICK, 1f, 1f);
				if (player.isOp()) {
					openRecipeEditor(player, shown.get(index), filter, returnMenu, search, customOnly);
				}
			}

			@Override
			public void playerInventoryClick(Player player, ItemStack item, InventoryClickEvent event) {
				event.setCancelled(true);
				if (!player.isOp() || !TUItems.isValid(item)) {
					return;
				}
				// A new custom recipe for the clicked item, at the lowest assembler tier shown.
				ItemStack result = item.clone();
				// With no tier filter a new recipe starts at CRUDE. Otherwise it takes the tier
				// being viewed.
				MTRecipe.RecipeType type = filter == null || filter == MTRecipe.RecipeType.NONE ? MTRecipe.RecipeType.CRUDE : filter;
				// An empty list makes the constructor fill in the server's shaped ingredients for
				// the item.
				MTRecipe recipe = new MTRecipe(result, new ArrayList<ItemStack>(), type, false, getNextCustomRecipeName(result));
				MineUtil.sendMessage(player, "New recipe created for " + TUItems.getItemName(result) + ".");
				openRecipeEditor(player, recipe, filter, returnMenu, search, customOnly);
			}
		};
		MainMenu.addScrollFrame(face, 0, 45, 46, 48, 50, 52);
		face.addComponent(returnMenu != null ? MineUtil.createReturnArrow() : new TUIComponent(49, MainMenu.createGoldPane()));
		String info = "Every MT recipe" + (filter == null || filter == MTRecipe.RecipeType.NONE ? "" : " of the " + MineItems.formatMaterialName(filter.toString()) + " assembler") + ".";
		if (player.isOp()) {
			info += " Click a recipe to edit it. Click an item in your inventory to make a new recipe for it.";
		}
		face.addComponent(MineUtil.createInfoComponent(53, info));
		face.updateScrolling();
		face.openInterface(player);
	}

	/**
	 * Operator editor of one recipe: click an inventory item to add it as an ingredient, shift
	 * right click an ingredient to remove it, change the tier, or delete the recipe. An edited
	 * default recipe becomes custom, so "Allow Recipe Updates" no longer replaces it.
	 */
	private static void openRecipeEditor(Player player, MTRecipe recipe, MTRecipe.RecipeType filter, String returnMenu, String search, boolean customOnly) {
		TUInterfaceScrolling face = new TUInterfaceScrolling(MineItems.uiTitle() + "Recipe Editor", 6) {

			@Override
			public ItemStack defineScrolling(int i) {
				List<ItemStack> ings = recipe.getIngredients();
				if (i < ings.size()) {
					ItemStack stack = ings.get(i).clone();
					TUItems.addLore(stack, MineUtil.colon(" Shift Right Click", "Remove"));
					return stack;
				}
				return null;
			}

			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				int index = getPage() * getPageSize() + getScrollingSlots().indexOf(event.getSlot());
				if (!event.isShiftClick() || !event.isRightClick() || index < 0 || index >= recipe.getIngredients().size()) {
					return;
				}
				// A copy, since getIngredients returns the live list and setIngredients replaces
				// it.
				ArrayList<ItemStack> ings = new ArrayList<ItemStack>(recipe.getIngredients());
				ings.remove(index);
				// Marked custom before the change, so the save inside setIngredients already
				// writes Default as false.
				recipe.markCustom();
				recipe.setIngredients(ings);
				player.playSound(player, Sound.ENTITY_GENERIC_BURN, 0.5f, 1f);
				updateScrolling();
			}

			@Override
			public void playerInventoryClick(Player player, ItemStack item, InventoryClickEvent event) {
				// Only operators reach the editor (see openRecipeViewer), so there is no op check
				// here.
				event.setCancelled(true);
				if (!TUItems.isValid(item)) {
					return;
				}
				ArrayList<ItemStack> ings = new ArrayList<ItemStack>(recipe.getIngredients());
				ings.add(item.clone());
				recipe.markCustom();
				recipe.setIngredients(ings);
				player.playSound(player, Sound.UI_BUTTON_CLICK, 1f, 1f);
				updateScrolling();
			}
		};

		// Redrawn on every scroll update, so the lore follows the ingredient changes.
		face.addComponent(new TUIComponent(4, createRecipeIcon(recipe)) {
			@Override
			public void onUpdate() {
				setLinkedStack(createRecipeIcon(recipe));
				createItemStack();
			}
		});
		for (int i = 0; i < 9; i++) {
			if (i != 4) {
				face.addComponent(new TUIComponent(i, MainMenu.createGoldPane()));
			}
		}

		TUIComponent typeButton = new TUIComponent(45, TUItems.createItem(Material.CRAFTING_TABLE, MineItems.goldBold() + "Assembler: " + MineItems.formatMaterialName(recipe.getType().toString()), TUItems.basicLore(MineUtil.colon(" Click", "Change")))) {
			@Override
			public void onLeftClick(Player player) {
				MTRecipe.RecipeType[] types = MTRecipe.RecipeType.values();
				recipe.markCustom();
				// Cycles through NONE, CRUDE, BASIC, ADVANCED and back to NONE.
				recipe.setType(types[(recipe.getType().ordinal() + 1) % types.length]);
				player.playSound(player, Sound.UI_BUTTON_CLICK, 1f, 1f);
				// The editor is reopened so the button shows the new tier.
				openRecipeEditor(player, recipe, filter, returnMenu, search, customOnly);
			}
		};
		face.addComponent(typeButton);

		TUIComponent deleteButton = new TUIComponent(53, TUItems.createItem(Material.BARRIER, MineItems.redBold() + "Delete Recipe", TUItems.basicLore(MineUtil.colon(" Shift Right Click", "Delete")))) {
			@Override
			public void onShiftRightClick(Player player) {
				// After removal getRecipe returns null for this id.
				MTRecipe.allRecipes.remove(recipe.getId());
				saveRecipes();
				player.playSound(player, Sound.ENTITY_GENERIC_BURN, 1f, 1f);
				MineUtil.sendMessage(player, "Recipe " + recipe.getId() + " has been deleted.");
				openRecipeViewer(player, filter, returnMenu, search, customOnly);
			}
		};
		face.addComponent(deleteButton);

		TUIComponent back = new TUIComponent(49, MainMenu.createReturnArrow()) {
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player, Sound.UI_BUTTON_CLICK, 1f, 1f);
				openRecipeViewer(player, filter, returnMenu, search, customOnly);
			}
		};
		face.addComponent(back);

		MainMenu.addScrollFrame(face, 9, 46, 48, 50);
		face.addComponent(MineUtil.createInfoComponent(52, "Click an item in your inventory to add it as an ingredient. Liquids are added with a liquid bucket from /mt create craftl. Id: " + recipe.getId()));
		face.updateScrolling();
		face.openInterface(player);
	}

	/**
	 * The recipe list of an assembler: recipes its tier can make. Choosing one sets it on the
	 * assembler and goes back to the assembler's screen. With a "Manufactoring Permission" other
	 * than "none", only players with that permission may choose.
	 */
	public static void openRecipeSelector(Player player, CrudeAssembler assembler, MTRecipe.RecipeType type) {
		ArrayList<MTRecipe> choices = new ArrayList<MTRecipe>();
		for (MTRecipe recipe : getRecipes(MTRecipe.RecipeType.NONE, null, false)) {
			if (canAssemble(recipe, type)) {
				choices.add(recipe);
			}
		}
		TUInterfaceScrolling face = new TUInterfaceScrolling(MineItems.uiTitle() + "Select Recipe", 6) {

			@Override
			public ItemStack defineScrolling(int i) {
				if (i < choices.size()) {
					return createRecipeIcon(choices.get(i));
				}
				return null;
			}

			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				int index = getPage() * getPageSize() + getScrollingSlots().indexOf(event.getSlot());
				if (index < 0 || index >= choices.size()) {
					return;
				}
				String perm = MineMain.manufactoringPerm;
				// A null, empty or "none" permission means anyone may choose.
				if (perm != null && !perm.equalsIgnoreCase("none") && perm.length() > 0 && !player.hasPermission(perm)) {
					MineUtil.sendWarning(player, "You do not have permission to set assembler recipes.");
					return;
				}
				MTRecipe recipe = choices.get(index);
				player.playSound(player, Sound.UI_BUTTON_CLICK, 1f, 1f);
				assembler.setSelectedRecipeID(recipe.getId());
				// getResult returns a copy, so the assembler's stack is separate from the
				// recipe's.
				assembler.lastResult = recipe.getResult();
				assembler.updateLastIngredients();
				assembler.updateUI();
				assembler.openDeviceInventory(player);
			}
		};
		MainMenu.addScrollFrame(face, 0, 45, 46, 48, 49, 50, 52);
		face.addComponent(MineUtil.createInfoComponent(53, "Choose the recipe this assembler makes. It can make " + MineItems.formatMaterialName(type.toString()) + " recipes and those of lower assemblers."));
		face.updateScrolling();
		face.openInterface(player);
	}
}
