// Stand-in for the game server API (org.bukkit): a flying arrow.
package org.bukkit.entity;

public interface Arrow extends Projectile {
}
