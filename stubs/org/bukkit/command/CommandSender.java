// Stand-in for the game server API (org.bukkit.command): whoever types a command: a player or the console.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	boolean isOp();

	boolean hasPermission(String permission);

	String getName();
}
