/*
 * Tests production devices with the power system off, so devices run on ticks alone. Autocraft
 * recipes need the mt.autocraft permission, vanilla recycling is on, pollution is multiplied by
 * 100, and the world "world" is set to not pollute. at() places each device at the next spot of a
 * row at z 10. Each test fills device inventories directly or through clicks on the open screen,
 * ticks the server, and reads the results, mostly through out(), which sums only output slots. The
 * row counter and Alex are shared by all tests, so each test uses next only for the device it just
 * placed.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.data.Powerable;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Producers.ElectricFurnace;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import standin.Harness;

/** Crafting and processing devices, their modules and the recipe registry, with unlimited power. */
class CraftingTest extends ServerTest {
	static Player alex;

	@BeforeAll
	static void up() {
		// "nopollution/world": devices in the world "world" do not pollute (x100 so a craft would show).
		start(Map.of("Use Power System", false, "Device Autocrafting Permissions", List.of("mt.autocraft"), "Vanilla Recycling", true,
				"Pollution Multiplier", 100.0, "World Biter Specifics", List.of("nopollution/world")));
		alex = Harness.join("Alex", true);
	}

	/**
	 * Each at() adds 3 first, so the first device stands at x -27, the next at -24 and so on; 3
	 * blocks apart keeps neighbouring devices from touching.
	 */
	static int next = -30;

	/** Places the device in the next free spot of a row near the player. */
	static Device at(String name) {
		next += 3;
		Device d = place(alex, name, next, 65, 10);
		assertNotNull(d, name + " placed");
		return d;
	}

	/** How many of the material the device's output slots hold. */
	static int out(Device d, Material type) {
		// Sums the amounts in the device's output slots whose type matches, whatever their names;
		// for example, stacks of 2 and 3 of one material give 5.
		int n = 0;
		for (int slot : d.getOutSlots()) {
			ItemStack it = d.getInventory().getItem(slot);
			if (it != null && it.getType() == type) n += it.getAmount();
		}
		return n;
	}

	static ItemStack one(ItemStack stack) {
		// Clones the stack and sets the clone's amount to 1, leaving the caller's stack unchanged.
		ItemStack single = stack.clone();
		single.setAmount(1);
		return single;
	}

	/** Left-clicks the slot of the open view whose item is named so. */
	static void clickNamed(String name) {
		// Looks only at the device screen, not the player's inventory, and clicks the first slot
		// whose colour-stripped name matches; the test fails, showing the view, when none does.
		Inventory top = alex.getOpenInventory().getTopInventory();
		for (int i = 0; i < top.getSize(); i++) {
			ItemStack it = top.getItem(i);
			if (it != null && it.hasItemMeta() && name.equals(ChatColor.stripColor(it.getItemMeta().getDisplayName()))) {
				Harness.click("Alex", i, ClickType.LEFT);
				return;
			}
		}
		fail("no " + name + " in " + Harness.view("Alex"));
	}

	/**
	 * Slot 22 opens the recipe selector, where Iron Plate is chosen. 64 ingots are then carried
	 * from the hotbar into device slot 0 by two clicks. After 600 ticks, every plate is in output
	 * slot 15 and slot 16 is empty, and the ingots used equal the plates made, one each.
	 */
	@Test
	void crudeAssemblerCraftsTheChosenRecipeAndStacksItsOutput() {
		Device d = at("Crude Assembler");
		Harness.use("Alex", next, 65, 10);
		Harness.click("Alex", 22, ClickType.LEFT);
		assertTrue(Harness.view("Alex").contains("Select Recipe"));
		clickNamed("Iron Plate");
		alex.getInventory().setItem(0, new ItemStack(Material.IRON_INGOT, 64));
		Harness.click("Alex", 54, ClickType.LEFT); // the hotbar slot below the 27 device slots and 27 storage slots
		// The first click picked the ingots up onto the cursor; this one drops them into the
		// device's first slot.
		Harness.click("Alex", 0, ClickType.LEFT);
		Harness.tick(600);
		// Each craft lands in the first output slot's stack, so three outputs do not fill up after three crafts.
		ItemStack first = d.getInventory().getItem(15);
		assertEquals("Iron Plate", ChatColor.stripColor(first.getItemMeta().getDisplayName()));
		assertTrue(first.getAmount() > 3, "stacked plates: " + first.getAmount());
		assertNull(d.getInventory().getItem(16));
		assertEquals(64 - first.getAmount(), d.getInventory().getItem(0).getAmount());
		assertNotEquals("Output Full", d.getFailReason());
		Harness.close("Alex");
	}

	/**
	 * The junction recipe asks for an andesite wall, but granite walls are accepted in its place,
	 * and the result is the matching polished granite variant. Both walls are used up.
	 */
	@Test
	void assemblerTakesAnyWallForAWallIngredientAndMakesThatVariant() {
		Device d = at("Crude Assembler");
		Harness.use("Alex", next, 65, 10);
		Harness.click("Alex", 22, ClickType.LEFT);
		clickNamed("Liquid Junction"); // andesite wall and iron ingot make a polished andesite junction
		Harness.close("Alex");
		d.getInventory().setItem(0, new ItemStack(Material.GRANITE_WALL, 2));
		d.getInventory().setItem(1, new ItemStack(Material.IRON_INGOT, 2));
		Harness.tick(200);
		ItemStack made = d.getInventory().getItem(15);
		assertEquals(Material.POLISHED_GRANITE, made.getType());
		assertEquals("Liquid Junction", ChatColor.stripColor(made.getItemMeta().getDisplayName()));
		assertNull(d.getInventory().getItem(0));
	}

	/**
	 * A crude assembler's selector lists only crude recipes, while an advanced one lists crude and
	 * basic recipes as well.
	 */
	@Test
	void recipeSelectorsOfferTheirTierAndTheOnesBelow() {
		at("Crude Assembler");
		Harness.use("Alex", next, 65, 10);
		Harness.click("Alex", 22, ClickType.LEFT);
		String crude = Harness.view("Alex");
		assertTrue(crude.contains("Assembler: Crude"));
		assertFalse(crude.contains("Assembler: Basic") || crude.contains("Assembler: Advanced"), crude);
		at("Advanced Assembler");
		Harness.use("Alex", next, 65, 10);
		Harness.click("Alex", 22, ClickType.LEFT);
		String advanced = Harness.view("Alex");
		assertTrue(advanced.contains("Assembler: Crude") && advanced.contains("Assembler: Basic"), advanced);
		Harness.close("Alex");
	}

	/**
	 * With only one iron plate, the gear wheel recipe is not crafted and nothing is taken. Slot 4
	 * then puts the missing plate on Alex's sidebar needs list.
	 */
	@Test
	void missingIngredientsStopTheCraftAndGoOnTheNeedsList() {
		Device d = at("Crude Assembler");
		Harness.use("Alex", next, 65, 10);
		Harness.click("Alex", 22, ClickType.LEFT);
		clickNamed("Iron Gear Wheel");
		d.getInventory().setItem(0, MineItems.getIndustrialItem("Iron Plate", 1));
		Harness.tick(200);
		assertEquals(1, d.getInventory().getItem(0).getAmount(), "nothing taken without the whole recipe");
		assertNull(d.getInventory().getItem(15));
		Harness.click("Alex", 4, ClickType.LEFT);
		assertEquals("Needed items for Iron Gear Wheel (Crude Assembler): iron plate 1", alex.getScoreboard().describeSidebar());
		Harness.close("Alex");
	}

	/**
	 * Holding a server recipe's result on the cursor and clicking slot 22 sets the auto crafter's
	 * recipe. Bob, who lacks mt.autocraft, is refused on his own crafter. Alex's crafter, given 12
	 * copper, 4 iron and 2 redstone blocks, makes two crude assemblers in 120 ticks, which is two
	 * crafts of 6 copper, 2 iron and 1 redstone block.
	 */
	@Test
	void autoCrafterMakesTheServerRecipeOfTheClickedItem() {
		Device d = at("Auto Crafter");
		Inventory in = d.getInventory();
		in.setItem(0, new ItemStack(Material.COPPER_INGOT, 12));
		in.setItem(1, new ItemStack(Material.IRON_INGOT, 4));
		in.setItem(2, new ItemStack(Material.REDSTONE_BLOCK, 2));
		// The crude assembler's crafting-table recipe is the plug-in's own (Crude Assembler Recipe: true).
		ItemStack crude = Bukkit.getRecipe(new NamespacedKey(MineMain.getPlugin(), "crude_assembler")).getResult();
		Player bob = Harness.join("Bob", false);
		// Bob's crafter goes in the next spot of the row, so Alex's stays at next - 3.
		next += 3;
		assertNotNull(place(bob, "Auto Crafter", next, 65, 10));
		Harness.use("Bob", next, 65, 10);
		bob.getOpenInventory().setCursor(crude.clone());
		Harness.click("Bob", 22, ClickType.LEFT);
		assertTrue(said(bob).contains("You do not have permission to set autocrafting recipes."));
		Harness.close("Bob");
		Harness.use("Alex", next - 3, 65, 10);
		alex.getOpenInventory().setCursor(crude.clone());
		Harness.click("Alex", 22, ClickType.LEFT);
		// Clears the cursor after setting the recipe so that closing the screen does not hand the
		// held copy back to Alex.
		alex.getOpenInventory().setCursor(null);
		Harness.close("Alex");
		Harness.tick(120);
		// The crude assembler's device item uses the crafting table material, so the two crafts
		// show up as two CRAFTING_TABLE items.
		assertEquals(2, out(d, Material.CRAFTING_TABLE));
		assertTrue(Device.isDeviceStack(d.getInventory().getItem(15), "Crude Assembler"));
		assertNull(in.getItem(0)); // 2 x 6 copper used
		assertNull(in.getItem(2));
	}

	/**
	 * Each electric furnace uses only its own kind of recipe. The furnace smelts raw iron, the
	 * smoker cooks beef, and the blast furnace refuses sand but melts raw gold. When the output
	 * slot holds something else, the furnace does not burn and keeps its input.
	 */
	@Test
	void electricFurnacesSmeltWithTheirOwnRecipeKind() {
		Device furnace = at("Electric Furnace");
		Device blast = at("Electric Blast Furnace");
		Device smoker = at("Electric Smoker");
		furnace.getInventory().setItem(0, new ItemStack(Material.RAW_IRON, 4));
		blast.getInventory().setItem(0, new ItemStack(Material.SAND, 4));
		smoker.getInventory().setItem(0, new ItemStack(Material.BEEF, 4));
		Harness.tick(320);
		assertEquals(Material.IRON_INGOT, furnace.getInventory().getItem(2).getType());
		assertEquals(4, blast.getInventory().getItem(0).getAmount(), "no blasting recipe for sand");
		assertEquals(Material.COOKED_BEEF, smoker.getInventory().getItem(2).getType());
		blast.getInventory().setItem(0, new ItemStack(Material.RAW_GOLD, 4));
		Harness.tick(300);
		assertEquals(Material.GOLD_INGOT, blast.getInventory().getItem(2).getType());
		// Gold in output slot 2 cannot take iron ingots, so the furnace has no room for its
		// result.
		furnace.getInventory().setItem(2, new ItemStack(Material.GOLD_INGOT));
		furnace.getInventory().setItem(0, new ItemStack(Material.RAW_IRON, 4));
		Harness.tick(60);
		assertEquals(0, ((ElectricFurnace) furnace).getFurnace().getBurnTime(), "no burning without output space");
		assertEquals(4, furnace.getInventory().getItem(0).getAmount());
	}

	/**
	 * Slot 13 asks for input before it shows the cutting choices. With stone inside, the first
	 * choice, stone bricks, is cut one stone per brick. Then all output slots but slot 18 are
	 * filled, so only one brick gets made, and the second input stack is left whole.
	 */
	@Test
	void autoStonecutterCutsTheCraftChosenFromItsInput() {
		Device d = at("Auto Stonecutter");
		Harness.use("Alex", next, 65, 10);
		Harness.click("Alex", 13, ClickType.LEFT);
		assertTrue(said(alex).contains("You need at least 1 stonecutting material"));
		d.getInventory().setItem(0, new ItemStack(Material.STONE, 5));
		Harness.click("Alex", 13, ClickType.LEFT);
		Harness.click("Alex", 0, ClickType.LEFT); // the first result: stone bricks
		Harness.close("Alex");
		Harness.tick(120);
		assertTrue(out(d, Material.STONE_BRICKS) >= 2);
		assertEquals(5 - out(d, Material.STONE_BRICKS), d.getInventory().getItem(0).getAmount());
		// Fills every output slot with dirt, then frees slot 18, so exactly one output slot has
		// room.
		for (int slot : d.getOutSlots()) d.getInventory().setItem(slot, new ItemStack(Material.DIRT));
		d.getInventory().setItem(18, null);
		d.getInventory().setItem(0, new ItemStack(Material.STONE, 2));
		d.getInventory().setItem(1, new ItemStack(Material.STONE, 2));
		Harness.tick(120);
		assertEquals(1, out(d, Material.STONE_BRICKS));
		assertEquals(2, d.getInventory().getItem(1).getAmount(), "the second stack waits for output space");
	}

	/**
	 * Each processor is fed and run for 2100 ticks together, then checked. The stripper strips
	 * logs, wool and wax, the chamber removes one oxidation stage, and the crusher makes gravel.
	 * The sifter's drops come from its table, the infuser makes redstone, the incinerator turns
	 * burnt items into charcoal, and the forge copies its template. The synthesizer bottles
	 * experience, and the recycler and refinery split their inputs. Finally, the chamber waits for
	 * output space like the stonecutter.
	 */
	@Test
	void processorsTurnInputsIntoTheirProducts() {
		Device stripper = at("Auto Stripper");
		stripper.getInventory().setItem(0, new ItemStack(Material.OAK_LOG, 2));
		stripper.getInventory().setItem(1, new ItemStack(Material.RED_WOOL, 2));
		stripper.getInventory().setItem(2, new ItemStack(Material.WAXED_OXIDIZED_COPPER, 2));
		Device chamber = at("Copper Chamber");
		chamber.getInventory().setItem(0, new ItemStack(Material.EXPOSED_COPPER, 2));
		Device crusher = at("Crusher");
		crusher.getInventory().setItem(0, new ItemStack(Material.COBBLESTONE, 2));
		Device sifter = at("Sifter");
		sifter.getInventory().setItem(0, new ItemStack(Material.SAND, 10));
		Device infuser = at("Infuser");
		infuser.getInventory().setItem(0, new ItemStack(Material.SAND, 10));
		Device incinerator = at("Incinerator");
		incinerator.getInventory().setItem(0, new ItemStack(Material.DIRT, 64));
		incinerator.getInventory().setItem(1, new ItemStack(Material.DIRT, 40));
		Device forge = at("Item Forge");
		// The template is put in slot 22, which the forge copies rather than uses up.
		forge.getInventory().setItem(22, new ItemStack(Material.DIAMOND, 2));
		Device xp = at("Experience Synthesizer");
		xp.getInventory().setItem(0, new ItemStack(Material.LAPIS_LAZULI, 30));
		xp.getInventory().setItem(1, new ItemStack(Material.GLASS_BOTTLE, 1));
		Device recycler = at("Recycler");
		recycler.getInventory().setItem(0, MineItems.getIndustrialItem("Iron Gear Wheel", 8));
		Device refinery = at("Oil Refinery");
		refinery.addLiquid(Device.LiquidType.OIL, 20);
		Harness.tick(2100);

		assertEquals(2, out(stripper, Material.STRIPPED_OAK_LOG));
		assertEquals(2, out(stripper, Material.WHITE_WOOL));
		assertEquals(2, out(stripper, Material.WAXED_COPPER_BLOCK));
		assertEquals(2, out(chamber, Material.COPPER_BLOCK), "deoxidised one stage");
		assertEquals(2, out(crusher, Material.GRAVEL));
		int sifted = 0;
		for (int slot : sifter.getOutSlots()) {
			ItemStack it = sifter.getInventory().getItem(slot);
			if (it != null) {
				assertTrue(List.of(Material.SAND, Material.FLINT, Material.IRON_NUGGET, Material.STICK, Material.BONE, Material.GOLD_NUGGET,
						Material.COPPER_NUGGET, Material.STRING).contains(it.getType()), "sifter table result " + it);
				sifted++;
			}
		}
		assertTrue(sifted > 0);
		assertTrue(out(infuser, Material.REDSTONE) > 0);
		// 64 + 40 = 104 dirt are burnt, enough for one charcoal at 100 items each, with 4 left
		// over.
		assertEquals(1, out(incinerator, Material.CHARCOAL), "100 burnt items make one charcoal");
		assertTrue(out(forge, Material.DIAMOND) >= 64, "copies of the template stack up");
		assertEquals(1, out(xp, Material.EXPERIENCE_BOTTLE), "29 lapis make 7.25 exp, one bottle");
		assertTrue(out(recycler, Material.IRON_NUGGET) > 0, "gear wheels give back iron plates");
		// 20 oil are refined completely into 20 petrol and 20 heavy oil.
		assertEquals(0, refinery.getStoredLiquid(Device.LiquidType.OIL));
		assertEquals(20, refinery.getStoredLiquid(Device.LiquidType.PETROL));
		assertEquals(20, refinery.getStoredLiquid(Device.LiquidType.HEAVYOIL));
		for (int slot : chamber.getOutSlots()) chamber.getInventory().setItem(slot, new ItemStack(Material.DIRT));
		chamber.getInventory().setItem(18, null);
		chamber.getInventory().setItem(0, new ItemStack(Material.EXPOSED_COPPER, 2));
		chamber.getInventory().setItem(1, new ItemStack(Material.EXPOSED_COPPER, 2));
		Harness.tick(60);
		assertEquals(1, out(chamber, Material.COPPER_BLOCK));
		assertEquals(2, chamber.getInventory().getItem(1).getAmount(), "the second stack waits for output space");
	}

	/**
	 * A crate manager packs loose items into crates of 10: 25 dirt give 2 crates and 5 left. A
	 * single crate put into another manager, or placed by hand, turns back into 10 dirt, and
	 * placing it by hand puts no block in the world.
	 */
	@Test
	void crateManagerPacksCratesThatUnpackInAManagerOrOnTheGround() {
		Device packer = at("Crate Manager");
		packer.getInventory().setItem(0, new ItemStack(Material.DIRT, 25));
		Harness.tick(60);
		ItemStack crates = packer.getInventory().getItem(27);
		assertEquals(2, crates.getAmount(), "crates of 10, 5 dirt left");
		assertEquals(5, packer.getInventory().getItem(0).getAmount());
		Device unpacker = at("Crate Manager");
		unpacker.getInventory().setItem(0, one(crates));
		Harness.tick(40);
		// ItemStack equality compares type, amount and meta, so this shows the unpacked dirt is
		// plain, with no leftover crate data.
		assertEquals(new ItemStack(Material.DIRT, 10), unpacker.getInventory().getItem(27));
		alex.getInventory().clear();
		alex.getInventory().setItem(0, one(crates));
		Harness.hold("Alex", 0);
		Harness.place("Alex", next, 65, 14);
		assertEquals(new ItemStack(Material.DIRT, 10), alex.getInventory().getItem(0));
		assertEquals(Material.AIR, alex.getWorld().getBlockAt(next, 65, 14).getType());
	}

	/**
	 * With 3 redstone in its input, the timer pulses the observer next to it. Polling every 5
	 * ticks for 48 rounds (240 ticks, 12 s) counts each change from unpowered to powered as one
	 * pulse, and the bounds of 3 to 5 allow for timing.
	 */
	@Test
	void autoTimerPulsesItsObserversOnTheCountdownOfItsInputs() {
		Device timer = at("Auto Timer");
		Block observer = alex.getWorld().getBlockAt(next + 1, 65, 10);
		observer.setType(Material.OBSERVER);
		timer.getInventory().setItem(0, new ItemStack(Material.REDSTONE, 3));
		int pulses = 0;
		boolean was = false;
		for (int i = 0; i < 48; i++) {
			Harness.tick(5);
			boolean on = ((Powerable) observer.getBlockData()).isPowered();
			if (on && !was) pulses++;
			was = on;
		}
		assertTrue(pulses >= 3 && pulses <= 5, "a pulse every 3 s for 3 redstone, in 12 s: " + pulses);
	}

	/**
	 * With vanilla recycling on, the recycler takes a chest apart into oak planks through its
	 * server crafting recipe, while dirt, which no recipe makes, stays in its slot.
	 */
	@Test
	void recyclerTakesServerRecipesApartWithVanillaRecycling() {
		Device d = at("Recycler");
		d.getInventory().setItem(0, new ItemStack(Material.CHEST, 2));
		d.getInventory().setItem(1, new ItemStack(Material.DIRT));
		Harness.tick(100);
		assertNull(d.getInventory().getItem(0));
		assertTrue(out(d, Material.OAK_PLANKS) > 0);
		assertEquals(1, d.getInventory().getItem(1).getAmount(), "no recipe, kept");
	}

	/**
	 * Two right-clicks with productivity modules in hand install them until both slots are full,
	 * and a third use opens the screen instead. The assembler then makes 11 plates from 10 ingots.
	 * In a no-pollution world its super chunk stays at 0 pollution, and breaking the block drops
	 * the modules.
	 */
	@Test
	void assemblerTakesProductivityModulesByRightClickAndDoesNotPolluteANoPollutionWorld() {
		Device d = place(alex, "Crude Assembler", 3, 65, 3);
		// On Alex's empty hotbar slot 0, so that holding slot 0 puts the three modules in hand.
		Harness.command("console", "/mt give Alex Productivity Module 3");
		Harness.hold("Alex", 0);
		Harness.use("Alex", 3, 65, 3);
		Harness.use("Alex", 3, 65, 3);
		assertTrue(said(alex).contains("Module installed."));
		assertEquals(1, alex.getInventory().getItem(0).getAmount()); // two slots: the third stays in hand
		Harness.use("Alex", 3, 65, 3); // slots full: the screen opens instead
		Harness.click("Alex", 22, ClickType.LEFT);
		clickNamed("Iron Plate");
		Harness.close("Alex");
		d.getInventory().setItem(0, new ItemStack(Material.IRON_INGOT, 10));
		Harness.tick(1200);
		// Rate 20 per craft: the bank is full after the fifth craft and the sixth comes out doubled,
		// so 10 ingots give 11 plates (without modules 10).
		assertNull(d.getInventory().getItem(0));
		assertEquals(11, d.getInventory().getItem(15).getAmount());
		assertEquals(0, SuperChunk.getSuperChunk(d.getLocation()).getPollution(), "no pollution in a nopollution world");
		Harness.breakBlock("Alex", 3, 65, 3);
		assertTrue(Harness.entities().contains("Productivity Module (ORANGE_DYE x1)"), Harness.entities());
	}

	@Test
	void speedAndEfficiencyModulesShortenTheTimerAndCutThePower() {
		Device d = place(alex, "Crusher", 6, 65, 3);
		// The base timer and power are read before any module goes in, so that the changes can be
		// measured against them.
		int timer = d.getActionTimer(), power = d.getActionPower();
		Harness.command("console", "/mt give Alex Efficiency Module 1");
		Harness.hold("Alex", 0);
		Harness.use("Alex", 6, 65, 3);
		// Integer arithmetic takes off 10% and rounds down; for example, 100 power becomes 90 and
		// 55 becomes 49.
		assertEquals(power * 9 / 10, d.getActionPower());
		Harness.command("console", "/mt give Alex Speed Module 1");
		Harness.hold("Alex", 0);
		Harness.use("Alex", 6, 65, 3);
		d.getInventory().setItem(0, new ItemStack(Material.COBBLESTONE, 64));
		// 400 ticks, or 20 seconds, of crushing from a full stack of cobblestone.
		Harness.tick(20 * 20);
		// one crush per (timer - 1) seconds instead of per timer
		int crushed = 64 - d.getInventory().getItem(0).getAmount();
		// The bounds say the module crushed faster than the base timer and about 20 / (timer - 1)
		// times; for example, with timer 5 at least 4 and more than 4, so at least 5.
		assertTrue(crushed >= 20 / (timer - 1) - 1 && crushed > 20 / timer, "crushed " + crushed + " with timer " + timer);
	}
}
