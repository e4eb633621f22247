// Stand-in for WorldGuard (the plug-in): its region command, so regions can be made from the console. Operators only.
//   /rg define ID X1 Y1 Z1 X2 Y2 Z2 [WORLD]   a box region (world: the sender's, or "world" from the console)
//   /rg flag ID FLAG allow|deny|none [WORLD]   set or clear a state flag (WorldGuard's or one another plug-in added)
//   /rg addmember|addowner ID PLAYER [WORLD]
package standin.plugins;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class WorldGuardCommand extends Command {

	public WorldGuardCommand() {
		super("rg");
		setUsage("/rg define|flag|addmember|addowner ...");
	}

	public boolean execute(CommandSender sender, String label, String[] args) {
		// Only operator status is checked, while WorldGuard checks its worldguard.region
		// permission nodes.
		if (!sender.isOp()) {
			sender.sendMessage("You don't have permission to use /rg.");
			return true;
		}
		if (args.length == 0) return usage(sender);
		try {
			switch (args[0].toLowerCase()) {
			case "define": {
				// Here the corners come from the arguments, while WorldGuard's own /rg define
				// takes the player's WorldEdit selection and reads any further arguments as
				// owners.
				if (args.length < 8) return usage(sender);
				RegionManager manager = manager(sender, args, 8);
				if (manager == null) return true;
				BlockVector3 a = BlockVector3.at(num(args[2]), num(args[3]), num(args[4]));
				BlockVector3 b = BlockVector3.at(num(args[5]), num(args[6]), num(args[7]));
				manager.addRegion(new ProtectedCuboidRegion(args[1], a, b));
				sender.sendMessage("Region " + args[1].toLowerCase() + " defined from " + a + " to " + b + ".");
				return true;
			}
			case "flag": {
				if (args.length < 4) return usage(sender);
				ProtectedRegion region = region(sender, args, 4);
				if (region == null) return true;
				Flag<?> flag = WorldGuard.getInstance().getFlagRegistry().get(args[2]);
				if (!(flag instanceof StateFlag)) {
					sender.sendMessage("Unknown state flag: " + args[2]);
					return true;
				}
				StateFlag stateFlag = (StateFlag) flag;
				StateFlag.State value = args[3].equalsIgnoreCase("none") ? null : stateFlag.parse(args[3]);
				if (value == null && !args[3].equalsIgnoreCase("none")) {
					sender.sendMessage("The value must be allow, deny or none.");
					return true;
				}
				region.setFlag(stateFlag, value);
				sender.sendMessage("Region flag " + stateFlag.getName() + " set on " + region.getId() + " to " + (value == null ? "none" : value) + ".");
				return true;
			}
			case "addmember":
			case "addowner": {
				if (args.length < 3) return usage(sender);
				ProtectedRegion region = region(sender, args, 3);
				if (region == null) return true;
				OfflinePlayer player = Bukkit.getPlayerExact(args[2]);
				if (player == null) {
					sender.sendMessage("No player online named " + args[2] + ".");
					return true;
				}
				if (args[0].equalsIgnoreCase("addowner")) region.getOwners().addPlayer(player.getUniqueId());
				else region.getMembers().addPlayer(player.getUniqueId());
				sender.sendMessage(player.getName() + " added to region " + region.getId() + ".");
				return true;
			}
			default:
				return usage(sender);
			}
		} catch (NumberFormatException e) {
			sender.sendMessage("Not a number: " + e.getMessage());
			return true;
		}
	}

	private static double num(String text) {
		return Double.parseDouble(text);
	}

	private boolean usage(CommandSender sender) {
		sender.sendMessage("Usage: " + getUsage());
		return true;
	}

	/** The region manager of the world named at args[worldArg], else of the sender's world (console: "world"). */
	private static RegionManager manager(CommandSender sender, String[] args, int worldArg) {
		World world;
		// Here a trailing argument names the world, while WorldGuard's region commands take the
		// world through a -w flag.
		if (args.length > worldArg) world = Bukkit.getWorld(args[worldArg]);
		else if (sender instanceof Player) world = ((Player) sender).getWorld();
		else world = Bukkit.getWorld("world");
		if (world == null) {
			sender.sendMessage("Unknown world.");
			return null;
		}
		return WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world));
	}

	private static ProtectedRegion region(CommandSender sender, String[] args, int worldArg) {
		RegionManager manager = manager(sender, args, worldArg);
		if (manager == null) return null;
		ProtectedRegion region = manager.getRegion(args[1]);
		if (region == null) sender.sendMessage("No region named " + args[1] + ".");
		return region;
	}
}
