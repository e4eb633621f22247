// Stand-in for the game server API (org.bukkit): something shot or thrown (arrows, fireballs), with who shot it.
package org.bukkit.entity;

public interface Projectile extends Entity {

    /** The living entity that shot it, or null (e.g. shot by a device). */
    LivingEntity getShooter();
}
