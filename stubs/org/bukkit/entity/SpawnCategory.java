// Stand-in for the game server API (org.bukkit): spawn categories for world spawn limits.
package org.bukkit.entity;

public enum SpawnCategory {
    MONSTER
}
