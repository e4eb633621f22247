// Stand-in for ClearLag (the plug-in): every five minutes, or on "/lagg clear" (operators), it removes the dropped
// items lying in every world, after telling other plug-ins through EntityRemoveEvent which ones it will remove.
package standin.plugins;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.plugin.Plugin;

import me.minebuilders.clearlag.events.EntityRemoveEvent;

public final class ClearLagStandin {

	private ClearLagStandin() {
	}

	static void enable(Plugin plugin) {
		Bukkit.getScheduler().runTaskTimer(plugin, () -> report(plugin, clear()), 6000L, 6000L);
		Bukkit.getServer().getCommandMap().register("clearlag", new Command("lagg") {
			public boolean execute(CommandSender sender, String label, String[] args) {
				if (!sender.isOp()) {
					sender.sendMessage("You don't have permission to use /lagg.");
					return true;
				}
				if (args.length == 0 || !args[0].equalsIgnoreCase("clear")) {
					sender.sendMessage("Usage: /lagg clear");
					return true;
				}
				sender.sendMessage("[ClearLag] Removed " + clear() + " entities.");
				return true;
			}
		});
	}

	/** Removes the dropped items of every world that no listener took off the list; returns how many. */
	public static int clear() {
		int removed = 0;
		for (World world : Bukkit.getWorlds()) {
			List<Entity> entities = new ArrayList<>();
			for (Entity entity : world.getEntities()) {
				if (entity instanceof Item) entities.add(entity);
			}
			EntityRemoveEvent event = new EntityRemoveEvent(entities, world);
			Bukkit.getPluginManager().callEvent(event);
			for (Entity entity : event.getEntityList()) {
				if (entity.isValid()) {
					entity.remove();
					removed++;
				}
			}
		}
		return removed;
	}

	private static void report(Plugin plugin, int removed) {
		plugin.getLogger().info("Removed " + removed + " entities.");
	}
}
