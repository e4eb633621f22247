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
        if (isValid() && getTicksLived() >= 10 && stack != null) pickUp();
    }

    /** As in the game: a player within a block of the item picks it up (EntityPickupItemEvent, cancellable). */
    private void pickUp() {
        // Spectators pick items up here too; in the game they never do.
        for (org.bukkit.entity.Player p : getWorld().getPlayers()) {
            Location at = p.getLocation();
            Location here = getLocation();
            if (Math.abs(at.getX() - here.getX()) > 1.3 || Math.abs(at.getZ() - here.getZ()) > 1.3
                    || here.getY() < at.getY() - 0.5 || here.getY() > at.getY() + 2.3) continue;
            org.bukkit.event.entity.EntityPickupItemEvent event = new org.bukkit.event.entity.EntityPickupItemEvent(p, this);
            org.bukkit.Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) continue;
            java.util.Map<Integer, ItemStack> left = p.getInventory().addItem(stack.clone());
            if (left.isEmpty()) {
                remove();
                return;
            }
            stack.setAmount(left.values().iterator().next().getAmount());
        }
    }

    @Override
    public String describe() {
        return super.describe() + (stack == null ? "" : " item=" + stack.getType() + " x" + stack.getAmount());
    }
}
