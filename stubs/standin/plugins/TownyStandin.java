// Stand-in for Towny (the plug-in): towns that claim a chunk, where mobs are off; there hostile mobs are removed
// every five seconds, after MobRemovalEvent lets other plug-ins keep one. Command (operators):
//   /town new NAME      a town claiming the sender's chunk
package standin.plugins;

import java.util.HashMap;
import java.util.Map;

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

	/** Town name to the chunk it claims. */
	private static final Map<String, String> towns = new HashMap<>();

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
				if (args.length < 2 || !args[0].equalsIgnoreCase("new")) {
					sender.sendMessage("Usage: /town new NAME");
					return true;
				}
				if (towns.containsKey(args[1])) {
					sender.sendMessage("A town named " + args[1] + " exists already.");
					return true;
				}
				towns.put(args[1], chunkKey(((Player) sender).getLocation()));
				sender.sendMessage("Town " + args[1] + " founded.");
				return true;
			}
		});
	}

	private static String chunkKey(Location loc) {
		return loc.getWorld().getName() + "," + (loc.getBlockX() >> 4) + "," + (loc.getBlockZ() >> 4);
	}

	/** True where a town claims the chunk. */
	private static boolean mobsOff(Location loc) {
		return towns.containsValue(chunkKey(loc));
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
