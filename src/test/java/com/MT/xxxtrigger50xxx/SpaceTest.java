/*
 * Integration tests that start a server with space content enabled, drive one joined player
 * through device menus, commands, chat and ticks, and then check blocks, inventories, entities and
 * messages. The @BeforeAll setup writes a space.yml with very high asteroid and bat rates, then
 * launches a rocket from a silo that carries a Ship Core. It keeps the player, both worlds, the
 * resulting ship core and the landing spot in static fields. Every test reuses that one ship,
 * whose core sits at 600,100,0 in the space world, and that same player, so state carries across
 * tests. Tests that move the core to the Nether set it back to Earthlike at position 0 so the
 * others still find the ship in orbit there.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.type.RedstoneWire;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ShipCore;
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Planets.PlanetHandler;

import standin.Harness;

/** Space content: the space world, planets, ships made by a rocket silo and the devices on them. */
class SpaceTest extends ServerTest {
	/**
	 * The single player every test moves around and checks. Tests reposition it with teleports
	 * rather than rejoining.
	 */
	static Player alex;
	static World world, space;
	/**
	 * The first Ship Core device after the launch, which is the core of the shared ship that every
	 * later test places devices next to.
	 */
	static ShipCore core;
	/**
	 * Location string captured right after the launch, before any test teleports the player, so
	 * the launch can be checked later.
	 */
	static String launchedTo;

	@BeforeAll
	static void up() throws Exception {
		// Asteroids and bats come every second near a ship (space.yml values win over the shipped ones).
		dataFolder = newDataFolder();
		// The folder has to exist before the override file can be written into it, and the file
		// has to be there before start() so the plugin reads it.
		dataFolder.mkdirs();
		// A Density and Chance of 4000 make asteroids and bats appear every second near a ship.
		// Without this, the asteroid and bat test would wait far longer than its 120 ticks.
		Files.writeString(new File(dataFolder, "space.yml").toPath(), "Asteroid Fields:\n  Orbital Debris:\n    Density: 4000\n"
				+ "    Amount Scaler: 0.2\nSpace Bats:\n  Orbital Bats:\n    Chance: 4000\n    Amount Scaler: 0.1\n");
		start(Map.of("Use Space Content", true));
		alex = Harness.join("Alex", true);
		world = alex.getWorld();
		space = Bukkit.getWorld("MT_world_space");
		// A rocket silo with a 5x5 pad, 100 parts, 100 fuel and a Ship Core, launched by a powered wire.
		Device silo = place(alex, "Rocket Silo", 0, 65, 0);
		// A 5x5 stone layer one block above the silo, centred on it, from -2 to 2 on x and z; this
		// is the pad the launch needs.
		for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) world.getBlockAt(x, 66, z).setType(Material.STONE);
		// The silo gets a clone, so it holds its own copy of the Ship Core stack.
		silo.getInventory().setItem(0, giveAndHold(alex, "Ship Core").clone());
		// Parts and fuel each go in as 64 plus 36, which gives the 100 of each that a launch
		// takes.
		silo.getInventory().setItem(1, MineItems.getIndustrialItem("Rocket Parts", 64));
		silo.getInventory().setItem(2, MineItems.getIndustrialItem("Rocket Parts", 36));
		silo.getInventory().setItem(3, MineItems.getIndustrialItem("Rocket Fuel", 64));
		silo.getInventory().setItem(4, MineItems.getIndustrialItem("Rocket Fuel", 36));
		Harness.tp("Alex", 0, 67, -4, null);
		Harness.use("Alex", 0, 65, 0);
		Harness.click("Alex", 13, ClickType.LEFT); // spawns the rocket
		Harness.close("Alex");
		// The powered wire at x 1 sits right beside the silo at x 0; the launch fires from that
		// redstone signal.
		powerWire(1, 65, 0);
		// 40 ticks are two seconds, enough for the rocket to fly and carry the player to the new
		// ship.
		Harness.tick(40);
		launchedTo = Harness.where(alex.getLocation());
		core = (ShipCore) Device.getDevices("Ship Core").get(0);
	}

	/**
	 * Places a redstone wire at power 15. The power level is changed on a BlockData object and
	 * only reaches the world once setBlockData writes it back.
	 */
	static void powerWire(int x, int y, int z) {
		world.getBlockAt(x, y, z).setType(Material.REDSTONE_WIRE);
		RedstoneWire w = (RedstoneWire) world.getBlockAt(x, y, z).getBlockData();
		w.setPower(15);
		world.getBlockAt(x, y, z).setBlockData(w);
	}

	@Test
	void spaceWorldAndPlanetsLoad() {
		assertNotNull(space);
		// A block at the usual ground height is empty, which shows the space world is generated
		// without terrain.
		assertTrue(space.getBlockAt(0, 64, 0).isEmpty(), "the space world is void");
		assertEquals("Earthlike", PlanetHandler.getPlanetByWorld("world").getPlanetName());
		Harness.tp("Alex", 10, 80, 20, "world");
		Harness.command("Alex", "/mt space");
		// From x 10, y 80, z 20 in the overworld the command lands at 80, 80, 160: x and z are
		// eight times larger, while y stays at 80.
		assertEquals("MT_world_space 80.0 80.0 160.0", Harness.where(alex.getLocation()));
	}

	@Test
	void rocketSiloLaunchMakesAShipAndTakesThePlayerThere() {
		// The new ship's core is at 600,100,0, and the player stands one block above it.
		assertEquals("MT_world_space 600.0 101.0 0.0", launchedTo);
		assertEquals(Material.REDSTONE_LAMP, space.getBlockAt(600, 100, 0).getType());
		// A smooth stone block two blocks off on x and z, one below the core, shows the hull was
		// built around it.
		assertEquals(Material.SMOOTH_STONE, space.getBlockAt(602, 99, 2).getType());
		assertEquals(alex.getUniqueId(), core.getPlacerUUID());
		// a silo without a Ship Core and without a ship launches for 50 science packs
		Harness.tp("Alex", 40, 67, -4, "world");
		Device silo = place(alex, "Rocket Silo", 40, 65, 0);
		for (int x = 38; x <= 42; x++) for (int z = -2; z <= 2; z++) world.getBlockAt(x, 66, z).setType(Material.STONE);
		// Here each resource fits in a single 100 stack in slots 0 and 1, with no Ship Core, so
		// the launch goes nowhere.
		silo.getInventory().setItem(0, MineItems.getIndustrialItem("Rocket Parts", 100));
		silo.getInventory().setItem(1, MineItems.getIndustrialItem("Rocket Fuel", 100));
		Harness.use("Alex", 40, 65, 0);
		Harness.click("Alex", 13, ClickType.LEFT);
		Harness.close("Alex");
		powerWire(41, 65, 0);
		Harness.tick(60);
		// The player stays in the overworld. Slot 18 then receives the science pack, and slot 0 is
		// emptied because the parts were spent.
		assertEquals("world", alex.getWorld().getName());
		assertTrue(MineItems.isIndustrialItem(silo.getInventory().getItem(18), "Space Science Pack"));
		assertNull(silo.getInventory().getItem(0));
		// one aimed at the ship (slot 15 picks the nearest of the placer's ships) takes the player there
		silo = place(alex, "Rocket Silo", 80, 65, 40);
		for (int x = 78; x <= 82; x++) for (int z = 38; z <= 42; z++) world.getBlockAt(x, 66, z).setType(Material.STONE);
		silo.getInventory().setItem(0, MineItems.getIndustrialItem("Rocket Parts", 100));
		silo.getInventory().setItem(1, MineItems.getIndustrialItem("Rocket Fuel", 100));
		Harness.tp("Alex", 80, 67, 36, "world");
		Harness.use("Alex", 80, 65, 40);
		// Slot 15 is clicked before the launch button in slot 13, so the silo targets the existing
		// ship instead of paying out science packs.
		Harness.click("Alex", 15, ClickType.LEFT);
		Harness.click("Alex", 13, ClickType.LEFT);
		Harness.close("Alex");
		powerWire(81, 65, 40);
		Harness.tick(40);
		assertEquals("MT_world_space 600.0 101.0 0.0", Harness.where(alex.getLocation()));
		// Output slot 18 stays empty, which shows a ship-bound launch gives no pack.
		assertNull(silo.getInventory().getItem(18));
	}

	@Test
	void atlasSetsTheTargetAndThrustersMoveTheShip() {
		Harness.tp("Alex", 600, 101, 0, "MT_world_space");
		// The Atlas and the Thruster sit on the ship's hull, within a couple of blocks of the core
		// at 600,100,0.
		Device atlas = place(alex, "Atlas", 598, 100, -1);
		place(alex, "Thruster", 602, 100, 1);
		Harness.use("Alex", 598, 100, -1);
		Harness.click("Alex", 15, ClickType.LEFT); // next planet
		Harness.click("Alex", 13, ClickType.LEFT); // confirm
		assertEquals("Nether", core.getTargetPlanet());
		assertTrue(said(alex).contains(core.getShipName() + " is now heading to Nether (2000.0 away)"));
		// 60 ticks are three seconds. One thruster at about 1 block a second should move the
		// position by roughly 3, so the check allows anything between 1 and 4.
		Harness.tick(60);
		double moved = core.getSpacePosition();
		assertTrue(moved > 1 && moved < 4, "one thruster: about 1 a second, was " + moved);
		Harness.close("Alex");
		// back to Earthlike with the buttons on the table's south face: left arrow, then the middle
		faceClick(atlas, 0.2);
		faceClick(atlas, 0.5);
		assertEquals("Earthlike", core.getTargetPlanet());
		// Five seconds is enough to cover the short distance moved back to position 0.
		Harness.tick(100);
		assertTrue(core.inOrbit());
		assertTrue(said(alex).contains(core.getShipName() + " has arrived at Earthlike"));
		// an Atlas off a ship has no ship to steer
		Harness.tp("Alex", 200, 101, 200, "MT_world_space");
		// 200,100,200 is well away from the ship, so this Atlas has no hull around it.
		Device lost = place(alex, "Atlas", 200, 100, 200);
		Harness.tick(20);
		assertEquals("Must be placed on a ship", lost.getFailReason());
		// The Atlas on the ship reports "None", so only the one placed off the ship fails.
		assertEquals("None", atlas.getFailReason());
	}

	/**
	 * Fires a right-click event straight at the Atlas block with a chosen hit point and no item or
	 * face. The z of 1.0 is the block's south face, the y of 0.8 is near its top, and x picks
	 * which button across the face is pressed.
	 */
	static void faceClick(Device atlas, double x) {
		Bukkit.getPluginManager().callEvent(new org.bukkit.event.player.PlayerInteractEvent(alex, org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK,
				null, atlas.getLocation().getBlock(), org.bukkit.inventory.EquipmentSlot.HAND, new org.bukkit.util.Vector(x, 0.8, 1.0)));
	}

	@Test
	void cargoRocketSendsAFullStackToThePadOnTheShip() {
		Harness.tp("Alex", 600, 101, 0, "MT_world_space");
		// The pad is placed on the ship in space, and the rocket on the ground at 80,65,0;
		// clicking slot 4 in the rocket's menu links the two.
		Device pad = place(alex, "Cargo Pad", 598, 100, 1);
		Harness.tp("Alex", 80, 66, 0, "world");
		Device rocket = place(alex, "Cargo Rocket", 80, 65, 0);
		Harness.use("Alex", 80, 65, 0);
		Harness.click("Alex", 4, ClickType.LEFT); // links the pad
		Harness.close("Alex");
		// A full stack of cobblestone goes into the rocket's input slot, but no launch happens
		// while it has no petrol.
		rocket.getInventory().setItem(9, new ItemStack(Material.COBBLESTONE, 64));
		Harness.tick(20);
		assertEquals("Need at least 500 petrol!", rocket.getFailReason());
		// With 1000 petrol loaded and 500 spent on a launch, 500 should be left, as checked below.
		rocket.setStoredLiquid(Device.LiquidType.PETROL, 1000);
		Harness.tick(20);
		// The whole stack reaches the pad's output slot 18 in space within one second, and the
		// rocket's input slot is emptied.
		assertEquals(new ItemStack(Material.COBBLESTONE, 64), pad.getInventory().getItem(18));
		assertEquals(500, rocket.getStoredLiquid(Device.LiquidType.PETROL));
		assertNull(rocket.getInventory().getItem(9));
		// the ejector on the ship in orbit drops a full stack on the planet below (the silo's pad)
		Harness.tp("Alex", 600, 101, 0, "MT_world_space");
		// The ejector goes on the ship, which is orbiting Earthlike, so whatever it drops goes
		// down to the overworld.
		Device ejector = place(alex, "Cargo Ejector", 602, 100, -1);
		ejector.getInventory().setItem(9, new ItemStack(Material.DIRT, 64));
		Harness.tick(20);
		assertNull(ejector.getInventory().getItem(9));
		// The dropped stack is looked for within 2 blocks of 0.5,67,0.5, which is just above the
		// first silo's pad at y 66.
		assertTrue(world.getNearbyEntities(new Location(world, 0.5, 67, 0.5), 2, 2, 2).stream()
				.anyMatch(e -> e instanceof org.bukkit.entity.Item && ((org.bukkit.entity.Item) e).getItemStack().equals(new ItemStack(Material.DIRT, 64))));
	}

	static long count(EntityType type) {
		// Only entities still valid are counted, so bats that have been killed or removed are left
		// out.
		return space.getEntities().stream().filter(e -> e.getType() == type && e.isValid()).count();
	}

	@Test
	void asteroidsAndBatsComeNearTheShipAndSamSiteAndRailGunHitThem() {
		Harness.tp("Alex", 600, 101, 0, "MT_world_space");
		Device collector = place(alex, "Asteroid Collector", 597, 100, -2);
		// Six seconds with the spawn rates from setup is enough for both bats (phantoms) and
		// incoming asteroids to appear.
		Harness.tick(120);
		assertTrue(count(EntityType.PHANTOM) > 0, "space bats near the ship");
		assertTrue(core.incomingRoids != null && !core.incomingRoids.isEmpty(), "asteroids heading for the ship");
		Device sam = place(alex, "SAM Site", 599, 100, 2);
		sam.getInventory().setItem(0, MineItems.getIndustrialItem("SAM Missile", 10));
		Harness.tick(200);
		// All ten missiles used, which empties the slot, or at least one fired; both count as the
		// SAM Site shooting.
		assertTrue(sam.getInventory().getItem(0) == null || sam.getInventory().getItem(0).getAmount() < 10);
		assertTrue(space.getEntities().stream().anyMatch(e -> e.getType() == EntityType.ITEM
				&& ((org.bukkit.entity.Item) e).getItemStack().getType() == Material.PHANTOM_MEMBRANE), "a bat was shot down");
		// The SAM Site is removed so it can't also shoot during the rail gun check.
		sam.removeDevice();
		Device rail = place(alex, "Rail Gun", 601, 100, -2);
		rail.getInventory().setItem(0, MineItems.getIndustrialItem("Steel Plate", 10));
		java.util.List<com.MT.xxxtrigger50xxx.Planets.SpaceObjects.ResourceAsteroid> roids = java.util.List.of();
		// Runs at most 60 single ticks and stops at the first tick in which a steel plate leaves
		// slot 0, which marks the first shot.
		for (int i = 0; i < 60 && rail.getInventory().getItem(0).getAmount() == 10; i++) {
			// The copy is taken before each tick, so it still holds the asteroid the shot hits and
			// its removed flag can be checked.
			roids = new java.util.ArrayList<>(core.incomingRoids); // those there just before the shot
			Harness.tick(1);
		}
		// From 10 plates down to exactly 9 means the loop stopped right after one shot.
		assertEquals(9, rail.getInventory().getItem(0).getAmount());
		assertTrue(roids.stream().anyMatch(r -> r.removed), "the slug broke an asteroid");
		rail.removeDevice();
		// The rail gun is gone and 30 seconds pass, so the collector can mine ore from passing
		// asteroids into output slot 18.
		Harness.tick(600);
		assertTrue(collector.getInventory().getItem(18).getType().name().endsWith("_ORE"), "ore mined from passing asteroids");
	}

	@Test
	void phaseRelayChargesAndABeaconTakesThePlayerToIt() {
		Harness.tp("Alex", 600, 101, 0, "MT_world_space");
		Device relay = place(alex, "Phase Relay", 601, 100, 2);
		Harness.tp("Alex", 100, 66, 100, "world");
		giveAndHold(alex, "Phase Beacon");
		// Using the beacon against the ground opens a list that names the ship's relay.
		Harness.use("Alex", 100, 64, 100);
		assertTrue(Harness.view("Alex").contains(core.getShipName() + "'s Phase Relay"));
		Harness.click("Alex", 0, ClickType.LEFT);
		assertTrue(said(alex).contains("The relay is still charging."));
		assertEquals("world", alex.getWorld().getName());
		// After 20 seconds the relay is fully charged at 100, and one jump spends all of it, back
		// to 0.
		Harness.tick(400);
		assertEquals(100, ((com.MT.xxxtrigger50xxx.Devices.Spaceship.PhaseRelay) relay).charge);
		Harness.use("Alex", 100, 64, 100);
		Harness.click("Alex", 0, ClickType.LEFT);
		// The arrival point is the relay block at 601,100,2 moved by 0.5, 1 and 0.5, which puts
		// the player on top of the block's centre.
		assertEquals("MT_world_space 601.5 101.0 2.5", Harness.where(alex.getLocation()));
		assertEquals(0, ((com.MT.xxxtrigger50xxx.Devices.Spaceship.PhaseRelay) relay).charge);
		// with more relays than a page shows, a click on the second page takes the relay shown there
		for (int i = 0; i < 45; i++) place(alex, "Phase Relay", 610 + i, 100, 10);
		Harness.tick(400);
		Harness.tp("Alex", 100, 66, 100, "world");
		giveAndHold(alex, "Phase Beacon");
		Harness.use("Alex", 100, 64, 100);
		// Slot 51 turns to the next page. Its slot 0 should be the relay at list index 45, so the
		// first page covers 45 relays.
		Harness.click("Alex", 51, ClickType.LEFT);
		Harness.click("Alex", 0, ClickType.LEFT);
		assertEquals(Harness.where(Device.getDevices("Phase Relay").get(45).getLocation().add(0.5, 1, 0.5)), Harness.where(alex.getLocation()));
		// a relay placed off a ship is taken back
		Harness.tp("Alex", 200, 101, -400, "MT_world_space");
		// place returns null here because the relay placed off the ship was taken back.
		assertNull(place(alex, "Phase Relay", 200, 100, -400));
		assertTrue(said(alex).contains("Phase Relays must be placed on a ship!"));
	}

	@Test
	void shipCoreIsRenamedAndGotoShipFindsIt() {
		Harness.tp("Alex", 600, 101, 1, "MT_world_space");
		Harness.use("Alex", 600, 100, 0);
		// Slot 13 of the core's menu asks for a name, and the next chat line sets it. One tick
		// lets the menu refresh before it is checked.
		Harness.click("Alex", 13, ClickType.LEFT);
		Harness.chat("Alex", "Star Hopper");
		Harness.tick(1);
		assertTrue(Harness.view("Alex").contains("Ship Name: Star Hopper"));
		Harness.tp("Alex", 0, 80, 0, "world");
		Harness.command("Alex", "/mt goto ship Star Hopper");
		// The goto lands at the core block itself, 600,100,0, and not one block above it as a
		// launch does.
		assertEquals("MT_world_space 600.0 100.0 0.0", Harness.where(alex.getLocation()));
		said(alex);
		Harness.command("Alex", "/mt goto ship Nowhere");
		assertTrue(said(alex).contains("No ship could be found with that name."));
	}

	@Test
	void spaceRules() {
		// falling below Y 0 under a ship in orbit lands on the planet below
		Harness.tp("Alex", 600, -1, 0, "MT_world_space");
		Harness.tick(20);
		assertEquals("world", alex.getWorld().getName());
		assertTrue(alex.getLocation().getY() > 200);
		// and on the Nether's world under a ship orbiting the Nether
		core.setTargetPlanet("Nether");
		// 2000 is the Nether's distance as the Atlas reported it, so the ship now counts as
		// orbiting the Nether.
		core.setSpacePosition(2000);
		Harness.tp("Alex", 600, -1, 0, "MT_world_space");
		Harness.tick(20);
		// The core is set back before the assertion, so a failing check still leaves the shared
		// ship at Earthlike.
		core.setTargetPlanet("Earthlike");
		core.setSpacePosition(0);
		assertEquals("world_nether", alex.getWorld().getName());
		// torches break in space, except in a sealed room kept by an Atmospheric Controller
		Harness.tp("Alex", 302, 101, 302, "MT_world_space");
		// A hollow 5x5x5 glass cube from 300 to 304 on each axis. Only its faces are filled, which
		// leaves a sealed 3x3x3 room from 301 to 303 inside.
		for (int x = 300; x <= 304; x++) for (int y = 100; y <= 104; y++) for (int z = 300; z <= 304; z++)
			if (x == 300 || x == 304 || y == 100 || y == 104 || z == 300 || z == 304) space.getBlockAt(x, y, z).setType(Material.GLASS);
		// The controller goes inside the room, and its oxygen canister lets it mark the inner
		// blocks with MT-STABLE.
		Device air = place(alex, "Atmospheric Controller", 303, 101, 303);
		air.getInventory().setItem(0, MineItems.getGasCanister(Planet.Gas.OXYGEN));
		Harness.tick(40);
		assertTrue(space.getBlockAt(301, 102, 301).hasMetadata("MT-STABLE"));
		// space has no air; the controller's room gives it back
		Harness.tp("Alex", 310.5, 101, 310.5, null);
		Harness.tick(40);
		// The air left after two seconds outside is kept so it can be compared after two seconds
		// inside.
		int left = alex.getRemainingAir();
		assertTrue(left < alex.getMaximumAir(), "air drains in space: " + left);
		Harness.tp("Alex", 302.5, 101, 302.5, null);
		Harness.tick(40);
		assertTrue(alex.getRemainingAir() > left);
		// crops grow in space only where the controller keeps the air
		space.getBlockAt(310, 101, 311).setType(Material.WHEAT);
		space.getBlockAt(301, 101, 302).setType(Material.WHEAT);
		// grow returns whether the crop actually grew. The wheat outside the room doesn't, and the
		// wheat inside does.
		assertFalse(Harness.grow(310, 101, 311, "MT_world_space"));
		assertTrue(Harness.grow(301, 101, 302, "MT_world_space"));
		// a planet's crop growth of 3 adds two more stages, a second apart
		PlanetHandler.getPlanetByWorld(world).setCropGrowth(3);
		world.getBlockAt(30, 65, 30).setType(Material.WHEAT);
		Harness.grow(30, 65, 30, null);
		Harness.tick(40);
		assertEquals(3, ((org.bukkit.block.data.Ageable) world.getBlockAt(30, 65, 30).getBlockData()).getAge());
		// Set back to 1 so later growth elsewhere isn't affected.
		PlanetHandler.getPlanetByWorld(world).setCropGrowth(1);
		Harness.give("Alex", Material.TORCH, 2);
		Harness.hold("Alex", alex.getInventory().first(Material.TORCH));
		// The torch stays inside the room but is gone outside it at 310,101,310, with a message to
		// the player.
		Harness.place("Alex", 301, 101, 301);
		assertEquals(Material.TORCH, space.getBlockAt(301, 101, 301).getType());
		Harness.place("Alex", 310, 101, 310);
		assertEquals(Material.AIR, space.getBlockAt(310, 101, 310).getType());
		assertTrue(said(alex).contains("Torches need to be placed in an area that has oxygen!"));
		// water poured in space freezes
		alex.getInventory().setItemInMainHand(new ItemStack(Material.WATER_BUCKET));
		assertTrue(Harness.pour("Alex", 312, 101, 310));
		Harness.tick(1);
		assertEquals(Material.ICE, space.getBlockAt(312, 101, 310).getType());
		// a planet with storm level 0 never gets rain
		World nether = Bukkit.getWorld("world_nether");
		// Turning the storm on rains in the overworld but not in the Nether, which has storm level
		// 0.
		Harness.storm(true);
		assertTrue(world.hasStorm());
		assertFalse(nether.hasStorm());
		Harness.storm(false);
		// low gravity on the End gives jump boost
		Harness.time(1000); // daytime: the day speed and the thermometer's reading depend on it
		World end = Bukkit.getWorld("world_the_end");
		Harness.tp("Alex", 0, 70, 0, "world_the_end");
		long t0 = end.getTime();
		Harness.tick(20);
		// In 20 ticks the End's time goes forward by 10, half the usual rate.
		assertEquals(t0 + 10, end.getTime(), "the End's day runs at half speed");
		// Amplifier 2 is the third level of jump boost.
		assertEquals(2, alex.getPotionEffect(org.bukkit.potion.PotionEffectType.JUMP_BOOST).getAmplifier());
		// the thermometer reads the planet's temperature
		Harness.tp("Alex", 20, 66, 20, "world");
		giveAndHold(alex, "Thermometer");
		Harness.use("Alex", 20, 64, 20);
		assertTrue(said(alex).contains("The tempature here is Temperate"));
		Harness.tp("Alex", 20, 66, 20, "world_nether");
		Harness.tick(25);
		Harness.use("Alex", 20, 64, 20);
		assertTrue(said(alex).contains("The tempature here is Very Hot"));
	}

	@Test
	void spaceSuitAndOxygenMaskAreWornAgainstColdAndForAir() {
		Harness.close("Alex");
		Harness.tp("Alex", 340.5, 101, 340.5, "MT_world_space");
		giveAndHold(alex, "Space Suit");
		assertTrue(Harness.wear("Alex"));
		Harness.command("console", "/mt give Alex Thermometer 1");
		Harness.use("Alex", 340, 100, 340);
		// The reading shows Very Cold at 0.475 with the suit worn.
		assertTrue(said(alex).contains("Very Cold (0.475)"), "the suit doubles the cold of space");
		Harness.command("console", "/mt give Alex Oxygen Mask 1");
		Harness.hold("Alex", 1);
		assertTrue(Harness.wear("Alex"));
		// A tank holding 600 oxygen goes into slot 9; after four seconds the mask has drawn some
		// of it.
		alex.getInventory().setItem(9, MineItems.getOxygenTank(600));
		Harness.tick(80);
		assertTrue(MineItems.getOxygenInTank(alex.getInventory().getItem(9)) < 600, "the mask breathes from the tank");
		// Clearing removes the suit, mask, tank and thermometer so they don't carry into other
		// tests.
		alex.getInventory().clear();
	}

	@Test
	void observatoryMakesSciencePacksEveryActionOnlyInSpace() {
		Harness.tp("Alex", 600, 101, 0, "MT_world_space");
		// One observatory goes on the ship and one on the ground, each fed with a single spyglass.
		Device inSpace = place(alex, "Observatory", 597, 100, 2);
		inSpace.getInventory().setItem(0, new ItemStack(Material.SPYGLASS, 1));
		Harness.tp("Alex", 60, 66, 60, "world");
		Device onPlanet = place(alex, "Observatory", 60, 65, 60);
		onPlanet.getInventory().setItem(0, new ItemStack(Material.SPYGLASS, 1));
		Harness.tick(40);
		assertTrue(MineItems.isIndustrialItem(inSpace.getInventory().getItem(18), "Space Science Pack"));
		assertNull(inSpace.getInventory().getItem(0));
		// The overworld observatory makes nothing and keeps its spyglass, while the one in space
		// uses its spyglass to make a pack.
		assertNull(onPlanet.getInventory().getItem(18));
		assertEquals(1, onPlanet.getInventory().getItem(0).getAmount());
	}

	@Test
	void gasExtractorFillsCanistersAndHydrogenEngineBurnsThem() {
		Harness.tp("Alex", 30, 66, 30, "world");
		Device gx = place(alex, "Gas Extractor", 30, 65, 30);
		// Three empty canisters to fill. The extractor starts out collecting oxygen, which the
		// canister it puts out shows.
		gx.getInventory().setItem(0, MineItems.getIndustrialItem("Empty Gas Canister", 3));
		Device he = place(alex, "Hydrogen Engine", 33, 65, 30);
		// The engine burns a single hydrogen canister and returns the empty canister in slot 18.
		// Once that fuel is gone it reports that it needs 20 Hydrogen.
		he.getInventory().setItem(0, MineItems.getGasCanister(Planet.Gas.HYDROGEN));
		Harness.tick(40);
		assertTrue(he.isProducingPower());
		assertTrue(MineItems.isIndustrialItem(he.getInventory().getItem(18), "Empty Gas Canister"));
		Harness.tick(160);
		assertEquals(MineItems.getGasCanister(Planet.Gas.OXYGEN), gx.getInventory().getItem(18));
		assertEquals("Need 20 Hydrogen", he.getFailReason());
		// the extractor switches to hydrogen, which Earthlike has none of
		Harness.use("Alex", 30, 65, 30);
		// Slot 13 of the extractor's menu switches the gas it collects.
		Harness.click("Alex", 13, ClickType.LEFT);
		Harness.tick(20);
		assertEquals("No Hydrogen in the atmosphere", gx.getFailReason());
	}

	@Test
	void meteorsSpareDeviceBlocksWithVanillaDamage() {
		Harness.tp("Alex", 200, 66, -10, "world");
		Device d = place(alex, "Thruster", 201, 65, 0);
		org.bukkit.entity.Fireball meteor = (org.bukkit.entity.Fireball) world.spawnEntity(new Location(world, 200.5, 70, 0.5), EntityType.FIREBALL);
		// The MT-METEOR tag in the fireball's persistent data marks it as a meteor, not a plain
		// fireball.
		meteor.getPersistentDataContainer().set(new org.bukkit.NamespacedKey(MineMain.getPlugin(), "MT-METEOR"), org.bukkit.persistence.PersistentDataType.STRING, "MT-METEOR");
		meteor.setYield(3);
		// The meteor falls straight down from y 70 onto 200,64,0, right beside the thruster at
		// 201,65,0, so the yield-3 blast reaches it.
		meteor.setVelocity(new org.bukkit.util.Vector(0, -1.5, 0));
		Harness.tick(20);
		assertFalse(meteor.isValid());
		assertEquals(Material.AIR, world.getBlockAt(200, 64, 0).getType());
		// The blast cleared the ground beside it, but the thruster's blast furnace block is still
		// there and the device isn't removed.
		assertEquals(Material.BLAST_FURNACE, world.getBlockAt(201, 65, 0).getType());
		assertFalse(d.isRemoved());
	}

	@Test
	void batPoopMergesIntoCoralOnlyBetweenY75And125() {
		// A glass floor at y 99 in space, so the falling blocks come to rest at y 100.
		for (int x = 398; x <= 404; x++) for (int z = 398; z <= 402; z++) space.getBlockAt(x, 99, z).setType(Material.GLASS);
		org.bukkit.block.data.BlockData wart = Material.NETHER_WART_BLOCK.createBlockData();
		// Three spots around 402,400: one to the west, one to the east, and one to the south.
		int[][] around = { { 401, 400 }, { 403, 400 }, { 402, 401 } };
		for (int[] xz : around) space.spawnFallingBlock(new Location(space, xz[0] + 0.5, 110, xz[1] + 0.5), wart);
		// This drop starts at y 70 in the overworld, below 75, and should leave no block at
		// 400,65,400.
		world.spawnFallingBlock(new Location(world, 400.5, 70, 400.5), wart);
		Harness.tick(40);
		assertEquals(Material.NETHER_WART_BLOCK, space.getBlockAt(401, 100, 400).getType());
		assertEquals(Material.AIR, world.getBlockAt(400, 65, 400).getType(), "below Y 75 nothing lands");
		// The fourth block lands at 402,400, next to all three earlier ones. Afterwards none of
		// them is still nether wart, so they merged.
		space.spawnFallingBlock(new Location(space, 402.5, 110, 400.5), wart); // lands among three
		Harness.tick(40);
		for (int[] xz : around) assertNotEquals(Material.NETHER_WART_BLOCK, space.getBlockAt(xz[0], 100, xz[1]).getType());
	}

	@Test
	void particleCollectorGathersNebulaParticles() {
		Harness.tp("Alex", 600, 101, 0, "MT_world_space");
		// The collector on the ship at Earthlike, position 0, gathers nothing in ten seconds.
		Device pc = place(alex, "Particle Collector", 603, 100, 0);
		Harness.tick(200);
		assertNull(pc.getInventory().getItem(18), "no nebula where the ship is");
		core.setTargetPlanet("Nether"); // as if flown to the Nether, inside the Glow Nebula (1800-2300)
		core.setSpacePosition(2000);
		// Ticks a second at a time, up to 1000 seconds, and stops as soon as output slot 18 holds
		// something.
		for (int i = 0; i < 1000 && pc.getInventory().getItem(18) == null; i++) Harness.tick(20);
		// The core is put back at Earthlike before checking, so the shared ship is restored even
		// if the check fails.
		core.setTargetPlanet("Earthlike");
		core.setSpacePosition(0);
		ItemStack got = pc.getInventory().getItem(18);
		assertTrue(got != null && (got.getType() == Material.GLOWSTONE_DUST || got.getType() == Material.REDSTONE), String.valueOf(got));
	}
}
