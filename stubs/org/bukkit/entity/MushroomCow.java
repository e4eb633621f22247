// Stand-in for the game server API (org.bukkit): the mooshroom.
package org.bukkit.entity;

public interface MushroomCow extends Animals {
}
