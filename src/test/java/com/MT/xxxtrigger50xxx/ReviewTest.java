package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;

import standin.Harness;

/** Gaps found by the review of this session's classes, checked through the jobs that run through them. */
class ReviewTest extends ServerTest {
	static Player alex;

	@BeforeAll
	static void up() {
		// "nopollution/world": devices in the world "world" do not pollute (x100 so a craft would show).
		start(Map.of("Use Power System", false, "Pollution Multiplier", 100.0, "World Biter Specifics", List.of("nopollution/world")));
		alex = Harness.join("Alex", true);
	}

	@Test
	void assemblerTakesProductivityModulesByRightClickAndDoesNotPolluteANoPollutionWorld() {
		Device d = place(alex, "Crude Assembler", 3, 65, 3);
		Harness.command("console", "/mt give Alex Productivity Module 3");
		Harness.hold("Alex", 0);
		Harness.use("Alex", 3, 65, 3);
		Harness.use("Alex", 3, 65, 3);
		assertTrue(said(alex).contains("Module installed."));
		assertEquals(1, alex.getInventory().getItem(0).getAmount()); // two slots: the third stays in hand
		Harness.use("Alex", 3, 65, 3); // slots full: the screen opens instead
		Harness.click("Alex", 22, ClickType.LEFT);
		Inventory top = alex.getOpenInventory().getTopInventory();
		for (int i = 0; i < top.getSize(); i++) {
			ItemStack it = top.getItem(i);
			if (it != null && it.hasItemMeta() && "Iron Plate".equals(ChatColor.stripColor(it.getItemMeta().getDisplayName()))) {
				Harness.click("Alex", i, ClickType.LEFT);
				break;
			}
		}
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
		int timer = d.getActionTimer(), power = d.getActionPower();
		Harness.command("console", "/mt give Alex Efficiency Module 1");
		Harness.hold("Alex", 0);
		Harness.use("Alex", 6, 65, 3);
		assertEquals(power * 9 / 10, d.getActionPower());
		Harness.command("console", "/mt give Alex Speed Module 1");
		Harness.hold("Alex", 0);
		Harness.use("Alex", 6, 65, 3);
		d.getInventory().setItem(0, new ItemStack(Material.COBBLESTONE, 64));
		Harness.tick(20 * 20);
		// one crush per (timer - 1) seconds instead of per timer
		int crushed = 64 - d.getInventory().getItem(0).getAmount();
		assertTrue(crushed >= 20 / (timer - 1) - 1 && crushed > 20 / timer, "crushed " + crushed + " with timer " + timer);
	}
}
