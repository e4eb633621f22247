// Stand-in server runtime: a dropped item lying in the world (despawns after 6000 ticks).
package standin.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class ItemImpl extends BaseEntity implements Item {

    private ItemStack stack;

    public ItemImpl(UUID uniqueId, Location location) {
        super(EntityType.ITEM, uniqueId, location);
    }

    /** The stack itself: changes to it show on the item, as in the game. */
    @Override
    public ItemStack getItemStack() {
        return stack;
    }

    @Override
    public void setItemStack(ItemStack stack) {
        this.stack = stack == null ? null : stack.clone();
    }

    /** A dropped item despawns after five minutes (6000 ticks) lying in the world. */
    @Override
    public void tick() {
        super.tick();
        if (isValid() && getTicksLived() >= 6000) remove();
    }

    @Override
    public String describe() {
        return super.describe() + (stack == null ? "" : " item=" + stack.getType() + " x" + stack.getAmount());
    }
}
