// Stand-in server runtime: the console as a command sender; what it is sent is printed as "[to console] text".
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;

public class ConsoleSender implements ConsoleCommandSender {
	private final List<String> received = new ArrayList<>();

	public void sendMessage(String message) {
		String text = ChatColor.stripColor(message);
		received.add(text);
		System.out.println("[to console] " + text);
	}

	/** What the console has been sent, colour codes stripped (for tests). */
	public List<String> getReceivedMessages() {
		return received;
	}

	public boolean isOp() {
		return true;
	}

	public boolean hasPermission(String permission) {
		// True for any permission; the game's console lacks permissions declared with default
		// false.
		return true;
	}

	public String getName() {
		return "CONSOLE";
	}
}
