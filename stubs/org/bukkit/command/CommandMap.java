// Stand-in for the game server API (org.bukkit.command): the server's registry of commands by name (the server keeps one in Server.commandMap).
package org.bukkit.command;

public interface CommandMap {
	/** Registers under the command's name and under "prefix:name"; false if the plain name was taken. */
	boolean register(String fallbackPrefix, Command command);

	Command getCommand(String name);

	/** Runs "name args..." for the sender; false if no such command is known. */
	boolean dispatch(CommandSender sender, String commandLine);

	/** Completions for a partly typed command line "name args...". */
	java.util.List<String> tabComplete(CommandSender sender, String commandLine);
}
