/*
 * Integration tests for defence devices, driven through a Harness that joins players, teleports
 * them, advances server ticks and simulates clicks, chat and block use. One-time setup starts the
 * server with an empty config map and joins Alex (flag true) and Bob (flag false), who are shared
 * by every test. Each test first calls area with its own x offset so its devices and mobs sit far
 * from other tests', and spawn places mobs relative to that offset through the shared static ax.
 * Tests place devices, load their inventories, tick, then check fail reasons, ammunition counts
 * and entity health against maximum health.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Pollution.BiterAttack;
import com.MT.xxxtrigger50xxx.Pollution.PollutionListener;

import standin.Harness;

/** Defence devices with the power system off; each test builds in its own area. */
class DefenseTest extends ServerTest {
	static Player alex, bob;
	static World world;
	/**
	 * X origin of the current test's area, written by area and read by spawn, so area must run
	 * before any spawn in a test.
	 */
	static int ax;

	@BeforeAll
	static void up() {
		start(Map.of());
		alex = Harness.join("Alex", true);
		bob = Harness.join("Bob", false);
		world = alex.getWorld();
	}

	/** Alex stands 10 blocks north of the area's origin, Bob far away. */
	static void area(int x) {
		ax = x;
		// Bob is parked 500 blocks east so no device in the area sees a player unless a test
		// teleports him back.
		Harness.tp("Alex", ax, 65, -10, null);
		Harness.tp("Bob", ax + 500, 65, 0, null);
	}

	static LivingEntity spawn(EntityType type, double dx, double y, double dz) {
		// Only x is offset by ax, while z stays absolute because areas differ only in x; the 0.5
		// centres the mob on its block. Example: after area(1000), spawn(SPIDER, 6, 65, 0) lands
		// at 1006.5, 65, 0.5.
		return (LivingEntity) world.spawnEntity(new Location(world, ax + dx + 0.5, y, dz + 0.5), type);
	}

	static double max(LivingEntity e) {
		// Reads the live maximum-health attribute, so comparing it with getHealth detects any
		// damage at all.
		return e.getAttribute(MineMain.version.getMaxHealthAttribute()).getValue();
	}

	@Test
	void aBowTurretShootsHostileMobsButNotAnimalsOrPlayers() {
		area(0);
		Device turret = place(alex, "Bow Turret", 0, 65, 0);
		turret.getInventory().setItem(1, new ItemStack(Material.ARROW, 10));
		LivingEntity spider = spawn(EntityType.SPIDER, 6, 65, 0);
		LivingEntity cow = spawn(EntityType.COW, -6, 65, 0);
		Harness.tp("Bob", 0.5, 65, 6.5, null);
		Harness.tick(60);
		// With arrows in slot 1 but no bow in slot 0, the turret only reports a fail reason and 60
		// ticks use no arrows.
		assertEquals("Missing bow", turret.getFailReason());
		assertEquals(10, turret.getInventory().getItem(1).getAmount());

		turret.getInventory().setItem(0, new ItemStack(Material.BOW));
		Harness.tick(60);
		assertTrue(turret.getInventory().getItem(1).getAmount() < 10);
		assertTrue(spider.getHealth() < max(spider));
		assertEquals(max(cow), cow.getHealth());
		// Bob stands 6 blocks south, as close as the spider, yet stays unhurt because no
		// controller is linked.
		assertEquals(max(bob), bob.getHealth(), "no controller: mobs only");
	}

	@Test
	void anAdvancedBowTurretFiresThreeArrowsAShotWithAnAutoBow() {
		area(1000);
		Device turret = place(alex, "Advanced Bow Turret", 1000, 65, 0);
		turret.getInventory().setItem(0, new ItemStack(Material.BOW));
		turret.getInventory().setItem(1, new ItemStack(Material.ARROW, 10));
		spawn(EntityType.SPIDER, 6, 65, 0);
		Harness.tick(40);
		assertEquals("Missing Auto Bow", turret.getFailReason());

		turret.getInventory().setItem(0, MineItems.getIndustrialItem("Auto Bow"));
		// Polls one tick at a time, capped at 60, until the first shot uses an arrow; 15 more
		// ticks then let that shot finish, and at most 7 left means at least three arrows went
		// out.
		for (int i = 0; i < 60 && turret.getInventory().getItem(1).getAmount() == 10; i++) Harness.tick(1);
		Harness.tick(15);
		assertTrue(turret.getInventory().getItem(1).getAmount() <= 7, "three arrows");
	}

	@Test
	void aTurretControllerInPvpModeMakesLinkedTurretsShootPlayersNotOnItsListNorThePlacer() {
		area(2000);
		Device turret = place(alex, "Bow Turret", 2000, 65, 0);
		turret.getInventory().setItem(0, new ItemStack(Material.BOW));
		turret.getInventory().setItem(1, new ItemStack(Material.ARROW, 64));
		place(alex, "Turret Controller", 2003, 65, -3);
		Harness.use("Alex", 2003, 65, -3);
		// Two left clicks on slot 10 cycle the controller's mode to PVP, as the view check
		// confirms; the peacekeeper test needs one click.
		Harness.click("Alex", 10, ClickType.LEFT);
		Harness.click("Alex", 10, ClickType.LEFT);
		assertTrue(Harness.view("Alex").contains("PVP Mode"));
		// Slot 16 starts linking and the next use of the turret block completes it, confirmed by
		// the chat message.
		Harness.click("Alex", 16, ClickType.LEFT);
		Harness.use("Alex", 2000, 65, 0);
		assertTrue(said(alex).contains("Device connected!"));

		Harness.tp("Alex", 2000.5, 65, -6.5, null);
		Harness.tp("Bob", 2006.5, 65, 0.5, null);
		// Exits on the first tick Bob loses health, or after 100 ticks.
		for (int i = 0; i < 100 && bob.getHealth() == max(bob); i++) Harness.tick(1);
		assertTrue(bob.getHealth() < max(bob), "Bob is shot");
		assertEquals(max(alex), alex.getHealth(), "the placer never is");

		Harness.use("Alex", 2003, 65, -3);
		// Slot 12 asks for a player name in chat; the answer is then listed as "- Bob" in the
		// controller view.
		Harness.click("Alex", 12, ClickType.LEFT);
		Harness.chat("Alex", "Bob");
		Harness.tick(100);
		assertTrue(Harness.view("Alex").contains("- Bob"));
		// Bob is healed so only damage taken after the list change counts.
		bob.setHealth(max(bob));
		Harness.tick(100);
		assertEquals(max(bob), bob.getHealth(), "excluded by the list");
	}

	@Test
	void inPeacekeeperModeLinkedTurretsShootOnlyPlayersWhoAttacked() {
		area(2500);
		Device turret = place(alex, "Bow Turret", 2500, 65, 0);
		turret.getInventory().setItem(0, new ItemStack(Material.BOW));
		turret.getInventory().setItem(1, new ItemStack(Material.ARROW, 64));
		place(alex, "Turret Controller", 2503, 65, -3);
		Harness.use("Alex", 2503, 65, -3);
		Harness.click("Alex", 10, ClickType.LEFT);
		assertTrue(Harness.view("Alex").contains("Peacekeeper Mode"));
		Harness.click("Alex", 16, ClickType.LEFT);
		Harness.use("Alex", 2500, 65, 0);
		Harness.tp("Bob", 2506.5, 65, 0.5, null);
		Harness.tick(80);
		assertEquals(max(bob), bob.getHealth(), "Bob has hurt nobody");
		// A synthetic damage event with Bob as damager and Alex as victim marks Bob as an attacker
		// without real damage.
		Bukkit.getPluginManager().callEvent(new EntityDamageByEntityEvent(bob, alex, DamageCause.ENTITY_ATTACK, 1));
		for (int i = 0; i < 100 && bob.getHealth() == max(bob); i++) Harness.tick(1);
		assertTrue(bob.getHealth() < max(bob));
	}

	@Test
	void aSamSiteShootsDownPhantomsUntilToggledOff() {
		area(3000);
		Device sam = place(alex, "SAM Site", 3000, 65, 0);
		sam.getInventory().setItem(0, MineItems.getIndustrialItem("SAM Missile", 2));
		// The phantom floats at y 90, 25 blocks above the site.
		LivingEntity phantom = spawn(EntityType.PHANTOM, 5, 90, 5);
		Harness.tick(100);
		assertFalse(phantom.isValid());
		// One of the two missiles was spent on the phantom.
		assertEquals(1, sam.getInventory().getItem(0).getAmount());

		Harness.use("Alex", 3000, 65, 0);
		// Slot 13 toggles phantom targeting; the view is closed before the next phantom spawns.
		Harness.click("Alex", 13, ClickType.LEFT);
		assertTrue(Harness.view("Alex").contains("Target Phantoms: false"));
		Harness.close("Alex");
		phantom = spawn(EntityType.PHANTOM, 5, 90, 5);
		Harness.tick(100);
		assertTrue(phantom.isValid());
		// The count stays at 1, so no missile was fired.
		assertEquals(1, sam.getInventory().getItem(0).getAmount());
	}

	@Test
	void anArtilleryShellAimsTheNearestArtilleryWhereThePlayerLooks() {
		area(4000);
		Device artillery = place(alex, "Artillery Device", 4000, 65, 0);
		artillery.getInventory().setItem(0, MineItems.getIndustrialItem("Artillery Shell", 4));
		LivingEntity spider = spawn(EntityType.SPIDER, 0, 65, 21);
		giveAndHold(alex, "Artillery Shell");
		alex.teleport(new Location(world, 4000.5, 65, -9.5, 0f, 3f)); // looking south, slightly down
		Harness.use("Alex", 4000, 64, 21);
		// Only the x and y of the target are fixed; the z part of the message is not checked.
		assertTrue(said(alex).startsWith("Artillery target set to 4000, 64, "));
		Harness.tick(200);
		// Four shells less a salvo of three leaves one.
		assertEquals(1, artillery.getInventory().getItem(0).getAmount(), "a salvo of three");
		assertTrue(!spider.isValid() || spider.getHealth() < max(spider), "the shells burst at the target");
		assertEquals(Material.GRASS_BLOCK, world.getBlockAt(4000, 64, 21).getType(), "no block damage without Artillery Full Explosion");

		giveAndHold(bob, "Artillery Shell");
		bob.teleport(new Location(world, 4002.5, 65, -9.5, 0f, 3f));
		// Bob owns no artillery device, so his aim is refused.
		Harness.use("Bob", 4002, 64, 0);
		assertTrue(said(bob).contains("No artillery device of yours is in range."));
	}

	@Test
	void aBiterDetectorWarnsItsPlacerOnceOfAnAttackUnderWay() {
		area(5000);
		place(alex, "Biter Detector", 5000, 65, 0);
		said(alex);
		// Constructing the attack from 5100 toward the detector at 5000 is enough to start it; the
		// test keeps no reference.
		new BiterAttack(new Location(world, 5100, 65, 0), new Location(world, 5000, 65, 0), null, 20, 5);
		Harness.tick(40);
		// said drains Alex's chat, so this checks only what arrived during these 40 ticks.
		assertEquals("", said(alex), "not while the biters gather");
		Harness.tick(200);
		assertEquals("[Biter Detector] Attack Incoming! Detector - world/5000/65/0", said(alex).trim());
	}

	@Test
	void aMobBlockerRemovesHostileMobsButSparesBitersAnimalsAndNamedMobs() {
		area(6000);
		place(alex, "Mob Blocker", 6000, 65, 0);
		LivingEntity spider = spawn(EntityType.SPIDER, 8, 65, 0);
		LivingEntity named = spawn(EntityType.SPIDER, -8, 65, 0);
		named.setCustomName("Webster");
		// The biter is spawned through PollutionListener 8 blocks south of the blocker.
		LivingEntity biter = PollutionListener.spawnBiter(new Location(world, ax, 65, 8), "Small Biter");
		LivingEntity cow = spawn(EntityType.COW, 0, 65, -8);
		Harness.tick(40);
		assertFalse(spider.isValid());
		assertTrue(named.isValid() && biter.isValid() && cow.isValid());
	}

	@Test
	void aLandMineHurtsMonstersNearItUnlessBrokenBackIntoItsItem() {
		area(7008); // both mines in one super chunk
		for (int x : new int[] {7008, 7028}) {
			giveAndHold(alex, "Land Mine");
			Harness.place("Alex", x, 65, 0);
		}
		// Breaking the mine at 7028 removes it before any mob arrives; the dropped-item scan below
		// checks it came back as its item.
		Harness.breakBlock("Alex", 7028, 65, 0);
		// The near spider is one block from the live mine at 7008; the spared one stands where the
		// broken mine was.
		LivingEntity near = spawn(EntityType.SPIDER, 1, 65, 0), spared = spawn(EntityType.SPIDER, 21, 65, 0);
		Harness.tick(40);
		assertTrue(near.getHealth() < max(near));
		assertEquals(max(spared), spared.getHealth());
		boolean dropped = false;
		// The |= keeps dropped true once any item entity holds a Land Mine.
		for (Item i : world.getEntitiesByClass(Item.class)) dropped |= MineItems.isIndustrialItem(i.getItemStack(), "Land Mine");
		assertTrue(dropped);
	}
}
