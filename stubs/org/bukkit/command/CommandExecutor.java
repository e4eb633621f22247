// Stand-in for the game server API (org.bukkit.command): runs a command; returns false to have the usage shown.
package org.bukkit.command;

public interface CommandExecutor {
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
