// Stand-in for the game server API (org.bukkit.command): the server console as a command sender (standin.ConsoleSender prints its messages).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
