// Stand-in for the game server API (org.bukkit.inventory): a recipe with a result.
package org.bukkit.inventory;

public interface Recipe {

	ItemStack getResult();
}
