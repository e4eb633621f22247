package com.MT.triggersUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Static helpers for numbers, locations, blocks and item stacks.
 */
public class TUMaths {

	//Console

	/**
	 * Writes a message, colour codes included, to the server console.
	 */
	public static void dm(String message) {
		Bukkit.getConsoleSender().sendMessage(message);
	}

	public static void dm(String message, ChatColor color) {
		dm(String.valueOf(color) + message);
	}

	//Numbers

	/**
	 * Rounds half up to the given number of decimals, so 0.4637 with 2 places gives 0.46.
	 */
	public static double roundDouble(double value, int places) {
		// NaN and the infinities have no decimal form and BigDecimal would throw on them, so they
		// are returned as they are.
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		// Going through Double.toString rounds the printed value, so 2.675 with 2 places gives
		// 2.68, not the 2.67 its exact binary value would give. A negative places counts as 0.
		return new BigDecimal(Double.toString(value)).setScale(Math.max(0, places), RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * A random int from min to max, both included. The ends may be given in either order.
	 */
	public static int rollRange(int min, int max) {
		if (min > max) {
			int swap = min;
			min = max;
			max = swap;
		}
		// The upper bound of nextInt is exclusive, so max + 1 lets max itself be rolled. With min
		// equal to max the result is always min.
		return ThreadLocalRandom.current().nextInt(min, max + 1);
	}

	/**
	 * A random double between min and max. min may be larger than max.
	 */
	public static double rollRange(double min, double max) {
		// The result runs from min up to but not including max. Swapped ends give a result between
		// them the other way round, so no swap is needed here.
		return min + ThreadLocalRandom.current().nextDouble() * (max - min);
	}

	/**
	 * Whether value divides by n without a remainder. Always false for n of 0.
	 */
	public static boolean isMultipleOf(int value, int n) {
		// % by 0 would throw ArithmeticException.
		if (n == 0) {
			return false;
		}
		// Negative values work as well, since -6 % 3 is 0.
		return value % n == 0;
	}

	/**
	 * True for a non-empty text made only of the digits 0 to 9, so "-1" and "1.5" are false.
	 */
	public static boolean containsOnlyNumber(String text) {
		if (text == null || text.isEmpty()) {
			return false;
		}
		// Only ASCII digits count. A long run of digits passes even when it would not fit in an
		// int.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Shortens large numbers with a suffix: 999 stays "999", 1500 gives "1.5k", 2500000 gives
	 * "2.5M". Whole numbers print without ".0".
	 */
	public static String simplifyNumber(double number) {
		String[] suffixes = {"", "k", "M", "B", "T", "Q"};
		double value = number;
		int index = 0;
		// index stops at the last suffix, so 1e21 gives "1000000Q" instead of a larger suffix.
		while (Math.abs(value) >= 1000 && index < suffixes.length - 1) {
			value = value / 1000;
			index++;
		}
		// Two decimals below 1000 and one once a suffix is used, so 12.345 gives 12.35 and 1234
		// gives 1.2k.
		value = roundDouble(value, index == 0 ? 2 : 1);
		// Rounding can reach the next step, as 999950 gives 1000.0k.
		if (Math.abs(value) >= 1000 && index < suffixes.length - 1) {
			value = roundDouble(value / 1000, 1);
			index++;
		}
		String text;
		// A whole value goes through long, so 2000 gives "2k" and not "2.0k".
		if (value == Math.rint(value)) {
			text = String.valueOf((long) value);
		} else {
			text = String.valueOf(value);
		}
		return text + suffixes[index];
	}

	public static String simplifyNumber(long number) {
		return simplifyNumber((double) number);
	}

	//Text

	public static String capitalize(String text) {
		if (text == null || text.isEmpty()) {
			return text;
		}
		// Only the first character changes. toUpperCase uses the default locale.
		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}

	/**
	 * Upper-cases the first letter of each space separated word and leaves the rest as it is.
	 */
	public static String capitalizeWords(String text) {
		if (text == null || text.isEmpty()) {
			return text;
		}
		StringBuilder builder = new StringBuilder(text.length());
		boolean startOfWord = true;
		for (char c : text.toCharArray()) {
			// Any whitespace, tabs and newlines included, starts a new word. Runs of whitespace
			// are kept as they are.
			if (Character.isWhitespace(c)) {
				startOfWord = true;
				builder.append(c);
			} else if (startOfWord) {
				builder.append(Character.toUpperCase(c));
				startOfWord = false;
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * Compares the game version of the server with the given one number by number, so 1.21.11 is
	 * newer than 1.21.4. Missing parts count as 0.
	 */
	public static boolean isMCVersionAtLeast(String version) {
		// The Bukkit version looks like 1.21.4-R0.1-SNAPSHOT, and the part before the first dash
		// is the game version.
		int[] server = versionParts(Bukkit.getBukkitVersion().split("-")[0]);
		int[] wanted = versionParts(version);
		for (int i = 0; i < Math.max(server.length, wanted.length); i++) {
			int s = i < server.length ? server[i] : 0;
			int w = i < wanted.length ? wanted[i] : 0;
			if (s != w) {
				return s > w;
			}
		}
		// Equal versions count as at least, so 1.21 against 1.21.0 is true.
		return true;
	}

	private static int[] versionParts(String version) {
		String[] parts = version.trim().split("\\.");
		int[] numbers = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// Each part is cut at its first non-digit, so "4rc1" reads as 4. A part that starts
			// with a non-digit reads as 0.
			String digits = parts[i].replaceAll("[^0-9].*$", "");
			numbers[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
		}
		return numbers;
	}

	//Locations

	/**
	 * Whether an online player is in the location's world within range blocks of it.
	 */
	public static boolean isPlayerNearby(Location loc, double range) {
		if (loc == null || loc.getWorld() == null) {
			return false;
		}
		// Comparing squared distances avoids a square root for each player.
		double rangeSquared = range * range;
		for (Player player : Bukkit.getOnlinePlayers()) {
			Location playerLoc = player.getLocation();
			// The world is checked first because distanceSquared throws for locations in different
			// worlds.
			if (loc.getWorld().equals(playerLoc.getWorld()) && playerLoc.distanceSquared(loc) <= rangeSquared) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Like isPlayerNearby but the height difference is ignored.
	 */
	public static boolean isPlayerNearby2D(Location loc, double range) {
		if (loc == null || loc.getWorld() == null) {
			return false;
		}
		for (Player player : Bukkit.getOnlinePlayers()) {
			Location playerLoc = player.getLocation();
			// distanceNoY does not compare worlds, so this equals check is the only one.
			if (loc.getWorld().equals(playerLoc.getWorld()) && distanceNoY(playerLoc, loc) <= range) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether both locations are in the same world and at most range blocks apart.
	 */
	public static boolean isLocationNearby(Location a, Location b, double range) {
		// A null world on b makes equals false, so such pairs are never nearby.
		if (a == null || b == null || a.getWorld() == null || !a.getWorld().equals(b.getWorld())) {
			return false;
		}
		return a.distanceSquared(b) <= range * range;
	}

	/**
	 * Straight line distance on the X and Z axes.
	 */
	public static double distanceNoY(Location a, Location b) {
		// Worlds are not compared here.
		double dx = a.getX() - b.getX();
		double dz = a.getZ() - b.getZ();
		return Math.sqrt(dx * dx + dz * dz);
	}

	/**
	 * |dx|+|dy|+|dz| between the exact positions, truncated (LogisticBot reaches a player it aims
	 * half a block off, at distance 1).
	 */
	public static int getManhattanDistance(Location a, Location b) {
		// The (int) cast truncates, so a total of 1.9 gives 1 and 0.5 gives 0.
		return (int) (Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY()) + Math.abs(a.getZ() - b.getZ()));
	}

	/**
	 * |dx|+|dz| between the block positions.
	 */
	public static int get2DManhattanDistance(Location a, Location b) {
		// Block coordinates are floored, so x of -0.5 and x of 0.5 are one block apart.
		return Math.abs(a.getBlockX() - b.getBlockX()) + Math.abs(a.getBlockZ() - b.getBlockZ());
	}

	/**
	 * A new location in the middle of the block on X and Z, yOffset above the block's bottom.
	 */
	public static Location centerLocation(Location loc, double yOffset) {
		// The value is floored through getBlockX first, so x of -3.2 gives -3.5.
		return new Location(loc.getWorld(), loc.getBlockX() + 0.5, loc.getBlockY() + yOffset, loc.getBlockZ() + 0.5);
	}

	/**
	 * "world/x/y/z" with block coordinates, the reverse of getStringLocation.
	 */
	public static String locationString(Location loc) {
		// A world name containing '/' would break getStringLocation, which splits on it.
		return loc.getWorld().getName() + "/" + loc.getBlockX() + "/" + loc.getBlockY() + "/" + loc.getBlockZ();
	}

	public static String locationString(Block block) {
		return locationString(block.getLocation());
	}

	/**
	 * "world/x/y/z/extra", a location key with a label after the coordinates.
	 */
	public static String locationString(Location loc, String extra) {
		return locationString(loc) + "/" + extra;
	}

	/**
	 * Readable block coordinates, such as "world 10, 64, -5". A null location gives "None".
	 */
	public static String locationStringBasic(Location loc) {
		if (loc == null) {
			return "None";
		}
		// A location without a world leaves out the name and prints only the numbers.
		String world = loc.getWorld() != null ? loc.getWorld().getName() + " " : "";
		return world + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ();
	}

	/**
	 * Reads a "world/x/y/z" string into a new location. Null for null or malformed text, or for a
	 * world that is not loaded.
	 */
	public static Location getStringLocation(String text) {
		if (text == null) {
			return null;
		}
		// Parts after the fourth, such as the label from locationString(loc, extra), are ignored.
		String[] parts = text.split("/");
		if (parts.length < 4) {
			return null;
		}
		World world = Bukkit.getWorld(parts[0]);
		if (world == null) {
			return null;
		}
		try {
			// Block coordinates come back as the corner of the block, not its center.
			return new Location(world, Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The world part of a "world/x/y/z" string, null for null or text without coordinates.
	 */
	public static String getWorldNameFromLOCString(String text) {
		if (text == null || !text.contains("/")) {
			return null;
		}
		return text.split("/")[0];
	}

	//Blocks and faces

	private static final BlockFace[] HORIZONTAL_CLOCKWISE = {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST};

	/**
	 * Turns a horizontal face clockwise seen from above, so 90 turns NORTH to EAST and 270 turns
	 * NORTH to WEST. Other faces are returned unchanged.
	 */
	public static BlockFace rotateBlockFace(BlockFace face, int degrees) {
		for (int i = 0; i < HORIZONTAL_CLOCKWISE.length; i++) {
			if (HORIZONTAL_CLOCKWISE[i] == face) {
				// Rounds to the nearest quarter turn and wraps negatives, so -90 gives 3 steps
				// (NORTH to WEST), 450 gives 1 and 45 rounds up to 1.
				int steps = Math.floorMod(Math.round(degrees / 90f), 4);
				return HORIZONTAL_CLOCKWISE[(i + steps) % 4];
			}
		}
		return face;
	}

	public static BlockFace getOppostieFace(BlockFace face) {
		return face.getOppositeFace();
	}

	/**
	 * The blocks in a square of the given radius around the center at the center's height, the
	 * center itself left out. Radius 1 gives the 8 surrounding blocks.
	 */
	public static ArrayList<Block> getNearbyBlocks(Block center, int radius) {
		ArrayList<Block> blocks = new ArrayList<Block>();
		// This gives (2r+1)² - 1 blocks, so radius 2 gives 24. A radius of 0 or less gives an
		// empty list.
		for (int x = -radius; x <= radius; x++) {
			for (int z = -radius; z <= radius; z++) {
				if (x != 0 || z != 0) {
					blocks.add(center.getRelative(x, 0, z));
				}
			}
		}
		return blocks;
	}

	/**
	 * The same square as getNearbyBlocks, keeping only blocks of the type.
	 */
	public static ArrayList<Block> getNearbyBlocks(Block center, Material type, int radius) {
		ArrayList<Block> blocks = new ArrayList<Block>();
		for (Block block : getNearbyBlocks(center, radius)) {
			if (block.getType() == type) {
				blocks.add(block);
			}
		}
		return blocks;
	}

	/**
	 * The six blocks sharing a face with the block.
	 */
	public static ArrayList<Block> getNearbyBlocks6Sided(Block center) {
		ArrayList<Block> blocks = new ArrayList<Block>();
		blocks.add(center.getRelative(BlockFace.UP));
		blocks.add(center.getRelative(BlockFace.DOWN));
		blocks.add(center.getRelative(BlockFace.NORTH));
		blocks.add(center.getRelative(BlockFace.EAST));
		blocks.add(center.getRelative(BlockFace.SOUTH));
		blocks.add(center.getRelative(BlockFace.WEST));
		return blocks;
	}

	//Item stacks

	/**
	 * Adds a hidden knockback enchantment so the stack glows. Changes the given stack and returns
	 * it.
	 */
	public static ItemStack addGlow(ItemStack stack) {
		ItemMeta meta = stack.getItemMeta();
		// Stacks without meta, such as air, are returned unchanged.
		if (meta != null) {
			meta.addEnchant(Enchantment.KNOCKBACK, 1, true);
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			// getItemMeta hands out a copy, so the change only shows once it is set back.
			stack.setItemMeta(meta);
		}
		return stack;
	}

	/**
	 * Replaces the lore of the given stack.
	 */
	public static void setLore(ItemStack stack, List<String> lore) {
		ItemMeta meta = stack.getItemMeta();
		if (meta != null) {
			meta.setLore(lore);
			stack.setItemMeta(meta);
		}
	}

	public static boolean hasName(ItemStack stack) {
		return stack != null && stack.hasItemMeta() && stack.getItemMeta().hasDisplayName();
	}

	/**
	 * Whether amount of the stack fits into the inventory, in empty slots and on top of similar
	 * stacks.
	 */
	public static boolean hasSpace(Inventory inv, ItemStack stack, int amount) {
		// The smaller of the item's and the inventory's limit applies, so 16 ender pearls fit in a
		// slot even if the inventory allows 64.
		int maxStack = Math.min(stack.getMaxStackSize(), inv.getMaxStackSize());
		int space = 0;
		// Storage contents leave out the armour and off-hand slots of a player inventory, unlike
		// the getContents used by hasStackAmount.
		for (ItemStack content : inv.getStorageContents()) {
			if (content == null || content.getType().isAir()) {
				space += maxStack;
			} else if (content.isSimilar(stack)) {
				// max keeps a slot that is already over the limit from taking space away.
				space += Math.max(0, maxStack - content.getAmount());
			}
			// An amount of 0 or less is always true.
			if (space >= amount) {
				return true;
			}
		}
		return space >= amount;
	}

	/**
	 * Whether the inventory holds at least amount items similar to the stack, counted over all
	 * slots.
	 */
	public static boolean hasStackAmount(Inventory inv, ItemStack stack, int amount) {
		if (stack == null) {
			return false;
		}
		int found = 0;
		for (ItemStack content : inv.getContents()) {
			// isSimilar compares everything but the amount.
			if (content != null && content.isSimilar(stack)) {
				found += content.getAmount();
				if (found >= amount) {
					return true;
				}
			}
		}
		return found >= amount;
	}

	/**
	 * Takes up to amount items similar to the stack from the inventory, slot by slot from the
	 * first.
	 */
	public static void removeStackAmount(Inventory inv, ItemStack stack, int amount) {
		if (stack == null) {
			return;
		}
		int left = amount;
		ItemStack[] contents = inv.getContents();
		for (int slot = 0; slot < contents.length && left > 0; slot++) {
			ItemStack content = contents[slot];
			if (content != null && content.isSimilar(stack)) {
				// When the inventory holds fewer than amount, everything it has is taken without
				// telling the caller. hasStackAmount can check this beforehand.
				if (content.getAmount() > left) {
					content.setAmount(content.getAmount() - left);
					// The changed stack is written back with setItem, so the change reaches the
					// inventory even if contents holds copies.
					inv.setItem(slot, content);
					left = 0;
				} else {
					left -= content.getAmount();
					inv.setItem(slot, null);
				}
			}
		}
	}
}
