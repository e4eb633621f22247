/*
 * Runs liquid scenarios on a server started with the power system off. Each test first calls
 * newArea to shift ax to a fresh column. It then builds through put and pipeOf, which place items
 * as Alex would, and advances the server with Harness.tick. It reads results from device screens
 * through open, or from the pipe network at a spot through net. The static alex, world, area and
 * ax are shared by all tests, so up must run before any helper, and every helper adds ax to its x.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Pipes.PipeManager;
import com.MT.xxxtrigger50xxx.Devices.Pipes.PipeNetwork;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;

import standin.Harness;

/** Liquids with power off: pumps, pipes and junctions, pipe networks, silos and valves. */
class LiquidTest extends ServerTest {
	static Player alex;
	static World world;
	/**
	 * Counts the areas handed out; since newArea pre-increments it, the first test gets ax 100 and
	 * no test builds at x 0.
	 */
	static int area = 0;
	/**
	 * X offset of the current test's area; only x is shifted, so y and z given to the helpers are
	 * absolute.
	 */
	static int ax;

	@BeforeAll
	static void up() {
		// With Use Power System false, pumps, silos and valves act here without any generator or
		// grid.
		start(Map.of("Use Power System", false));
		alex = Harness.join("Alex", true);
		world = alex.getWorld();
	}

	/** Each test builds in its own area, 100 blocks apart, with Alex standing beside it. */
	static void newArea() {
		// Second call: area becomes 2 and ax 200, so each test's blocks sit 100 blocks from the
		// last test's.
		ax = (++area) * 100;
		// Puts Alex a couple of blocks off the build line at z 0, so place and use act from beside
		// the build.
		Harness.tp("Alex", ax + 2.5, 65, 4.5, null);
	}

	/** Places the named MT item at ax+x y z, as Alex would. */
	static void put(String item, int x, int y, int z) {
		giveAndHold(alex, item);
		// Fails the test, naming the item, if the block could not be placed.
		assertTrue(Harness.place("Alex", ax + x, y, z), item + " placed");
	}

	/** A pipe of another stone: the "Liquid Pipe" item of that wall variant. */
	static void pipeOf(Material wall, int x, int y, int z) {
		ItemStack pipe = giveAndHold(alex, "Liquid Pipe");
		// Only the material changes, so the stack is still the Liquid Pipe item, now of the given
		// wall stone.
		pipe.setType(wall);
		// The changed stack is set back into the main hand so that place uses it.
		alex.getInventory().setItemInMainHand(pipe);
		assertTrue(Harness.place("Alex", ax + x, y, z));
	}

	/** A 5x5 pond under x 0, z 0 and a pump over it. */
	static void pondAndPump() {
		// Makes the 25 blocks at y 64, x -2..2 and z -2..2, water, right under the pump that goes
		// at y 65.
		for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) world.getBlockAt(ax + x, 64, z).setType(Material.WATER);
		put("Pump", 0, 65, 0);
	}

	static Location loc(int x, int y, int z) {
		return new Location(world, ax + x, y, z);
	}

	static PipeNetwork net(int x, int y, int z) {
		// Networks are compared by identity in the tests, so two pipes on one network give the
		// same object here.
		return PipeManager.getPipe(loc(x, y, z)).getPipeNetwork();
	}

	static String open(int x, int y, int z) {
		// Right-clicks the block; view returns the text of the screen Alex then has open, and
		// callers close it after reading.
		Harness.use("Alex", ax + x, y, z);
		return Harness.view("Alex");
	}

	@Test
	void pumpFillsASiloThroughPipesAndAJunctionAndTheSiloPassesItOn() {
		newArea();
		// Liquid flows from the pump up into pipes at y 66, along to the junction at x 2, down
		// into the silo at x 2 y 65, then out to the granite pipe at x 3, which touches only the
		// silo.
		pondAndPump();
		put("Liquid Pipe", 0, 66, 0);
		put("Liquid Pipe", 1, 66, 0);
		put("Liquid Junction", 2, 66, 0);
		put("Liquid Silo", 2, 65, 0);
		pipeOf(Material.GRANITE_WALL, 3, 65, 0);
		Harness.tick(200);
		assertTrue(open(0, 65, 0).contains("Water Per Action: 100"));
		Harness.close("Alex");
		String silo = open(2, 65, 0);
		// A screen still showing Stored: 0 / means the silo took nothing; the screen text is the
		// failure message.
		assertTrue(silo.contains("Target Liquid: WATER") && !silo.contains("Stored: 0 /"), silo);
		Harness.close("Alex");
		assertTrue(net(3, 65, 0).getTotalLiquid() > 0, "the silo pushes into the pipe beside it");
		assertEquals(Device.LiquidType.WATER, net(3, 65, 0).getLiquidType());
		boolean shown = false;
		for (BlockDisplay d : world.getEntitiesByClass(BlockDisplay.class))
			shown |= d.getBlock().getMaterial() == Material.LAPIS_BLOCK && d.getLocation().distance(loc(1, 66, 0)) < 2;
		assertTrue(shown, "a pipe with water shows it");
		open(2, 65, 0);
		// Slot 13 of the silo screen changes the target liquid; one left click moves it from WATER
		// to OIL.
		Harness.click("Alex", 13, ClickType.LEFT);
		assertTrue(Harness.view("Alex").contains("Target Liquid: OIL"), Harness.view("Alex"));
		Harness.close("Alex");
	}

	@Test
	void pumpWithoutWaterSaysSo() {
		newArea();
		put("Pump", 0, 65, 0);
		put("Liquid Pipe", 0, 66, 0);
		Harness.tick(80);
		assertTrue(open(0, 65, 0).contains("No water beneath device."));
		Harness.close("Alex");
		assertEquals(0, net(0, 66, 0).getTotalLiquid());
	}

	@Test
	void networksJoinOnlySameStoneAndSplitTheirLiquidWhenBroken() {
		newArea();
		pondAndPump();
		for (int x = 0; x <= 2; x++) put("Liquid Pipe", x, 66, 0);
		// The diorite pipe touches the stone pipe at x 2 but, being another stone, gets its own
		// network.
		pipeOf(Material.DIORITE_WALL, 3, 66, 0);
		assertSame(net(0, 66, 0), net(2, 66, 0));
		assertNotSame(net(2, 66, 0), net(3, 66, 0));
		Harness.tick(300);
		// Three pipes at 100 each make the 300 the joined network holds after 300 ticks.
		assertEquals(300, net(2, 66, 0).getTotalLiquid(), "three pipes hold 300");
		assertEquals(0, net(3, 66, 0).getTotalLiquid());
		// Read before the break so the spill shows as a rise.
		int pollution = SuperChunk.getSuperChunk(loc(1, 66, 0)).getPollution();
		// Breaking the middle pipe leaves one-pipe networks at x 0 and x 2; each keeps 100 of the
		// 300, and the other 100 spills as pollution.
		Harness.breakBlock("Alex", ax + 1, 66, 0);
		assertNotSame(net(0, 66, 0), net(2, 66, 0));
		assertEquals(100, net(2, 66, 0).getTotalLiquid(), "each part keeps its share up to what it holds");
		assertTrue(SuperChunk.getSuperChunk(loc(1, 66, 0)).getPollution() > pollution, "the rest spills");
		boolean drop = false;
		// The broken pipe must also drop as a Liquid Pipe item.
		for (Item i : world.getEntitiesByClass(Item.class)) drop |= MineItems.isIndustrialItem(i.getItemStack(), "Liquid Pipe");
		assertTrue(drop);
	}

	@Test
	void openValveSpillsPumpedOilAsPollution() {
		newArea();
		// Makes an oil zone with 5000 at Alex's spot, so the pump placed there finds oil, not
		// water.
		Harness.command("Alex", "/mt create rz OIL 5000 10");
		put("Pump", 0, 65, 0);
		put("Liquid Pipe", 0, 66, 0);
		put("Liquid Junction", 1, 66, 0);
		put("Liquid Valve", 1, 67, 0);
		Harness.tick(100);
		assertEquals(Device.LiquidType.OIL, net(0, 66, 0).getLiquidType());
		String pump = open(0, 65, 0);
		assertTrue(pump.contains("Remaining Oil: ") && !pump.contains("Remaining Oil: 5000"), "pumped oil leaves the zone");
		Harness.close("Alex");
		SuperChunk sc = SuperChunk.getSuperChunk(loc(1, 67, 0));
		// most keeps the peak, because pollution dissipates and the last reading could fall back.
		int before = sc.getPollution(), most = before;
		// The first right-click opens the valve and the one at the end closes it again.
		Harness.use("Alex", ax + 1, 67, 0);
		assertTrue(said(alex).contains("The Liquid Valve is open!"));
		for (int i = 0; i < 100; i++) {
			Harness.tick(1);
			most = Math.max(most, sc.getPollution()); // pollution dissipates each second
		}
		assertTrue(most >= before + 3, "oil spills at three times");
		Harness.use("Alex", ax + 1, 67, 0);
		assertTrue(said(alex).contains("closed"));
	}
}
