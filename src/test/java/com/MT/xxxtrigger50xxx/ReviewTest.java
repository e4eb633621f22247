package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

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

import standin.Harness;

/** Gaps found by the review of this session's classes, checked through the jobs that run through them. */
class ReviewTest extends ServerTest {
	static Player alex;

	@BeforeAll
	static void up() {
		start(Map.of("Use Power System", false));
		alex = Harness.join("Alex", true);
	}

	@Test
	void productivityModulesGoInByRightClickAndAddBonusCrafts() {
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
		// Rate 20 per craft: every fifth craft pays one extra plate, so 10 ingots give 12 plates.
		assertNull(d.getInventory().getItem(0));
		assertEquals(12, d.getInventory().getItem(15).getAmount());
		Harness.breakBlock("Alex", 3, 65, 3);
		assertTrue(Harness.entities().contains("Productivity Module (ORANGE_DYE x1)"), Harness.entities());
	}
}
