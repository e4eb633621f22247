// Stand-in server runtime: the console program. Starts the server with the plug-in of plugin.yml and reads one
// action a line from standard input (so a run can be scripted by piping a file in), printing what players see.
//   java standin.Console [--plugins WorldGuard,Vault] [--data DIR] [--version 1.21.10]
// The actions are listed in ACTIONS below (the action "help" prints them).
// Lines starting with # are printed as they are; blank lines are skipped. End of input stops the server too.
// After each action one "[blocks]" line lists the blocks that changed (by the action, the plug-in or a world) and
// lines tell when a player's open screen changed or the plug-in moved a player.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.InventoryView;

public final class Console {
	static final String ACTIONS = String.join("\n",
			"Actions (NAME is a player, X Y Z block coordinates, SLOT a raw slot of the open view or hotbar 0-8):",
			"  join NAME [op] | quit NAME | perm NAME PERMISSION",
			"  NAME /command args | console /command args | tab NAME /partial command",
			"  give NAME MATERIAL [n] | hold NAME SLOT | place NAME X Y Z | break NAME X Y Z | use NAME X Y Z",
			"  click NAME SLOT [left|right|shift] | close NAME | chat NAME TEXT | tp NAME X Y Z [WORLD]",
			"  sneak NAME [on|off] | jump NAME",
			"  hit NAME X Y Z (left click) | wear NAME (the held armour) | pour NAME X Y Z (the held bucket) | grow X Y Z [WORLD] (a crop)",
			"  look NAME YAW [PITCH] (yaw 0 south, 90 west, 180 north, 270 east; pitch 90 down, -90 up)",
			"  tick N | inv NAME | view NAME | block X Y Z [WORLD] | entities | time T | storm on|off | help | stop",
			"Start options: --plugins WorldGuard,Vault | --data DIR | --version 1.21.10 (the game version the server reports)");

	private Console() {
	}

	public static void main(String[] args) throws Exception {
		List<String> plugins = new ArrayList<>();
		File data = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--plugins") && i + 1 < args.length) plugins.addAll(Arrays.asList(args[++i].split(",")));
			else if (args[i].equals("--data") && i + 1 < args.length) data = new File(args[++i]);
			else if (args[i].equals("--version") && i + 1 < args.length) System.setProperty("standin.version", args[++i]);
			else {
				System.err.println("usage: java standin.Console [--plugins WorldGuard,Vault] [--data DIR] [--version 1.21.10]");
				System.exit(2);
			}
		}
		standin.world.BlockChanges.listener = changed::add;
		Harness.start(data, plugins.toArray(new String[0]));
		reportBlockChanges();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) continue;
			if (line.startsWith("#")) {
				System.out.println(line);
				continue;
			}
			System.out.println("> " + line);
			Map<Player, InventoryView> before = openViews();
			Map<Player, Location> was = locations();
			try {
				if (!run(line)) break;
			} catch (ArrayIndexOutOfBoundsException e) {
				System.out.println("[console] missing argument; 'help' lists the actions");
			} catch (NumberFormatException e) {
				System.out.println("[console] not a number: " + e.getMessage());
			} catch (IllegalArgumentException e) {
				System.out.println("[console] " + e.getMessage());
			} catch (Throwable t) {
				System.out.println("[console] error: " + t);
				t.printStackTrace();
			}
			reportBlockChanges();
			if (Harness.server() != null) {
				reportViewChanges(before);
				if (!line.startsWith("tp ")) reportMoves(was);
			}
		}
		Harness.stop();
		System.exit(0);
	}

	/** Runs one action; false after stop. */
	static boolean run(String line) {
		String[] w = line.split("\\s+");
		String action = w[0];
		switch (action) {
		case "join":
			Harness.join(w[1], w.length > 2 && w[2].equalsIgnoreCase("op"));
			return true;
		case "quit":
			Harness.quit(w[1]);
			return true;
		case "perm":
			Harness.perm(w[1], w[2]);
			return true;
		case "give":
			Material m = Material.matchMaterial(w[2]);
			if (m == null) throw new IllegalArgumentException("unknown material " + w[2]);
			Harness.give(w[1], m, w.length > 3 ? Integer.parseInt(w[3]) : 1);
			return true;
		case "hold":
			Harness.hold(w[1], Integer.parseInt(w[2]));
			return true;
		case "place":
			Harness.place(w[1], i(w[2]), i(w[3]), i(w[4]));
			return true;
		case "break":
			Harness.breakBlock(w[1], i(w[2]), i(w[3]), i(w[4]));
			return true;
		case "use":
			Harness.use(w[1], i(w[2]), i(w[3]), i(w[4]));
			return true;
		case "click":
			String kind = w.length > 3 ? w[3].toLowerCase() : "left";
			ClickType type = kind.equals("right") ? ClickType.RIGHT : kind.equals("shift") ? ClickType.SHIFT_LEFT : ClickType.LEFT;
			if (!kind.equals("left") && !kind.equals("right") && !kind.equals("shift")) throw new IllegalArgumentException("click type is left, right or shift");
			if (!Harness.click(w[1], Integer.parseInt(w[2]), type)) System.out.println("[server] (click cancelled by the plug-in)");
			return true;
		case "close":
			Harness.close(w[1]);
			return true;
		case "chat":
			Harness.chat(w[1], line.substring(line.indexOf(w[1]) + w[1].length()).trim());
			return true;
		case "tp":
			Harness.tp(w[1], d(w[2]), d(w[3]), d(w[4]), w.length > 5 ? w[5] : null);
			return true;
		case "sneak":
			Harness.sneak(w[1], w.length < 3 || !w[2].equalsIgnoreCase("off"));
			return true;
		case "jump":
			Harness.jump(w[1]);
			return true;
		case "hit":
			Harness.hit(w[1], i(w[2]), i(w[3]), i(w[4]));
			return true;
		case "wear":
			Harness.wear(w[1]);
			return true;
		case "pour":
			Harness.pour(w[1], i(w[2]), i(w[3]), i(w[4]));
			return true;
		case "grow":
			Harness.grow(i(w[1]), i(w[2]), i(w[3]), w.length > 4 ? w[4] : null);
			return true;
		case "look":
			Harness.look(w[1], Float.parseFloat(w[2]), w.length > 3 ? Float.parseFloat(w[3]) : 0);
			return true;
		case "tick":
			int n = Integer.parseInt(w[1]);
			Harness.tick(n);
			System.out.println("[server] ticked " + n + " (tick " + Harness.server().getScheduler().getCurrentTick() + ")");
			return true;
		case "inv":
			System.out.println(Harness.inv(w[1]));
			return true;
		case "view":
			System.out.println(Harness.view(w[1]));
			return true;
		case "block":
			System.out.println(Harness.block(i(w[1]), i(w[2]), i(w[3]), w.length > 4 ? w[4] : null));
			return true;
		case "entities":
			System.out.println(Harness.entities());
			return true;
		case "time":
			Harness.time(Long.parseLong(w[1]));
			return true;
		case "storm":
			Harness.storm(w[1].equalsIgnoreCase("on"));
			return true;
		case "help":
			System.out.println(ACTIONS);
			return true;
		case "stop":
			Harness.stop();
			return false;
		case "tab":
			String partial = line.substring(line.indexOf(w[1]) + w[1].length()).trim();
			System.out.println("[server] completions: " + Harness.tabComplete(w[1], partial));
			return true;
		default:
			if (w.length > 1 && w[1].startsWith("/")) {
				Harness.command(action, line.substring(action.length()).trim());
				return true;
			}
			throw new IllegalArgumentException("unknown action: " + line + "; 'help' lists the actions");
		}
	}

	/** Blocks changed since the last report (by anyone: the actions, the plug-in, the worlds). */
	private static final Set<Block> changed = Collections.synchronizedSet(new LinkedHashSet<>());

	/** One line with the blocks changed during the action and what they are now. */
	private static void reportBlockChanges() {
		List<Block> blocks;
		synchronized (changed) {
			blocks = new ArrayList<>(changed);
			changed.clear();
		}
		if (blocks.isEmpty()) return;
		StringBuilder sb = new StringBuilder("[blocks] ");
		int shown = 0;
		for (Block b : blocks) {
			if (shown == 8) {
				sb.append(", +").append(blocks.size() - shown).append(" more");
				break;
			}
			if (shown++ > 0) sb.append(", ");
			sb.append(b.getWorld().getName()).append(' ').append(b.getX()).append(' ').append(b.getY()).append(' ').append(b.getZ())
					.append(" is now ").append(b.getBlockData().getAsString().replace("minecraft:", ""));
		}
		System.out.println(sb);
	}

	private static int i(String s) {
		return Integer.parseInt(s);
	}

	private static double d(String s) {
		return Double.parseDouble(s);
	}

	private static Map<Player, InventoryView> openViews() {
		Map<Player, InventoryView> m = new HashMap<>();
		if (Harness.server() == null) return m;
		for (Player p : Harness.server().getOnlinePlayers()) m.put(p, p.getOpenInventory());
		return m;
	}

	private static Map<Player, Location> locations() {
		Map<Player, Location> m = new HashMap<>();
		if (Harness.server() == null) return m;
		for (Player p : Harness.server().getOnlinePlayers()) m.put(p, p.getLocation());
		return m;
	}

	/** Tells which players the plug-in moved during the action. */
	private static void reportMoves(Map<Player, Location> was) {
		for (Player p : Harness.server().getOnlinePlayers()) {
			Location before = was.get(p);
			Location now = p.getLocation();
			if (before == null || (before.getWorld() == now.getWorld() && before.distanceSquared(now) < 1e-6)) continue;
			System.out.println("[server] " + p.getName() + " is now at " + Harness.where(now));
		}
	}

	/** Tells which players got a new screen (or had theirs closed) during the action. */
	private static void reportViewChanges(Map<Player, InventoryView> before) {
		for (Player p : Harness.server().getOnlinePlayers()) {
			InventoryView now = p.getOpenInventory();
			if (!before.containsKey(p) || now == before.get(p)) continue;
			boolean own = now.getTopInventory().getHolder() == p && now.getTopInventory().getType() == org.bukkit.event.inventory.InventoryType.CRAFTING;
			if (own) System.out.println("[server] " + p.getName() + "'s screen closed");
			else System.out.println("[server] " + p.getName() + " now sees \"" + ChatColor.stripColor(now.getTitle()) + "\" ("
					+ now.getTopInventory().getSize() + " slots; 'view " + p.getName() + "' lists them)");
		}
	}
}
