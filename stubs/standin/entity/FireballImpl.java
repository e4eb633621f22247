// Stand-in server runtime: a fireball (flies straight; on a hit it bursts with its yield, then is gone).
package standin.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;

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
        if (yield > 0 && getWorld() != null) getWorld().createExplosion(getLocation(), yield, incendiary, true);
        remove();
    }

    @Override
    public float getYield() {
        return yield;
    }

    @Override
    public void setYield(float yield) {
        this.yield = yield;
    }

    @Override
    public boolean isIncendiary() {
        return incendiary;
    }

    @Override
    public void setIsIncendiary(boolean incendiary) {
        this.incendiary = incendiary;
    }
}
