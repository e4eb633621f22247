// Stand-in for the game server API (org.bukkit): a display entity showing an item stack.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface ItemDisplay extends Display {

    ItemStack getItemStack();

    void setItemStack(ItemStack stack);
}
