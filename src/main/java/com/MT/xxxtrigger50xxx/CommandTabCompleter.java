/*
 * Builds the tab-completion list for the plugin's command: onTabComplete sends each command
 * pattern through handleTabComplete, which appends matching suggestions to one shared list.
 * Patterns are space-separated words, where certain words (playerName, shipName, boolean, liquid,
 * item, technology, type, copyDevice) stand for sets of live values and any other word is
 * suggested literally. Admin patterns are only offered to operators or holders of the MT.Admin
 * permission.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ShipCore;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Technology.TechTree;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CommandTabCompleter implements TabCompleter {
	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String string, String[] args) {
		// Every pattern adds to this one list with no de-duplication, so "create" can be suggested
		// twice at the first argument because two create patterns match.
		ArrayList<String> strings = new ArrayList<String>();
		boolean isOP = sender.isOp();
		// The permission check can only widen access: a sender who is already an operator stays an
		// operator here.
		if (sender.hasPermission("MT.Admin")) {
			isOP = true;
		}
		
		if (isOP) {
			handleTabComplete(strings, "create craftl liquid amount", args, true);
			handleTabComplete(strings, "create rz type amount radius", args, true);
			handleTabComplete(strings, "remove rz", args, true);
			handleTabComplete(strings, "set disssapation #", args, true);
			handleTabComplete(strings, "config", args, true);
			handleTabComplete(strings, "bedrock #", args, true);
			handleTabComplete(strings, "removepoll", args, true);
			handleTabComplete(strings, "killnests", args, true);
			handleTabComplete(strings, "nest", args, true);
			handleTabComplete(strings, "tables", args, true);
			handleTabComplete(strings, "device count", args, true);
			handleTabComplete(strings, "reload config", args, true);
			handleTabComplete(strings, "default recipes", args, true);
			handleTabComplete(strings, "default tables", args, true);
			handleTabComplete(strings, "wipe recipes", args, true);
			handleTabComplete(strings, "reset recipes", args, true);
			handleTabComplete(strings, "give playerName item amount", args, true);
			handleTabComplete(strings, "give playerName techcard technology", args, true);
			handleTabComplete(strings, "saveall instant", args, true);
			handleTabComplete(strings, "goto ship shipName", args, true);
			handleTabComplete(strings, "cruderecipe", args, true);
		}
		
		handleTabComplete(strings, "recipes", args, true);
		handleTabComplete(strings, "items", args, true);
		handleTabComplete(strings, "guide", args, true);
		handleTabComplete(strings, "commands", args, true);
		handleTabComplete(strings, "menu", args, true);
		handleTabComplete(strings, "map", args, true);
		handleTabComplete(strings, "sharing", args, true);
		handleTabComplete(strings, "copy recipe hand copyDevice", args, true);
		handleTabComplete(strings, "needs", args, true);
		handleTabComplete(strings, "craft", args, true);
		handleTabComplete(strings, "public boolean", args, true);
		handleTabComplete(strings, "occlusion boolean", args, true);
		handleTabComplete(strings, "take", args, true);
		handleTabComplete(strings, "order item amount", args, true);
		

		return strings;
	}

	private static void handleTabComplete(ArrayList<String> strings, String fullCommand, String[] args, boolean op) {
		String[] desiredArgs = fullCommand.split(" ");
		// Index of the argument being typed; for input "give Al" this is 1.
		int targetArgNumber = args.length-1;
		
		
		// A pattern only contributes while it still has a word at the typed position, so "config"
		// adds nothing once a second argument is started. With zero args this is -1 and passes,
		// but the next condition then fails, which keeps args[-1] from being read.
		if (desiredArgs.length > targetArgNumber) { //If there is more needed arguments than what the target argument number is
			// Only the first word is compared, so for "create rz " both create patterns suggest
			// values for position 2 ("type" and "liquid" sets). At position 0 every pattern
			// competes on its first word.
			if (args.length == 1 || (args.length > 0 && args[0].equalsIgnoreCase(desiredArgs[0]))) {
				boolean placeHolder = false;
				
				
				String currentInput = args[targetArgNumber].toLowerCase();
				// Matching is a case-insensitive prefix test on what has been typed so far; an
				// empty current argument matches every candidate.
				Consumer<String> addIfMatches = suggestion -> {
					if (suggestion.toLowerCase().startsWith(currentInput)) {
						strings.add(suggestion);
					}
				};
						
				//potential keywords
				if (desiredArgs[targetArgNumber].equals("playerName")) {
					// Example: "give Al" matches both give patterns, so each online player whose
					// name starts with "al" is added once per pattern.
					for (Player player : Bukkit.getOnlinePlayers()) {
						addIfMatches.accept(player.getName());
					}
					placeHolder = true;
				}
				if (desiredArgs[targetArgNumber].equals("shipName")) {
					for (Device device : Device.getDevicesREADONLY()) {
						if (device instanceof ShipCore) {
							ShipCore core = (ShipCore) device;
							addIfMatches.accept(core.getShipName());
						}
					}
					placeHolder = true;
				} 
				if (desiredArgs[targetArgNumber].equals("boolean")) {
					addIfMatches.accept("true");
					addIfMatches.accept("false");
					placeHolder = true;
				} 
				// The three earlier placeholders are each tested unconditionally. The remaining
				// checks run only when none of them has matched, so the first matching word
				// decides.
				if (!placeHolder) {
					if (desiredArgs[targetArgNumber].equals("liquid")) {
						for (Device.LiquidType type : Device.LiquidType.values()) {
							addIfMatches.accept(type.toString());
						}						
						placeHolder = true;
					}
				}
				if (!placeHolder) {					
					if (desiredArgs[targetArgNumber].equals("item")) {
						addIfMatches.accept("techcard");
						for (ItemStack possible : ItemMenu.getAllItems()) {
							// Display names have their color codes stripped so they can be typed
							// directly.
							addIfMatches.accept(ChatColor.stripColor(possible.getItemMeta().getDisplayName()));							
						}						
						// The full Material list is offered only when the first argument contains
						// "order", not for give.
						if (args[0].contains("order")) {
							for (Material material : Material.values()) {
								addIfMatches.accept(material.toString());
							}
						}
						placeHolder = true;						
					}
				}
				if (!placeHolder) {
					if (desiredArgs[targetArgNumber].equals("technology")) {
						for (String tech : TechTree.getAllTechs()) {
							addIfMatches.accept(tech);
						}						
						placeHolder = true;
					}
				}
				if (!placeHolder) {
					if (desiredArgs[targetArgNumber].equals("type")) {
						addIfMatches.accept("hand");
						addIfMatches.accept("URANIUM");
						addIfMatches.accept("OIL");
						addIfMatches.accept("RAW_IRON");
						addIfMatches.accept("RAW_GOLD");
						addIfMatches.accept("RAW_COPPER");
						addIfMatches.accept("COAL");
						addIfMatches.accept("REDSTONE");
						placeHolder = true;
					}
				}
				if (!placeHolder) {
					if (desiredArgs[targetArgNumber].equals("copyDevice")) {
						addIfMatches.accept("Crafting-Table");
						addIfMatches.accept("Basic-Assembler");
						addIfMatches.accept("Advanced-Assembler");
						placeHolder = true;
					}
				}
				// A word that is not a placeholder is offered as a literal keyword, for example
				// "recipe" after "copy".
				if (!placeHolder) {
					addIfMatches.accept(desiredArgs[targetArgNumber]);
				}
			}
			
			
		}
	}

}
