// Stand-in for the game server API (org.bukkit): a falling block.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public interface FallingBlock extends Entity {

    BlockData getBlockData();

    boolean getDropItem();

    void setDropItem(boolean drop);

    int getMaxDamage();

    void setMaxDamage(int damage);
}
