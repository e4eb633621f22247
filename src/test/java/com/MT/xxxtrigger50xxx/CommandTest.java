/*
 * Runs each /mt subcommand as Ada, who may use admin commands, as Bob, who may not, and from the
 * console. It checks the replies, the screen that opens and the state each command changes. The
 * server starts with the default config, and up() places one roboport for Ada, which the public
 * and order tests share. Players, the roboport and plug-in registries are static and shared, so
 * tests that teleport players or change recipes, pollution or config put them back before they
 * end. The helpers read the open screen's title without colours, capture only the console's reply
 * to one line, find a recipe by its result's shown name, and edit config.yml on disk.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.CrudeAssembler;
import com.MT.xxxtrigger50xxx.Devices.Transport.PlayerLogisticRequest;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;

import standin.ConsoleSender;
import standin.Harness;

/** The /mt subcommands and their refusals. */
class CommandTest extends ServerTest {
	static Player ada, bob;
	/**
	 * Ada's roboport at 0 66 2: the public test opens it from 0.5 65 0.5, and /mt order files its
	 * requests on its grid.
	 */
	static Device port;

	@BeforeAll
	static void up() {
		start(Map.of());
		ada = Harness.join("Ada", true);
		bob = Harness.join("Bob", false);
		// Ada looks south from 0.5 65 0.5, straight at her roboport at 0 66 2.
		port = place(ada, "Roboport", 0, 66, 2);
		// Gives the new roboport a few ticks to settle before any test runs.
		Harness.tick(5);
	}

	static String title(Player p) {
		// "Crafting" here is the title of a player's own inventory view, so tests use it to show
		// that no plug-in screen was opened.
		return ChatColor.stripColor(p.getOpenInventory().getTitle());
	}

	static String console(String line) {
		// The console's received list is cleared before the command runs, so the joined result
		// holds only this line's replies, one per line.
		List<String> got = ((ConsoleSender) Bukkit.getConsoleSender()).getReceivedMessages();
		got.clear();
		Harness.command("console", line);
		return String.join("\n", got);
	}

	static MTRecipe recipeFor(String name) {
		// Scans every registered recipe and returns the first whose result's colour-stripped
		// display name matches; recipes without a result are skipped, and null means no match.
		for (MTRecipe r : MTRecipe.allRecipes.values()) {
			if (r.getResult() != null && name.equals(ChatColor.stripColor(r.getResult().getItemMeta().getDisplayName()))) return r;
		}
		return null;
	}

	/**
	 * Loads config.yml, changes one key and saves it back; the plug-in only sees the change after
	 * MineMain.initConfig() is called.
	 */
	static void setConfig(String key, Object value) throws Exception {
		File file = new File(dataFolder, "config.yml");
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
		yml.set(key, value);
		yml.save(file);
	}

	/**
	 * Each menu argument must open its titled screen for Bob. The map is copied into a HashMap, so
	 * the order is unspecified, but every case stands alone because the inventory is closed first.
	 * The console's /mt menu opens no screen for Bob.
	 */
	@Test
	void menuCommandsOpenTheirScreens() {
		Map<String, String> screens = new HashMap<>(Map.of("menu", "MT", "guide", "MT Guide", "items", "MT Items",
				"research", "Research", "recipes", "Recipes", "sharing", "Factory Sharing", "map", "Pollution Map"));
		screens.forEach((arg, screen) -> {
			bob.closeInventory();
			Harness.command("Bob", "/mt " + arg);
			assertEquals(screen, title(bob), "/mt " + arg);
		});
		bob.closeInventory();
		Harness.command("console", "/mt menu");
		assertEquals("Crafting", title(bob));
	}

	/**
	 * /mt craft is refused, and the view stays on Crafting, until the player holds a Portable
	 * Crafter; once given one, the same command opens it.
	 */
	@Test
	void portableCrafterNeedsTheItem() {
		bob.getInventory().clear();
		said(bob);
		Harness.command("Bob", "/mt craft");
		assertTrue(said(bob).contains("You need to have a portable crafter"));
		assertEquals("Crafting", title(bob));
		Harness.command("console", "/mt give Bob Portable Crafter");
		Harness.command("Bob", "/mt craft");
		assertEquals("Portable Crafter", title(bob));
		bob.closeInventory();
	}

	@Test
	void playerSettingsCommands() {
		PlayerData pd = PlayerData.getPlayerData(bob.getUniqueId().toString());
		// Putting one item on the needs list shows it on Bob's sidebar, so the following /mt needs
		// has something to clear.
		pd.setGroceryList(new ArrayList<>(List.of(new ItemStack(Material.IRON_INGOT, 3))), new HashMap<>(), null, "Crude Assembler");
		assertEquals("Needed items (Crude Assembler): Iron Ingot 3", bob.getScoreboard().describeSidebar());
		said(bob);
		Harness.command("Bob", "/mt needs");
		assertEquals("(empty)", bob.getScoreboard().describeSidebar());
		Harness.command("Bob", "/mt occlusion true");
		assertTrue(pd.usingOcclusion());
		Harness.command("Bob", "/mt occlusion false");
		assertFalse(pd.usingOcclusion());
		Harness.command("Bob", "/mt enterdebug");
		assertTrue(pd.debugMode);
		Harness.command("Bob", "/mt enterdebug");
		assertFalse(pd.debugMode);
		// said returns every message since the last call, joined by newlines in the order sent, so
		// this checks both the wording and the order of the five replies.
		assertEquals("Cleared item list.\nDevice occlusion turned on!\nDevice occlusion turned off!\nEntered debug mode.\nLeft debug mode.", said(bob));
	}

	/**
	 * /mt public acts on the device the player looks at and works only for its placer from close
	 * by. Bob, who is not the placer, is refused, while Ada makes the roboport open for Bob. After
	 * Ada sets it private again, from about 22 blocks away she is told to come closer, and Bob
	 * stays locked out.
	 */
	@Test
	void onlyThePlacerMakesADevicePublic() {
		Harness.tp("Ada", 0.5, 65, 0.5, null);
		Harness.tp("Bob", 0.5, 65, 0.5, null);
		bob.getInventory().clear();
		Harness.command("Bob", "/mt public true");
		Harness.use("Bob", 0, 66, 2);
		String told = said(bob);
		assertTrue(told.contains("Only the placer") && told.contains("not allowed to open"), told);
		said(ada);
		Harness.command("Ada", "/mt public true");
		assertEquals("The device is now Public!", said(ada));
		Harness.use("Bob", 0, 66, 2);
		assertEquals("Roboport", title(bob));
		bob.closeInventory();
		Harness.command("Ada", "/mt public false");
		Harness.tp("Ada", 0.5, 65, -20, null);
		Harness.command("Ada", "/mt public true");
		assertTrue(said(ada).contains("closer to the block"));
		Harness.use("Bob", 0, 66, 2);
		assertTrue(said(bob).contains("not allowed to open"));
		Harness.tp("Ada", 0.5, 65, 0.5, null);
	}

	@Test
	void anOrderIsSplitIntoFullStacks() {
		// The list is cleared first so that the count below holds only this order's requests.
		List<PlayerLogisticRequest> reqs = port.getGrid().getPlayerLogistics().getLogisticRequestsRoot();
		reqs.clear();
		said(ada);
		Harness.command("Ada", "/mt order Iron Plate 70");
		assertEquals("Order placed at nearest roboport!", said(ada));
		// 70 plates become a full stack of 64 and a rest of 6, in that order.
		assertEquals(2, reqs.size()); // split into a full stack and the rest
		assertEquals(64, reqs.get(0).getStack().getAmount());
		assertEquals(6, reqs.get(1).getStack().getAmount());
		assertTrue(MineItems.isIndustrialItem(reqs.get(0).getStack(), "Iron Plate"));
		reqs.clear();
	}

	/**
	 * Ada's command list includes the admin section and Bob's leaves it out. The device count
	 * starts with a header line, and for each device type reports the same size the device
	 * registry gives.
	 */
	@Test
	void helpAndDeviceCount() {
		said(ada);
		said(bob);
		Harness.command("Ada", "/mt commands");
		Harness.command("Bob", "/mt commands");
		String a = said(ada), b = said(bob);
		assertTrue(a.contains("--ADMIN ONLY--") && a.contains("/mt remove rz"));
		assertFalse(b.contains("--ADMIN ONLY--") || b.contains("remove rz"));
		assertTrue(b.contains("/mt menu || Opens the main menu."));
		Harness.command("Bob", "/mt device count");
		b = said(bob);
		assertTrue(b.startsWith("DEVICE : COUNT"));
		assertTrue(b.contains("Roboport: " + Device.getDevices("Roboport").size()));
		assertTrue(b.contains("Movers: 0"));
	}

	/**
	 * Deleting the database first shows that it is written again. After plain /mt saveall the file
	 * exists, since the delete then succeeds; after the instant form it is a file again.
	 */
	@Test
	void saveAllFromTheConsole() {
		File db = new File(dataFolder, "Server Data/Saved/Device Data DB/Device Database.yml");
		db.delete();
		assertEquals("Automated saving triggered early.", console("/mt saveall"));
		assertTrue(db.delete());
		assertEquals("Devices are saving now!", console("/mt saveall instant"));
		assertTrue(db.isFile());
	}

	@Test
	void giveItemsAndTechCards() {
		bob.getInventory().clear();
		// On an empty inventory, the given item lands in slot 0 and the tech card below in slot 1.
		assertEquals("Item given", console("/mt give Bob Iron Plate 3"));
		ItemStack got = bob.getInventory().getItem(0);
		assertTrue(MineItems.isIndustrialItem(got, "Iron Plate"));
		assertEquals(3, got.getAmount());
		assertEquals("Tech card given", console("/mt give Bob techcard Fluid Handling 2"));
		assertEquals(2, bob.getInventory().getItem(1).getAmount());
		assertTrue(Harness.describe(bob.getInventory().getItem(1)).contains("Technology: Fluid Handling"));
		// Unknown tech cards, unknown items and unknown players each give their own error text.
		assertTrue(console("/mt give Bob techcard Nope").contains("No tech card found by the name of Nope"));
		assertTrue(console("/mt give Bob Nothing Here").contains("by the name of Nothing Here"));
		assertTrue(console("/mt give Nobody Iron Plate").contains("Player could not be found."));
		// A full inventory: the item falls at the player's feet.
		for (int i = 0; i < 36; i++) bob.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
		console("/mt give Bob Crude Assembler");
		boolean dropped = false;
		for (Item it : bob.getWorld().getEntitiesByClass(Item.class)) {
			if (Device.isDeviceStack(it.getItemStack(), "Crude Assembler")) dropped = true;
		}
		assertTrue(dropped);
		bob.getInventory().clear();
	}

	/**
	 * Checks the recipe commands in turn. Reset drops a custom recipe and gives over 100 defaults.
	 * Wipe empties the registry, and default restores the same count. updateheadrecipes keeps
	 * result amounts. debug2 scales base components and MT ingredients by 4 until the next reset.
	 * cruderecipe adds back the crafting-table recipe for the crude assembler.
	 */
	@Test
	void recipeMaintenance() {
		// Constructing an MTRecipe registers it under the given key, which the reset below must
		// remove.
		new MTRecipe(new ItemStack(Material.DIRT), new ArrayList<>(List.of(new ItemStack(Material.STONE))), MTRecipe.RecipeType.CRUDE, false, "Custom:dirt");
		said(ada);
		Harness.command("Ada", "/mt reset recipes");
		int all = MTRecipe.allRecipes.size();
		assertTrue(all > 100);
		assertFalse(MTRecipe.allRecipes.containsKey("Custom:dirt"));
		Harness.command("Ada", "/mt wipe recipes");
		assertEquals(0, MTRecipe.allRecipes.size());
		Harness.command("Ada", "/mt default recipes");
		assertEquals(all, MTRecipe.allRecipes.size());
		assertEquals("All MT recipes have been wiped and repopulated with defaults.\nAll MT recipes have been wiped.\nDefault recipes have been populated.", said(ada));

		// updateheadrecipes puts the current item on each result and keeps its amount
		assertEquals(2, recipeFor("Copper Cable").getResult().getAmount());
		console("/mt updateheadrecipes");
		assertEquals(2, recipeFor("Copper Cable").getResult().getAmount());
		assertTrue(MineItems.isIndustrialItem(recipeFor("Copper Cable").getResult(), "Copper Cable"));

		// debug2: base components make x4, other recipes need x4 of their MT ingredients
		int circuitPlates = recipeFor("Electronic Circuit").getIngredients().get(0).getAmount();
		Harness.command("Ada", "/mt debug2");
		assertEquals(4, recipeFor("Iron Plate").getResult().getAmount());
		assertEquals(circuitPlates * 4, recipeFor("Electronic Circuit").getIngredients().get(0).getAmount());
		Harness.command("Ada", "/mt reset recipes");
		assertEquals(1, recipeFor("Iron Plate").getResult().getAmount());

		ItemStack crude = new CrudeAssembler(null).getDeviceStack();
		// Removes the server recipe under the plug-in's crude_assembler key, so that /mt
		// cruderecipe has to add it back: zero recipes before and exactly one after.
		Bukkit.removeRecipe(new NamespacedKey(MineMain.getPlugin(), "crude_assembler"));
		assertTrue(Bukkit.getRecipesFor(crude).isEmpty());
		console("/mt cruderecipe");
		assertEquals(1, Bukkit.getRecipesFor(crude).size());
	}

	/**
	 * Copies the server's shaped recipe for the held item into the registry. The target type must
	 * be crafting-table, basic-assembler or advanced-assembler. When two shaped recipes make the
	 * item, the player picks one by number in chat, and 1 picks the diamond recipe.
	 */
	@Test
	void copyAShapedRecipeFromTheHand() {
		giveAndHold(ada, "Crude Assembler");
		said(ada);
		Harness.command("Ada", "/mt copy recipe hand Workbench");
		assertTrue(said(ada).contains("must be a crafting-table, basic-assembler or advanced-assembler"));
		int before = MTRecipe.allRecipes.size();
		Harness.command("Ada", "/mt copy recipe hand Basic-Assembler");
		assertTrue(said(ada).contains("Recipe has been copied over"));
		assertEquals(before + 1, MTRecipe.allRecipes.size());
		// Takes the copy as the entry at the old size, which holds when allRecipes iterates in
		// insertion order.
		MTRecipe copy = new ArrayList<>(MTRecipe.allRecipes.values()).get(before);
		assertEquals(MTRecipe.RecipeType.BASIC, copy.getType());
		assertTrue(Device.isDeviceStack(copy.getResult(), "Crude Assembler"));
		// Ingredients are listed as type and amount and sorted, so the check does not depend on
		// their order; the crude assembler takes 6 copper ingots, 2 iron ingots and 1 redstone
		// block.
		assertEquals("[COPPER_INGOT x6, IRON_INGOT x2, REDSTONE_BLOCK x1]", copy.getIngredients().stream()
				.map(s -> s.getType() + " x" + s.getAmount()).sorted().toList().toString());

		// Two shaped recipes: the player picks one by number in chat.
		ShapedRecipe other = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), "other_crude"), copy.getResult());
		other.shape("DD");
		other.setIngredient('D', Material.DIAMOND);
		Bukkit.addRecipe(other);
		Harness.command("Ada", "/mt copy recipe hand Advanced-Assembler");
		assertTrue(said(ada).contains("Multiple Recipes Found"));
		Harness.chat("Ada", "1");
		Harness.tick(2);
		// Removed right after the choice so that this recipe does not reach other tests.
		Bukkit.removeRecipe(other.getKey());
		assertTrue(said(ada).contains("Recipe has been copied over"));
		MTRecipe picked = new ArrayList<>(MTRecipe.allRecipes.values()).get(before + 1);
		assertEquals(MTRecipe.RecipeType.ADVANCED, picked.getType());
		assertEquals(Material.DIAMOND, picked.getIngredients().get(0).getType());
		// Puts the registry back to the defaults after the two copies were added.
		Harness.command("Ada", "/mt reset recipes");
	}

	@Test
	void adminItemTokens() {
		ada.getInventory().clear();
		Harness.command("Ada", "/mt create craftl WATER 10");
		Harness.command("Ada", "/mt oilbarrel");
		// The craftl token is a water bucket marked with the liquid and amount; the oil barrel
		// command gives a Liquid Barrel storing petrol in the next slot.
		assertEquals("LIQUID:WATER:10 (WATER_BUCKET x1)", Harness.describe(ada.getInventory().getItem(0)));
		assertTrue(MineItems.isIndustrialItem(ada.getInventory().getItem(1), "Liquid Barrel"));
		assertTrue(Harness.describe(ada.getInventory().getItem(1)).contains("Stored: PETROL"));
		ada.getInventory().clear();
	}

	@Test
	void defaultTablesRepopulate() {
		// Empties the sifter table so that /mt default tables has to fill it again.
		com.MT.xxxtrigger50xxx.Guide.TablesMenu.tables.get(com.MT.xxxtrigger50xxx.Guide.TablesMenu.Category.SIFTER).clear();
		Harness.command("Ada", "/mt default tables");
		assertFalse(com.MT.xxxtrigger50xxx.Guide.TablesMenu.tables.get(com.MT.xxxtrigger50xxx.Guide.TablesMenu.Category.SIFTER).isEmpty());
	}

	/**
	 * /mt create rz makes a zone where Ada stands with the given resource, stored amount and size,
	 * and /mt remove rz marks it removed and drops it from the list. Liquids such as OIL make a
	 * liquid zone.
	 */
	@Test
	void resourceZonesByCommand() {
		Harness.tp("Ada", 300.5, 65, 300.5, null);
		Location at = ada.getLocation();
		// Generates the neighbouring super chunks now, along with the natural zones they bring, so
		// that the removal below also clears those before the command runs.
		SuperChunk.getSuperChunk(at).getNeibors(true); // natural zones come with new super chunks and chunks: none may lie here
		Harness.tick(2);
		ResourceZone.getNearResourceZones(at).forEach(ResourceZone::removeResourceZone);
		Harness.command("Ada", "/mt create rz IRON_ORE 100 5");
		ResourceZone rz = ResourceZone.getNearResourceZone(at);
		assertEquals(Material.IRON_ORE, rz.getResourceStack(1).getType());
		assertEquals(100, rz.getStoredResource());
		assertEquals(5, rz.getZoneSize());
		Harness.command("Ada", "/mt remove rz");
		assertTrue(rz.removed);
		assertFalse(ResourceZone.getAllResourceZones().contains(rz));
		ResourceZone.getNearResourceZones(at).forEach(ResourceZone::removeResourceZone);
		Harness.command("Ada", "/mt create rz OIL 1000 5");
		assertEquals(Device.LiquidType.OIL, ResourceZone.getNearResourceZone(at).getStoredLiquid());
		Harness.tp("Ada", 0.5, 65, 0.5, null);
	}

	/**
	 * /mt removepoll clears Ada's super chunk and its neighbours but leaves one 2000 blocks away
	 * at 200; /mt removeallpoll clears that one too.
	 */
	@Test
	void pollutionAdmin() {
		SuperChunk here = SuperChunk.getSuperChunk(ada.getLocation());
		SuperChunk next = here.getNeibors(true).iterator().next();
		SuperChunk far = SuperChunk.getSuperChunk(new Location(ada.getWorld(), 2000, 65, 2000));
		here.setPollution(500);
		next.setPollution(300);
		far.setPollution(200);
		Harness.command("Ada", "/mt removepoll");
		assertEquals(0, here.getPollution());
		assertEquals(0, next.getPollution());
		assertEquals(200, far.getPollution());
		Harness.command("Ada", "/mt removeallpoll");
		assertEquals(0, far.getPollution());
	}

	@Test
	void nextTakesThePlayerToANest() {
		Harness.tp("Ada", 600.5, 65, 600.5, null);
		Harness.command("Ada", "/mt nest");
		// Reads the first registered Biter Nest, the one /mt nest made near 600 600 when no other
		// nest exists.
		Location nest = Device.getDevices("Biter Nest").get(0).getLocation();
		Harness.tp("Ada", 700.5, 65, 700.5, null);
		Harness.command("Ada", "/mt next");
		// Only x is compared, since the player is taken to the nest rather than onto its exact
		// block.
		assertEquals(nest.getBlockX(), ada.getLocation().getBlockX());
		Harness.tp("Ada", 0.5, 65, 0.5, null);
	}

	@Test
	void unlockGivesTheTech() {
		// The hyphen in the argument stands for the space in the tech's name, Steam Power.
		Harness.command("Ada", "/mt unlock Steam-Power");
		assertTrue(PlayerData.getPlayerData(ada.getUniqueId().toString()).getUnlockedTechs().contains("Steam Power"));
	}

	/**
	 * Each admin subcommand run by Bob does nothing: no message, no screen, no item and no tech.
	 * Listing world "world" under Disabled Worlds then makes player commands reply that the
	 * plug-in is disabled there, while the console, being in no world, can still give items.
	 */
	@Test
	void refusals() throws Exception {
		bob.getInventory().clear();
		bob.closeInventory();
		said(bob);
		for (String admin : List.of("give Bob Iron Plate 1", "tables", "config", "bedrock", "saveall", "unlock Steam-Power", "removeallpoll")) {
			Harness.command("Bob", "/mt " + admin);
		}
		assertEquals("", said(bob));
		assertEquals("Crafting", title(bob));
		assertTrue(bob.getInventory().isEmpty());
		assertFalse(PlayerData.getPlayerData(bob.getUniqueId().toString()).getUnlockedTechs().contains("Steam Power"));

		setConfig("Disabled Worlds", List.of("world"));
		// The changed file is read again here; without this call the Disabled Worlds change would
		// not apply.
		MineMain.initConfig();
		try {
			Harness.command("Ada", "/mt menu");
			Harness.command("Bob", "/mt sharing");
			assertTrue(said(ada).contains("disabled in this world"));
			assertTrue(said(bob).contains("disabled in this world"));
			assertEquals("Crafting", title(ada));
			assertEquals("Item given", console("/mt give Bob Iron Plate 1")); // the console is in no world
		} finally {
			setConfig("Disabled Worlds", List.of());
			MineMain.initConfig();
		}
		bob.getInventory().clear();
	}
}
