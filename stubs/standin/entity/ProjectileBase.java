// Stand-in server runtime: a projectile (arrow, fireball): who shot it, a straight flight each tick, and its hit.
package standin.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.util.Vector;

public abstract class ProjectileBase extends BaseEntity implements Projectile {

    private LivingEntity shooter;
    protected boolean stuck;

    protected ProjectileBase(EntityType type, UUID uniqueId, Location location) {
        super(type, uniqueId, location);
    }

    @Override
    public LivingEntity getShooter() {
        return shooter;
    }

    /** Damage dealt to a living entity it hits. */
    protected abstract double impactDamage();

    /** After ProjectileHitEvent, if the projectile is still there. */
    protected abstract void afterHit(Block hitBlock, Entity hitEntity);

    /** Per-tick change of the velocity after moving (gravity, drag); none by default. */
    protected void slowDown(Vector velocity) {
    }

    /**
     * Flies its velocity in small steps; the first solid block or living entity (not its shooter) on the way is
     * hit. Gone after a minute of flight or below the world.
     */
    @Override
    public void tick() {
        super.tick();
        World world = getWorld();
        if (!isValid() || stuck || world == null) return;
        if (getTicksLived() > 1200) {
            remove();
            return;
        }
        Vector velocity = getVelocity();
        double length = velocity.length();
        if (length < 1.0E-6) return;
        int steps = (int) Math.ceil(length / 0.25);
        Vector step = velocity.clone().multiply(1.0 / steps);
        Location at = getLocation();
        for (int i = 0; i < steps; i++) {
            at.add(step);
            if (at.getY() < world.getMinHeight()) {
                remove();
                return;
            }
            Block block = at.getBlock();
            if (block.getType().isSolid()) {
                location = at;
                hit(block, null);
                return;
            }
            for (Entity e : world.getNearbyEntities(at, 1, 2, 1)) {
                if (!(e instanceof LivingEntity) || e == shooter || !e.isValid()) continue;
                Location feet = e.getLocation();
                double dx = feet.getX() - at.getX(), dz = feet.getZ() - at.getZ(), dy = at.getY() - feet.getY();
                if (dx * dx + dz * dz <= 0.36 && dy >= 0 && dy <= 1.9) {
                    location = at;
                    hit(null, e);
                    return;
                }
            }
        }
        location = at;
        slowDown(velocity);
        setVelocity(velocity);
    }

    private void hit(Block block, Entity entity) {
        if (entity instanceof LivingEntity living) {
            EntityDamageByEntityEvent damage = new EntityDamageByEntityEvent(this, entity, DamageCause.PROJECTILE, impactDamage());
            Bukkit.getPluginManager().callEvent(damage);
            if (!damage.isCancelled()) {
                if (shooter instanceof Player && living instanceof LivingBase) ((LivingBase) living).setKiller((Player) shooter);
                living.damage(damage.getDamage());
            }
        }
        Bukkit.getPluginManager().callEvent(new ProjectileHitEvent(this, block, entity));
        if (isValid()) afterHit(block, entity);
    }
}
