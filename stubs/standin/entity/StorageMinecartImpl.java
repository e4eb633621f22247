// Stand-in server runtime: a minecart with a 27-slot chest.
package standin.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

import standin.inventory.SimpleInventory;

public class StorageMinecartImpl extends BaseEntity implements StorageMinecart {

    private final Inventory inventory;

    public StorageMinecartImpl(UUID uniqueId, Location location) {
        super(EntityType.CHEST_MINECART, uniqueId, location);
        inventory = new SimpleInventory(this, InventoryType.CHEST, 27, "Minecart with Chest");
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
