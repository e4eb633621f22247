// Stand-in server runtime: an arrow (falls as it flies; sticks in the block it hits).
package standin.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Vector;

public class ArrowImpl extends ProjectileBase implements Arrow {

    public ArrowImpl(UUID uniqueId, Location location) {
        super(EntityType.ARROW, uniqueId, location);
    }

    @Override
    protected double impactDamage() {
        return Math.ceil(getVelocity().length() * 2);
    }

    @Override
    protected void slowDown(Vector velocity) {
        // Drag is 0.99 even in water, where the game slows arrows much more.
        velocity.multiply(0.99);
        if (gravity) velocity.setY(velocity.getY() - 0.05);
    }

    @Override
    protected void afterHit(Block hitBlock, Entity hitEntity) {
        if (hitEntity != null) {
            remove();
        } else {
            stuck = true;
            setVelocity(new Vector());
        }
    }
}
