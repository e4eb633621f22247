// Stand-in server runtime: the server's CommandMap (commands by name and by "prefix:name").
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

public class SimpleCommandMap implements CommandMap {
	private final Map<String, Command> known = new LinkedHashMap<>();

	public boolean register(String fallbackPrefix, Command command) {
		// The command's aliases are never registered here, unlike Bukkit's SimpleCommandMap.
		String name = command.getName().toLowerCase();
		known.put(fallbackPrefix.toLowerCase() + ":" + name, command);
		if (known.containsKey(name)) return false;
		known.put(name, command);
		return true;
	}

	public Command getCommand(String name) {
		return known.get(name.toLowerCase());
	}

	/** Splits "label arg arg" on spaces; an error in the command is printed and reported to the sender. */
	public boolean dispatch(CommandSender sender, String commandLine) {
		String[] parts = strip(commandLine).split(" ");
		if (parts.length == 0 || parts[0].isEmpty()) return false;
		Command command = getCommand(parts[0]);
		if (command == null) return false;
		try {
			command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
		} catch (Throwable t) {
			System.out.println("[server] error running /" + commandLine + ": " + t);
			t.printStackTrace();
			sender.sendMessage("An internal error occurred while attempting to perform this command");
		}
		return true;
	}

	/** Completions of the last word; without a space, of the command names. */
	public List<String> tabComplete(CommandSender sender, String commandLine) {
		String line = strip(commandLine);
		int space = line.indexOf(' ');
		List<String> out = new ArrayList<>();
		if (space < 0) {
			for (String name : known.keySet()) if (name.startsWith(line.toLowerCase())) out.add("/" + name);
			return out;
		}
		Command command = getCommand(line.substring(0, space));
		if (command == null) return out;
		String[] args = line.substring(space + 1).split(" ", -1);
		List<String> got = command.tabComplete(sender, line.substring(0, space), args);
		return got == null ? out : got;
	}

	private static String strip(String line) {
		return line.startsWith("/") ? line.substring(1) : line;
	}
}
