// Stand-in for the game server API (org.bukkit): a fireball (explosion yield, incendiary flag).
package org.bukkit.entity;

public interface Fireball extends Projectile {

    float getYield();

    void setYield(float yield);

    boolean isIncendiary();

    void setIsIncendiary(boolean incendiary);
}
