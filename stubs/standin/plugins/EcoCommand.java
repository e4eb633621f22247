// Stand-in for the economy plug-in behind a present Vault: its operators' command "/eco give NAME AMOUNT", which adds
// money to an online player's balance in the Economy Vault registered.
package standin.plugins;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import net.milkbowl.vault.economy.Economy;

public class EcoCommand extends Command {
	private final Economy economy;

	public EcoCommand(Economy economy) {
		super("eco");
		this.economy = economy;
	}

	public boolean execute(CommandSender sender, String label, String[] args) {
		if (!sender.isOp()) {
			sender.sendMessage("You don't have permission to use /eco.");
			return true;
		}
		if (args.length != 3 || !args[0].equalsIgnoreCase("give")) {
			sender.sendMessage("Usage: /eco give NAME AMOUNT");
			return true;
		}
		Player player = Bukkit.getPlayerExact(args[1]);
		if (player == null) {
			sender.sendMessage("Player not found: " + args[1]);
			return true;
		}
		double amount;
		try {
			amount = Double.parseDouble(args[2]);
		} catch (NumberFormatException e) {
			amount = -1;
		}
		if (!(amount > 0) || !economy.depositPlayer(player, amount)) {
			sender.sendMessage("The amount must be a positive number: " + args[2]);
			return true;
		}
		sender.sendMessage("$" + amount + " added to " + player.getName() + "'s account. New balance: $" + economy.getBalance(player));
		player.sendMessage("$" + amount + " has been added to your account.");
		return true;
	}
}
