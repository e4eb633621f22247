// Stand-in for the game server API (org.bukkit.command): a command declared in a plug-in's plugin.yml; runs the executor the plug-in sets.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
	private final Plugin owner;
	private CommandExecutor executor;
	private TabCompleter completer;

	public PluginCommand(String name, Plugin owner) {
		super(name);
		this.owner = owner;
	}

	public boolean execute(CommandSender sender, String label, String[] args) {
		// A disabled plug-in or unset executor just gives false here, with no permission test;
		// Bukkit throws for a disabled plug-in.
		if (executor == null || !owner.isEnabled()) return false;
		boolean ok = executor.onCommand(sender, this, label, args);
		if (!ok && !getUsage().isEmpty()) sender.sendMessage(getUsage().replace("<command>", label));
		return ok;
	}

	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		if (completer != null) {
			List<String> out = completer.onTabComplete(sender, this, alias, args);
			if (out != null) return out;
		}
		return super.tabComplete(sender, alias, args);
	}

	public Plugin getPlugin() {
		return owner;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public void setTabCompleter(TabCompleter completer) {
		this.completer = completer;
	}
}
