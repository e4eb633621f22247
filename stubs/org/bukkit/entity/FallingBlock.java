// Stand-in for the game server API (org.bukkit): a falling block.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public interface FallingBlock extends Entity {

    BlockData getBlockData();

    void setDropItem(boolean drop);

    void setMaxDamage(int damage);
}
