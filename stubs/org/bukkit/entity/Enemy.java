// Stand-in for the game server API (org.bukkit): a hostile mob.
package org.bukkit.entity;

public interface Enemy extends LivingEntity {
}
