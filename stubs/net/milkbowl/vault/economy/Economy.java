// Stand-in for Vault's API (net.milkbowl.vault.economy): the economy service other plug-ins register and this
// plug-in pays and charges players through. Implemented by standin.plugins.VaultEconomy.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * Vault's withdraw and deposit return an EconomyResponse; here they return a boolean.
 */
public interface Economy {

	double getBalance(OfflinePlayer player);

	boolean has(OfflinePlayer player, double amount);

	/** Takes the amount; false (and nothing taken) when the balance is too small or the amount negative. */
	boolean withdrawPlayer(OfflinePlayer player, double amount);

	/** Adds the amount; false (and nothing added) when it is negative. */
	boolean depositPlayer(OfflinePlayer player, double amount);
}
