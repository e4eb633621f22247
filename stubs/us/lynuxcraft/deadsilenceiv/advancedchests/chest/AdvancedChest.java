// Stand-in for AdvancedChests' API (us.lynuxcraft.deadsilenceiv.advancedchests.chest): one advanced chest and its
// pages (numbered from 0); T is what the pages hold, P the page type.
package us.lynuxcraft.deadsilenceiv.advancedchests.chest;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;

import us.lynuxcraft.deadsilenceiv.advancedchests.chest.gui.page.ChestPage;

public class AdvancedChest<T, P extends ChestPage<T>> {
	private final Location location;
	private final Map<Integer, P> pages = new LinkedHashMap<>();

	@SuppressWarnings("unchecked")
	public AdvancedChest(Location location, int pageCount) {
		this.location = location;
		for (int i = 0; i < pageCount; i++) pages.put(i, (P) new ChestPage<T>(this, i));
	}

	public Location getLocation() {
		return location;
	}

	public Map<Integer, P> getPages() {
		return pages;
	}

	/** The page with this number, or null. */
	public P getPageById(int id) {
		return pages.get(id);
	}
}
