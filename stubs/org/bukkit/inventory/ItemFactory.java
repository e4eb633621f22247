// Stand-in for the game server API (org.bukkit.inventory): makes item stacks from the game's item text.
package org.bukkit.inventory;

public interface ItemFactory {

	/**
	 * A stack from text such as {@code minecraft:stone} or
	 * {@code minecraft:player_head[minecraft:profile={properties:[{name:"textures",value:"..."}]}]}.
	 *
	 * @throws IllegalArgumentException if the text cannot be read
	 */
	ItemStack createItemStack(String input);
}
