// Stand-in for the game server API (org.bukkit): the cow.
package org.bukkit.entity;

public interface Cow extends Animals {
}
