/*
 * Exercises pollution end to end: generators and furnaces adding it, biome dissipation, spread to
 * side neighbours and ground damage. It also covers nests and their defence, biter waves and
 * repair, growth and spawn stunting, scrubbing, deletion and the storyteller. Setup turns on the
 * power system, biters, wave defence and fast nest spawning, doubles pollution, and registers Veto
 * so tests can cancel pollution or its effects by flipping static flags. Each test places its
 * devices, sets super chunk pollution directly and advances time with Harness.tick before reading
 * back SuperChunk, Device or BiterAttack state. Only the plugin-stopping test has an @Order, at
 * Integer.MAX_VALUE, so it runs after every unordered test.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.SheepRegrowWoolEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.MT.xxxtrigger50xxx.API.MTEvents.PolluteSuperChunkEvent;
import com.MT.xxxtrigger50xxx.API.MTEvents.PollutionWorldEvent;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Pollution.BiterAttack;
import com.MT.xxxtrigger50xxx.Pollution.PollutionListener;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;

import standin.Harness;
import standin.entity.LivingBase;

/** Pollution, its effects (PollutionListener), biters and nests, wave defence and the storyteller. Areas are 1000 blocks apart. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PollutionTest extends ServerTest {
	static Player alex;
	static World world;

	/** Another plug-in that may veto pollution (PolluteSuperChunkEvent) and its effects (PollutionWorldEvent). */
	public static class Veto implements Listener {
		/**
		 * Static and shared across tests; each test that sets one sets it back to false.
		 */
		static boolean pollute, effects;
		/**
		 * Recorded before the cancel decision, so it holds the amount of the latest attempt even
		 * when vetoed.
		 */
		static int lastAmount;

		@EventHandler
		public void on(PolluteSuperChunkEvent e) {
			lastAmount = e.getAmount();
			e.setCancelled(pollute);
		}

		@EventHandler
		public void on(PollutionWorldEvent e) {
			e.setCancelled(effects);
		}
	}

	@BeforeAll
	static void up() {
		// Wave Interval 60 with zero variance makes wave timing predictable; Pollution Multiplier
		// 2.0 doubles each addition, which the generator test checks.
		start(Map.of("Use Power System", true, "Use Biters", true, "Nest Spawn Timer", 1, "Attack Biters", 3,
				"Use Wave Defense", true, "Wave Interval", 60, "Interval Variance", 0, "Max Concurrent Attacks", 50, "Pollution Multiplier", 2.0, "Biter Victory Nests", false));
		alex = Harness.join("Alex", true);
		world = alex.getWorld();
		// The listener is registered under the harness plugin after start, so it hears the
		// plugin's own events.
		Bukkit.getPluginManager().registerEvents(new Veto(), Harness.plugin());
	}

	static SuperChunk sc(int x) {
		// Every area in this class sits near z 0, so only x picks the super chunk.
		return SuperChunk.getSuperChunk(new Location(world, x, 64, 0));
	}

	static <T extends Event & Cancellable> boolean cancelled(T event) {
		Bukkit.getPluginManager().callEvent(event);
		// The generic bound lets any cancellable event be fired and read back in one call.
		return event.isCancelled();
	}

	static List<Entity> biters(Location at, double r) {
		List<Entity> found = new ArrayList<>();
		// Dead biters are left out through isValid.
		for (Entity e : world.getNearbyEntities(at, r, r, r)) if (e.hasMetadata("MT-Biter") && e.isValid()) found.add(e);
		return found;
	}

	static int count(Location center, int r, Material... types) {
		int n = 0;
		// Checks a cube of side 2r + 1, e.g. r 24 covers 49 × 49 × 49 blocks around the centre.
		for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++)
			if (List.of(types).contains(center.clone().add(x, y, z).getBlock().getType())) n++;
		return n;
	}

	@Test
	void aBurningGeneratorPollutesItsSuperChunkThroughTheEvent() {
		Harness.tp("Alex", 0, 65, -5, null);
		Device cg = place(alex, "Combustion Generator", 0, 65, 0);
		// Coal goes into slot 1 of the generator's inventory.
		cg.getInventory().setItem(1, new ItemStack(Material.COAL, 4));
		Harness.tick(100);
		SuperChunk sc = sc(0);
		assertTrue(sc.hasPollutionSource());
		assertTrue(sc.getLifeSpanPollution() >= 40, "lifetime pollution " + sc.getLifeSpanPollution());
		// The amount is read from the last PolluteSuperChunkEvent the Veto listener saw.
		assertEquals(20, Veto.lastAmount, "10 pollution a second times the Pollution Multiplier");

		Veto.pollute = true; // a cancelled PolluteSuperChunkEvent adds nothing
		int life = sc.getLifeSpanPollution();
		Harness.tick(60);
		Veto.pollute = false;
		// With every addition vetoed for 60 ticks, the lifetime figure drops below the earlier
		// reading.
		assertTrue(sc.getLifeSpanPollution() < life);
	}

	@Test
	void pollutionDissipatesByBiomeMovesToSideNeighboursAndAltersTheGround() {
		Harness.tp("Alex", 968, 65, 8, null); // the centre chunk of super chunk 20, so all nine chunks are loaded
		SuperChunk hot = sc(968);
		// Pollution is set directly, with no source, to watch it spread and decay.
		hot.setPollution(1000);
		Harness.tick(40);
		assertTrue(hot.getPollution() < 1000);
		// Spread reaches the neighbour sharing a side but not the diagonal one.
		assertTrue(SuperChunk.getSuperChunk(hot.x + 1, hot.z, "world").getPollution() > 0, "moved to the side neighbour");
		assertEquals(0, SuperChunk.getSuperChunk(hot.x + 1, hot.z + 1, "world").getPollution(), "nothing moves to corners");
		Harness.tick(300);
		assertEquals(9, hot.getDissapation(), "nine plains samples worth 2, halved");

		// Eco damage is what changes the ground; 400 ticks give it time to turn grass into coarse
		// dirt, rooted dirt or gravel.
		hot.setEcoDamage(1000);
		Harness.tick(400);
		Location center = new Location(world, 968, 64, 8);
		int altered = count(center, 24, Material.COARSE_DIRT, Material.ROOTED_DIRT, Material.GRAVEL);
		assertTrue(altered > 0, "grass altered");
		hot.setEcoDamage(0);
		// After removepoll clears this super chunk and nearby ones, 4000 ticks must undo part of
		// the ground damage.
		Harness.command("Alex", "/mt removepoll");
		assertEquals("Reset pollution to zero in super chunk and nearby ones.", said(alex).trim());
		Harness.tick(4000);
		assertTrue(count(center, 24, Material.COARSE_DIRT, Material.ROOTED_DIRT, Material.GRAVEL) < altered, "healed back");
	}

	@Test
	void pollutedSuperChunksGrowNestsButNotNextToPolluters() {
		Harness.tp("Alex", 1976, 65, 8, null);
		SuperChunk wild = sc(1976);
		// The wild super chunk is polluted with no source and left alone.
		wild.setPollution(20000);
		Harness.tp("Alex", 3000, 65, -5, null);
		Device cg = place(alex, "Combustion Generator", 3000, 65, 0);
		cg.getInventory().setItem(1, new ItemStack(Material.COAL, 4));
		// The generator burns for 40 ticks before the pollution is set, so its super chunk already
		// counts as a polluter.
		Harness.tick(40);
		sc(3000).setPollution(20000);
		Harness.tick(60);
		assertTrue(wild.getNestCount() > 0);
		// Compared with ==, so getSuperChunk must return the same instance for a location.
		Device nest = Device.getDevices("Biter Nest").stream().filter(d -> SuperChunk.getSuperChunk(d.getLocation()) == wild).findFirst().orElseThrow();
		// A nest's core is a magma block under a dome of more than 20 nether wart or crimson
		// hyphae blocks.
		assertEquals(Material.MAGMA_BLOCK, nest.getLocation().getBlock().getType());
		assertTrue(count(nest.getLocation(), 5, Material.NETHER_WART_BLOCK, Material.CRIMSON_HYPHAE) > 20, "dome");
		assertEquals(0, sc(3000).getNestCount());
		// Being beside a polluter is enough to keep nests away.
		assertEquals(0, sc(3048).getNestCount(), "a neighbour of a polluter");
	}

	@Test
	void aNestDefendsItselfAttacksAPolluterAndIsTornDownByKillnests() {
		Harness.tp("Alex", 4000, 65, -5, null);
		Device cg = place(alex, "Combustion Generator", 4000, 65, 0);
		cg.getInventory().setItem(1, new ItemStack(Material.COAL, 4));
		Harness.tp("Alex", 4060, 65, 0, null);
		// /mt nest puts a nest where alex stands.
		Harness.command("Alex", "/mt nest");
		Device nest = Device.getDevice(new Location(world, 4060, 65, 0));
		assertEquals("Biter Nest", nest.getName());
		Harness.tp("Alex", 4068, 65, 0, null);
		sc(4060).setPollution(2000);
		// 240 ticks let the polluted nest start an attack on the generator and debuff the nearby
		// player.
		Harness.tick(240);
		assertTrue(BiterAttack.getAllAttacks().stream().anyMatch(a -> a.getSource() == nest), "the nest attacks the generator");
		assertTrue(alex.hasMetadata("NestDebuff"));
		assertFalse(biters(nest.getLocation(), 8).isEmpty(), "defenders");

		Block dome = null;
		// Searches down from y 70 to 66 along z −5 to 5 at the nest's x for the first dome block.
		for (int y = 70; dome == null && y > 65; y--) for (int z = -5; dome == null && z <= 5; z++) {
			Block b = world.getBlockAt(4060, y, z);
			if (b.getType() == Material.NETHER_WART_BLOCK || b.getType() == Material.CRIMSON_HYPHAE) dome = b;
		}
		assertNotNull(dome);
		// While debuffed, alex cannot break the dome or empty a bucket near the nest.
		assertFalse(Harness.breakBlock("Alex", dome.getX(), dome.getY(), dome.getZ()), "too strong while debuffed");
		assertTrue(said(alex).contains("This is to strong to break!"));
		alex.getInventory().setItemInMainHand(new ItemStack(Material.WATER_BUCKET));
		assertFalse(Harness.pour("Alex", 4068, 65, 3));
		assertTrue(said(alex).contains("You cannot empty buckets this close to a biter nest!"));

		Harness.command("Alex", "/mt killnests");
		// Waits up to 40 ticks for killnests to remove the nest.
		for (int i = 0; i < 40 && !nest.isRemoved(); i++) Harness.tick(1);
		assertTrue(nest.isRemoved());
		// The drop veto holds only for blocks of a nest being torn down, not for ordinary blocks.
		assertTrue(cancelled(new BlockDropItemEvent(dome, alex)), "no drops from a nest being torn down");
		assertFalse(cancelled(new BlockDropItemEvent(world.getBlockAt(4100, 64, 0), alex)));
		// After 300 ticks no dome, cobweb or nylium is left within six blocks.
		Harness.tick(300);
		assertEquals(0, count(nest.getLocation(), 6, Material.NETHER_WART_BLOCK, Material.CRIMSON_HYPHAE, Material.COBWEB, Material.CRIMSON_NYLIUM));
		assertTrue(biters(nest.getLocation(), 8).stream().noneMatch(e -> e.hasMetadata("BITER-NEST")), "its defenders are gone"); // a wave may pass by
		Harness.tp("Alex", 4200, 65, 0, null);
		// Moving 140 blocks away clears the debuff, and buckets work again.
		Harness.tick(60);
		assertFalse(alex.hasMetadata("NestDebuff"));
		assertTrue(Harness.pour("Alex", 4200, 65, 3));

		Harness.command("Alex", "/mt nest"); // anyone may break a nest's core; it drops nothing
		Device second = Device.getDevice(new Location(world, 4200, 65, 0));
		// Breaking the core by hand removes the nest; 200 ticks later neither items nor dome
		// remain.
		assertTrue(Harness.breakBlock("Alex", 4200, 65, 0));
		Harness.tick(200);
		assertTrue(second.isRemoved());
		assertTrue(world.getNearbyEntities(second.getLocation(), 6, 6, 6).stream().noneMatch(e -> e instanceof Item));
		assertEquals(0, count(second.getLocation(), 6, Material.NETHER_WART_BLOCK, Material.CRIMSON_HYPHAE));
	}

	@Test
	void aWaveAttacksAGridAndARepairPackPutsBackWhatBitersBroke() {
		Harness.tp("Alex", 5000, 65, -6, null);
		// A reactor with no polluting fuel still draws a wave in this run.
		Device reactor = place(alex, "Cold Fusion Reactor", 5000, 65, 0);
		Material type = reactor.getLocation().getBlock().getType();
		Block block = reactor.getLocation().getBlock();
		// Waits up to 600 × 20 ticks until the block changes, so the test ends as soon as biters
		// break it.
		for (int i = 0; i < 600 && block.getType() == type; i++) Harness.tick(20);
		// A null source marks a wave rather than a nest attack.
		assertTrue(BiterAttack.getAllAttacks().stream().anyMatch(a -> a.getSource() == null && a.convoyLocation.distance(block.getLocation()) < 10));
		assertTrue(block.getType().isAir(), "biters broke the reactor's block");

		giveAndHold(alex, "Repair Pack");
		Block below = block.getRelative(0, -1, 0);
		// The repair pack is used by hitting the block below the broken one, and the missing block
		// comes back.
		Harness.hit("Alex", below.getX(), below.getY(), below.getZ());
		assertEquals(type, block.getType());

		// A 13 × 13 stone roof at y 70 over the second reactor.
		for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) world.getBlockAt(5500 + x, 70, z).setType(Material.STONE);
		Harness.tp("Alex", 5500, 65, -3, null);
		Location roofed = place(alex, "Cold Fusion Reactor", 5500, 65, 0).getLocation();
		// Waits up to 200 × 20 ticks for a convoy within ten blocks, then 400 more for it to reach
		// the attack stage.
		for (int i = 0; i < 200 && BiterAttack.getAllAttacks().stream().noneMatch(a -> a.convoyLocation.distance(roofed) < 10); i++) Harness.tick(20);
		Harness.tick(400);
		assertTrue(BiterAttack.getAllAttacks().stream().anyMatch(a -> a.convoyLocation.distance(roofed) < 10 && a.getCurrentStage() == BiterAttack.AttackStage.ATTACKING),
				"a wave reaches a device under a roof");
	}

	@Test
	void pollutionStuntsGrowthAnimalsAndAquaticSpawnsUnlessVetoed() {
		Harness.tp("Alex", 6000, 65, 0, null);
		SuperChunk sc = sc(6000);
		sc.setPollution(2000);
		world.getBlockAt(6001, 65, 1).setType(Material.WHEAT);
		// At 2000 pollution the wheat fails to grow and its owner is told why.
		assertFalse(Harness.grow(6001, 65, 1, null));
		assertTrue(said(alex).contains("Your crops couldn't grow due to pollution levels here."));
		assertTrue(cancelled(new StructureGrowEvent(new Location(world, 6003, 65, 3), null, new ArrayList<>())));
		assertTrue(cancelled(new BlockSpreadEvent(world.getBlockAt(6004, 64, 4), world.getBlockAt(6005, 64, 4))));
		LivingEntity cow = (LivingEntity) world.spawnEntity(new Location(world, 6006, 65, 6), EntityType.COW);
		assertTrue(cow.isValid());
		assertTrue(cancelled(new EntityBreedEvent(cow, cow, cow, null)));
		assertTrue(cancelled(new SheepRegrowWoolEvent((Sheep) world.spawnEntity(new Location(world, 6008, 65, 6), EntityType.SHEEP))));
		world.spawnEntity(new Location(world, 6010, 65, 6), EntityType.CHICKEN);
		// A dropped egg near a chicken is removed at once when pollution is high.
		assertFalse(world.dropItem(new Location(world, 6010, 65, 6), new ItemStack(Material.EGG)).isValid(), "laid egg stunted");
		assertFalse(world.spawnEntity(new Location(world, 6012, 65, 6), EntityType.SQUID).isValid());
		int before = sc.getPollution();
		// A furnace smelt adds 10 pollution to its super chunk.
		Bukkit.getPluginManager().callEvent(new FurnaceSmeltEvent(world.getBlockAt(6014, 65, 6), new ItemStack(Material.RAW_IRON), new ItemStack(Material.IRON_INGOT)));
		assertEquals(before + 10, sc.getPollution());

		Block stable = world.getBlockAt(6002, 65, 1);
		stable.setType(Material.WHEAT);
		// Blocks tagged MT-STABLE grow whatever the pollution.
		stable.setMetadata("MT-STABLE", new FixedMetadataValue(Harness.plugin(), true));
		assertTrue(Harness.grow(6002, 65, 1, null));
		// A cancelled PollutionWorldEvent lets the unstable wheat grow too.
		Veto.effects = true;
		assertTrue(Harness.grow(6001, 65, 1, null));
		Veto.effects = false;
		// At 5 pollution the effects no longer apply, so growth and squid spawns go through.
		sc.setPollution(5);
		assertTrue(Harness.grow(6001, 65, 1, null), "below the threshold");
		assertTrue(world.spawnEntity(new Location(world, 6012, 65, 8), EntityType.SQUID).isValid());
	}

	@Test
	void bitersKeepOffSuffocationAndPollutedAnimalsDropNothing() {
		Harness.tp("Alex", 7000, 65, 0, null);
		LivingEntity biter = PollutionListener.spawnBiter(new Location(world, 7002, 65, 2), "Small Biter");
		// Biters ignore suffocation damage but not attacks; other mobs such as the spider still
		// suffocate.
		assertTrue(cancelled(new EntityDamageEvent(biter, DamageCause.SUFFOCATION, 2)));
		assertFalse(cancelled(new EntityDamageEvent(biter, DamageCause.ENTITY_ATTACK, 2)));
		LivingEntity spider = (LivingEntity) world.spawnEntity(new Location(world, 7004, 65, 2), EntityType.SPIDER);
		assertFalse(cancelled(new EntityDamageEvent(spider, DamageCause.SUFFOCATION, 2)));
		Location grave = new Location(world, 7020.5, 65, 20.5);
		// Twenty biters killed in one spot must drop fewer than 10 items between them.
		for (int i = 0; i < 20; i++) PollutionListener.spawnBiter(grave, "Small Biter").damage(100);
		int drops = world.getNearbyEntities(grave, 2, 2, 2).stream().filter(e -> e instanceof Item).mapToInt(e -> ((Item) e).getItemStack().getAmount()).sum();
		assertTrue(drops < 10, "biters mostly drop nothing: " + drops);

		sc(7000).setPollution(2000);
		LivingEntity cow = (LivingEntity) world.spawnEntity(new Location(world, 7004, 65, 6), EntityType.COW);
		((LivingBase) cow).setKiller(alex);
		cow.damage(100);
		assertTrue(world.getNearbyEntities(cow.getLocation(), 2, 2, 2).stream().noneMatch(e -> e instanceof Item));
		assertTrue(said(alex).contains("No drops were given due to the pollution levels."));
	}

	@Test
	void theStorytellerMovesTheWeather() {
		double geo = MineMain.storyteller.getGeothermalLevel();
		Harness.tick(100);
		// 100 ticks are enough for the geothermal level to change.
		assertNotEquals(geo, MineMain.storyteller.getGeothermalLevel());
	}

	@Test
	void anAirScrubberWashesPollutionOutWithWater() {
		Harness.tp("Alex", 9000, 65, -5, null);
		place(alex, "Cold Fusion Reactor", 9003, 65, 0);
		Device scrubber = place(alex, "Air Scrubber", 9000, 65, 0);
		// The scrubber is filled directly with 200 water.
		scrubber.setStoredLiquid(Device.LiquidType.WATER, 200); // as a pipe would fill it
		sc(9000).setPollution(1000);
		Harness.tick(300);
		assertEquals(0, scrubber.getStoredLiquid(Device.LiquidType.WATER), "100 water a pollution");
		// Every unit of water used comes out as waste water, and the device then reports it needs
		// more water.
		assertEquals(200, scrubber.getStoredLiquid(Device.LiquidType.WASTE_WATER));
		assertEquals("Need more water", scrubber.getFailReason());
	}

	@Test
	void aPollutionDeleterClearsItsSuperChunk() {
		Harness.tp("Alex", 10000, 65, -5, null);
		place(alex, "Pollution Deleter", 10000, 65, 0);
		sc(10000).setPollution(5000);
		Harness.tick(40);
		// The deleter empties 5000 pollution from its super chunk within 40 ticks.
		assertEquals(0, sc(10000).getPollution());
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void stoppingThePluginEndsEveryAttack() {
		// The attack has no source device and runs from x 8000 to 8040; 40 ticks let its biters
		// appear near the start.
		new BiterAttack(new Location(world, 8000, 65, 0), new Location(world, 8040, 65, 0), null, 3, 2);
		Harness.tick(40);
		Location at = new Location(world, 8000, 65, 0);
		assertFalse(biters(at, 10).isEmpty());
		// Stopping the plugin must end every attack and remove its biters, so this test runs last.
		Harness.stop();
		assertTrue(BiterAttack.getAllAttacks().isEmpty());
		assertTrue(biters(at, 10).isEmpty());
	}
}
