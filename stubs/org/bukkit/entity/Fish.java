// Stand-in for the game server API (org.bukkit): a fish.
package org.bukkit.entity;

public interface Fish extends LivingEntity {
}
