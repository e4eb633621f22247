// Stand-in for the game server API (org.bukkit): the phantom (a hostile flying mob).
package org.bukkit.entity;

public interface Phantom extends Enemy {
}
