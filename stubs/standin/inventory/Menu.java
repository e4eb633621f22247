// Stand-in for the game server's runtime: a menu type that makes a fresh inventory view per call.
package standin.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.MenuType;

public class Menu implements MenuType {

	private final InventoryType type;
	private final int size;

	public Menu(InventoryType type, int size) {
		this.type = type;
		this.size = size;
	}

	@Override
	public InventoryView create(HumanEntity player, String title) {
		return new InventoryView(player, new SimpleInventory(null, type, size, title), player.getInventory(), title);
	}
}
