// Stand-in for the game server API (org.bukkit): legacy chat formatting codes.
package org.bukkit;

import java.util.regex.Pattern;

/**
 * Has only twelve of Bukkit's constants (no BLUE, AQUA or RESET, for example), though stripColor
 * and translateAlternateColorCodes still handle every code.
 */
public enum ChatColor {
	BLACK('0'), DARK_GREEN('2'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f'),
	BOLD('l'), UNDERLINE('n'), ITALIC('o');

	public static final char COLOR_CHAR = '\u00A7';
	private static final Pattern STRIP = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-ORX]");
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return new String(new char[] {COLOR_CHAR, code});
	}

	public static String stripColor(String input) {
		if (input == null) return null;
		return STRIP.matcher(input).replaceAll("");
	}

	public static String translateAlternateColorCodes(char altColorChar, String text) {
		char[] b = text.toCharArray();
		for (int i = 0; i < b.length - 1; i++) {
			if (b[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(b[i + 1]) > -1) {
				b[i] = COLOR_CHAR;
				b[i + 1] = Character.toLowerCase(b[i + 1]);
			}
		}
		return new String(b);
	}
}
