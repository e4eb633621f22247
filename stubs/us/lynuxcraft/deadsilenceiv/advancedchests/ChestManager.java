// Stand-in for AdvancedChests' API (us.lynuxcraft.deadsilenceiv.advancedchests): the advanced chests by block.
package us.lynuxcraft.deadsilenceiv.advancedchests;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

import us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest;
import us.lynuxcraft.deadsilenceiv.advancedchests.chest.gui.page.ChestPage;

public class ChestManager {
	private final Map<Location, AdvancedChest<?, ?>> chests = new HashMap<>();

	/** The advanced chest in that block, or null; a chest whose block is no longer a chest is forgotten. */
	public AdvancedChest<?, ?> getAdvancedChest(Location location) {
		Location key = location.getBlock().getLocation();
		AdvancedChest<?, ?> chest = chests.get(key);
		if (chest != null && key.getBlock().getType() != Material.CHEST) {
			chests.remove(key);
			return null;
		}
		return chest;
	}

	/** Makes the block a chest with the given number of pages (an advanced chest is placed). */
	public AdvancedChest<?, ?> createAdvancedChest(Location location, int pages) {
		Location key = location.getBlock().getLocation();
		if (key.getBlock().getType() != Material.CHEST) key.getBlock().setType(Material.CHEST);
		AdvancedChest<ItemStack, ChestPage<ItemStack>> chest = new AdvancedChest<>(key, pages);
		chests.put(key, chest);
		return chest;
	}
}
