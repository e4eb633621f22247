/*
 * Tests the plug-in's public API from the side of another plug-in. A Recorder listener is
 * registered once in up() and collects every API event in arrival order. Its flags cancel events
 * or change their amounts. Each test drives the server through Harness (placing, using, clicking,
 * chatting, ticking) and then checks both the recorded events and the world. The player, the world
 * and the Recorder are static and shared by all tests, so a test that changes a Recorder flag sets
 * it back before it ends. Each test works at its own far-apart x so that devices and super chunks
 * stay separate.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.RedstoneWire;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.API.MTAPI;
import com.MT.xxxtrigger50xxx.API.MTEvents.BiterNestSpawnEvent;
import com.MT.xxxtrigger50xxx.API.MTEvents.OpenDeviceInventoryEvent;
import com.MT.xxxtrigger50xxx.API.MTEvents.PlaceDeviceEvent;
import com.MT.xxxtrigger50xxx.API.MTEvents.PolluteSuperChunkEvent;
import com.MT.xxxtrigger50xxx.API.MTEvents.PollutionAlterBlockEvent;
import com.MT.xxxtrigger50xxx.API.MTEvents.RocketLaunchEvent;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;

import standin.Harness;

/** The public API (MTAPI and its events, heard by another plug-in's listener), menus, prompts and the view handlers. */
class ApiTest extends ServerTest {
	static Player alex;
	static World world;
	/**
	 * Registered with the plug-in in up(), and its event list grows across every test, so checks
	 * read the last matching event or compare list sizes rather than expecting a single entry.
	 */
	static final Recorder rec = new Recorder();

	/** Another plug-in's listener: records the API events and refuses what it is told to. */
	public static class Recorder implements Listener {
		/**
		 * Every API event heard, of every type, in the order the handlers ran; of() filters this
		 * list by type.
		 */
		final List<Event> got = new ArrayList<>();
		/**
		 * Only refuseNests starts true, so nest spawns are cancelled by default in super chunks
		 * generated while any test runs; biterNestSpawnEventCanStopNests lifts it for a single
		 * spawn and then restores it.
		 */
		boolean refusePlace, refuseOpen, refuseAlter, refuseNests = true;
		/**
		 * A negative value leaves the plug-in's own amount alone; any value of 0 or more replaces
		 * the amount of every PolluteSuperChunkEvent heard while it is set.
		 */
		int pollution = -1;

		@EventHandler
		public void on(PlaceDeviceEvent e) {
			got.add(e);
			if (refusePlace) {
				e.setCancelled(true);
				// The reason is the message the player receives; the placement test looks for it
				// in said(alex).
				e.setReason("Not in this region.");
			}
		}

		@EventHandler
		public void on(OpenDeviceInventoryEvent e) {
			got.add(e);
			if (refuseOpen) {
				e.setCancelled(true);
				e.setReason("Locked by the region.");
			}
		}

		@EventHandler
		public void on(PolluteSuperChunkEvent e) {
			got.add(e);
			// While pollution is 400, every pollution event that fires gets 400, however small its
			// own amount was.
			if (pollution >= 0) e.setAmount(pollution);
		}

		@EventHandler
		public void on(PollutionAlterBlockEvent e) {
			got.add(e);
			// The flag is passed straight through, so a false value also clears any cancel an
			// earlier listener set on the event.
			e.setCancelled(refuseAlter);
		}

		@EventHandler
		public void on(RocketLaunchEvent e) {
			got.add(e);
		}

		@EventHandler
		public void on(BiterNestSpawnEvent e) {
			got.add(e);
			// As above, this overwrites the cancelled state both ways; with refuseNests true, no
			// nest spawn heard here goes ahead.
			e.setCancelled(refuseNests);
		}

		<T extends Event> List<T> of(Class<T> type) {
			// Builds a fresh list on each call, so a caller can keep the result while more events
			// arrive; the nest test keeps the refused list and uses its size as the index of the
			// first later event.
			List<T> list = new ArrayList<>();
			for (Event e : got) if (type.isInstance(e)) list.add(type.cast(e));
			return list;
		}
	}

	/**
	 * Starts the server with biters, nests in super chunks and opt-in occlusion enabled, which the
	 * nest and occlusion tests need, then registers the Recorder before any test runs so that no
	 * API event is missed.
	 */
	@BeforeAll
	static void up() {
		start(Map.of("Use Biters", true, "Generate Nests In SuperChunks", true, "Opt In Occlusion", true));
		Bukkit.getPluginManager().registerEvents(rec, Harness.plugin());
		alex = Harness.join("Alex", true);
		world = alex.getWorld();
	}

	/**
	 * Puts Alex at the block's x centre and 3.5 blocks toward negative z at the same height, and
	 * returns the block's own location; for example, at(100, 0) moves Alex to 100.5 65 -3.5 and
	 * returns 100 65 0.
	 */
	static Location at(int x, int z) {
		Harness.tp("Alex", x + 0.5, 65, z - 3.5, null);
		return new Location(world, x, 65, z);
	}

	static <T extends Event> T last(Class<T> type) {
		// Returns null when nothing of that type has been heard; the rocket test relies on this to
		// show that no launch happened yet.
		List<T> all = rec.of(type);
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/** The texts shown above the block at x 65 z. */
	static List<String> texts(int x, int z) {
		// Looks in a 1-block box around the point one block above the block's centre and collects
		// the text of each TextDisplay there; the list is empty when nothing is shown.
		List<String> got = new ArrayList<>();
		for (Entity e : world.getNearbyEntities(new Location(world, x + 0.5, 66, z + 0.5), 1, 1, 1)) if (e instanceof TextDisplay t) got.add(t.getText());
		return got;
	}

	/**
	 * A cancelled PlaceDeviceEvent must stop the whole placement: no block, no device, the item
	 * stays in the hand, and the listener's reason is told to the player. Once the flag is
	 * cleared, the same spot accepts the device.
	 */
	@Test
	void placeDeviceEventCanRefusePlacement() {
		Location loc = at(100, 0);
		rec.refusePlace = true;
		giveAndHold(alex, "Billboard");
		// Drains earlier messages so the next said(alex) holds only what this placement produced.
		said(alex);
		assertFalse(Harness.place("Alex", 100, 65, 0));
		assertTrue(said(alex).contains("Not in this region."));
		assertFalse(MTAPI.isDevice(loc));
		assertEquals(Material.AIR, loc.getBlock().getType());
		assertEquals(1, alex.getInventory().getItemInMainHand().getAmount(), "the item is kept");
		rec.refusePlace = false;
		assertTrue(Harness.place("Alex", 100, 65, 0));
		PlaceDeviceEvent e = last(PlaceDeviceEvent.class);
		assertSame(alex, e.getPlayer());
		// The event carries the very Device object that MTAPI later returns for the location, not
		// a copy.
		assertSame(MTAPI.getDevice(loc), e.getDevice());
		assertEquals("Billboard", e.getDevice().getName());
	}

	/**
	 * A cancelled OpenDeviceInventoryEvent keeps the device screen closed and tells the player
	 * why; once the flag is cleared, the same use opens the screen, and the event names the
	 * device.
	 */
	@Test
	void openDeviceInventoryEventCanRefuseOpening() {
		Location loc = at(130, 0);
		place(alex, "Billboard", 130, 65, 0);
		rec.refuseOpen = true;
		said(alex);
		Harness.use("Alex", 130, 65, 0);
		assertFalse(Harness.view("Alex").contains("Billboard"));
		assertTrue(said(alex).contains("Locked by the region."));
		rec.refuseOpen = false;
		Harness.use("Alex", 130, 65, 0);
		assertTrue(Harness.view("Alex").contains("Billboard"));
		assertSame(MTAPI.getDevice(loc), last(OpenDeviceInventoryEvent.class).getDevice());
		Harness.close("Alex");
	}

	/**
	 * A listener can set the pollution a device adds: every event during 100 ticks of a running
	 * generator is raised to 400. The check is a lower bound because the number of events in that
	 * time is not fixed.
	 */
	@Test
	void polluteSuperChunkEventSetsTheAmount() {
		Location loc = at(700, 0);
		Device cg = place(alex, "Combustion Generator", 700, 65, 0);
		// Coal in the generator's slot 1 gives it something to burn, so it runs and pollutes
		// during the ticks below.
		cg.getInventory().setItem(1, new ItemStack(Material.COAL, 8));
		SuperChunk sc = MTAPI.getSuperChunk(loc);
		rec.pollution = 400;
		Harness.tick(100);
		// Reset before the asserts so that later ticks in other tests pollute by the plug-in's own
		// amounts.
		rec.pollution = -1;
		PolluteSuperChunkEvent e = last(PolluteSuperChunkEvent.class);
		assertSame(cg, e.getDevice());
		assertSame(sc, e.getSuperChunk());
		assertTrue(sc.getPollution() > 100, "the listener's amount is added: " + sc.getPollution());
	}

	/**
	 * With 5000 pollution and 1000 eco damage, pollution tries to change blocks within 300 ticks.
	 * Every change is refused, and each block is checked to still have the material the event
	 * reports as its source.
	 */
	@Test
	void pollutionAlterBlockEventCanKeepBlocks() {
		Location loc = at(1000, 0);
		SuperChunk sc = MTAPI.getSuperChunk(loc);
		sc.setPollution(5000);
		sc.setEcoDamage(1000);
		rec.refuseAlter = true;
		Harness.tick(300);
		List<PollutionAlterBlockEvent> refused = rec.of(PollutionAlterBlockEvent.class);
		assertFalse(refused.isEmpty(), "pollution is about to alter blocks");
		for (PollutionAlterBlockEvent e : refused) {
			assertSame(sc, e.getSuperChunk());
			assertEquals(e.getFromMaterial(), e.getLocation().getBlock().getType(), "a refused change leaves the block");
		}
		// Clears the refusal and the super chunk's values so that this area does not keep altering
		// blocks while later tests tick.
		rec.refuseAlter = false;
		sc.setPollution(0);
		sc.setEcoDamage(0);
	}

	/**
	 * Far from earlier tests, new super chunks try to grow nests. While refuseNests is set, each
	 * attempt is checked to leave no nest device one block above the event location. Then one
	 * spawn is allowed, and its nest is found at the location the event reports.
	 */
	@Test
	void biterNestSpawnEventCanStopNests() {
		at(3000, 3000);
		// Polls in steps of 20 ticks, at most 30 times (600 ticks), and stops as soon as one nest
		// event is heard.
		for (int i = 0; i < 30 && rec.of(BiterNestSpawnEvent.class).isEmpty(); i++) Harness.tick(20);
		List<BiterNestSpawnEvent> refused = rec.of(BiterNestSpawnEvent.class);
		assertFalse(refused.isEmpty(), "new super chunks try to grow nests");
		for (BiterNestSpawnEvent e : refused) {
			assertEquals(BiterNestSpawnEvent.NestSpawnReason.NEST_EXPANSION, e.getSpawnReason());
			assertFalse(MTAPI.isDevice(e.getLocation().clone().add(0, 1, 0)), "a refused nest is not made");
		}
		rec.refuseNests = false;
		at(5000, 5000);
		// Polls the same way until at least one event arrives beyond those already counted as
		// refused.
		for (int i = 0; i < 30 && rec.of(BiterNestSpawnEvent.class).size() == refused.size(); i++) Harness.tick(20);
		rec.refuseNests = true;
		// the nest is made one block above the event's location, which is moved there
		assertEquals("Biter Nest", MTAPI.getDevice(rec.of(BiterNestSpawnEvent.class).get(refused.size()).getLocation()).getName());
		// Moves Alex back to the origin so that the area around 5000 5000 stops generating while
		// other tests run.
		at(0, 0);
	}

	/**
	 * In the pollution map, slot 22 shows this super chunk. Raising its pollution to 2000 and
	 * waiting 70 ticks, which is past a 60-tick refresh, must change that icon without reopening
	 * the menu. Number-key clicks are refused. In the tables menu, slot 51 pages forward and slot
	 * 47 back.
	 */
	@Test
	void menusRefreshWhileOpenAndScroll() {
		Location loc = at(1500, 0);
		Harness.command("Alex", "/mt map");
		assertTrue(Harness.view("Alex").contains("22: No Pollution"));
		MTAPI.getSuperChunk(loc).setPollution(2000);
		Harness.tick(70);
		assertTrue(Harness.view("Alex").contains("22: Very High Pollution"), "icons refresh every 3 seconds");
		assertFalse(Harness.click("Alex", 22, ClickType.NUMBER_KEY), "number keys are refused in menus");
		MTAPI.getSuperChunk(loc).setPollution(0);
		Harness.command("Alex", "/mt tables");
		String first = Harness.view("Alex");
		Harness.click("Alex", 51, ClickType.LEFT);
		String next = Harness.view("Alex");
		assertNotEquals(first, next, "scroll right shows the next page");
		Harness.click("Alex", 47, ClickType.LEFT);
		assertEquals(first, Harness.view("Alex"), "scroll left goes back");
		Harness.close("Alex");
	}

	/**
	 * Clicking slot 13 of a billboard starts a chat prompt. Only Alex's next chat line is taken,
	 * and it is hidden from chat. Other players chat normally. Periods are removed from the
	 * answer, and the screen reopens. Shift-clicking asks for a number, where "abc" is refused and
	 * ends the prompt. An unanswered prompt times out after 401 ticks.
	 */
	@Test
	void chatPromptsTakeTheNextLineOfThatPlayer() {
		at(160, 0);
		place(alex, "Billboard", 160, 65, 0);
		Harness.join("Bea", false);
		Harness.use("Alex", 160, 65, 0);
		said(alex);
		Harness.click("Alex", 13, ClickType.LEFT);
		assertTrue(said(alex).contains("Enter the new text in chat now!"));
		assertFalse(Harness.view("Alex").contains("Billboard"), "the screen closes for typing");
		// Harness.chat returns whether the line went out to chat, so true means Bea's message
		// passed and false means Alex's answer was taken by the prompt.
		assertTrue(Harness.chat("Bea", "hello"), "other players chat as usual");
		assertFalse(Harness.chat("Alex", "Hi.there"), "the answer is not shown in chat");
		// The answer is handled a tick or two later, so the result message and the reopened screen
		// are checked only after these ticks.
		Harness.tick(2);
		assertTrue(said(alex).contains("Text display set to Hithere!"), "periods are stripped");
		assertTrue(Harness.view("Alex").contains("Billboard"), "the screen opens again");
		// The text display above the block is set up over the following ticks, so the new text is
		// read after 40 more.
		Harness.tick(40);
		assertEquals(List.of("Hithere"), texts(160, 0));

		Harness.click("Alex", 13, ClickType.SHIFT_LEFT);
		Harness.chat("Alex", "abc");
		Harness.tick(2);
		assertTrue(said(alex).contains("Please enter numbers only."));
		// After a refused answer the prompt is gone, so this line reaches chat as usual.
		assertTrue(Harness.chat("Alex", "3"), "a refused answer ends the prompt");

		Harness.use("Alex", 160, 65, 0);
		Harness.click("Alex", 13, ClickType.LEFT);
		Harness.tick(401);
		assertTrue(said(alex).contains("You took too long to respond, input cancelled."));
		assertTrue(Harness.chat("Alex", "late"));
	}

	/**
	 * The billboard's text display exists only while a player is within 64 blocks. Moving Alex 300
	 * blocks away removes the display after 45 ticks, and returning brings it back.
	 */
	@Test
	void billboardShowsTextOnlyWithAPlayerWithin64Blocks() {
		at(190, 0);
		place(alex, "Billboard", 190, 65, 0);
		Harness.tick(40);
		assertEquals(List.of("Your Text Here"), texts(190, 0));
		Harness.tp("Alex", 190, 65, 300, null);
		Harness.tick(45);
		assertEquals(List.of(), texts(190, 0), "far from every player the text goes");
		at(190, 0);
		Harness.tick(45);
		assertEquals(List.of("Your Text Here"), texts(190, 0), "it comes back when a player is near");
	}

	/**
	 * Loads an items file with one custom item and one device head, and registers an outside
	 * Device class. The mover's head display is then checked against opt-in occlusion: a player
	 * sees it through a wall until they turn occlusion on, and after that it is hidden from 40
	 * blocks behind the wall but shown again from close by.
	 */
	@Test
	void customDevicesAndHeadsLoadFromAnItemsFile() throws IOException {
		File file = new File(dataFolder, "custom.yml");
		Files.writeString(file.toPath(), "Items:\n  Test Cog:\n    Material: IRON_NUGGET\nDevice Heads:\n  Mover: dGVzdA==\n");
		MTAPI.loadCustomDevices(file);
		// Lamp is built with a null location only to get its item stack for the registration.
		MTAPI.addCustomDeviceClass("Test Lamp", Lamp.class, ItemMenu.Category.AUTOMATION, new Lamp(null).getDeviceStack());
		Location loc = at(400, 0);
		assertEquals(Material.IRON_NUGGET, MineItems.getIndustrialItem("Test Cog").getType());
		assertTrue(place(alex, "Test Lamp", 402, 65, 0) instanceof Lamp);

		// the mover gets the loaded head as its display, which occlusion hides behind walls
		place(alex, "Mover", 400, 65, 0);
		Harness.tick(25);
		ItemDisplay head = null;
		for (Entity e : world.getNearbyEntities(loc, 2, 2, 2)) if (e instanceof ItemDisplay d) head = d;
		assertNotNull(head, "the mover shows its head");
		assertTrue(alex.canSee(head));
		// Builds a stone wall at x 420, y 64 to 71, z -4 to 4, which stands between the mover at x
		// 400 and Alex at x 440.
		for (int y = 64; y < 72; y++) for (int z = -4; z <= 4; z++) world.getBlockAt(420, y, z).setType(Material.STONE);
		Harness.tp("Alex", 440.5, 65, 0.5, null);
		Harness.tick(6);
		assertTrue(alex.canSee(head), "with opt-in occlusion nothing is hidden until the player opts in");
		Harness.command("Alex", "/mt occlusion true");
		Harness.tp("Alex", 440.5, 65, 1.5, null);
		Harness.tick(6);
		assertFalse(alex.canSee(head), "hidden behind a wall 40 blocks away");
		Harness.tp("Alex", 410.5, 65, 0.5, null);
		Harness.tick(6);
		assertTrue(alex.canSee(head), "shown again close by");
		at(0, 0);
	}

	/**
	 * A rocket silo is sunk into the ground at y 63 and filled with 100 parts and 100 fuel, and a
	 * rocket is spawned. No launch may happen until a fully powered redstone wire next to the silo
	 * gives a signal. The launch event then names this silo and the player who placed it.
	 */
	@Test
	void rocketLaunchEventNamesTheSiloAndItsPlacer() {
		at(250, 0);
		// Digs out two blocks so the silo sits one block below ground level at y 63.
		Harness.breakBlock("Alex", 250, 64, 0);
		Harness.breakBlock("Alex", 250, 63, 0);
		Device silo = place(alex, "Rocket Silo", 250, 63, 0);
		world.getBlockAt(250, 64, 0).setType(Material.STONE); // the pad above is solid, the sky above clear
		alex.getInventory().clear();
		// Each command gives one stack, so after clearing, the four stacks land in the
		// player-inventory slots that appear as raw 54 to 57 of the open silo view.
		for (String item : List.of("Rocket Parts 64", "Rocket Parts 36", "Rocket Fuel 64", "Rocket Fuel 36")) Harness.command("console", "/mt give Alex " + item);
		Harness.use("Alex", 250, 63, 0);
		// Shift-clicking those raw slots moves each stack from the player part of the view into
		// the silo.
		for (int raw = 54; raw < 58; raw++) Harness.click("Alex", raw, ClickType.SHIFT_LEFT);
		Harness.click("Alex", 14, ClickType.LEFT); // spawn the rocket
		Harness.close("Alex");
		Harness.tick(40);
		assertNull(last(RocketLaunchEvent.class), "no launch without the redstone signal");
		Block wire = world.getBlockAt(251, 63, 0);
		wire.setType(Material.REDSTONE_WIRE);
		RedstoneWire data = (RedstoneWire) wire.getBlockData();
		data.setPower(15);
		// The changed data must be written back with setBlockData, because the power set on the
		// copy alone does not reach the block.
		wire.setBlockData(data);
		Harness.tick(40);
		RocketLaunchEvent e = last(RocketLaunchEvent.class);
		assertSame(silo, e.getSilo());
		// Compared by UUID, because getOfflinePlayer returns an OfflinePlayer that need not be the
		// same object as the online Player.
		assertEquals(alex.getUniqueId(), e.getOfflinePlayer().getUniqueId());
		at(0, 0);
	}

	/** A device class of another plug-in. */
	public static class Lamp extends Device {
		/**
		 * Needed because Device objects are serialisable; the value only has to stay the same for
		 * saved Lamps to load.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Sets the name and material the registry and placement use. action and updateUI are
		 * empty, so a placed Lamp does nothing on its ticks.
		 */
		public Lamp(Location loc) {
			super(loc);
			deviceName = "Test Lamp";
			setMaterial("GLOWSTONE");
		}

		@Override
		public void action() {
		}

		@Override
		public void updateUI() {
		}
	}
}
