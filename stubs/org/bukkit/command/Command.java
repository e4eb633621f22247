// Stand-in for the game server API (org.bukkit.command): a named command; subclasses give execute (and may give tabComplete).
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Command {
	private final String name;
	private String usage;
	private String description = "";

	protected Command(String name) {
		this.name = name;
		this.usage = "";
	}

	public abstract boolean execute(CommandSender sender, String label, String[] args);

	/** Default completion: names of online players starting with the last argument. */
	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		List<String> out = new ArrayList<>();
		String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
		// Bukkit skips players hidden from a player sender; this stub lists all.
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (p.getName().toLowerCase().startsWith(last)) out.add(p.getName());
		}
		return out;
	}

	public String getName() {
		return name;
	}

	public String getUsage() {
		return usage;
	}

	public Command setUsage(String usage) {
		this.usage = usage;
		return this;
	}

	public String getDescription() {
		return description;
	}

	public Command setDescription(String description) {
		this.description = description;
		return this;
	}
}
