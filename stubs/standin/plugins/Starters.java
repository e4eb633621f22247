// Stand-in for the other plug-ins (WorldGuard, Vault, Pl3xMap, RoseStacker, LiteFarm, AdvancedChests, ClearLag,
// Towny, MTVehicles): what each does when the start names it and it enables. Called once by standin.Harness; the starters run on
// every start, so each makes its plug-in's state fresh. TerraformGenerator needs none: being listed is all the
// plug-in looks at (its BiomeBank is a plain enum).
package standin.plugins;

import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;

import com.azlagor.litefarm.LiteFarm;
import com.azlagor.litefarm.managers.CustomSproutManager;
import com.sk89q.worldguard.WorldGuard;

import dev.rosewood.rosestacker.api.RoseStackerAPI;
import net.milkbowl.vault.economy.Economy;
import net.pl3x.map.core.Pl3xMap;
import us.lynuxcraft.deadsilenceiv.advancedchests.AdvancedChestsAPI;

public final class Starters {

	private Starters() {
	}

	public static void register(Map<String, Consumer<Plugin>> starters) {
		// An Economy that keeps balances, for the plug-ins that look one up; /eco give for operators.
		starters.put("Vault", p -> {
			Economy economy = new VaultEconomy();
			Bukkit.getServicesManager().register(Economy.class, economy, p, ServicePriority.Normal);
			Bukkit.getServer().getCommandMap().register("vault", new EcoCommand(economy));
		});
		// No regions yet; flags registered while loading stay, new ones are refused from now on; /rg for the console.
		starters.put("WorldGuard", p -> {
			WorldGuard.getInstance().enable();
			Bukkit.getServer().getCommandMap().register("worldguard", new WorldGuardCommand());
		});
		starters.put("Pl3xMap", p -> Pl3xMap.enable());
		// Nearby animals of a type are stacked every 5 seconds.
		starters.put("RoseStacker", p -> {
			RoseStackerAPI.enable();
			Bukkit.getScheduler().runTaskTimer(p, () -> RoseStackerAPI.getInstance().stackNearbyEntities(), 100L, 100L);
			Bukkit.getPluginManager().registerEvents(new RoseStackerDeaths(), p);
		});
		// Plant definitions from plants.yml; crops grow one second per second; players harvest by breaking them.
		starters.put("LiteFarm", p -> {
			LiteFarm.enable(p.getDataFolder());
			Bukkit.getScheduler().runTaskTimer(p, CustomSproutManager::tick, 20L, 20L);
			Bukkit.getPluginManager().registerEvents(new LiteFarmHarvest(), p);
		});
		starters.put("AdvancedChests", p -> AdvancedChestsAPI.enable());
		starters.put("ClearLag", ClearLagStandin::enable);
		starters.put("Towny", TownyStandin::enable);
		// MTVehicles registers the crafting recipe of its vehicle item, in its own namespace.
		starters.put("MTVehicles", p -> Bukkit.addRecipe(new ShapedRecipe(new NamespacedKey(p, "vehicle"), new ItemStack(Material.MINECART))
				.shape("I I", "III").setIngredient('I', Material.IRON_INGOT)));
	}
}
