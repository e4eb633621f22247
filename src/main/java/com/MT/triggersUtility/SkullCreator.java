package com.MT.triggersUtility;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

/**
 * Builds player heads that show a skin texture.
 */
public class SkullCreator {

	/**
	 * Returns a new player head carrying the given texture value (a base64 texture property, as
	 * found in head databases). The value is passed on unchanged as the profile's "textures"
	 * property through the item factory's item syntax. Returns null for a null or empty value.
	 */
	public static ItemStack getHead(String base64Texture) {
		if (base64Texture == null) {
			return null;
		}
		// Trimmed so a value pasted with spaces or line breaks still works, and a blank value
		// counts as empty.
		base64Texture = base64Texture.trim();
		if (base64Texture.isEmpty()) {
			return null;
		}
		// createItemStack parses this as item syntax and throws IllegalArgumentException when the
		// result does not parse.
		return Bukkit.getItemFactory().createItemStack("minecraft:player_head[minecraft:profile={properties:[{name:\"textures\",value:\""
				+ base64Texture + "\"}]}]");
	}
}
