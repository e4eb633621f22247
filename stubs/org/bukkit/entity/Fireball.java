// Stand-in for the game server API (org.bukkit): a fireball (explosion yield, incendiary flag).
package org.bukkit.entity;

public interface Fireball extends Projectile {

    void setYield(float yield);

    void setIsIncendiary(boolean incendiary);
}
