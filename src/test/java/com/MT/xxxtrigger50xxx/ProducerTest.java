/*
 * Drives the gathering and world-automation devices on a running server with the power system
 * switched off. Each test places devices through place, fills their slots directly, advances time
 * with Harness.tick, then checks output slots, world blocks, nearby entities or the device's fail
 * reason. The static alex and world are set once in up and shared by every test, so each test
 * works at its own coordinates to keep devices, zones and mobs apart. The helpers out, count and
 * front read the results back.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.Levelled;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Device;

import standin.Harness;

/** Gathering and world-automation devices and resource zones, with unlimited power. */
class ProducerTest extends ServerTest {
	static Player alex;
	static World world;

	@BeforeAll
	static void up() {
		// No random zones, so a drill only finds the zone made here; zones regain resource each minute.
		start(Map.of("Use Power System", false, "Resource Zone Creation", false, "Resource Zone Natural Creation", false,
				"Resource Zone Regeneration", true));
		// The true flag is the operator case; the chunk loader test joins Bob with false to get
		// the non-operator radius limit.
		alex = Harness.join("Alex", true);
		world = alex.getWorld();
	}

	/**
	 * Fails the test at once when no device was made, so later calls never run on a null device.
	 */
	static Device at(String name, int x, int z) {
		Device d = place(alex, name, x, 65, z);
		assertNotNull(d, name + " placed");
		return d;
	}

	/**
	 * Adds up amounts over getOutSlots only, so output split across several slots is summed. Empty
	 * slots come back null and are skipped.
	 */
	static int out(Device d, Material type) {
		int n = 0;
		for (int slot : d.getOutSlots()) {
			ItemStack it = d.getInventory().getItem(slot);
			if (it != null && it.getType() == type) n += it.getAmount();
		}
		return n;
	}

	/**
	 * Searches the whole world with a strict distance under 5, so the animal pens, set at least
	 * ten blocks apart, never count each other's mobs.
	 */
	static long count(EntityType type, Location near) {
		return world.getEntities().stream().filter(e -> e.getType() == type && e.getLocation().distance(near) < 5).count();
	}

	/**
	 * The block next to the device in its facing direction, which the placer, breaker and
	 * blueprinter work on.
	 */
	static Block front(Device d) {
		return d.getLocation().getBlock().getRelative(d.getFacing());
	}

	@Test
	void deepDrillMinesTheResourceZoneItStandsIn() {
		Harness.tp("Alex", 30, 65, 30, null);
		// The first number is the zone's stored amount, as the 50 in the next test shows; the
		// drill later mines exactly these 4.
		Harness.command("Alex", "/mt create rz RAW_IRON 4 10");
		assertTrue(said(alex).contains("New resource zone created"));
		Harness.tp("Alex", 0.5, 65, 0.5, null);
		// Looked up from the point where the drill is about to stand, so it is the zone the drill
		// mines.
		ResourceZone zone = ResourceZone.getNearResourceZone(new Location(world, 32, 65, 32));
		Device drill = at("Deep Drill", 32, 32);
		drill.getInventory().setItem(0, new ItemStack(Material.IRON_PICKAXE));
		Harness.tick(80);
		// With no lubricant the drill stops before mining anything.
		assertEquals("Need 5 LUBRICANT", drill.getFailReason());
		drill.addLiquid(Device.LiquidType.LUBRICANT, 100);
		Harness.tick(300);
		assertEquals(4, out(drill, Material.RAW_IRON));
		assertEquals(0, zone.getStoredResource());
		// 100 - 80 = 20 used for 4 ores, which is 5 per ore, matching the "Need 5" above.
		assertEquals(80, drill.getStoredLiquid(Device.LiquidType.LUBRICANT));
		assertEquals("Resource zone is empty.", drill.getFailReason());
		// 1260 ticks is 63 seconds at 20 ticks a second, just over one regeneration minute, so
		// exactly one ore comes back and is mined at once.
		Harness.tick(1260);
		assertEquals(5, out(drill, Material.RAW_IRON), "one regained in a minute, mined at once");
		Harness.tp("Alex", 30, 65, 30, null);
		// The removal acts on the zone near the player, hence the teleport back to it.
		Harness.command("Alex", "/mt remove rz");
		Harness.tp("Alex", 0.5, 65, 0.5, null);
		Harness.tick(80);
		assertEquals("No resource vein found.", drill.getFailReason());
	}

	@Test
	void aZoneMadeWithEmptyDeletionOnStays() {
		// The flag is static and the server is shared by all tests in this class, so the finally
		// block must turn it off again.
		MineMain.deleteRZonEmpty = true;
		try {
			Harness.tp("Alex", -60, 65, 60, null);
			Harness.command("Alex", "/mt create rz RAW_IRON 50 8");
			assertEquals(50, ResourceZone.getNearResourceZone(alex.getLocation()).getStoredResource());
		} finally {
			MineMain.deleteRZonEmpty = false;
			Harness.tp("Alex", 0.5, 65, 0.5, null);
		}
	}

	@Test
	void autoBreakerBreaksTheTargetInFrontWithAPickaxe() {
		Device breaker = at("Auto Breaker", -20, -20);
		front(breaker).setType(Material.STONE);
		Harness.tick(60);
		assertEquals("Missing pickaxe", breaker.getFailReason());
		breaker.getInventory().setItem(0, new ItemStack(Material.IRON_PICKAXE));
		// Dirt in slot 1 acts as the target: the stone in front does not match, so the breaker
		// waits.
		breaker.getInventory().setItem(1, new ItemStack(Material.DIRT));
		Harness.tick(60);
		assertEquals("Waiting for target material", breaker.getFailReason());
		breaker.getInventory().setItem(1, null);
		Harness.tick(60);
		assertEquals(Material.AIR, front(breaker).getType());
		// The stone drops cobblestone, as when it is mined with a pickaxe.
		assertEquals(1, out(breaker, Material.COBBLESTONE));
	}

	@Test
	void autoPlacerPlacesInputBlocksInFront() {
		Device placer = at("Auto Placer", -5, -20);
		placer.getInventory().setItem(0, new ItemStack(Material.COBBLESTONE, 3));
		Harness.tick(130);
		assertEquals(Material.COBBLESTONE, front(placer).getType());
		// 3 - 1 = 2: one block was placed, then the placed block fills the target spot.
		assertEquals(2, placer.getInventory().getItem(0).getAmount());
		assertEquals("Block in the way", placer.getFailReason());
	}

	@Test
	void loggerAndHarvesterGatherWhatHasGrown() {
		// A four-block log column three blocks in front of the logger; all 4 are expected in its
		// output.
		for (int y = 65; y < 69; y++) world.getBlockAt(13, y, -25).setType(Material.OAK_LOG);
		Device logger = at("Auto Logger", 10, -25);
		logger.getInventory().setItem(0, new ItemStack(Material.IRON_AXE));
		for (int x = 26; x <= 27; x++) {
			world.getBlockAt(x, 64, -20).setType(Material.FARMLAND);
			Block wheat = world.getBlockAt(x, 65, -20);
			wheat.setType(Material.WHEAT);
			Ageable age = (Ageable) wheat.getBlockData();
			// Age 7 is fully grown wheat, and age 2 is still young, so only the wheat at x 26 is
			// ripe.
			age.setAge(x == 26 ? 7 : 2);
			wheat.setBlockData(age);
		}
		Device harvester = at("Auto Harvester", 25, -20);
		harvester.getInventory().setItem(0, new ItemStack(Material.IRON_HOE));
		Harness.tick(100);
		assertEquals(4, out(logger, Material.OAK_LOG));
		assertEquals(Material.AIR, world.getBlockAt(13, 67, -25).getType());
		assertEquals(1, out(harvester, Material.WHEAT));
		assertEquals(Material.WHEAT, world.getBlockAt(27, 65, -20).getType(), "young wheat stays");
	}

	@Test
	void animalDevicesShearMilkBreedAndButcher() {
		Device shearer = at("Auto Shearer", -28, 0);
		shearer.getInventory().setItem(0, new ItemStack(Material.SHEARS));
		world.spawnEntity(new Location(world, -27, 65, 0), EntityType.SHEEP);
		Device milker = at("Auto Milker", -28, 20);
		// Two buckets give exactly two milk buckets.
		milker.getInventory().setItem(0, new ItemStack(Material.BUCKET, 2));
		world.spawnEntity(new Location(world, -27, 65, 20), EntityType.COW);
		Device breeder = at("Auto Breeder", -10, 30);
		breeder.getInventory().setItem(0, new ItemStack(Material.WHEAT, 4));
		Location pen = new Location(world, -9, 65, 30);
		world.spawnEntity(pen, EntityType.COW);
		world.spawnEntity(pen, EntityType.COW);
		Device butcher = at("Auto Butcher", 10, 40);
		Location farm = new Location(world, 11, 65, 40);
		// Eight cows, so the butcher must kill two to reach the expected 6.
		for (int i = 0; i < 8; i++) world.spawnEntity(farm, EntityType.COW);
		Harness.tick(100);
		assertEquals("Missing sword", butcher.getFailReason());
		butcher.getInventory().setItem(0, new ItemStack(Material.IRON_SWORD));
		// Placed next to the farm after the butcher has its sword, so it picks up the beef that
		// drops.
		Device collector = at("Auto Collector", 12, 42);
		Harness.tick(200);

		assertTrue(out(shearer, Material.WHITE_WOOL) > 0);
		assertEquals(2, out(milker, Material.MILK_BUCKET));
		// The two cows plus one calf make 3.
		assertEquals(3, count(EntityType.COW, pen), "two cows bred a calf");
		assertTrue(breeder.getInventory().getItem(0).getAmount() < 4, "wheat fed");
		assertEquals(6, count(EntityType.COW, farm), "butchered down to the Auto Butcher Amount");
		assertTrue(out(collector, Material.BEEF) > 0, "the drops were collected");
	}

	@Test
	void autoCauldronFillsABucketFromAFullCauldron() {
		Device cauldron = at("Auto Cauldron", 0, 20);
		// The device occupies this very block, which is turned into a lava-filled cauldron in
		// place.
		world.getBlockAt(0, 65, 20).setType(Material.LAVA_CAULDRON);
		cauldron.getInventory().setItem(0, new ItemStack(Material.BUCKET, 2));
		Harness.tick(440);
		assertEquals(1, out(cauldron, Material.LAVA_BUCKET));
		assertEquals(Material.CAULDRON, world.getBlockAt(0, 65, 20).getType());
		Block water = world.getBlockAt(0, 65, 20);
		water.setType(Material.WATER_CAULDRON);
		Levelled full = (Levelled) water.getBlockData();
		// Level 3 is the highest water cauldron level, so the cauldron counts as full.
		full.setLevel(3);
		water.setBlockData(full);
		Harness.tick(440);
		assertEquals(1, out(cauldron, Material.WATER_BUCKET));
		assertEquals(Material.CAULDRON, water.getType());
	}

	@Test
	void chunkLoaderHoldsTheChunksOfItsRadius() {
		// At x 40 and z -30 the loader sits in chunk (2, -2).
		at("Chunk Loader", 40, -30);
		Harness.use("Alex", 40, 65, -30);
		Harness.click("Alex", 13, ClickType.LEFT);
		// Two left clicks on slot 13 raise the radius to 2.
		Harness.click("Alex", 13, ClickType.LEFT);
		Harness.close("Alex");
		Harness.tick(40);
		int held = 0;
		// Radius 2 covers chunks x 1..3 and z -3..-1, one ticket each, which gives 9.
		for (int cx = 1; cx <= 3; cx++) for (int cz = -3; cz <= -1; cz++) held += world.getChunkAt(cx, cz).getPluginChunkTickets().size();
		assertEquals(9, held, "radius 2 is the 3x3 around the loader");
		Harness.use("Alex", 40, 65, -30);
		// One right click lowers the radius to 1, which holds only the loader's own chunk.
		Harness.click("Alex", 13, ClickType.RIGHT);
		Harness.close("Alex");
		Harness.tick(40);
		assertEquals(1, world.getChunkAt(2, -2).getPluginChunkTickets().size());
		assertTrue(world.getChunkAt(3, -1).getPluginChunkTickets().isEmpty(), "released when the radius shrinks");
		// Breaking the loader releases the ticket on its own chunk too.
		Harness.breakBlock("Alex", 40, 65, -30);
		assertTrue(world.getChunkAt(2, -2).getPluginChunkTickets().isEmpty(), "released when broken");
		// Players who are not operators stay within "Max Chunk Loader Radius" (0 by default).
		Player bob = Harness.join("Bob", false);
		assertNotNull(place(bob, "Chunk Loader", 40, 65, 40));
		Harness.use("Bob", 40, 65, 40);
		Harness.click("Bob", 13, ClickType.LEFT);
		Harness.close("Bob");
		Harness.tick(40);
		// Bob's radius stays 0, so not even the loader's own chunk (2, 2) gets a ticket.
		assertTrue(world.getChunkAt(2, 2).getPluginChunkTickets().isEmpty());
	}

	@Test
	void blueprinterBuildsTheChosenBlueprint() throws Exception {
		Device printer = at("Blueprinter", 15, 10);
		// Clears earlier messages so the next check sees only the reply to the click.
		said(alex);
		Harness.use("Alex", 15, 65, 10);
		Harness.click("Alex", 11, ClickType.LEFT);
		assertTrue(said(alex).contains("There are no blueprints in the schematics folder."));
		File hut = new File(MineMain.getPlugin().getDataFolder(), "schematics/hut.yml");
		// Two stone blocks, one above the other, measured from the block in front of the printer.
		Files.writeString(hut.toPath(), "Blocks:\n- 0,0,0,STONE\n- 0,1,0,STONE\n");
		// Clicking again now picks up the blueprint that was just written.
		Harness.click("Alex", 11, ClickType.LEFT);
		Harness.close("Alex");
		printer.getInventory().setItem(0, new ItemStack(Material.STONE, 5));
		Harness.tick(120);
		assertEquals(Material.STONE, front(printer).getType());
		assertEquals(Material.STONE, front(printer).getRelative(0, 1, 0).getType());
		// 5 - 2 = 3, one stone for each block in the blueprint.
		assertEquals(3, printer.getInventory().getItem(0).getAmount());
		assertEquals("Blueprint complete", printer.getFailReason());
	}
}
