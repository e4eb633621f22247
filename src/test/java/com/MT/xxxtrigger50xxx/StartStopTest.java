/*
 * Checks plug-in start-up, commands, tab completion, saving on stop and loading on the next start,
 * in an order fixed by @Order because later tests depend on what earlier ones left behind. Tests 1
 * to 3 check a freshly started server. Test 10 builds devices, a billboard, sharing and pollution
 * in two worlds, then stops. Test 11 starts again on the same dataFolder, and test 12 restarts
 * under an older reported server version. The server starts with the alias fab in config.yml, so
 * /fab and /mt should reach the same menus.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.MT.xxxtrigger50xxx.API.MTAPI;
import com.MT.xxxtrigger50xxx.Devices.DeviceDataBase;
import com.MT.xxxtrigger50xxx.Devices.Generators.CrankGenerator;

import standin.ConsoleSender;
import standin.Harness;

/** Start and stop of the plug-in and what is saved across a stop and the next start. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartStopTest extends ServerTest {
	/**
	 * Reassigned after each restart, because the player who joins after a new start is a new
	 * object.
	 */
	static Player alex;

	@BeforeAll
	static void up() {
		start(Map.of("Command Alias", "fab"));
		alex = Harness.join("Alex", true);
	}

	/**
	 * Returns the console's message list without clearing it, unlike said, so the searches also
	 * see earlier lines.
	 */
	static List<String> console() {
		return ((ConsoleSender) Bukkit.getConsoleSender()).getReceivedMessages();
	}

	@Test
	@Order(1)
	void startWritesTheDataFilesAndSyncsTheConfig() {
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		// The value written before the start survives the plug-in's sync with its own config copy.
		assertEquals("fab", cfg.getString("Command Alias"), "the server's own value is kept");
		assertTrue(cfg.contains("Use Power System") && cfg.contains("Prebuild Power Grids"), "the jar's other keys are added");
		for (String name : List.of("items.yml", "locale_ui.yml", "locale_messages.yml", "tech.yml", "guide.yml", "schematics")) {
			assertTrue(new File(dataFolder, name).exists(), name);
		}
		// This folder is already there because start ran 130 ticks.
		assertTrue(new File(dataFolder, "Server Data/Saved/Table Data").isDirectory(), "tables saved after 20 ticks");
	}

	@Test
	@Order(2)
	void mtAndTheConfiguredAliasOpenTheMenus() {
		Harness.command("Alex", "/fab");
		assertTrue(Harness.view("Alex").contains("Item Menu"), Harness.view("Alex"));
		Harness.close("Alex");
		Harness.command("Alex", "/mt tables");
		String tables = Harness.view("Alex");
		assertTrue(tables.contains("SIFTER") && tables.contains("CRUSHER") && tables.contains("RESOURCE_ZONE"), tables);
		Harness.close("Alex");
	}

	@Test
	@Order(3)
	void tabCompletionOffersSubcommandsByRank() {
		// Bea joins as a non-operator, so her list must leave out the admin subcommands until she
		// is given MT.Admin.
		Harness.join("Bea", false);
		List<String> op = Harness.tabComplete("Alex", "/fab ");
		List<String> player = Harness.tabComplete("Bea", "/mt ");
		assertTrue(op.contains("give") && op.contains("map"), op.toString());
		assertTrue(player.contains("map") && !player.contains("give") && !player.contains("killnests"), player.toString());
		Harness.perm("Bea", "MT.Admin");
		assertTrue(Harness.tabComplete("Bea", "/mt gi").contains("give"), "MT.Admin widens the list");
		List<String> names = Harness.tabComplete("Alex", "/mt give B");
		// Player names are filtered by the typed prefix "B", so Alex is left out.
		assertTrue(names.contains("Bea") && !names.contains("Alex"), names.toString());
		assertTrue(Harness.tabComplete("Alex", "/mt give Bea Mov").contains("Mover"));
		assertEquals(List.of("true", "false"), Harness.tabComplete("Alex", "/mt occlusion "));
		assertEquals(List.of(), Harness.tabComplete("Alex", "/mt map x"), "nothing after a one-word subcommand");
	}

	@Test
	@Order(10)
	void stopSavesAndRemovesLooseDisplays() {
		World world = alex.getWorld();
		place(alex, "Billboard", 3, 65, 3);
		Harness.use("Alex", 3, 65, 3);
		Harness.click("Alex", 13, ClickType.LEFT);
		// The chat message becomes the billboard text, and the 2 ticks let it be taken before the
		// menu closes.
		Harness.chat("Alex", "Saved");
		Harness.tick(2);
		Harness.close("Alex");
		place(alex, "Mover", 7, 65, 5);
		// a crash left a second record of this generator in the database
		place(alex, "Crank Generator", 5, 65, 5);
		// A second record at the same location gives the "1 Duplicate devices" log line after the
		// restart.
		DeviceDataBase.db.addData(new CrankGenerator(new Location(world, 5, 65, 5)));
		Harness.join("Bea", false);
		Harness.command("Alex", "/mt sharing");
		Harness.click("Alex", 0, ClickType.LEFT);
		assertTrue(said(alex).contains("now shared with Bea"));
		Harness.close("Alex");
		// 50000 pollution is what the map must later report as "Very High Pollution".
		MTAPI.getSuperChunk(alex.getLocation()).setPollution(50000);
		// Devices in this second world stay pending after the restart until the world is created
		// again.
		Bukkit.createWorld(new WorldCreator("mine"));
		Harness.tp("Alex", 0.5, 65, 0.5, "mine");
		place(alex, "Crank Generator", 2, 65, 2);
		place(alex, "Mover", 4, 65, 2);
		Harness.tp("Alex", 0.5, 65, 0.5, "world");
		TextDisplay loose = world.spawn(new Location(world, 0, 70, 0), TextDisplay.class);
		loose.setPersistent(false);
		TextDisplay kept = world.spawn(new Location(world, 0, 71, 0), TextDisplay.class);
		// One display of each kind shows that stopping removes only the non-persistent one.
		kept.setPersistent(true);
		Harness.tick(40);

		Harness.stop();
		assertTrue(loose.isDead() || !world.getEntities().contains(loose), "non-persistent displays go");
		assertTrue(world.getEntities().contains(kept), "persistent displays stay");
	}

	@Test
	@Order(11)
	void nextStartLoadsWhatWasSaved() {
		// No config map is passed, so the config.yml from the earlier start is used as it is.
		Harness.start(dataFolder);
		alex = Harness.join("Alex", true);
		Harness.command("console", "/mt give Alex Mover 1");
		// A give issued right after the start hands over nothing.
		assertTrue(alex.getInventory().isEmpty(), "nothing to give before the devices are registered");
		Harness.tick(2);
		Harness.command("console", "/mt give Alex Mover 1");
		assertFalse(alex.getInventory().isEmpty(), "devices registered 2 ticks after the start");
		// 2 + 128 = 130 ticks, the same wait that start uses, so the grids are built by now.
		Harness.tick(128);
		String log = String.join("\n", console());
		assertTrue(log.contains("mine has not been loaded yet, it has 1 pending devices."), log);
		assertTrue(log.contains("mine has not been loaded yet, it has 1 pending movers."), log);
		assertTrue(log.contains("1 Duplicate devices detected and removed"), log);
		assertTrue(log.contains("0 Lift files loaded!"), log);

		List<String> texts = new ArrayList<>();
		for (Entity e : alex.getWorld().getEntities()) if (e instanceof TextDisplay t) texts.add(t.getText());
		assertTrue(texts.contains("Saved"), "billboard with its text: " + texts);
		Harness.use("Alex", 7, 65, 5);
		assertTrue(Harness.view("Alex").contains("Mover Settings"), "the mover is back");
		Harness.close("Alex");
		Harness.command("Alex", "/mt sharing");
		String sharing = Harness.view("Alex");
		assertTrue(sharing.contains("Bea (PLAYER_HEAD x1)\n          | Shared"), sharing);
		Harness.close("Alex");
		Harness.command("Alex", "/mt map");
		assertTrue(Harness.view("Alex").contains("22: Very High Pollution"), Harness.view("Alex"));
		Harness.close("Alex");

		said(alex);
		Harness.command("Alex", "/mt device count");
		String count = said(alex);
		assertTrue(count.contains("Crank Generator: 1") && count.contains("Movers: 1"), count);
		// Loading "mine" starts its pending generator and mover, so each count goes from 1 to 2.
		Bukkit.createWorld(new WorldCreator("mine"));
		Harness.tick(20);
		Harness.command("Alex", "/mt device count");
		count = said(alex);
		assertTrue(count.contains("Crank Generator: 2") && count.contains("Movers: 2"), "the pending ones start with their world: " + count);
	}

	@Test
	@Order(12)
	void anOlderServerIsRefusedUnlessTheConfigBypassesTheCheck() throws Exception {
		Harness.stop();
		// Makes the server report an older version; the finally block clears it so it does not
		// leak into later code.
		System.setProperty("standin.version", "1.20.6");
		try {
			assertFalse(Harness.start(dataFolder).isEnabled());
			assertTrue(String.join("\n", console()).contains("older versions are not supported! Disabling Plugin!"));
			Harness.stop();
			YamlConfiguration cfg = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
			// With this flag set, the same older version is accepted and the plug-in stays
			// enabled.
			cfg.set("Bypass Version Enforcement", true);
			cfg.save(new File(dataFolder, "config.yml"));
			assertTrue(Harness.start(dataFolder).isEnabled());
			assertTrue(String.join("\n", console()).contains("Version bypass used"));
		} finally {
			System.clearProperty("standin.version");
		}
	}
}
