// Stand-in for Vault's API: the Economy a present "Vault" registers; keeps one balance per player UUID, starting at 0.
package standin.plugins;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

import net.milkbowl.vault.economy.Economy;

public class VaultEconomy implements Economy {
	private final Map<UUID, Double> balances = new HashMap<>();

	public double getBalance(OfflinePlayer player) {
		return balances.getOrDefault(player.getUniqueId(), 0.0);
	}

	public boolean has(OfflinePlayer player, double amount) {
		return getBalance(player) >= amount;
	}

	public boolean withdrawPlayer(OfflinePlayer player, double amount) {
		if (amount < 0 || !has(player, amount)) return false;
		balances.put(player.getUniqueId(), getBalance(player) - amount);
		return true;
	}

	/**
	 * Returns a boolean here, while Vault's Economy answers deposits and withdrawals with an
	 * EconomyResponse.
	 */
	public boolean depositPlayer(OfflinePlayer player, double amount) {
		if (amount < 0) return false;
		balances.put(player.getUniqueId(), getBalance(player) + amount);
		return true;
	}
}
