/*
 * Checks the hooks into other plug-ins. The server starts with WorldGuard, Pl3xMap, RoseStacker,
 * LiteFarm, AdvancedChests, TerraformGenerator, ClearLag, Towny and MTVehicles named, and without
 * Vault. Setup writes a LiteFarm plant file before the server starts, sets two config values and
 * joins alex with the flag set and bob without it. Each test builds its own regions, crops, herds,
 * chests or devices with Harness and the shared ServerTest helpers (place, said, giveAndHold),
 * then reads the result back through the other plug-in's API or the plugin's own state. Tests work
 * at x ranges far apart, so one test's regions, pollution and devices do not reach another's.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Pollution.PollutionListener;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;
import com.MT.xxxtrigger50xxx.PluginSupport.PlexMapSupport;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.azlagor.litefarm.data.SimplePlant;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag;

import dev.rosewood.rosestacker.api.RoseStackerAPI;
import standin.Harness;
import us.lynuxcraft.deadsilenceiv.advancedchests.AdvancedChestsAPI;
import us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest;

/** The other plug-ins, each named at the start; Vault is not, so the economy devices stay out. */
class PluginSupportTest extends ServerTest {
	static Player alex, bob;
	static World world;

	@BeforeAll
	static void up() throws Exception {
		dataFolder = newDataFolder();
		// The plant file sits in a LiteFarm folder beside the plugin's data folder and is written
		// before start, so the plant exists once the plug-ins load.
		File plants = new File(dataFolder.getParentFile(), "LiteFarm/plants.yml");
		plants.getParentFile().mkdirs();
		// Defines the "tomato" plant on beetroot seeds and blocks with a harvest time of 5,
		// dropping two apples; the harvest tests expect exactly that drop.
		Files.writeString(plants.toPath(), "plants:\n  tomato: {Seed: BEETROOT_SEEDS, Block: BEETROOTS, Water: 1, Harvest Time: 5, Drops: [\"APPLE:2\"]}\n");
		// Auto Butcher Amount 3 sets how many adults the butcher needs. ITEM icons make device
		// icons dropped Item entities, which the ClearLag test looks for.
		start(Map.of("Auto Butcher Amount", 3, "Device Icon Type", "ITEM"), "WorldGuard", "Pl3xMap", "RoseStacker", "LiteFarm",
				"AdvancedChests", "TerraformGenerator", "ClearLag", "Towny", "MTVehicles");
		alex = Harness.join("Alex", true);
		bob = Harness.join("Bob", false);
		world = alex.getWorld();
	}

	static boolean bobPlaces(String device, int x, int z) {
		// The device is given by the console, so bob's own permissions play no part in getting it.
		Harness.command("console", "/mt give Bob " + device + " 1");
		Harness.hold("Bob", 0);
		boolean placed = Harness.place("Bob", x, 65, z);
		// The inventory is cleared whether or not the placement went through, so leftovers never
		// reach the next call.
		bob.getInventory().clear();
		return placed;
	}

	@Test
	void worldGuardFlagsAreRegisteredAndVetoPlacingForNonOps() {
		// All twelve custom flags must be registered as state flags.
		for (String flag : List.of("MT-Devices", "MT-Generators", "MT-Drilling", "MT-Pollution-Effects", "MT-Pollution-Block-Altering",
				"MT-Biter-Spawns", "MT-Biter-Nests", "MT-Openable", "MT-Explosive-Damage", "MT-Explosive-Block-Damage", "MT-Grenades", "MT-Artillery")) {
			assertInstanceOf(StateFlag.class, WorldGuard.getInstance().getFlagRegistry().get(flag), flag);
		}
		// Region "shop" spans x and z 0 to 50, covering every placement below.
		Harness.command("console", "/rg define shop 0 0 0 50 255 50");
		Harness.command("console", "/rg flag shop MT-Devices deny");
		// With MT-Devices denied, bob is refused any device.
		assertFalse(bobPlaces("Elevator", 5, 5));
		assertTrue(said(bob).contains("You cannot place Minetorio Devices here."));
		assertNotNull(place(alex, "Elevator", 6, 65, 5), "ops bypass the flags");
		// With MT-Devices allowed again, the generator and drilling flags still refuse their own
		// kinds, each with its own message, while an Elevator now goes through.
		Harness.command("console", "/rg flag shop MT-Devices allow");
		Harness.command("console", "/rg flag shop MT-Generators deny");
		Harness.command("console", "/rg flag shop MT-Drilling deny");
		assertFalse(bobPlaces("Wind Turbine", 8, 5));
		assertTrue(said(bob).contains("You cannot place Generators here."));
		assertFalse(bobPlaces("Deep Drill", 10, 5));
		assertTrue(said(bob).contains("You cannot place Deep Drills here."));
		assertTrue(bobPlaces("Elevator", 12, 5));
	}

	@Test
	void worldGuardVetoesOpeningAndPollutionEffects() {
		// A separate region far from "shop", so only MT-Openable is denied here at first.
		Harness.command("console", "/rg define zone 5000 0 -20 5040 255 20");
		Harness.command("console", "/rg flag zone MT-Openable deny");
		// The assembler is public, so only the flag can stop bob from opening it.
		place(alex, "Basic Assembler", 5005, 65, 0).setPublic(true);
		Harness.tp("Bob", 5005, 65, 2, null);
		Harness.use("Bob", 5005, 65, 0);
		assertTrue(said(bob).contains("You cannot open Devices here."));
		Harness.use("Alex", 5005, 65, 0);
		assertTrue(Harness.view("Alex").contains("Basic Assembler"), "ops bypass the flag");
		Harness.close("Alex");

		SuperChunk sc = SuperChunk.getSuperChunk(new Location(world, 5010, 65, 0));
		// A pollution of 100000 is far above any growth threshold, so the crop is stunted.
		sc.setPollution(100000);
		world.getBlockAt(5010, 65, 0).setType(Material.WHEAT);
		BlockGrowEvent grow = new BlockGrowEvent(world.getBlockAt(5010, 65, 0));
		Bukkit.getPluginManager().callEvent(grow);
		assertTrue(grow.isCancelled(), "pollution stunts the crop");
		// Denying MT-Pollution-Effects in the region switches that stunting off.
		Harness.command("console", "/rg flag zone MT-Pollution-Effects deny");
		grow = new BlockGrowEvent(world.getBlockAt(5010, 65, 0));
		Bukkit.getPluginManager().callEvent(grow);
		assertFalse(grow.isCancelled());
		// Resets the super chunk so other tests start clean.
		sc.setPollution(0);
	}

	static List<ItemStack> dropsAt(int x) {
		List<ItemStack> drops = new ArrayList<>();
		for (Entity e : world.getEntities()) {
			// Counts items whose x lies within a block of the block's centre, e.g. for x 7002
			// those between 7001.5 and 7003.5; items carrying the no-pickup metadata are left out.
			if (e instanceof Item && Math.abs(e.getLocation().getX() - x - 0.5) < 1 && !e.hasMetadata(MineMain.noPickupMetaValue)) drops.add(((Item) e).getItemStack());
		}
		return drops;
	}

	@Test
	void liteFarmHarvestLosesItsDropsToPollution() {
		Harness.tp("Bob", 7001, 65, 2, null);
		world.getBlockAt(7002, 64, 0).setType(Material.FARMLAND);
		SimplePlant plant = new SimplePlant();
		plant.id = "tomato";
		plant.ht = 5;
		plant.plant(world.getBlockAt(7002, 65, 0));
		// Gives the planted tomato time to grow.
		Harness.tick(200);
		SuperChunk sc = SuperChunk.getSuperChunk(new Location(world, 7002, 65, 0));
		sc.setPollution(100000);
		said(bob);
		Harness.breakBlock("Bob", 7002, 65, 0);
		// Pollution is reset right after the break, and the drops are checked after that.
		sc.setPollution(0);
		assertEquals(List.of(), dropsAt(7002));
		assertTrue(said(bob).contains("Your crops couldn't grow due to pollution levels here."));
	}

	@Test
	void autoHarvesterReapsLiteFarmCropsForTheirOwnDrops() {
		Harness.tp("Alex", 7500, 65, 4, null);
		world.getBlockAt(7502, 64, 0).setType(Material.FARMLAND);
		SimplePlant plant = new SimplePlant();
		plant.id = "tomato";
		plant.ht = 5;
		plant.plant(world.getBlockAt(7502, 65, 0));
		Device harvester = place(alex, "Auto Harvester", 7500, 65, 0);
		// The hoe in slot 0 is what lets the harvester work.
		harvester.getInventory().setItem(0, new ItemStack(Material.IRON_HOE));
		Harness.tick(60);
		// At 60 ticks the crop is not ready, so nothing is reaped.
		assertTrue(harvester.getOutputItems().isEmpty(), "not grown yet");
		Harness.tick(200);
		assertEquals(List.of(new ItemStack(Material.APPLE, 2)), harvester.getOutputItems());
		// The harvest removes the plant from LiteFarm and clears its block.
		assertNull(com.azlagor.litefarm.API.API.get_plant(world.getBlockAt(7502, 65, 0)));
		assertEquals(Material.AIR, world.getBlockAt(7502, 65, 0).getType());
	}

	@Test
	void roseStackerStacksCountForTheAnimalDevices() {
		// Three cows near x 200 and 25 sheep spread over three columns near x 230, left for
		// RoseStacker to stack.
		for (int i = 0; i < 3; i++) world.spawnEntity(new Location(world, 200.5 + i, 65, 0.5), EntityType.COW);
		for (int i = 0; i < 25; i++) world.spawnEntity(new Location(world, 230.5 + i % 3, 65, 0.5), EntityType.SHEEP);
		// alex stands between the two herds while they stack.
		Harness.tp("Alex", 215, 65, 0, null);
		Harness.tick(120);
		List<LivingEntity> cows = new ArrayList<>(world.getEntitiesByClass(org.bukkit.entity.Cow.class));
		// Keeps only the cows near x 200, taken before any device acts.
		cows.removeIf(c -> c.getLocation().getX() < 190 || c.getLocation().getX() > 210);
		// three adults are needed (config) and the one entity counts as its stack of three
		Device butcher = place(alex, "Auto Butcher", 200, 65, 3);
		butcher.getInventory().setItem(0, new ItemStack(Material.IRON_SWORD));
		Device shearer = place(alex, "Auto Shearer", 230, 65, 3);
		shearer.getInventory().setItem(0, new ItemStack(Material.SHEARS));
		Harness.tick(120);
		assertFalse(cows.get(0).isValid());
		LivingEntity rest = world.getEntitiesByClass(org.bukkit.entity.Cow.class).stream()
				.filter(c -> c.getLocation().getX() < 210).findFirst().orElseThrow();
		// The butcher took one cow from the stack of three, leaving a stack of two.
		assertEquals(2, RoseStackerAPI.getInstance().getStackedEntity(rest).getStackSize());
		int wool = 0;
		for (ItemStack s : shearer.getOutputItems()) if (s.getType() == Material.WHITE_WOOL) wool += s.getAmount();
		// Shearing the stacked entity counts every sheep in its stack.
		assertTrue(wool >= 25, "one shear of a stack of 25 gives each sheep's wool: " + wool);
	}

	@Test
	void advancedChestsServeAsMoverInputAndOutput() {
		// The input chest has two pages and the output chest one, on either side of the Mover at z
		// 0.
		AdvancedChest<?, ?> in = AdvancedChestsAPI.getChestManager().createAdvancedChest(new Location(world, 600, 65, 1), 2);
		AdvancedChest<?, ?> out = AdvancedChestsAPI.getChestManager().createAdvancedChest(new Location(world, 600, 65, -1), 1);
		// The coal sits on the second page (id 1), so the Mover must reach beyond the first page.
		in.getPageById(1).getBukkitInventory().setItem(3, new ItemStack(Material.COAL, 5));
		Harness.tp("Alex", 600, 65, -3, null);
		giveAndHold(alex, "Mover");
		Harness.place("Alex", 600, 65, 0);
		Harness.tick(100);
		assertNull(in.getPageById(1).getBukkitInventory().getItem(3));
		// All five coal arrive together in the first slot of the output chest.
		assertEquals(new ItemStack(Material.COAL, 5), out.getPageById(0).getBukkitInventory().getItem(0));
	}

	@Test
	void pl3xMapPollutionLayerIsRedrawn() {
		SuperChunk sc = SuperChunk.getSuperChunk(new Location(world, 2000, 65, 0));
		sc.setPollution(777);
		// 220 ticks covers at least one ten-second redraw.
		Harness.tick(220);
		// one rectangle per super chunk, redrawn every ten seconds
		assertTrue(PlexMapSupport.layer.getMarkers().stream().anyMatch(m -> m.getKey().startsWith("sc_" + sc.x + "_" + sc.z + "_")
				&& m.getOptions().getTooltip().getContent().matches("Pollution: [1-9]\\d*")));
		sc.setPollution(0);
	}

	@Test
	void terraformBiomesGetDissipationValues() {
		// "mangrove*:4" matches TerraformGenerator's MANGROVE; no vanilla biome is named plain "mangrove"
		assertEquals(4, SuperChunk.getDissipationValue("MANGROVE"));
	}

	@Test
	void clearLagSparesDeviceIcons() {
		Device beacon = place(alex, "Trade Beacon", 500, 65, 5);
		Harness.tp("Alex", 500, 65, 3, null);
		Harness.tick(40);
		List<Entity> icons = new ArrayList<>(world.getNearbyEntities(beacon.getLocation(), 2, 3, 2));
		// Only dropped Item entities are icons here, per the ITEM icon type set at start.
		icons.removeIf(e -> !(e instanceof Item));
		assertFalse(icons.isEmpty());
		Harness.command("console", "/lagg clear");
		// After ClearLag's clear, the icon entity is still valid.
		assertTrue(icons.get(0).isValid());
	}

	@Test
	void townyKeepsBitersInTownsWithoutMobs() {
		Harness.tp("Alex", 800, 65, 0, null);
		// The town is founded where alex stands, around x 800.
		Harness.command("Alex", "/town new T");
		LivingEntity biter = PollutionListener.spawnBiter(new Location(world, 801, 65, 1), "Small Biter");
		Harness.tick(110);
		// The biter survives 110 ticks inside the town.
		assertTrue(biter.isValid());
	}

	@Test
	void mtVehiclesRecipesBecomeBasicAssemblerRecipes() {
		// The MTVehicles recipe is found by its minecart result.
		MTRecipe car = MTRecipe.allRecipes.values().stream().filter(r -> r.getResult().getType() == Material.MINECART).findFirst().orElseThrow();
		assertEquals(MTRecipe.RecipeType.BASIC, car.getType());
		// It becomes a basic assembler recipe of five iron ingots.
		assertEquals(List.of(new ItemStack(Material.IRON_INGOT, 5)), car.getIngredients());
	}

	@Test
	void withoutVaultTheEconomyDevicesAreLeftOut() {
		for (String name : List.of("Exporter", "Importer", "Fee Button", "Power Provider")) {
			// Without Vault none of these four device classes is registered.
			assertNull(MinetorioListener.deviceClasses.get(name), name);
		}
		Harness.command("Alex", "/mt give Alex Exporter 1");
		assertTrue(said(alex).contains("Could not find"));
		// the receiver stays; its economy buttons do nothing
		place(alex, "Power Receiver", 900, 65, 5);
		Harness.use("Alex", 900, 65, 5);
		// Slot 13 is clicked on the receiver's menu; the view stays at 27 slots and the slot
		// offers no provider search.
		Harness.click("Alex", 13, ClickType.LEFT);
		Inventory top = alex.getOpenInventory().getTopInventory();
		assertEquals(27, top.getSize());
		assertFalse(Harness.describe(top.getItem(13)).contains("Find Provider"));
		Harness.close("Alex");
	}
}
