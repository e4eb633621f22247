/*
 * Drives the plugin's inventory menus as two players who share the whole class: ada, who joins
 * with the flag set and sees the admin buttons, and bob, who joins without it and does not. Each
 * test opens a screen by chat command and clicks raw slots through Harness. It then checks the
 * open view's title or item names through title, top, name and slotOf, which all read
 * colour-stripped text. The players and their open views carry over from test to test, so each
 * test closes its inventory, and clears ada's inventory after handing out items, to leave the next
 * one a known start.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.TablesMenu;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;

import standin.Harness;

/** The menus: every main-menu button, the screens behind them and their return arrows. */
class MenuTest extends ServerTest {
	static Player ada, bob;
	/**
	 * Raw view slots number the 54 menu slots first (0–53), then the 27 storage slots (54–80), so
	 * 81 is hotbar slot 0.
	 */
	static final int HOTBAR0 = 54 + 27; // raw slot of hotbar slot 0 below a 54-slot menu

	@BeforeAll
	static void up() {
		// No config overrides; the menus run on the plugin's defaults, so the power system starts
		// off.
		start(Map.of());
		// The second argument is the only difference between the two players, and the tests treat
		// true as the one allowed into the admin screens.
		ada = Harness.join("Ada", true);
		bob = Harness.join("Bob", false);
	}

	static String title(Player p) {
		// Colour codes are stripped so titles compare as plain text.
		return ChatColor.stripColor(p.getOpenInventory().getTitle());
	}

	static ItemStack top(Player p, int slot) {
		return p.getOpenInventory().getTopInventory().getItem(slot);
	}

	static String name(ItemStack it) {
		// An empty slot gives null, so assertions can compare against null directly; surrounding
		// spaces are trimmed off the display name.
		return it == null ? null : ChatColor.stripColor(it.getItemMeta().getDisplayName()).trim();
	}

	/** The first top slot whose item is named so, -1 if none. */
	static int slotOf(Player p, String itemName) {
		// Scans the top inventory in slot order and skips items without meta, so the lowest
		// matching slot wins.
		Inventory inv = p.getOpenInventory().getTopInventory();
		for (int i = 0; i < inv.getSize(); i++) {
			if (inv.getItem(i) != null && inv.getItem(i).hasItemMeta() && itemName.equals(name(inv.getItem(i)))) return i;
		}
		return -1;
	}

	static void click(Player p, int slot) {
		// Always a left click; tests needing shift or right clicks call Harness.click themselves.
		Harness.click(p.getName(), slot, ClickType.LEFT);
	}

	@Test
	void everyMainMenuButtonOpensItsScreenAndReturnLeadsBack() {
		Harness.command("Bob", "/mt menu");
		// bob's hub must lack both admin buttons.
		assertEquals("MT", title(bob));
		assertEquals(-1, slotOf(bob, "Config Editor"));
		assertEquals(-1, slotOf(bob, "MT Tables"));
		// Map.of gives no iteration order, so each pass reopens the hub instead of relying on
		// where the previous page returned to.
		Map<Integer, String> pages = Map.of(20, "MT Items", 22, "MT Guide", 24, "Research", 29, "Recipes", 31, "Pollution Map");
		for (Map.Entry<Integer, String> page : pages.entrySet()) {
			Harness.command("Ada", "/mt menu");
			click(ada, page.getKey());
			assertEquals(page.getValue(), title(ada));
			click(ada, slotOf(ada, "Return"));
			assertEquals("MT", title(ada), "back from " + page.getValue());
		}
		click(ada, slotOf(ada, "Config Editor"));
		assertEquals("Config Editor", title(ada));
		click(ada, slotOf(ada, "Return"));
		assertEquals("MT", title(ada));
		click(ada, slotOf(ada, "MT Tables"));
		// Only the suffix of the tables title is fixed; the CRUSHER button must be present and not
		// in slot 0.
		assertTrue(title(ada).endsWith(" Tables") && slotOf(ada, "CRUSHER") > 0);
		click(ada, slotOf(ada, "Return"));
		assertEquals("MT", title(ada));
		// Slot 33 is clicked by number, and Factory Sharing has no return arrow, so the test ends
		// by closing the view.
		click(ada, 33);
		assertEquals("Factory Sharing", title(ada));
		ada.closeInventory();
	}

	@Test
	void bareCommandReopensTheLastMenu() {
		Harness.command("Bob", "/mt items");
		bob.closeInventory();
		// A bare /mt reopens whichever menu was opened last, even after the view was closed.
		Harness.command("Bob", "/mt");
		assertEquals("MT Items", title(bob));
		Harness.command("Bob", "/mt guide");
		bob.closeInventory();
		Harness.command("Bob", "/mt");
		assertEquals("MT Guide", title(bob));
		Harness.command("Bob", "/mt menu");
		// Sharing is opened from the hub, yet the bare command afterwards gives the hub back.
		click(bob, 33); // sharing has no return arrow: the hub comes back
		bob.closeInventory();
		Harness.command("Bob", "/mt");
		assertEquals("MT", title(bob));
		bob.closeInventory();
	}

	@Test
	void itemMenuCategoriesAndTakingItems() {
		Harness.command("Ada", "/mt items");
		// Remembers the first item of the opening category so the category switch can be detected.
		String firstPower = name(top(ada, 18));
		click(ada, 3); // Logistics
		assertNotEquals(firstPower, name(top(ada, 18)));
		// The new category's first slot holds a device stack.
		assertTrue(Device.getDeviceStackName(top(ada, 18)) != null);
		// Clearing first makes the taken items land in slots 0 and 1.
		ada.getInventory().clear();
		click(ada, 18);
		// A left click gives one copy; shift-left on the next item gives a full stack of it.
		Harness.click("Ada", 19, ClickType.SHIFT_LEFT);
		assertEquals(name(top(ada, 18)), name(ada.getInventory().getItem(0)));
		assertEquals(1, ada.getInventory().getItem(0).getAmount());
		assertEquals(ada.getInventory().getItem(1).getMaxStackSize(), ada.getInventory().getItem(1).getAmount());
		ada.getInventory().clear();
		ada.closeInventory();

		// A player is shown the recipes of the item instead.
		Harness.command("Bob", "/mt items");
		// bob has no take rights: clicking an item opens its recipes, showing only that item in
		// slot 0, and gives him nothing.
		String crank = name(top(bob, 19));
		click(bob, 19);
		assertEquals("Recipes", title(bob));
		assertEquals(crank, name(top(bob, 0)));
		assertNull(top(bob, 1));
		assertTrue(bob.getInventory().isEmpty());
		bob.closeInventory();
	}

	@Test
	void guidePagesAndResearchScreen() {
		Harness.command("Bob", "/mt guide");
		int power = slotOf(bob, "Power");
		click(bob, power);
		String page = name(top(bob, 18));
		// Drains earlier chat so the next said holds only the page text.
		said(bob);
		click(bob, 18);
		String text = said(bob);
		// The page text starts with a blank line, then the page name on its own line, and runs
		// over 40 characters past the name.
		assertTrue(text.startsWith("\n" + page + "\n") && text.length() > page.length() + 40, text);

		Harness.command("Bob", "/mt research");
		// Slot 53 describes the progression state; clicking slot 0 reports it as off.
		assertTrue(Harness.describe(top(bob, 53)).contains("Technology progression is"));
		click(bob, 0);
		assertTrue(said(bob).contains("Technology progression is turned off"));
		bob.closeInventory();
	}

	@Test
	void recipeViewerAndEditor() {
		Harness.command("Bob", "/mt recipes");
		click(bob, 0);
		// A non-admin click leaves the list open instead of the editor.
		assertEquals("Recipes", title(bob)); // players only look
		bob.closeInventory();

		Harness.command("Ada", "/mt recipes");
		String first = name(top(ada, 0));
		// Assumes the first value of allRecipes is the recipe listed in slot 0.
		MTRecipe recipe = MTRecipe.allRecipes.values().iterator().next();
		int ings = recipe.getIngredients().size();
		click(ada, 0);
		assertEquals("Recipe Editor", title(ada));
		assertEquals(first, name(top(ada, 4)));
		ada.getInventory().clear();
		Harness.give("Ada", Material.DIAMOND, 2);
		// Clicking a hotbar stack appends it as an ingredient; ingredients start at slot 9, so
		// with three ingredients the new one shows at slot 12.
		click(ada, HOTBAR0);
		assertEquals(ings + 1, recipe.getIngredients().size());
		assertEquals(Material.DIAMOND, top(ada, 9 + ings).getType());
		assertEquals(2, ada.getInventory().getItem(0).getAmount()); // only copied
		// Shift-right on an ingredient removes it again.
		Harness.click("Ada", 9 + ings, ClickType.SHIFT_RIGHT);
		assertEquals(ings, recipe.getIngredients().size());
		click(ada, 49);
		assertEquals("Recipes", title(ada));
		ada.getInventory().clear();
		ada.closeInventory();
		// Restores the stock recipes so later tests don't see the edits.
		Harness.command("Ada", "/mt reset recipes");
	}

	@Test
	void factorySharingToggles() {
		PlayerData pd = PlayerData.getPlayerData(bob.getUniqueId().toString());
		Harness.command("Bob", "/mt sharing");
		// The sharing screen lists other players by head, named after them.
		int head = slotOf(bob, "Ada");
		click(bob, head);
		assertTrue(pd.isShared(ada.getUniqueId()));
		assertTrue(Harness.describe(top(bob, head)).contains("Shared"));
		// bob owns the roboport; ada can only order through it while bob shares with her.
		place(bob, "Roboport", 5, 65, 5); // shared: Ada may order through Bob's roboport
		// Drains ada's chat so the next said holds only the order reply.
		said(ada);
		Harness.command("Ada", "/mt order IRON_INGOT 3");
		assertEquals("Order placed at nearest roboport!", said(ada));
		Harness.command("Bob", "/mt sharing");
		click(bob, head);
		assertFalse(pd.isShared(ada.getUniqueId()));
		Harness.command("Ada", "/mt order IRON_INGOT 3");
		assertEquals("No Roboport nearby for order.", said(ada));
		bob.closeInventory();
	}

	@Test
	void configEditorChangesTheConfig() {
		Harness.command("Ada", "/mt config");
		// Drains whatever the config command sends.
		said(ada);
		click(ada, slotOf(ada, "Use Power System"));
		assertTrue(MineMain.powerSystem);
		// A lime icon marks the option as on.
		assertEquals(Material.LIME_CONCRETE, top(ada, slotOf(ada, "Use Power System")).getType());
		click(ada, slotOf(ada, "Use Power System"));
		assertFalse(MineMain.powerSystem);

		click(ada, slotOf(ada, "Auto Saving Intervel"));
		// The setting takes its value from ada's next chat line; two ticks let the answer be
		// handled before the check.
		Harness.chat("Ada", "600");
		Harness.tick(2);
		assertEquals(605, Device.saveTimer);
		click(ada, slotOf(ada, "Auto Saving Intervel"));
		// A non-numeric answer leaves the value untouched and says so.
		Harness.chat("Ada", "soon");
		Harness.tick(2);
		assertEquals(605, Device.saveTimer);
		assertTrue(said(ada).contains("needs a number, nothing was changed"));

		String meteor = MineMain.getPlugin().getConfig().getString("Meteor Block Damage");
		click(ada, slotOf(ada, "Meteor Block Damage"));
		// Each click moves this option to a different value.
		assertNotEquals(meteor, MineMain.getPlugin().getConfig().getString("Meteor Block Damage"));

		click(ada, 51);
		// Slot 51 pages forward, so two clicks reach the third page.
		click(ada, 51); // lists sit on the third page
		click(ada, slotOf(ada, "Disabled Worlds"));
		Harness.chat("Ada", "nether");
		Harness.tick(2);
		assertEquals("[nether]", MineMain.disabledWorlds.toString());
		// A right click on the list option empties it.
		Harness.click("Ada", slotOf(ada, "Disabled Worlds"), ClickType.RIGHT);
		assertTrue(MineMain.disabledWorlds.isEmpty());
		ada.closeInventory();

		Harness.command("Bob", "/mt config");
		// bob's command does not open the editor.
		assertNotEquals("Config Editor", title(bob));
	}

	@Test
	void tablesEditor() {
		Harness.command("Ada", "/mt tables");
		click(ada, slotOf(ada, "CRUSHER"));
		// Table entries start at slot 19; slot 18 is the add button.
		assertEquals(Material.GRAVEL, top(ada, 19).getType());
		int size = TablesMenu.tables.get(TablesMenu.Category.CRUSHER).size();
		ada.getInventory().clear();
		Harness.give("Ada", Material.DIAMOND, 1);
		click(ada, 18); // add, then pick the item
		click(ada, HOTBAR0);
		assertEquals(size + 1, TablesMenu.tables.get(TablesMenu.Category.CRUSHER).size());
		// New entries go on the end, e.g. a table of 4 puts the diamond at 19 + 4 = 23.
		int added = 19 + size;
		assertEquals(Material.DIAMOND, top(ada, added).getType());
		click(ada, 19); // a copy to take
		// Slot 0 still holds the diamond, so the taken copy lands in slot 1.
		assertEquals(Material.GRAVEL, ada.getInventory().getItem(1).getType());
		// Shift-right removes the entry.
		Harness.click("Ada", added, ClickType.SHIFT_RIGHT);
		assertEquals(size, TablesMenu.tables.get(TablesMenu.Category.CRUSHER).size());
		ada.getInventory().clear();
		ada.closeInventory();
	}

	@Test
	void pollutionMapToggle() {
		Harness.command("Bob", "/mt map");
		// Before the toggle, slot 22 shows an amount of one.
		assertEquals(1, top(bob, 22).getAmount());
		click(bob, 48);
		assertTrue(top(bob, 22).getAmount() > 1); // amounts now show the dissipation
		// Slot 50 goes back to the hub.
		click(bob, 50);
		assertEquals("MT", title(bob));
		bob.closeInventory();
	}

	@Test
	void bedrockPickers() {
		Harness.command("Ada", "/mt bedrock");
		assertTrue(title(ada).endsWith(" Bedrock"));
		click(ada, 12);
		assertEquals("Bedrock Item Menu", title(ada));
		click(ada, 0);
		// A picker click puts a copy of the item on the cursor; the cursor is cleared so the next
		// click doesn't carry it.
		assertEquals(name(top(ada, 0)), name(ada.getOpenInventory().getCursor()));
		ada.getOpenInventory().setCursor(null);
		// Slot 49 returns from each picker to the bedrock screen.
		click(ada, 49);
		click(ada, 14);
		assertEquals("Bedrock Techcard Menu", title(ada));
		click(ada, 0);
		assertTrue(Harness.describe(ada.getOpenInventory().getCursor()).contains("Technology:"));
		ada.getOpenInventory().setCursor(null);
		click(ada, 49);
		assertTrue(title(ada).endsWith(" Bedrock"));
		ada.closeInventory();
	}
}
