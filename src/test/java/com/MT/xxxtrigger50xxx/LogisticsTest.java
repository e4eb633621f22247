/*
 * Runs item-transport scenarios on a server with power off and Item Mode ITEM, where belts carry
 * dropped items. Each test takes a fresh area from newArea and builds with put, which places
 * vanilla blocks or MT items with Alex facing a given yaw. It loads inventories with fill, ticks
 * the server, and checks totals with count. Most chains start with chestAndMover, a chest at z 0
 * and a mover at z 1, and items then travel toward larger z. Robot tests share the one roboport
 * that roboport builds and reuses through robotArea, so each one starts from the robots, slots and
 * chests the previous robot test left behind.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Mover;
import com.MT.xxxtrigger50xxx.Devices.Belts.BeltManager;
import com.MT.xxxtrigger50xxx.Devices.Belts.LiftManager;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Transport.LogisticBot;
import com.MT.xxxtrigger50xxx.Devices.Transport.Roboport;

import standin.Harness;

/** Moving items: movers, belts, lifts, splitters, phasers, train stations, virtual chests and robots (power off; belt items are dropped items). */
class LogisticsTest extends ServerTest {
	static Player alex;
	static World world;
	static int area = 0;
	static int ax;
	/**
	 * Minecraft yaw values for Harness.look: 180 faces north (-z) and 0 faces south (+z); movers
	 * are placed facing NORTH and chests facing SOUTH.
	 */
	static final float NORTH = 180, SOUTH = 0;

	@BeforeAll
	static void up() {
		// ITEM mode is what makes belt cargo dropped item entities, which
		// beltsCarryItemsThatNobodyPicksUp looks for.
		start(Map.of("Use Power System", false, "Item Mode", "ITEM"));
		alex = Harness.join("Alex", true);
		world = alex.getWorld();
	}

	/** Each test builds in its own area 100 blocks apart, along +z, with Alex standing beside it. */
	static void newArea() {
		// Areas are 100 blocks apart along x: area 1 gives ax 100, area 2 gives ax 200.
		ax = (++area) * 100;
		Harness.tp("Alex", ax + 4.5, 65, 3.5, null);
	}

	/** Places a vanilla block or an MT item (by name) at ax+x y z, Alex looking along yaw. */
	static void put(Object what, float yaw, int x, int y, int z) {
		// Alex looks along yaw at pitch 0 before placing, so blocks that have a direction take it
		// from that yaw.
		Harness.look("Alex", yaw, 0);
		if (what instanceof Material) {
			// Clearing first puts the single block in hotbar slot 0, the slot hold then selects.
			alex.getInventory().clear();
			Harness.give("Alex", (Material) what, 1);
			Harness.hold("Alex", 0);
		} else {
			// Any non-Material is cast to String and taken as an MT item name.
			giveAndHold(alex, (String) what);
		}
		assertTrue(Harness.place("Alex", ax + x, y, z), what + " placed");
	}

	/** Alex opens the block and shift-clicks the stacks in from the hotbar. */
	static void fill(int x, int y, int z, ItemStack... stacks) {
		// Clearing first means stacks of different kinds fill hotbar slots 0, 1, 2 and so on, in
		// order.
		alex.getInventory().clear();
		for (ItemStack s : stacks) alex.getInventory().addItem(s);
		Harness.use("Alex", ax + x, y, z);
		// Size of the block's own screen, which comes before Alex's inventory in the view's raw
		// slot numbers.
		int top = alex.getOpenInventory().getTopInventory().getSize();
		// After the top inventory come 27 main-inventory slots and then the hotbar, so top + 27 +
		// i is hotbar slot i; with a 27-slot chest, the first stack is raw slot 54. A shift-click
		// moves that stack into the block.
		for (int i = 0; i < stacks.length; i++) Harness.click("Alex", top + 27 + i, ClickType.SHIFT_LEFT);
		Harness.close("Alex");
	}

	/** How many of the material Alex sees when opening the block. */
	static int count(int x, int y, int z, Material m) {
		// Counts through the screen Alex opens, so for a device it sees what the device shows, not
		// a vanilla block inventory.
		Harness.use("Alex", ax + x, y, z);
		int n = count(alex.getOpenInventory().getTopInventory(), m);
		Harness.close("Alex");
		return n;
	}

	static int count(Inventory inv, Material m) {
		int n = 0;
		// Empty (null) slots are skipped, and the amounts of all matching stacks are added up.
		for (ItemStack s : inv.getContents()) if (s != null && s.getType() == m) n += s.getAmount();
		return n;
	}

	/**
	 * An MT item stack of n, used for gears, robots and other plugin items a vanilla Material
	 * can't give.
	 */
	static ItemStack mt(String name, int n) {
		ItemStack s = MineItems.getIndustrialItem(name);
		s.setAmount(n);
		return s;
	}

	/** chest z0 -> mover z1 (facing south) -> ... ; the mover moves 2 items a second. */
	static void chestAndMover(ItemStack... in) {
		put(Material.CHEST, SOUTH, 0, 65, 0);
		// The chest is filled before the mover is placed, so nothing can be moved before the chest
		// holds its items.
		fill(0, 65, 0, in);
		put("Mover", NORTH, 0, 65, 1);
	}

	// ----------------------------------------------------------------- movers

	@Test
	void moverMovesItemsFromChestToChestTwoEachSecond() {
		newArea();
		// The target chest at z 2 goes in before chestAndMover, so the mover has somewhere to put
		// items once it exists.
		put(Material.CHEST, SOUTH, 0, 65, 2);
		chestAndMover(new ItemStack(Material.COBBLESTONE, 10));
		Harness.tick(25);
		// At 2 items a move, two moves in 25 ticks give 4; after 100 more ticks all 10 have gone
		// across.
		assertEquals(4, count(0, 65, 2, Material.COBBLESTONE), "two moves of two items");
		Harness.tick(100);
		assertEquals(10, count(0, 65, 2, Material.COBBLESTONE));
		assertEquals(0, count(0, 65, 0, Material.COBBLESTONE));
		// the chest keeps what the mover put in when it is broken
		Harness.breakBlock("Alex", ax, 65, 2);
		int dropped = 0;
		// Adds up the cobblestone dropped within 2 blocks of the broken chest; all 10 must be
		// there.
		for (Item i : world.getEntitiesByClass(Item.class))
			if (i.getItemStack().getType() == Material.COBBLESTONE && i.getLocation().distance(new Location(world, ax, 65, 2)) < 2) dropped += i.getItemStack().getAmount();
		assertEquals(10, dropped);
	}

	@Test
	void moverScreenGroupFilterAndAllowDeny() {
		newArea();
		put(Material.CHEST, SOUTH, 0, 65, 0);
		put("Mover", NORTH, 0, 65, 1);
		put(Material.CHEST, SOUTH, 0, 65, 2);
		Harness.use("Alex", ax, 65, 1);
		Harness.click("Alex", 0, ClickType.LEFT); // Add Filters
		// Slot 18 of the filter list is the Raw Ores group; clicking it adds that group as a
		// filter.
		assertTrue(Harness.view("Alex").contains("18: *Raw Ores*"), Harness.view("Alex"));
		Harness.click("Alex", 18, ClickType.LEFT);
		Harness.click("Alex", 2, ClickType.LEFT); // View filters
		assertTrue(Harness.view("Alex").contains("18: *Raw Ores*"));
		Harness.close("Alex");
		fill(0, 65, 0, new ItemStack(Material.COBBLESTONE, 4), new ItemStack(Material.RAW_IRON, 4));
		Harness.tick(60);
		assertEquals(4, count(0, 65, 2, Material.RAW_IRON));
		assertEquals(0, count(0, 65, 2, Material.COBBLESTONE), "whitelist lets only the group through");
		Harness.use("Alex", ax, 65, 1);
		// Slot 6 switches the filter type, here from the whitelist used so far to a blacklist.
		Harness.click("Alex", 6, ClickType.LEFT);
		assertTrue(Harness.view("Alex").contains("Filter Type: Blacklist"));
		Harness.close("Alex");
		Harness.tick(60);
		assertEquals(4, count(0, 65, 2, Material.COBBLESTONE), "blacklist lets the rest through");
	}

	@Test
	void moversFeedAFurnaceByItemKindAndEmptyOnlyItsResult() {
		newArea();
		// The chest holds coal and beef; the furnace at z 2 gets them from the first mover, and
		// the second mover at z 3 empties it into the chest at z 4.
		chestAndMover(new ItemStack(Material.COAL, 2), new ItemStack(Material.BEEF, 2));
		put(Material.FURNACE, SOUTH, 0, 65, 2);
		// The block state's container inventory is the furnace's own inventory, so later reads
		// show what the movers did.
		Inventory furnace = ((InventoryHolder) world.getBlockAt(ax, 65, 2).getState()).getInventory();
		// Furnace slots are 0 input, 1 fuel and 2 result; three ingots are put straight into the
		// result.
		furnace.setItem(2, new ItemStack(Material.IRON_INGOT, 3));
		put("Mover", NORTH, 0, 65, 3);
		put(Material.CHEST, SOUTH, 0, 65, 4);
		Harness.tick(45);
		// Beef goes to the input slot and coal to fuel, chosen by item kind, while only the 3
		// result ingots reach the chest.
		assertEquals(Material.BEEF, furnace.getItem(0).getType());
		assertEquals(Material.COAL, furnace.getItem(1).getType());
		assertEquals(3, count(0, 65, 4, Material.IRON_INGOT));
		assertEquals(0, count(0, 65, 4, Material.COAL) + count(0, 65, 4, Material.BEEF), "fuel and input stay in the furnace");
	}

	@Test
	void moverFillsADeviceAndShowsItsTypes() {
		newArea();
		chestAndMover(new ItemStack(Material.COBBLESTONE, 2));
		put("Provider Chest", SOUTH, 0, 65, 2);
		Harness.tick(25);
		Harness.use("Alex", ax, 65, 1);
		String info = Harness.view("Alex");
		// Feeding a plugin device shows in the mover's screen as output AUTODEVICE, where a chest
		// source shows as input CHEST.
		assertTrue(info.contains("Input Type: CHEST") && info.contains("Output Type: AUTODEVICE"), info);
		Harness.close("Alex");
		Harness.use("Alex", ax, 65, 2);
		assertTrue(Harness.view("Alex").contains("0: COBBLESTONE x2"), Harness.view("Alex"));
		Harness.close("Alex");
	}

	@Test
	void gearsPutIntoAMoverMakeItMoveEighteenItems() {
		newArea();
		put(Material.CHEST, SOUTH, 0, 65, 2);
		chestAndMover(new ItemStack(Material.COBBLESTONE, 64));
		// Nine gears in hotbar slot 0 are each used on the mover by one right-click.
		alex.getInventory().setItem(0, mt("Iron Gear Wheel", 9));
		Harness.hold("Alex", 0);
		for (int i = 0; i < 9; i++) Harness.use("Alex", ax, 65, 1);
		assertTrue(Harness.view("Alex").contains("Gears: 8/8"), Harness.view("Alex"));
		Harness.close("Alex");
		// The mover takes at most 8 gears, so 1 of the 9 stays in Alex's hand.
		assertEquals(1, alex.getInventory().getItem(0).getAmount(), "8 gears at most");
		Harness.tick(25);
		// Each gear adds 2 to the base 2 per move: 2 + 8 × 2 = 18, and two moves in 25 ticks give
		// 36.
		assertEquals(36, count(0, 65, 2, Material.COBBLESTONE), "two moves of 2 + 2 per gear");
	}

	@Test
	void aDuplicateMoverRecordLeavesTheKeptMoverInPlace() {
		newArea();
		put("Mover", NORTH, 0, 65, 1);
		// Makes a second Mover record for the same block directly; the block must still open the
		// Mover Settings screen.
		new Mover(new Location(world, ax, 65, 1));
		Harness.use("Alex", ax, 65, 1);
		assertTrue(Harness.view("Alex").contains("Mover Settings"), Harness.view("Alex"));
		Harness.close("Alex");
	}

	// ----------------------------------------------------------------- belts, lifts, splitters, phasers

	@Test
	void beltsCarryItemsThatNobodyPicksUp() {
		newArea();
		// The far end is the chest at z 6 and mover at z 5; belts at z 2..4 carry items from
		// chestAndMover's mover at z 1.
		put(Material.CHEST, SOUTH, 0, 65, 6);
		put("Mover", NORTH, 0, 65, 5);
		for (int z = 2; z <= 4; z++) put("Transport Belt", SOUTH, 0, 65, z);
		chestAndMover(new ItemStack(Material.COBBLESTONE, 8));
		alex.getInventory().clear();
		// Alex stands on the middle belt with an empty inventory to show that belt items aren't
		// picked up.
		Harness.tp("Alex", ax + 0.5, 65, 3.5, null); // standing on the belt
		Harness.tick(30);
		boolean riding = false;
		// Cobblestone entities anywhere on the build column x = ax count as riding the belt.
		for (Item i : world.getEntitiesByClass(Item.class)) riding |= i.getItemStack().getType() == Material.COBBLESTONE && i.getLocation().getBlockX() == ax;
		assertTrue(riding, "items ride the belt as dropped items");
		Harness.tick(150);
		assertFalse(alex.getInventory().contains(Material.COBBLESTONE), "belt items are not picked up");
		// Alex steps off before count opens the far chest.
		Harness.tp("Alex", ax + 4.5, 65, 3.5, null);
		assertEquals(8, count(0, 65, 6, Material.COBBLESTONE));
	}

	@Test
	void beltAndLiftItemsGiveTheirTier() {
		newArea();
		// The prefixes give the four tiers: plain, Fast, Express, Turbo; tier t is expected at
		// speed t + 1, so Turbo is 4.
		String[] tiers = {"", "Fast ", "Express ", "Turbo "};
		for (int t = 0; t < 4; t++) {
			put(tiers[t] + "Transport Belt", SOUTH, t, 65, 0);
			assertEquals(t + 1, BeltManager.getBelt(new Location(world, ax + t, 65, 0)).getBeltSpeed());
			put(tiers[t] + "Transport Lift", SOUTH, t, 65, 2);
			assertEquals(t + 1, LiftManager.getLift(new Location(world, ax + t, 65, 2)).getLiftSpeed());
		}
		// Breaking the Turbo belt at x 3 must remove its belt record and drop the Turbo item.
		Harness.breakBlock("Alex", ax + 3, 65, 0);
		assertNull(BeltManager.getBelt(new Location(world, ax + 3, 65, 0)));
		boolean drop = false;
		for (Item i : world.getEntitiesByClass(Item.class)) drop |= MineItems.isIndustrialItem(i.getItemStack(), "Turbo Transport Belt");
		assertTrue(drop);
	}

	@Test
	void arrowsOnADeadEndBeltSlideAndHideEachCycle() {
		newArea();
		put("Transport Belt", SOUTH, 0, 65, 0);
		// low starts at 0 and high at -1000, so the check below can only pass if arrow displays
		// were seen at both ends of the range.
		float low = 0, high = -1000;
		for (int i = 0; i < 40; i++) {
			Harness.tick(1);
			for (BlockDisplay d : world.getEntitiesByClass(BlockDisplay.class)) {
				// Only yellow concrete displays within 2 blocks of the belt count as its arrows.
				if (d.getBlock().getMaterial() != Material.YELLOW_CONCRETE || d.getLocation().distance(new Location(world, ax, 65, 0)) > 2) continue;
				low = Math.min(low, d.getTransformation().getTranslation().y);
				high = Math.max(high, d.getTransformation().getTranslation().y);
			}
		}
		// A y translation below -400 is the hidden arrow, and one above -1 is the shown arrow,
		// both within 40 ticks.
		assertTrue(low < -400 && high > -1, low + " .. " + high);
	}

	@Test
	void liftsCarryItemsUp() {
		newArea();
		chestAndMover(new ItemStack(Material.COBBLESTONE, 6));
		// Four Turbo lifts at z 2 stack from y 65 to 68; the mover at y 68 takes from the top one
		// into the chest at z 4.
		for (int y = 65; y <= 68; y++) put("Turbo Transport Lift", SOUTH, 0, y, 2);
		put("Mover", NORTH, 0, 68, 3);
		put(Material.CHEST, SOUTH, 0, 68, 4);
		Harness.tick(140);
		assertEquals(6, count(0, 68, 4, Material.COBBLESTONE));
	}

	@Test
	void splittersShareABeltBetweenTheirOutputs() {
		newArea();
		// A chest at x 0 and a barrel at x 1, each fed by its own mover at z 5, are the two
		// outputs of the splitter pair at z 3.
		put(Material.CHEST, SOUTH, 0, 65, 6);
		put(Material.BARREL, SOUTH, 1, 65, 6);
		put("Mover", NORTH, 0, 65, 5);
		put("Mover", NORTH, 1, 65, 5);
		put("Transport Belt", SOUTH, 0, 65, 2);
		put("Transport Belt", SOUTH, 0, 65, 4);
		put("Transport Belt", SOUTH, 1, 65, 4);
		put("Splitter", SOUTH, 0, 65, 3);
		put("Splitter", SOUTH, 1, 65, 3);
		chestAndMover(new ItemStack(Material.COBBLESTONE, 10));
		Harness.tick(300);
		int left = count(0, 65, 6, Material.COBBLESTONE), right = count(1, 65, 6, Material.COBBLESTONE);
		assertEquals(10, left + right);
		// The 10 items must all arrive and both outputs must get some, so neither side is left
		// empty.
		assertTrue(left > 0 && right > 0, left + "/" + right);
	}

	@Test
	void phasersSendBeltItemsToTheFacingPhaser() {
		newArea();
		put(Material.CHEST, SOUTH, 0, 65, 12);
		put("Mover", NORTH, 0, 65, 11);
		put("Transport Belt", SOUTH, 0, 65, 2);
		put("Transport Belt", SOUTH, 0, 65, 10);
		// The phaser at z 3 faces north and the one at z 9 faces south, so belt items at z 2 come
		// out onto the belt at z 10 and go on to the chest at z 12.
		put("Phaser", NORTH, 0, 65, 3);
		put("Phaser", SOUTH, 0, 65, 9);
		put("Phaser", SOUTH, 0, 65, 15); // farther in line: the nearer one is linked
		chestAndMover(new ItemStack(Material.COBBLESTONE, 6));
		Harness.tick(200);
		assertEquals(6, count(0, 65, 12, Material.COBBLESTONE));
	}

	@Test
	void itemTeleporterSendsToTheTeleporterItIsLinkedTo() {
		newArea();
		put("Item Teleporter", SOUTH, 0, 65, 0);
		put("Item Teleporter", SOUTH, 8, 65, 0);
		fill(0, 65, 0, new ItemStack(Material.COBBLESTONE, 3));
		Harness.use("Alex", ax, 65, 0);
		// Slot 13 then a right-click on the other teleporter links the two; after 100 ticks all 3
		// items are at x 8.
		Harness.click("Alex", 13, ClickType.LEFT);
		Harness.use("Alex", ax + 8, 65, 0);
		Harness.tick(100);
		assertEquals(0, count(0, 65, 0, Material.COBBLESTONE));
		assertEquals(3, count(8, 65, 0, Material.COBBLESTONE));
	}

	@Test
	void trainStationLoadsTheCartBesideIt() {
		newArea();
		chestAndMover(new ItemStack(Material.COBBLESTONE, 6));
		put("Train Station", SOUTH, 0, 65, 2);
		// The cart stands at x 1, beside the station at x 0 z 2, which the mover feeds as output
		// TRAIN_STATION.
		StorageMinecart cart = (StorageMinecart) world.spawnEntity(new Location(world, ax + 1.5, 65, 2.5), EntityType.CHEST_MINECART);
		Harness.tick(100);
		Harness.use("Alex", ax, 65, 1);
		assertTrue(Harness.view("Alex").contains("Output Type: TRAIN_STATION"));
		Harness.close("Alex");
		assertEquals(6, count(cart.getInventory(), Material.COBBLESTONE));
	}

	// ----------------------------------------------------------------- robots

	static int robotArea;

	/**
	 * The one roboport (robots of any roboport on the grid serve every request, so there is only one): two robots
	 * at z0, a provider chest with 20 dirt at z3.
	 */
	static void roboport() {
		// Later robot tests only go back to the built area instead of building a second roboport.
		if (robotArea != 0) {
			ax = robotArea;
			Harness.tp("Alex", ax + 4.5, 65, 3.5, null);
			return;
		}
		newArea();
		robotArea = ax;
		put("Roboport", SOUTH, 0, 65, 0);
		// Two Logistic Robot items go into the roboport, and 20 dirt goes into the provider at x
		// 3.
		fill(0, 65, 0, mt("Logistic Robot", 2));
		put("Provider Chest", SOUTH, 3, 65, 0);
		fill(3, 65, 0, new ItemStack(Material.DIRT, 20));
	}

	@Test
	void robotsCarryFromProviderToRequesterChestsOfTheirChannel() {
		roboport();
		put("Requester Chest", SOUTH, 6, 65, 0);
		fill(6, 65, 0, new ItemStack(Material.DIRT, 5));
		Harness.tick(200);
		Harness.use("Alex", ax + 6, 65, 0);
		Inventory rc = alex.getOpenInventory().getTopInventory();
		// The provider's dirt must show in the requester's slot 18 as 5 after 200 ticks.
		assertEquals(5, rc.getItem(18).getAmount());
		// The channel is changed to 2 through chat; once slot 18 is emptied, no dirt arrives,
		// since the roboport is not on channel 2.
		Harness.click("Alex", 13, ClickType.LEFT); // channel button: asks in chat
		Harness.chat("Alex", "2");
		Harness.close("Alex");
		rc.setItem(18, null);
		Harness.tick(200);
		assertNull(rc.getItem(18), "a roboport serves only its own channel");
	}

	/** Waits for a robot, other than the one given, that flies to the provider for a pickup. */
	static LogisticBot robotFor(Device pc, LogisticBot other) {
		for (int i = 0; i < 200; i++) {
			// A robot counts when it is not other, is bound to pc and carries nothing yet, meaning
			// it is on its way to pick up.
			for (LogisticBot b : LogisticBot.bots) if (b != other && b.getPc() == pc && b.getCarriedStack() == null) return b;
			Harness.tick(1);
		}
		// fail throws, and its generic return type lets it end the method as a LogisticBot.
		return fail("no robot flies to the provider");
	}

	@Test
	void aRobotWhoseChestOrStackIsGoneComesHomeAndTheRequestIsSentAgain() {
		roboport();
		put("Requester Chest", SOUTH, 6, 65, 3);
		fill(6, 65, 3, new ItemStack(Material.COBBLESTONE, 4));
		put("Provider Chest", SOUTH, 3, 65, 3);
		fill(3, 65, 3, new ItemStack(Material.COBBLESTONE, 8));
		Device pc = Device.getDevice(new Location(world, ax + 3, 65, 3));
		// Alex then takes the very stack set aside for this robot, from the provider slot the
		// robot is bound to.
		LogisticBot first = robotFor(pc, null);
		Harness.use("Alex", ax + 3, 65, 3); // Alex takes the stack set out for the robot
		Harness.click("Alex", first.getPcSlot(), ClickType.LEFT);
		Harness.close("Alex");
		LogisticBot second = robotFor(pc, first);
		// The second robot's provider is broken under it, so it must dock and leave
		// LogisticBot.bots.
		Harness.breakBlock("Alex", ax + 3, 65, 3);
		Harness.tick(300);
		assertFalse(LogisticBot.bots.contains(second), "the robot docks when its provider is gone");
		put("Provider Chest", SOUTH, 3, 65, 3);
		fill(3, 65, 3, new ItemStack(Material.COBBLESTONE, 8));
		// Waits up to 200 ticks until some robot is carrying a stack, then breaks the requester
		// that stack was bound for.
		for (int i = 0; i < 200 && LogisticBot.bots.stream().noneMatch(b -> b.getCarriedStack() != null); i++) Harness.tick(1);
		Harness.breakBlock("Alex", ax + 6, 65, 3);
		Harness.tick(300);
		// The 4 cobblestone the requester asked for end up at the roboport at x 0.
		assertEquals(4, count(0, 65, 0, Material.COBBLESTONE), "a stack for a broken requester goes back to the roboport");
	}

	@Test
	void mtOrderBringsItemsToThePlayer() {
		roboport();
		alex.getInventory().clear();
		Harness.command("Alex", "/mt order Nothing-Such");
		assertTrue(said(alex).contains("No item could be found"));
		Harness.command("Alex", "/mt order DIRT 3");
		assertTrue(said(alex).contains("Order placed"));
		Harness.tick(200);
		assertEquals(3, count(alex.getInventory(), Material.DIRT));
		// 500 blocks away is out of the roboport's reach, so the same order is refused.
		Harness.tp("Alex", ax + 500.5, 65, 0.5, null);
		Harness.command("Alex", "/mt order DIRT 3");
		assertTrue(said(alex).contains("No Roboport nearby"));
	}

	@Test
	void mtTakeSendsARobotForTheClickedStack() {
		roboport();
		// Alex stands near the roboport, within the reach /mt take needs.
		Harness.tp("Alex", ax + 3.7, 65, 4.8, null);
		alex.getInventory().clear();
		Harness.command("Alex", "/mt take");
		alex.getInventory().setItem(0, new ItemStack(Material.GRAVEL, 4));
		// Raw slot top + 27 is hotbar slot 0, where the 4 gravel were put after the take screen
		// opened.
		Harness.click("Alex", alex.getOpenInventory().getTopInventory().getSize() + 27, ClickType.LEFT);
		assertTrue(said(alex).contains("robot is on its way for 4"));
		Harness.tick(300);
		assertFalse(alex.getInventory().contains(Material.GRAVEL));
		assertEquals(4, count(0, 65, 0, Material.GRAVEL), "the robot brings it to its roboport");
		Roboport port = (Roboport) Device.getDevice(new Location(world, ax, 65, 0));
		// Remembers the roboport's first free slot, so the test can check that the slot held for
		// the next pickup is released.
		int free = port.getFirstAvailableSlot();
		Harness.command("Alex", "/mt take");
		alex.getInventory().setItem(0, new ItemStack(Material.GRAVEL, 4));
		Harness.click("Alex", alex.getOpenInventory().getTopInventory().getSize() + 27, ClickType.LEFT);
		for (int i = 0; i < 200 && LogisticBot.bots.isEmpty(); i++) Harness.tick(1);
		// The gravel is taken away once a robot is flying, so the robot finds nothing to bring.
		alex.getInventory().clear(); // gone before the robot comes
		Harness.tick(300);
		// The held slot is free again, and the roboport still has only the 4 gravel from the first
		// take.
		assertEquals(free, port.getFirstAvailableSlot(), "the slot kept for it is free again");
		assertEquals(4, count(0, 65, 0, Material.GRAVEL));
	}
}
