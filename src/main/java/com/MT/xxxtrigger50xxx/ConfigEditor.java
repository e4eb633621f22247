/*
 * Each click flows from the scrolling menu through editKey to setValue, and every path that
 * changes or declines a value ends by calling openConfigEditor again on the page the player was
 * on, so the list and its values are rebuilt from the live config after each edit. createKeyStack
 * and editKey pick the kind of setting in the same way, from the Java type of the stored value,
 * with getEnumValues deciding which plain values step through options. setValue works on a fresh
 * load of config.yml from disk, not on the plugin's in-memory copy.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.CommentedConfiguration;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Belts.Lift2;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.PowerPylon;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.Planets.MeteorManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The /mt config menu: every top-level key of config.yml with its value. Booleans toggle on click,
 * keys backed by an enum step through its constants, numbers and texts are typed in chat, and list
 * entries are added by chat and removed from the end. Each change is written to config.yml (keeping
 * its comments) and applied with MineMain.initConfig; a value that initConfig rejects is put back.
 */
public class ConfigEditor {

	/**
	 * Keys that MineMain reads only in onEnable, so a change waits for a restart.
	 */
	private static final List<String> restartKeys = Arrays.asList("Bypass Version Enforcement", "Command Alias",
			"Populate Default Recipes", "Dissapation Values", "Speed Materials", "MTVehicles Default Recipes",
			"Use Space Content", "Device Item Heads", "Crude Assembler Recipe", "Use Device Text Icons");

	public static void openConfigEditor(Player player) {
		openConfigEditor(player, 0);
	}

	private static void openConfigEditor(Player player, int page) {
		// The keys are copied once, when the menu is built; since every edit reopens the menu, a
		// new copy is taken each time.
		ArrayList<String> keys = new ArrayList<String>(MineMain.getPlugin().getConfig().getKeys(false));
		TUInterfaceScrolling face = new TUInterfaceScrolling(MineItems.uiTitle() + "Config Editor", 6) {

			@Override
			public ItemStack defineScrolling(int i) {
				if (i < keys.size()) {
					return createKeyStack(keys.get(i));
				}
				return null;
			}

			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				// The item index is the page offset plus the clicked slot's position among the
				// scrolling slots; with 28 slots per page, the third slot on page 1 gives 1 * 28 +
				// 2 = 30.
				int index = getPage() * getPageSize() + getScrollingSlots().indexOf(event.getSlot());
				// Scrolling slots past the last key on the final page show nothing and are ignored
				// here.
				if (index < 0 || index >= keys.size()) {
					return;
				}
				player.playSound(player, Sound.UI_BUTTON_CLICK, 1f, 1f);
				editKey(player, keys.get(index), event.isRightClick(), getPage());
			}
		};

		MainMenu.addScrollFrame(face, 0, 45, 46, 48, 50, 52);
		face.addComponent(MineUtil.createReturnArrow());
		face.addComponent(MineUtil.createInfoComponent(53, "Click a setting to change it. Changes are saved to config.yml and applied at once, except for settings marked as needing a restart."));
		// The page is set before the items are filled, so a reopened menu stays on the page of the
		// edited key.
		face.setPage(page);
		face.updateScrolling();
		face.openInterface(player);
	}

	private static ItemStack createKeyStack(String key) {
		Object value = MineMain.getPlugin().getConfig().get(key);
		ArrayList<String> lore = new ArrayList<String>();
		Material mat = Material.PAPER;
		// Booleans are checked first, then lists, then enum-backed keys, and editKey uses the same
		// order, so the lore always matches what a click will do.
		if (value instanceof Boolean) {
			mat = ((Boolean) value) ? Material.LIME_CONCRETE : Material.RED_CONCRETE;
			lore.add(MineUtil.colon(" Value", value.toString()));
			lore.add(MineUtil.colon(" Click", "Toggle"));
		} else if (value instanceof List) {
			mat = Material.CHEST;
			lore.add(ChatColor.GOLD + " Entries:");
			for (Object entry : (List<?>) value) {
				lore.add(ChatColor.WHITE + "  - " + entry);
			}
			lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Add Entry"));
			lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Right_Click"), "Remove Last Entry"));
		} else if (getEnumValues(key) != null) {
			mat = Material.COMPARATOR;
			lore.add(MineUtil.colon(" Value", String.valueOf(value)));
			lore.add(MineUtil.colon(" Click", "Next Option"));
		} else {
			lore.add(MineUtil.colon(" Value", String.valueOf(value)));
			lore.add(MineUtil.colon(" Click", "Set In Chat"));
		}
		if (restartKeys.contains(key)) {
			lore.add(ChatColor.YELLOW + " Needs a server restart");
		}
		// Only the comment block right above the key: a blank line (null) ends the file header
		// and section titles before it.
		List<String> comments = MineMain.getPlugin().getConfig().getComments(key);
		ArrayList<String> keyComments = new ArrayList<String>();
		if (comments != null) {
			for (String comment : comments) {
				// Each blank or null line starts the collection over, so only the lines after the
				// last blank are kept.
				if (comment == null || comment.trim().length() == 0) {
					keyComments.clear();
				} else {
					keyComments.add(comment.trim());
				}
			}
		}
		for (String comment : keyComments) {
			lore.addAll(MineUtil.wrapText(comment, 40, ChatColor.GRAY, 1));
		}
		return TUItems.createItem(mat, MineItems.goldBold() + key, lore);
	}

	/**
	 * The constants a key must name exactly, since initConfig reads it with valueOf.
	 */
	private static Object[] getEnumValues(String key) {
		switch (key) {
		case "Meteor Block Damage":
			return MeteorManager.MeteorBlockDamage.values();
		case "Power Line Type":
			return PowerPylon.PowerLineType.values();
		case "Device Icon Type":
			return Device.VisualType.values();
		case "Item Mode":
			return Lift2.LiftEntityType.values();
		default:
			return null;
		}
	}

	private static void editKey(Player player, String key, boolean rightClick, int page) {
		Object value = MineMain.getPlugin().getConfig().get(key);
		if (value instanceof Boolean) {
			setValue(player, key, !((Boolean) value));
			openConfigEditor(player, page);
			return;
		}
		Object[] options = getEnumValues(key);
		if (options != null) {
			// A value that matches no constant, such as one typed in another case, moves to the
			// first constant; otherwise the step wraps, so the last constant is followed by the
			// first.
			int next = 0;
			for (int i = 0; i < options.length; i++) {
				if (options[i].toString().equals(String.valueOf(value))) {
					next = (i + 1) % options.length;
				}
			}
			setValue(player, key, options[next].toString());
			openConfigEditor(player, page);
			return;
		}
		if (value instanceof List) {
			// Entries are rebuilt as text, so a list is always saved back as a list of strings.
			ArrayList<String> entries = new ArrayList<String>();
			for (Object entry : (List<?>) value) {
				entries.add(String.valueOf(entry));
			}
			if (rightClick) {
				// Removing from an empty list writes nothing and only reopens the menu.
				if (!entries.isEmpty()) {
					entries.remove(entries.size() - 1);
					setValue(player, key, entries);
				}
				openConfigEditor(player, page);
				return;
			}
			ChatInput input = new ChatInput(ChatColor.GREEN + "Type the new entry for " + key + ".", false) {
				@Override
				public void inputAction(String message) {
					// entries and key are captured from the click, so the entry is added to the
					// list as it was when the prompt was opened.
					entries.add(message);
					setValue(player, key, entries);
					openConfigEditor(player, page);
				}
			};
			input.setIgnorePeriod(true);
			input.start(player);
			return;
		}
		ChatInput input = new ChatInput(ChatColor.GREEN + "Type the new value for " + key + " (now " + value + ").", false) {
			@Override
			public void inputAction(String message) {
				// The type of the current value decides the parse: a current value of 20 needs a
				// whole number, so typing 2.5 sends a warning and changes nothing, while any other
				// type, text included, is stored exactly as it was typed.
				Object newValue = message;
				try {
					if (value instanceof Integer) {
						newValue = Integer.valueOf(message.trim());
					} else if (value instanceof Double) {
						newValue = Double.valueOf(message.trim());
					}
				} catch (NumberFormatException e) {
					MineUtil.sendWarning(player, key + " needs a number, nothing was changed.");
					openConfigEditor(player, page);
					return;
				}
				setValue(player, key, newValue);
				openConfigEditor(player, page);
			}
		};
		// Periods are kept, so decimals and texts arrive as typed.
		input.setIgnorePeriod(true);
		input.start(player);
	}

	/**
	 * Writes the value to config.yml and reloads the settings. If reloading fails, the old value is
	 * written back and reloaded.
	 */
	private static void setValue(Player player, String key, Object newValue) {
		File file = new File(MineMain.getPlugin().getDataFolder(), "config.yml");
		CommentedConfiguration config = CommentedConfiguration.loadConfiguration(file);
		Object oldValue = config.get(key);
		config.set(key, newValue);
		// If the save fails, initConfig is not run, so the settings in use stay as they were.
		if (!saveConfig(player, config, file)) {
			return;
		}
		try {
			MineMain.initConfig();
		} catch (Exception e) {
			// The old value is saved and reloaded so that the file and the running settings agree
			// again.
			config.set(key, oldValue);
			saveConfig(player, config, file);
			MineMain.initConfig();
			MineUtil.sendWarning(player, "The value " + newValue + " was not accepted for " + key + ", it has been put back.");
			return;
		}
		// Keys read only at startup are written now but report that they apply after a restart.
		MineUtil.sendMessage(player, key + " has been set to " + newValue + (restartKeys.contains(key) ? " (applies after a restart)." : "."));
	}

	private static boolean saveConfig(Player player, CommentedConfiguration config, File file) {
		try {
			config.save(file);
			return true;
		} catch (IOException e) {
			// The error goes to the console with its cause, while the player sees only a short
			// warning.
			TUMaths.dm(MineMain.getBanner() + ChatColor.RED + "Could not save config.yml: " + e.getMessage());
			MineUtil.sendWarning(player, "config.yml could not be saved, nothing was changed.");
			return false;
		}
	}
}
