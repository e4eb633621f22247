// Stand-in server runtime: an item display entity.
package standin.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;

public class ItemDisplayImpl extends DisplayBase implements ItemDisplay {

    private ItemStack stack;

    public ItemDisplayImpl(UUID uniqueId, Location location) {
        super(EntityType.ITEM_DISPLAY, uniqueId, location);
    }

    @Override
    public ItemStack getItemStack() {
        // With no stack set this gives null, where a server gives an air stack.
        return stack == null ? null : stack.clone();
    }

    @Override
    public void setItemStack(ItemStack stack) {
        this.stack = stack == null ? null : stack.clone();
    }

    @Override
    public String describe() {
        return super.describe() + (stack == null ? "" : " item=" + stack.getType());
    }
}
