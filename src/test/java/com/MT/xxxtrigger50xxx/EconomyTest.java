/*
 * Integration tests for economy, trade and transport devices with Vault loaded and an import tax
 * distance of 10 and flat import tax of 0.5. Alex and Bob are joined once and shared, so balances
 * carry over between tests, which each use their own x range. market builds an exporter and
 * importer pair through their GUIs, and clickChat wraps the click-then-chat-answer pattern used
 * wherever a device asks for a number or name. Assertions read item lore and view text rendered by
 * Harness, Vault balances and device fields.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.data.type.Switch;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Utility.Exporter;
import com.MT.xxxtrigger50xxx.Devices.Utility.Importer;
import com.MT.xxxtrigger50xxx.Devices.Utility.PowerProvider;
import com.MT.xxxtrigger50xxx.Devices.Utility.PowerReceiver;
import com.MT.xxxtrigger50xxx.Devices.Utility.TradeBeaconRecipe;

import net.milkbowl.vault.economy.Economy;
import standin.Harness;

/** Economy and trade with Vault present (Exporter/Importer, Fee Button, power sales, Trade Beacon), and moving players. */
class EconomyTest extends ServerTest {
	static Player alex, bob;
	/**
	 * Vault economy from MineMain, available because start loaded Vault.
	 */
	static Economy eco;

	@BeforeAll
	static void up() {
		start(Map.of("Import Tax Distance", 10, "Import Flat Tax", 0.5), "Vault");
		alex = Harness.join("Alex", true);
		bob = Harness.join("Bob", false);
		eco = MineMain.getEconomy();
	}

	/** Clicks a slot that asks for chat input, answers it, and lets the answer be handled. */
	static void clickChat(Player p, int slot, ClickType type, String text) {
		Harness.click(p.getName(), slot, type);
		Harness.chat(p.getName(), text);
		// One tick lets the chat answer be handled before the caller's next step.
		Harness.tick(1);
	}

	static String lore(Player p, int slot) {
		// Renders the text of an item in the open device GUI's top inventory, slot by slot.
		return Harness.describe(p.getOpenInventory().getTopInventory().getItem(slot));
	}

	/** An exporter at x selling 10 coal for 2, an importer 20 blocks east wanting coal; Alex's hotbar slot 0 is the raw slot 81 of a 54-slot view. */
	static Importer market(int x, Exporter[] exporterOut) {
		exporterOut[0] = (Exporter) place(alex, "Exporter", x, 65, 5);
		Importer im = (Importer) place(alex, "Importer", x + 20, 65, 5);
		alex.getInventory().setItem(0, new ItemStack(Material.COAL, 10));
		Harness.use("Alex", x, 65, 5);
		// Picking up raw slot 81 and dropping on slot 9 moves the 10 coal into exporter slot 9,
		// where later assertions read its stock; right-clicking slot 4 then sets the price to 2.
		Harness.click("Alex", 81, ClickType.LEFT);
		Harness.click("Alex", 9, ClickType.LEFT);
		clickChat(alex, 4, ClickType.RIGHT, "2");
		Harness.close("Alex");
		// One coal in slot 2 tells the importer what to want; its GUI is left open so callers go
		// on clicking slot 4.
		alex.getInventory().setItem(0, new ItemStack(Material.COAL));
		Harness.use("Alex", x + 20, 65, 5);
		Harness.click("Alex", 81, ClickType.LEFT);
		Harness.click("Alex", 2, ClickType.LEFT);
		return im;
	}

	@Test
	void importerBuysFromExporterAtPricePlusDistanceTax() {
		// Tops Alex up to exactly 100 whatever earlier tests left, e.g. a balance of 91 gets 9.
		Harness.command("console", "/eco give Alex " + (100 - eco.getBalance(alex)));
		Exporter[] ex = new Exporter[1];
		Importer im = market(0, ex);
		// price 2 + flat tax 0.5 + 20 blocks / 10 = 4.5 a coal
		assertTrue(lore(alex, 4).contains("Lowest Price: $4.5"), lore(alex, 4));
		// Right-click sets a maximum price of 4 and shift-left deposits 9, so Alex goes from 100
		// to 91.
		clickChat(alex, 4, ClickType.RIGHT, "4");
		clickChat(alex, 4, ClickType.SHIFT_LEFT, "9");
		assertEquals(91, eco.getBalance(alex), 0.001);
		Harness.tick(40);
		// The maximum of 4 is below the 4.5 landed cost, so nothing matches.
		assertEquals("No exporter at this price", im.getFailReason());
		// At a maximum of 5, the 9 deposited buys two coal at 4.5 each and leaves 0, hence the
		// funds failure; the exporter is credited only its price, 2 × 2 = 4.
		clickChat(alex, 4, ClickType.RIGHT, "5");
		Harness.tick(60);
		assertEquals("Not enough funds", im.getFailReason());
		assertEquals(new ItemStack(Material.COAL, 2), im.getInventory().getItem(9));
		assertEquals(8, ex[0].getInventory().getItem(9).getAmount());
		assertEquals(4.0, ex[0].getFunds(), 0.001);
		assertEquals(0.0, im.getFunds(), 0.001);
		Harness.close("Alex");
		Harness.use("Alex", 0, 65, 5);
		// Left-clicking slot 4 withdraws the exporter's 4 to Alex: 91 + 4 = 95.
		Harness.click("Alex", 4, ClickType.LEFT);
		assertEquals(95, eco.getBalance(alex), 0.001);
		Harness.close("Alex");
	}

	@Test
	void copperCableMakesAnInfiniteAdminShopForOpsOnly() {
		Exporter[] ex = new Exporter[1];
		Importer im = market(200, ex);
		clickChat(alex, 4, ClickType.RIGHT, "10");
		// Funds are set directly to 9, enough for two coal at 4.5.
		im.setFunds(9);
		Harness.close("Alex");
		bob.getInventory().setItem(0, com.MT.xxxtrigger50xxx.MineItems.getIndustrialItem("Copper Cable"));
		Harness.tp("Bob", 200, 66, 7, null);
		// Bob, joined with flag false, uses the exporter holding a copper cable and leaves
		// infiniteFunds unchanged; Alex's use below turns it on.
		Harness.use("Bob", 200, 65, 5);
		assertFalse(ex[0].infiniteFunds);
		Harness.close("Bob");
		alex.getInventory().setItem(0, com.MT.xxxtrigger50xxx.MineItems.getIndustrialItem("Copper Cable"));
		Harness.use("Alex", 200, 65, 5);
		assertTrue(ex[0].infiniteFunds);
		assertTrue(said(alex).contains("Infinite Funds true"));
		Harness.tick(60);
		// The importer still gets two coal while the infinite exporter keeps all 10 and earns
		// nothing.
		assertEquals(2, im.getInventory().getItem(9).getAmount());
		assertEquals(10, ex[0].getInventory().getItem(9).getAmount());
		assertEquals(0.0, ex[0].getFunds(), 0.001);
	}

	@Test
	void feeButtonChargesBeforeThePressGoesThrough() {
		place(alex, "Fee Button", 400, 65, 5);
		Harness.tick(5);
		Harness.tp("Bob", 400.5, 65, 6.5, null);
		bob.getInventory().clear();
		said(bob);
		// The first press only asks for confirmation and does not go through.
		assertFalse(Harness.use("Bob", 400, 65, 5));
		assertTrue(said(bob).contains("Click again to pay $1.0"));
		assertFalse(Harness.use("Bob", 400, 65, 5), "a second click within a second is swallowed");
		Harness.tick(25);
		// After the 25-tick wait the click counts as the confirming one, refused because Bob's
		// balance is empty.
		assertFalse(Harness.use("Bob", 400, 65, 5), "Bob has no money");
		String told = said(bob);
		assertTrue(told.contains("You don't have enough money"), told);
		assertFalse(told.contains("not allowed to open"), "the refused press opens nothing");
		assertFalse(((Switch) alex.getWorld().getBlockAt(400, 65, 5).getBlockData()).isPowered());
		Harness.command("console", "/eco give Bob 10");
		Harness.use("Bob", 400, 65, 5);
		Harness.tick(25);
		// After the $10 grant, a click then a confirmation 25 ticks later pays $1, powering the
		// switch and leaving 10 - 1 = 9.
		assertTrue(Harness.use("Bob", 400, 65, 5));
		assertTrue(said(bob).contains("You paid $1.0"));
		assertTrue(((Switch) alex.getWorld().getBlockAt(400, 65, 5).getBlockData()).isPowered());
		assertEquals(9, eco.getBalance(bob), 0.001);
		double before = eco.getBalance(alex);
		// A sneaking use opens the owner's panel, whose slot 13 shows the collected fee and pays
		// it to Alex on right-click.
		Harness.sneak("Alex", true);
		Harness.use("Alex", 400, 65, 5);
		Harness.sneak("Alex", false);
		assertTrue(lore(alex, 13).contains("Balance: 1.0"), lore(alex, 13));
		Harness.click("Alex", 13, ClickType.RIGHT);
		assertEquals(before + 1, eco.getBalance(alex), 0.001);
		Harness.close("Alex");
	}

	@Test
	void powerReceiverBuysPowerFromTheChosenProvider() {
		PowerProvider pp = (PowerProvider) place(alex, "Power Provider", 600, 65, 5);
		PowerReceiver pr = (PowerReceiver) place(alex, "Power Receiver", 700, 65, 5);
		Harness.tick(25);
		Harness.command("console", "/eco give Alex 10");
		double before = eco.getBalance(alex);
		Harness.use("Alex", 700, 65, 5);
		// Right-clicking slot 13 deposits 10 into the receiver, taking it from Alex's balance.
		clickChat(alex, 13, ClickType.RIGHT, "10");
		assertEquals(before - 10, eco.getBalance(alex), 0.001);
		Harness.click("Alex", 13, ClickType.LEFT);
		assertTrue(Harness.view("Alex").contains("Provider - Alex"), Harness.view("Alex"));
		// Slot 0 of the provider list picks Alex's provider.
		Harness.click("Alex", 0, ClickType.LEFT);
		Harness.close("Alex");
		Harness.tick(40);
		// at most 250 W an action at 0.01 each
		assertTrue(pr.getStoredPower() >= 250, "stored " + pr.getStoredPower());
		Harness.use("Alex", 600, 65, 5);
		assertTrue(lore(alex, 13).contains("Clients: 1"), lore(alex, 13));
		// Left-clicking slot 13 asks for a new unit price of 0.05.
		clickChat(alex, 13, ClickType.LEFT, "0.05");
		int stored = pr.getStoredPower();
		Harness.tick(40);
		assertEquals(stored, pr.getStoredPower(), "a price rise stops the purchases");
		Harness.use("Alex", 600, 65, 5);
		before = eco.getBalance(alex);
		Harness.click("Alex", 13, ClickType.SHIFT_LEFT);
		// At least 250 W bought at 0.01 earned 2.5 or more, so collecting with shift-left must add
		// at least 2.
		assertTrue(eco.getBalance(alex) >= before + 2, "collected " + (eco.getBalance(alex) - before));
		Harness.close("Alex");
	}

	@Test
	void tradeBeaconOffersTradesWhileAShipIsInOrbit() {
		place(alex, "Trade Beacon", 800, 65, 5);
		Harness.tick(25);
		said(alex);
		Harness.use("Alex", 800, 65, 5);
		assertTrue(said(alex).contains("No trade ship is in orbit"));
		String told = "";
		// Up to 2800 × 20 = 56000 ticks, about 46.7 minutes at 20 ticks a second, collecting all
		// chat on the way.
		for (int i = 0; i < 2800 && !told.contains("entered orbit"); i++) { // a ship comes within 30 to 45 minutes
			Harness.tick(20);
			told += said(alex);
		}
		// "A Mining trade ship has entered orbit. ... (grid score)"
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("A (\\w+) trade ship has entered orbit.*\\((\\d+)\\)").matcher(told);
		assertTrue(m.find());
		int score = Integer.parseInt(m.group(2));
		// Expected offers are recomputed from the recipes of the arriving ship type with a minimum
		// score at or below the reported score, so the test holds for any ship.
		long offered = TradeBeaconRecipe.getTradeRecipes(TradeBeaconRecipe.ShipType.valueOf(m.group(1).toUpperCase())).stream()
				.filter(r -> r.getMinScore() <= score).count();
		Harness.use("Alex", 800, 65, 5);
		String view = Harness.view("Alex");
		assertTrue(view.contains("offers: " + offered), view);
		assertTrue(view.contains("Iron Plate (IRON_NUGGET x16) -> EMERALD x1"), view);
		Harness.close("Alex");
	}

	@Test
	void elevatorRidesUpOnJumpAndDownOnSneak() {
		place(alex, "Elevator", 900, 65, 5);
		place(alex, "Elevator", 900, 75, 5);
		Harness.tp("Alex", 900.5, 66, 5.5, null);
		Harness.tick(25);
		Harness.jump("Alex");
		// Elevators sit at y 65 and 75; standing at 66 and jumping lands at 76, one above the
		// upper block.
		assertEquals(76, alex.getLocation().getY(), 0.01);
		Harness.tick(25);
		Harness.sneak("Alex", true);
		Harness.sneak("Alex", false);
		assertEquals(66, alex.getLocation().getY(), 0.01);
		said(alex);
		Harness.sneak("Alex", true);
		Harness.sneak("Alex", false);
		// A second sneak at the bottom finds no elevator below and leaves Alex at 66.
		assertEquals(66, alex.getLocation().getY(), 0.01);
		assertTrue(said(alex).contains("There is no elevator in that direction."));
		Harness.tp("Alex", 901.5, 66, 5.5, null);
		Harness.jump("Alex");
		// One block east is off the elevator column, so the jump moves nothing.
		assertEquals(66, alex.getLocation().getY(), 0.01);
	}

	@Test
	void humanTeleportersAreNamedLinkedAndPricedByDistance() {
		Device home = place(alex, "Human Teleporter", 1000, 65, 5);
		place(alex, "Human Teleporter", 1100, 65, 5);
		place(alex, "Human Teleporter", 1500, 65, 5);
		Harness.tp("Alex", 1100.5, 66, 7, null);
		Harness.tick(25);
		Harness.use("Alex", 1100, 65, 5);
		assertTrue(said(alex).contains("not linked"));
		// Alex stays sneaking until the link is done, so each use opens a configuration panel
		// instead of teleporting.
		Harness.sneak("Alex", true);
		Harness.use("Alex", 1000, 65, 5);
		clickChat(alex, 13, ClickType.RIGHT, "Home");
		Harness.close("Alex");
		Harness.use("Alex", 1100, 65, 5);
		Harness.click("Alex", 13, ClickType.LEFT);
		String selector = Harness.view("Alex");
		// 100 blocks cost 12; the one 400 blocks away is beyond the "Human Teleporter Range" of 300
		assertTrue(selector.contains("Home (CHISELED_STONE_BRICKS x1)\n          | Teleport Cost: 12"), selector);
		// Splitting on "In Range" and subtracting one counts its occurrences: exactly one
		// teleporter is in range.
		assertEquals(1, selector.split("In Range").length - 1, selector);
		assertTrue(selector.contains("To Far"), selector);
		// The entry order is not fixed, so the slot of Home is chosen from the view text.
		Harness.click("Alex", selector.contains("0: Home") ? 0 : 1, ClickType.LEFT);
		assertTrue(said(alex).contains("Human teleporter linked!"));
		Harness.close("Alex");
		Harness.sneak("Alex", false);
		Harness.tick(25);
		Harness.use("Alex", 1100, 65, 5);
		// A plain use teleports Alex to the linked Home at x 1000.5.
		assertEquals(1000.5, alex.getLocation().getX(), 0.01);
		assertEquals("Home", ((com.MT.xxxtrigger50xxx.Devices.Transport.HumanTeleporter) home).getTeleporterName());
	}
}
