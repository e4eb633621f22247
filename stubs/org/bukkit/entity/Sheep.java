// Stand-in for the game server API (org.bukkit): the sheep (wool colour, sheared flag).
package org.bukkit.entity;

import org.bukkit.DyeColor;

public interface Sheep extends Animals {

    DyeColor getColor();

    void setColor(DyeColor color);

    boolean isSheared();

    void setSheared(boolean sheared);
}
