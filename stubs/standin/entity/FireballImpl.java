// Stand-in server runtime: a fireball (flies straight; on a hit it bursts with its yield, then is gone).
package standin.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.event.entity.EntityExplodeEvent;

public class FireballImpl extends ProjectileBase implements Fireball {

    private float yield = 1.0f;
    private boolean incendiary;

    public FireballImpl(UUID uniqueId, Location location) {
        super(EntityType.FIREBALL, uniqueId, location);
        gravity = false;
    }

    @Override
    protected double impactDamage() {
        return 6;
    }

    @Override
    protected void afterHit(Block hitBlock, Entity hitEntity) {
        if (yield > 0 && getWorld() != null) {
            // As a server does: EntityExplodeEvent with the blocks the blast would break, before breaking them;
            // a cancelled event means no blast, and only the blocks left in blockList() break.
            Location at = getLocation();
            EntityExplodeEvent event = new EntityExplodeEvent(this, at, blastBlocks(at));
            Bukkit.getPluginManager().callEvent(event);
            if (!event.isCancelled()) {
                // These blocks become air with no drops; the game drops each one with the chance
                // set by the event's yield.
                for (Block block : event.blockList()) block.setType(Material.AIR);
                getWorld().createExplosion(at, yield, incendiary, false);
            }
        }
        remove();
    }

    /** The blocks World.createExplosion(at, yield, .., true) would break: within the yield, not air, hardness 0-50. */
    private List<Block> blastBlocks(Location at) {
        List<Block> blocks = new ArrayList<>();
        int ri = (int) Math.ceil(yield);
        for (int x = at.getBlockX() - ri; x <= at.getBlockX() + ri; x++)
            for (int y = at.getBlockY() - ri; y <= at.getBlockY() + ri; y++)
                for (int z = at.getBlockZ() - ri; z <= at.getBlockZ() + ri; z++) {
                    double dx = x + 0.5 - at.getX(), dy = y + 0.5 - at.getY(), dz = z + 0.5 - at.getZ();
                    if (dx * dx + dy * dy + dz * dz > yield * yield) continue;
                    Block block = getWorld().getBlockAt(x, y, z);
                    float h = block.getType().getHardness();
                    if (!block.getType().isAir() && h >= 0 && h < 50) blocks.add(block);
                }
        return blocks;
    }

    @Override
    public void setYield(float yield) {
        this.yield = yield;
    }

    @Override
    public void setIsIncendiary(boolean incendiary) {
        this.incendiary = incendiary;
    }
}
