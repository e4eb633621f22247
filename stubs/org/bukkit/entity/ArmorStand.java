// Stand-in for the game server API (org.bukkit): the armour stand.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
}
