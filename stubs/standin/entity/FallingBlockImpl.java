// Stand-in server runtime: a falling block (falls each tick and, on landing, fires EntityChangeBlockEvent and becomes its block).
package standin.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;

public class FallingBlockImpl extends BaseEntity implements FallingBlock {

    private BlockData blockData;
    private boolean dropItem = true;
    private int maxDamage = 40;

    public FallingBlockImpl(UUID uniqueId, Location location) {
        super(EntityType.FALLING_BLOCK, uniqueId, location);
    }

    @Override
    public BlockData getBlockData() {
        return blockData;
    }

    public void setBlockData(BlockData data) {
        blockData = data == null ? null : data.clone();
    }

    @Override
    public void setDropItem(boolean drop) {
        // Stored but never read: no item ever drops here, whereas the game drops the block as an
        // item when it cannot be placed.
        dropItem = drop;
    }

    @Override
    public void setMaxDamage(int damage) {
        maxDamage = damage;
    }

    /**
     * Falls as the game's falling blocks do (0.04 a tick faster, at most 2 a tick). On reaching a block that is not
     * air or liquid it lands on top of it: EntityChangeBlockEvent, then, unless cancelled, its block is set; either
     * way it is gone. Below the world it is gone too.
     */
    @Override
    public void tick() {
        super.tick();
        if (removed || getWorld() == null) return;
        double vy = Math.max(-2, getVelocity().getY() - 0.04);
        setVelocity(getVelocity().setY(vy));
        for (double y = location.getY(); y >= location.getY() + vy - 1e-9; y -= 0.5) {
            org.bukkit.block.Block below = getWorld().getBlockAt(location.getBlockX(), (int) Math.floor(y - 0.01), location.getBlockZ());
            if (below.getY() < getWorld().getMinHeight()) {
                remove();
                return;
            }
            if (!below.isEmpty() && !below.isLiquid()) {
                org.bukkit.block.Block at = below.getRelative(org.bukkit.block.BlockFace.UP);
                org.bukkit.event.entity.EntityChangeBlockEvent event = new org.bukkit.event.entity.EntityChangeBlockEvent(this, at, blockData);
                org.bukkit.Bukkit.getPluginManager().callEvent(event);
                if (!event.isCancelled() && blockData != null) at.setBlockData(blockData);
                remove();
                return;
            }
        }
        moveTo(location.clone().add(0, vy, 0));
    }

    @Override
    public String describe() {
        return super.describe() + (blockData == null ? "" : " block=" + blockData.getMaterial());
    }
}
