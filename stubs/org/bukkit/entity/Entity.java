// Stand-in for the game server API (org.bukkit): any entity living in a world.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

/**
 * Declares a subset of Bukkit's Entity methods and extends only Metadatable, where Bukkit's Entity
 * also extends CommandSender, Nameable and PersistentDataHolder.
 */
public interface Entity extends Metadatable {

    UUID getUniqueId();

    EntityType getType();

    String getName();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    void setRotation(float yaw, float pitch);

    /** The horizontal direction the entity faces (from its yaw). */
    BlockFace getFacing();

    Vector getVelocity();

    void setVelocity(Vector velocity);

    List<Entity> getNearbyEntities(double x, double y, double z);

    List<Entity> getPassengers();

    void remove();

    boolean isDead();

    boolean isValid();

    int getTicksLived();

    void setTicksLived(int ticks);

    boolean isPersistent();

    void setPersistent(boolean persistent);

    void setGravity(boolean gravity);

    void setInvulnerable(boolean invulnerable);

    void setInvisible(boolean invisible);

    String getCustomName();

    void setCustomName(String name);

    void setFireTicks(int ticks);

    int getFreezeTicks();

    void setFreezeTicks(int ticks);

    boolean isInWater();

    PersistentDataContainer getPersistentDataContainer();
}
