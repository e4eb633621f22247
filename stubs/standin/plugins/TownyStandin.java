// Stand-in for Towny (the plug-in): towns that claim chunks; in a town with mobs off (the default) hostile mobs are
// removed every five seconds, after MobRemovalEvent lets other plug-ins keep one. Commands (operators):
//   /town new NAME      a town claiming the sender's chunk
//   /town claim NAME    adds the sender's chunk to the town
//   /town mobs NAME on|off
package standin.plugins;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import com.palmergames.bukkit.towny.event.MobRemovalEvent;

public final class TownyStandin {

	private static class Town {
		private final Set<String> chunks = new HashSet<>();
		private boolean mobs = false;
	}

	private static final Map<String, Town> towns = new HashMap<>();

	private TownyStandin() {
	}

	static void enable(Plugin plugin) {
		towns.clear();
		Bukkit.getScheduler().runTaskTimer(plugin, TownyStandin::removeMobs, 100L, 100L);
		Bukkit.getServer().getCommandMap().register("towny", new Command("town") {
			public boolean execute(CommandSender sender, String label, String[] args) {
				if (!sender.isOp() || !(sender instanceof Player)) {
					sender.sendMessage("Only operators in the game can use /town here.");
					return true;
				}
				Player player = (Player) sender;
				if (args.length >= 2 && args[0].equalsIgnoreCase("new")) {
					if (towns.containsKey(args[1])) {
						sender.sendMessage("A town named " + args[1] + " exists already.");
						return true;
					}
					Town town = new Town();
					town.chunks.add(chunkKey(player.getLocation()));
					towns.put(args[1], town);
					sender.sendMessage("Town " + args[1] + " founded.");
					return true;
				}
				Town town = args.length >= 2 ? towns.get(args[1]) : null;
				if (town == null) {
					sender.sendMessage("Usage: /town new|claim|mobs NAME [on|off] (existing town)");
					return true;
				}
				if (args[0].equalsIgnoreCase("claim")) {
					town.chunks.add(chunkKey(player.getLocation()));
					sender.sendMessage("Chunk claimed for " + args[1] + ".");
				} else if (args[0].equalsIgnoreCase("mobs") && args.length >= 3) {
					town.mobs = args[2].equalsIgnoreCase("on");
					sender.sendMessage("Mobs in " + args[1] + ": " + (town.mobs ? "on" : "off") + ".");
				} else {
					sender.sendMessage("Usage: /town new|claim|mobs NAME [on|off]");
				}
				return true;
			}
		});
	}

	private static String chunkKey(Location loc) {
		return loc.getWorld().getName() + "," + (loc.getBlockX() >> 4) + "," + (loc.getBlockZ() >> 4);
	}

	/** True where a town with mobs off claims the chunk. */
	private static boolean mobsOff(Location loc) {
		String key = chunkKey(loc);
		for (Town town : towns.values()) {
			if (!town.mobs && town.chunks.contains(key)) return true;
		}
		return false;
	}

	static void removeMobs() {
		for (World world : Bukkit.getWorlds()) {
			for (LivingEntity entity : new java.util.ArrayList<>(world.getLivingEntities())) {
				if (!(entity instanceof Monster) || !entity.isValid() || !mobsOff(entity.getLocation())) continue;
				MobRemovalEvent event = new MobRemovalEvent(entity);
				Bukkit.getPluginManager().callEvent(event);
				if (!event.isCancelled()) entity.remove();
			}
		}
	}
}
