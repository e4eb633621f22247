package com.MT.xxxtrigger50xxx;

import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Texts from locale_ui.yml (short labels) and locale_messages.yml (chat messages). Both files are
 * flat "Key: text" lists; '&' colour codes are translated. Callers replace placeholders such as
 * %funds% themselves, so the raw template is returned.
 */
public class LocaleUtil {

	/**
	 * Each load swaps in a whole new map rather than clearing this one.
	 */
	private static HashMap<String,String> uiTexts = new HashMap<String,String>();
	private static HashMap<String,String> messageTexts = new HashMap<String,String>();

	/**
	 * Replaces the loaded labels, so loading again at runtime applies the new texts.
	 */
	public static void loadLocaleUI(FileConfiguration config) {
		uiTexts = readTexts(config);
	}

	public static void loadLocaleMessages(FileConfiguration config) {
		messageTexts = readTexts(config);
	}

	private static HashMap<String,String> readTexts(FileConfiguration config) {
		HashMap<String,String> texts = new HashMap<String,String>();
		// A null file gives an empty map, so every lookup then returns its key.
		if(config == null) {
			return texts;
		}
		// Only top-level keys are read. A nested section is not a string, so the null check drops
		// it.
		for(String key : config.getKeys(false)) {
			String text = config.getString(key);
			if(text != null) {
				texts.put(key, ChatColor.translateAlternateColorCodes('&', text));
			}
		}
		return texts;
	}

	/**
	 * An unknown key gives the key itself, so a missing entry shows up as its name rather than
	 * as null.
	 */
	public static String uiText(String key) {
		return uiTexts.getOrDefault(key, key);
	}

	/**
	 * Never null: callers chain replace on the result. An unknown key gives the key itself.
	 */
	public static String messageText(String key) {
		return messageTexts.getOrDefault(key, key);
	}
}
