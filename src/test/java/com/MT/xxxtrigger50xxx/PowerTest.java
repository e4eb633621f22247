/*
 * Runs power scenarios with Use Power System on, a dust buildup rate of 10.0 and cloud coverage
 * off. Each test moves to a fresh area and sets the time to 6000, then places devices through at,
 * which fails the test if no Device comes back. It ticks the server and checks each device's
 * lastGen, fail reason, grid, stored power or liquid, or the text of its screen. Many consumer
 * tests put a Cold Fusion Reactor nearby as their source, which the meter test reads as generating
 * 500. The last test edits config.yml and restores it in a finally block, so the tests that follow
 * see the power system on.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Battery2;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Device.LiquidType;
import com.MT.xxxtrigger50xxx.Devices.Device.PoweredState;
import com.MT.xxxtrigger50xxx.Devices.Generators.SolarPanel;
import com.MT.xxxtrigger50xxx.Devices.Utility.PowerReceiver;

import standin.Harness;

/** Power jobs with "Use Power System" on: generators, grids through pylons, storage, links and monitors. */
class PowerTest extends ServerTest {
	static Player alex;
	static World world;

	@BeforeAll
	static void up() {
		// Dust buildup 10.0 makes solar panels dirty within the one-minute duster test, and cloud
		// coverage off keeps solar output from varying.
		start(Map.of("Use Power System", true, "Dust Buildup Rate", 10.0, "Use Cloud Coverage", false));
		alex = Harness.join("Alex", true);
		world = alex.getWorld();
	}

	/** Each test builds in its own area, 100 blocks apart (more than any pylon reaches), with Alex standing there. */
	static int area = 0;
	static int ax;

	static void newArea() {
		ax = (++area) * 100;
		// Day time 6000 is noon in Minecraft ticks, so solar and tidal tests start in full
		// daylight.
		Harness.time(6000);
		Harness.tp("Alex", ax, 65, -3, null);
	}

	static Device at(String name, int dx, int y, int dz) {
		// place returns the Device made at the spot, or null when none was made, which fails the
		// test here.
		Device d = place(alex, name, ax + dx, y, dz);
		assertNotNull(d, name + " placed");
		return d;
	}

	/** Right-clicks the block and returns what Alex then sees. */
	static String open(int dx, int y, int dz) {
		Harness.use("Alex", ax + dx, y, dz);
		return Harness.view("Alex");
	}

	static void click(int slot, ClickType type) {
		Harness.click("Alex", slot, type);
	}

	static int amount(Inventory inv, int slot) {
		ItemStack it = inv.getItem(slot);
		// An empty slot counts as 0, so callers can compare amounts without null checks.
		return it == null ? 0 : it.getAmount();
	}

	static void fill(Material m, int x1, int y1, int z1, int x2, int y2, int z2) {
		// Both corners are included: -2..2 on x and z gives a 5x5 layer.
		for (int x = x1; x <= x2; x++) for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++)
			world.getBlockAt(ax + x, y, z).setType(m);
	}

	// ----------------------------------------------------------------- generate power

	@Test
	void combustionGeneratorBurnsFuelPutInItsFurnace() {
		newArea();
		Device gen = at("Combustion Generator", 0, 65, 0);
		Harness.give("Alex", Material.COAL, 4);
		open(0, 65, 0);
		// Raw slot 30 is hotbar slot 0: 3 furnace slots plus 27 main-inventory slots.
		click(30, ClickType.SHIFT_LEFT); // the coal from hotbar slot 0 into the fuel slot
		Inventory furnace = gen.getInventory();
		assertEquals(Material.COAL, furnace.getItem(1).getType());
		Harness.close("Alex");
		Harness.tick(60);
		// One coal burning gives 15 per tick of generation, and 3 of the 4 coal are left.
		assertEquals(15, gen.lastGen);
		assertEquals(3, amount(furnace, 1));
		assertTrue(open(0, 65, 0).contains("Burn Time"));
		Harness.close("Alex");
	}

	@Test
	void crankGeneratorGivesPowerOnlyWhenCranked() {
		newArea();
		Device crank = at("Crank Generator", 0, 65, 0);
		Harness.tick(60);
		// The crank joins a grid but makes 0 until Alex right-clicks it, and then 5.
		assertNotNull(crank.getGrid());
		assertEquals(0, crank.lastGen);
		Harness.use("Alex", ax, 65, 0);
		Harness.tick(20);
		assertEquals(5, crank.lastGen);
	}

	@Test
	void glowstoneGeneratorBurnsDustAndLeavesANetherBlock() {
		newArea();
		Device gen = at("Glowstone Generator", 0, 65, 0);
		Harness.tick(40);
		assertEquals("Missing glowstone", gen.getFailReason());
		// With 3 dust put in, one is burned (3 → 2) for 10 power, and the by-product goes to slot
		// 18.
		gen.getInventory().setItem(0, new ItemStack(Material.GLOWSTONE_DUST, 3));
		Harness.tick(40);
		assertEquals(10, gen.lastGen);
		assertEquals(2, amount(gen.getInventory(), 0));
		assertNotNull(gen.getInventory().getItem(18), "by-product");
	}

	@Test
	void geothermalGeneratorNeedsLava() {
		newArea();
		MineMain.storyteller.setGeothermalLevel(1.0); // the global core heat, rolled at random
		// Placed at x 20, away from the 5x5 lava layer under x 0.
		Device dry = at("Geothermal Generator", 20, 65, 0);
		fill(Material.LAVA, -2, 64, -2, 2, 64, 2);
		Device hot = at("Geothermal Generator", 0, 65, 0);
		world.getBlockAt(ax, 66, 0).setType(Material.CUT_COPPER_SLAB);
		Harness.tick(60);
		assertTrue(hot.lastGen > 0, "lava under the smoker");
		assertEquals(0, dry.lastGen);
	}

	@Test
	void sunMoonWindAndTideGenerators() {
		newArea();
		Device solar = at("Solar Panel", 0, 65, 0);
		// A water block 8 by 5 by 9 around the tidal generator at x -5.
		fill(Material.WATER, -9, 60, -7, -2, 64, 1);
		Device tidal = at("Tidal Generator", -5, 64, -3); // high tide at 6000, Alex within 8 blocks
		Harness.tick(60);
		// Output is 8 scaled by the clean share, in integer division: debris 25 gives 8 × 75 / 100
		// = 6.
		assertEquals(8 * (100 - ((SolarPanel) solar).getDebris()) / 100, solar.lastGen);
		assertTrue(tidal.lastGen > 0);
		// 18000 is midnight: solar fails with No sunlight while the moonlight panel makes power.
		Harness.time(18000);
		Device moon = at("Moonlight Panel", 3, 65, 0);
		Harness.tick(40);
		assertEquals("No sunlight", solar.getFailReason());
		assertTrue(moon.lastGen > 0);
		assertTrue(open(0, 65, 0).contains("No sunlight"));
		Harness.close("Alex");
		// Placed at y 80, higher than the other generators.
		Device wind = at("Wind Turbine", 10, 80, 0);
		Harness.tick(20);
		Harness.storm(true); // a storm blows at full wind
		Harness.tick(40);
		Harness.storm(false);
		assertTrue(wind.lastGen > 0);
	}

	@Test
	void solarDustIsBrushedOffByAutoDuster() {
		newArea();
		SolarPanel solar = (SolarPanel) at("Solar Panel", 0, 65, 0);
		Device duster = at("Auto Duster", 1, 65, 0);
		// The reactor 4 blocks away powers the duster, so its fail reason is the missing brush,
		// not power.
		at("Cold Fusion Reactor", 0, 65, 4);
		// 1200 ticks is one minute of dust build-up: at least 20 debris and output below the clean
		// 8.
		Harness.tick(20 * 60);
		assertEquals("Missing Brush", duster.getFailReason());
		int dusty = solar.getDebris();
		assertTrue(dusty >= 20 && solar.lastGen < 8, "dust " + dusty + " power " + solar.lastGen);
		// A brush in slot 0 lets the duster lower the debris within 30 seconds.
		duster.getInventory().setItem(0, new ItemStack(Material.BRUSH));
		Harness.tick(20 * 30);
		assertTrue(solar.getDebris() < dusty, "dust " + solar.getDebris());
		assertTrue(open(1, 65, 0).contains("Adjacent Panels: 1"));
		Harness.close("Alex");
	}

	@Test
	void lightningGeneratorCatchesStrikesInAStorm() {
		newArea();
		// At y 300 the rod makes nothing in 400 calm ticks and 500 after 4000 ticks of storm.
		Device rod = at("Lightning Generator", 0, 300, 0);
		Harness.tick(400);
		assertEquals(0, rod.lastGen);
		Harness.storm(true);
		Harness.tick(4000);
		Harness.storm(false);
		assertEquals(500, rod.lastGen);
	}

	@Test
	void petroleumEngineBurnsPetrol() {
		newArea();
		Device engine = at("Petroleum Engine", 0, 65, 0);
		Harness.tick(40);
		assertEquals("Need 10 Petroleum", engine.getFailReason());
		engine.setStoredLiquid(LiquidType.PETROL, 50); // as a pipe would fill it
		Harness.tick(40);
		// 50 petrol meets the 10 needed; lastGen becomes 40 and some petrol is used up.
		assertEquals(40, engine.lastGen);
		assertTrue(engine.getStoredLiquid(LiquidType.PETROL) < 50);
	}

	@Test
	void reactorHeatsExchangerWhoseSteamDrivesTheSteamGenerator() {
		newArea();
		// The chain runs along x: reactor at 0, exchanger at 1, pipe at 2, junction at 3 and steam
		// generator at 4; the pylon at z 5 joins them in one grid.
		Device reactor = at("Nuclear Reactor", 0, 65, 0);
		Device exchanger = at("Heat Exchanger", 1, 65, 0);
		giveAndHold(alex, "Liquid Pipe");
		Harness.place("Alex", ax + 2, 65, 0);
		giveAndHold(alex, "Liquid Junction");
		Harness.place("Alex", ax + 3, 65, 0);
		Device steam = at("Heavy Steam Generator", 4, 65, 0);
		at("Power Pylon", 0, 65, 5);
		Harness.tick(40);
		assertEquals("Missing uranium fuel cell", reactor.getFailReason());
		reactor.getInventory().setItem(0, MineItems.getIndustrialItem("Uranium Fuel Cell", 1));
		// The exchanger is refilled to 100 water every 20 ticks, 160 ticks in all, while the fuel
		// cell is used up.
		for (int i = 0; i < 8; i++) {
			exchanger.setStoredLiquid(LiquidType.WATER, 100); // as a pump would fill it
			Harness.tick(20);
		}
		assertEquals(0, amount(reactor.getInventory(), 0));
		assertTrue(steam.lastGen > 0, "steam power " + steam.lastGen);
		assertSame(reactor.getGrid(), steam.getGrid());
	}

	@Test
	void boilerBurnsFuelToTurnWaterIntoSteam() {
		newArea();
		at("Cold Fusion Reactor", 3, 65, 0);
		Device boiler = at("Boiler", 0, 65, 0);
		boiler.setStoredLiquid(LiquidType.WATER, 100); // as a pump would fill it
		boiler.getInventory().setItem(1, new ItemStack(Material.COAL));
		Harness.tick(60);
		// One action takes 60 of the 100 water: 40 is left and 90 steam is made, and 40 is below
		// the next 60, hence Need more water.
		assertEquals(40, boiler.getStoredLiquid(LiquidType.WATER), "60 water an action");
		assertEquals(90, boiler.getStoredLiquid(LiquidType.STEAM));
		assertEquals("Need more water", boiler.getFailReason());
	}

	@Test
	void centrifugeRefinesUraniumOnGridPower() {
		newArea();
		Device cen = at("Centrifuge", 0, 65, 0);
		cen.getInventory().setItem(0, MineItems.getIndustrialItem("Uranium Ore", 4));
		Harness.tick(100);
		// With no source nearby there is no grid, so all 4 ore are still there after 100 ticks.
		assertNull(cen.getGrid());
		assertEquals(4, amount(cen.getInventory(), 0));
		at("Cold Fusion Reactor", 3, 65, 0);
		Harness.tick(200);
		assertTrue(amount(cen.getInventory(), 0) < 4);
		// The result in slot 18 may be either isotope, so both are accepted.
		assertTrue(MineItems.isIndustrialItem(cen.getInventory().getItem(18), "Uranium 238")
				|| MineItems.isIndustrialItem(cen.getInventory().getItem(18), "Uranium 235"));
	}

	@Test
	void incineratorBurnsOnGridPower() {
		newArea();
		at("Cold Fusion Reactor", 0, 65, 0);
		Device incinerator = at("Incinerator", 3, 65, 0);
		incinerator.getInventory().setItem(0, new ItemStack(Material.DIRT, 64));
		Harness.tick(60);
		assertTrue(amount(incinerator.getInventory(), 0) < 64);
		// The grid logger records 1 idle plus 3 action power for the incinerator's last tick.
		assertEquals(1 + 3, incinerator.getGrid().getLogger().getLastConsumers().get(incinerator), "idle and action power");
	}

	// ----------------------------------------------------------------- grid, storage, distribution

	@Test
	void pylonsCarryPowerToAConsumerAndBreakingOneCutsIt() {
		newArea();
		// Reactor at x 0, pylons at x 15 and x 40, a substation at x 55 and a furnace at x 60 make
		// one grid of 5 devices.
		Device reactor = at("Cold Fusion Reactor", 0, 65, 0);
		at("Power Pylon", 15, 65, 0);
		at("Power Pylon Mk2", 40, 65, 0);
		at("Power Substation", 55, 65, 0);
		Device furnace = at("Electric Furnace", 60, 65, 0);
		furnace.getInventory().setItem(0, new ItemStack(Material.OAK_LOG));
		Harness.tick(300);
		assertSame(reactor.getGrid(), furnace.getGrid());
		assertEquals(5, reactor.getGrid().gridSize());
		assertEquals(Material.CHARCOAL, furnace.getInventory().getItem(2).getType());
		open(15, 65, 0);
		// Slot 13 of the pylon screen opens the Power Breakdown, listing generator and consumer by
		// name.
		click(13, ClickType.LEFT);
		String breakdown = Harness.view("Alex");
		assertTrue(breakdown.contains("Power Breakdown") && breakdown.contains("Cold Fusion Reactor")
				&& breakdown.contains("Electric Furnace"), breakdown);
		Harness.close("Alex");
		// Breaking the Mk2 pylon at x 40 cuts the furnace off: its grid differs from the reactor's
		// and its screen says No Power.
		Harness.breakBlock("Alex", ax + 40, 65, 0);
		Harness.tick(60);
		assertNotSame(reactor.getGrid(), furnace.getGrid());
		assertTrue(open(60, 65, 0).contains("No Power"));
		Harness.close("Alex");
	}

	@Test
	void substationRangeIsSetInChat() {
		newArea();
		at("Cold Fusion Reactor", 0, 65, 0);
		Device sub = at("Power Substation", 10, 65, 0);
		Harness.tick(40);
		open(10, 65, 0);
		// A right-click on slot 13 asks for the range in chat; after 250 is sent, the range reads
		// 100 and the action power 20.
		click(13, ClickType.RIGHT);
		Harness.chat("Alex", "250");
		Harness.tick(2);
		assertEquals(100, sub.getGridRange());
		assertEquals(20, sub.getActionPower());
	}

	@Test
	void batteryChargesAndMonitorSwitchesTheDeviceTouchingIt() {
		newArea();
		Device reactor = at("Cold Fusion Reactor", 0, 65, 0);
		// Drains the reactor's power so that the battery stays empty at first.
		Device sink = at("Power Sink", 0, 65, 3);
		open(0, 65, 3);
		// Slot 13 asks in chat for the sink's draw; 100 takes up the reactor's power so none is
		// left for the battery.
		click(13, ClickType.LEFT);
		Harness.chat("Alex", "100");
		Harness.tick(2);
		Harness.close("Alex");
		Battery2 battery = (Battery2) at("Battery", 3, 65, 0);
		Device furnace = at("Electric Furnace", 6, 65, 0);
		Device monitor = at("Battery Monitor", 6, 65, 1);
		Harness.tick(100);
		assertEquals(100, sink.getActionPower());
		assertEquals(0, battery.getStored());
		// With the battery at 0, the monitor touching the furnace switches it OFF_BATTERY_MONITOR.
		assertEquals(PoweredState.OFF_BATTERY_MONITOR, furnace.getPoweredState());
		assertFalse(furnace.isPowered());
		assertTrue(open(6, 65, 1).contains("Connections: 1"));
		Harness.close("Alex");
		// Removing the sink lets the battery charge past 600, and the monitor turns the furnace
		// back ON.
		Harness.breakBlock("Alex", ax, 65, 3);
		Harness.tick(300);
		assertTrue(battery.getStored() > 600, "stored " + battery.getStored());
		assertEquals(PoweredState.ON, furnace.getPoweredState());
		assertSame(reactor.getGrid(), monitor.getGrid());
	}

	@Test
	void transmitterSendsPowerToTheChosenReceiver() {
		newArea();
		at("Cold Fusion Reactor", 0, 65, 0);
		at("Power Transmitter", 3, 65, 0);
		// The receiver at z 60 and its furnace have no path to the reactor except through the
		// transmitter.
		PowerReceiver receiver = (PowerReceiver) at("Power Receiver", 0, 65, 60);
		Device furnace = at("Electric Furnace", 5, 65, 60);
		Harness.tick(40);
		assertFalse(furnace.isPowered());
		open(3, 65, 0);
		// Slot 11 lists receivers, slot 0 picks the first, and slot 15 asks in chat for the draw,
		// set here to 50.
		click(11, ClickType.LEFT);
		assertTrue(Harness.view("Alex").contains("Receiver - "));
		click(0, ClickType.LEFT);
		click(15, ClickType.LEFT);
		Harness.chat("Alex", "50");
		Harness.tick(100);
		String msgs = said(alex);
		assertTrue(msgs.contains("connected to the power receiver") && msgs.contains("Power draw set"), msgs);
		assertTrue(receiver.getStoredPower() > 0);
		assertSame(receiver.getGrid(), furnace.getGrid());
		assertTrue(furnace.isPowered());
	}

	@Test
	void powerMeterReadsTheDeviceLinkedByRightClick() {
		newArea();
		at("Cold Fusion Reactor", 0, 65, 0);
		at("Power Meter", 3, 65, 0);
		Harness.tick(40);
		open(3, 65, 0);
		click(11, ClickType.LEFT);
		// Slot 11 then a right-click on the reactor links the meter to it.
		Harness.use("Alex", ax, 65, 0);
		Harness.tick(100);
		assertTrue(said(alex).contains("Power meter connected"));
		String ui = open(3, 65, 0);
		assertTrue(ui.contains("Connected @ world " + ax + ", 65, 0") && ui.contains("Power Generated: 500"), ui);
		// A consumer that joined the grid after the meter acts after it in each tick.
		at("Crusher", 0, 65, 3).getInventory().setItem(0, new ItemStack(Material.COBBLESTONE, 16));
		open(3, 65, 0);
		click(11, ClickType.LEFT);
		Harness.use("Alex", ax, 65, 3);
		// Relinks the meter to the crusher at z 3 through slot 11, then clicks slot 15 before
		// reading Power Used.
		open(3, 65, 0);
		click(15, ClickType.LEFT);
		Harness.tick(100);
		ui = open(3, 65, 0);
		assertTrue(ui.contains("Power Used: -"), ui);
		Harness.close("Alex");
	}

	@Test
	void productionMonitorShowsTheGridsFlows() {
		newArea();
		Device gen = at("Glowstone Generator", 0, 65, 0);
		// Three glowstone dust give the generator something to produce, so both flows have
		// entries.
		gen.getInventory().setItem(0, new ItemStack(Material.GLOWSTONE_DUST, 3));
		at("Power Pylon", 3, 65, 0);
		at("Production Monitor", 6, 65, 0);
		Harness.tick(100);
		String ui = open(6, 65, 0);
		assertTrue(ui.contains("Power") && ui.contains("Glowstone Dust") && ui.contains("Consumption") && ui.contains("Production"), ui);
		Harness.close("Alex");
	}

	@Test
	void redstoneEmitterLightsLinkedLampAndOverdriverSpeedsFacedDevice() {
		newArea();
		at("Cold Fusion Reactor", 0, 65, 0);
		at("Redstone Emitter", 3, 65, 0);
		world.getBlockAt(ax + 5, 65, 2).setType(Material.REDSTONE_LAMP);
		Device furnace = at("Electric Furnace", 0, 65, 4);
		Device od = at("Overdriver", 0, 65, 5); // a dispenser facing north, at the furnace
		Harness.tick(40);
		open(3, 65, 0);
		// Slot 15 then a right-click on the lamp links the emitter, which lights it.
		click(15, ClickType.LEFT);
		Harness.use("Alex", ax + 5, 65, 2);
		Harness.tick(40);
		assertTrue(Harness.block(ax + 5, 65, 2, null).contains("lit=true"));
		assertEquals(1, furnace.getOverDrive());
		// Without the reactor the overdrive is 0; it comes back once a new reactor is placed.
		Harness.breakBlock("Alex", ax, 65, 0);
		Harness.tick(40);
		assertEquals(0, furnace.getOverDrive(), "not boosted without power");
		at("Cold Fusion Reactor", 0, 65, 0);
		Harness.tick(40);
		assertEquals(1, furnace.getOverDrive());
		// Breaking the overdriver removes it and clears the boost at once, with no tick in
		// between.
		Harness.breakBlock("Alex", ax, 65, 5);
		assertTrue(od.isRemoved());
		assertEquals(0, furnace.getOverDrive());
	}

	@Test
	void anOverdrivenCrusherCrushesTwiceAsOften() {
		newArea();
		at("Cold Fusion Reactor", 0, 65, 0);
		Device crusher = at("Crusher", 0, 65, 4);
		at("Overdriver", 0, 65, 5); // faces north, at the crusher
		Harness.tick(40);
		crusher.getInventory().setItem(0, new ItemStack(Material.COBBLESTONE, 64));
		Harness.tick(400);
		// 400 ticks are 20 s: ten 2 s actions of two gravel each give 20.
		assertEquals(20, amount(crusher.getInventory(), 18), "two gravel every 2 s action");
	}

	@Test
	void artilleryKeepsTheShellsItHasNoPowerToFire() {
		newArea();
		Device artillery = at("Artillery Device", 3, 65, 0);
		artillery.getInventory().setItem(0, MineItems.getIndustrialItem("Artillery Shell", 4));
		giveAndHold(alex, "Artillery Shell");
		// Alex stands at z -9.5 facing south, pitch 3, and uses the shell on the block at z 21 to
		// set it as the target.
		alex.teleport(new Location(world, ax + 0.5, 65, -9.5, 0f, 3f));
		Harness.use("Alex", ax, 64, 21);
		assertTrue(said(alex).contains("Artillery target set to"));
		at("Power Pylon", 6, 65, 0);
		at("Solar Panel", 3, 65, 3); // 8 power: the idle draw of 3 but not a strike of 10
		Harness.tick(60);
		assertTrue(artillery.isPowered());
		// The solar panel covers the idle draw but not a strike, so all 4 shells stay.
		assertEquals(4, amount(artillery.getInventory(), 0));
	}

	@Test
	void powerBreakerCutsAndRestoresTheBranchBehindIt() {
		newArea();
		Device reactor = at("Cold Fusion Reactor", 0, 65, 0);
		at("Power Breaker", 14, 65, 0);
		Device furnace = at("Electric Furnace", 22, 65, 0);
		Harness.tick(60);
		assertSame(reactor.getGrid(), furnace.getGrid());
		// Each right-click toggles the breaker: open drops the furnace from the grid, closed puts
		// it back on the reactor's grid.
		Harness.use("Alex", ax + 14, 65, 0);
		Harness.tick(40);
		assertTrue(said(alex).contains("Power Breaker is open"));
		assertNull(furnace.getGrid());
		assertFalse(furnace.isPowered());
		Harness.use("Alex", ax + 14, 65, 0);
		Harness.tick(40);
		assertSame(reactor.getGrid(), furnace.getGrid());
	}

	@Test
	void deviceWithoutPowerSaysWhyInItsScreen() {
		newArea();
		at("Auto Stonecutter", 0, 65, 0);
		Harness.tick(40);
		// With no grid at all the screen says No Grid Connection; a pylon with no generator gives
		// a grid but Not Powered.
		assertTrue(open(0, 65, 0).contains("No Grid Connection"));
		Harness.close("Alex");
		at("Power Pylon", 3, 65, 0);
		Harness.tick(40);
		assertTrue(open(0, 65, 0).contains("Not Powered"));
		Harness.close("Alex");
	}

	@Test
	void powerSystemOffGivesUnlimitedPower() throws Exception {
		newArea();
		Device furnace = at("Electric Furnace", 0, 65, 0);
		furnace.getInventory().setItem(0, new ItemStack(Material.OAK_LOG));
		Harness.tick(60);
		assertNull(furnace.getGrid());
		// dataFolder is the plugin folder set up by the server start; its config.yml holds the
		// text the test swaps.
		File cfg = new File(dataFolder, "config.yml");
		String text = Files.readString(cfg.toPath());
		try {
			// The finally block writes back the original text and reloads, so the tests after this
			// one run with the power system on again.
			Files.writeString(cfg.toPath(), text.replace("Use Power System: true", "Use Power System: false"));
			Harness.command("Alex", "/mt reload config");
			Harness.tick(300);
			assertFalse(MineMain.usingPowerSystem());
			assertSame(MineMain.freePower, furnace.getGrid());
			// With the system off, every device uses the shared freePower grid, which reports
			// 100000 power.
			assertEquals(100_000, furnace.getGrid().getPower());
			assertEquals(Material.CHARCOAL, furnace.getInventory().getItem(2).getType());
		} finally {
			Files.writeString(cfg.toPath(), text);
			Harness.command("Alex", "/mt reload config");
			Harness.tick(40);
		}
		assertTrue(MineMain.usingPowerSystem());
		// After the reload the furnace is back without a grid, since no generator is near it.
		assertNull(furnace.getGrid());
	}
}
