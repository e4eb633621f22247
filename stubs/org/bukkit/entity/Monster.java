// Stand-in for the game server API (org.bukkit): a hostile land mob.
package org.bukkit.entity;

public interface Monster extends Enemy {
}
