// Stand-in for the game server API (org.bukkit): a breedable animal.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Animals extends Ageable {

    boolean canBreed();

    int getLoveModeTicks();

    void setLoveModeTicks(int ticks);

    boolean isBreedItem(ItemStack stack);
}
