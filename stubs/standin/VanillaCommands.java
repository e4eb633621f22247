// Stand-in server runtime: the few game commands the plug-in dispatches to the console
// (Bukkit.dispatchCommand): "execute in <world> run <command>", "summon <entity> <x> <y> <z> [{nbt}]" (block
// displays with block_state, transformation, Passengers and tag) and "gamerule <rule> <value>".
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Transformation;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class VanillaCommands {
	/** Game rules set per world name. */
	private static final Map<String, Map<String, String>> gameRules = new LinkedHashMap<>();
	/** The world the command runs in (set by "execute in"). */
	private static World in;

	private VanillaCommands() {
	}

	public static void registerAll(CommandMap map) {
		gameRules.clear();
		in = null;
		map.register("minecraft", new Command("execute") {
			public boolean execute(CommandSender sender, String label, String[] args) {
				// Only the form "execute in <world> run <command>" is accepted; the game's other
				// execute subcommands get the usage text.
				if (!sender.isOp()) return usage(sender, "execute (operators only)");
				// execute in <dimension> run <command...>
				if (args.length < 4 || !args[0].equals("in") || !args[2].equals("run")) return usage(sender, "execute in <world> run <command>");
				World w = world(args[1]);
				if (w == null) {
					sender.sendMessage("Unknown dimension: " + args[1]);
					return true;
				}
				World before = in;
				in = w;
				try {
					Bukkit.getServer().dispatchCommand(sender, String.join(" ", java.util.Arrays.copyOfRange(args, 3, args.length)));
				} finally {
					in = before;
				}
				return true;
			}
		});
		map.register("minecraft", new Command("summon") {
			public boolean execute(CommandSender sender, String label, String[] args) {
				if (!sender.isOp()) return usage(sender, "summon (operators only)");
				if (args.length < 4) return usage(sender, "summon <entity> <x> <y> <z> [nbt]");
				World w = in != null ? in : Bukkit.getWorlds().get(0);
				Location loc = new Location(w, Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
				String nbtText = args.length > 4 ? String.join(" ", java.util.Arrays.copyOfRange(args, 4, args.length)) : "{}";
				@SuppressWarnings("unchecked")
				Map<String, Object> nbt = (Map<String, Object>) new Snbt(nbtText).value();
				Entity e = summon(entityType(args[0]), loc, nbt);
				sender.sendMessage("Summoned new " + e.getType().name().toLowerCase(Locale.ROOT).replace('_', ' '));
				return true;
			}
		});
		map.register("minecraft", new Command("gamerule") {
			public boolean execute(CommandSender sender, String label, String[] args) {
				if (!sender.isOp()) return usage(sender, "gamerule (operators only)");
				World w = in != null ? in : Bukkit.getWorlds().get(0);
				Map<String, String> rules = gameRules.computeIfAbsent(w.getName(), k -> new LinkedHashMap<>());
				// Any rule name is accepted, and an unset rule reads as "default", whereas the
				// game rejects unknown rules and reports the rule's real default value.
				if (args.length == 1) {
					sender.sendMessage("Gamerule " + args[0] + " is currently set to: " + rules.getOrDefault(args[0], "default"));
				} else if (args.length == 2) {
					rules.put(args[0], args[1]);
					sender.sendMessage("Gamerule " + args[0] + " is now set to: " + args[1]);
				} else {
					return usage(sender, "gamerule <rule> [value]");
				}
				return true;
			}
		});
	}

	/** The value set with the gamerule command in that world, or null. */
	public static String getGameRule(World world, String rule) {
		Map<String, String> rules = gameRules.get(world.getName());
		return rules == null ? null : rules.get(rule);
	}

	private static boolean usage(CommandSender sender, String usage) {
		sender.sendMessage("Usage: /" + usage);
		return true;
	}

	/** A world by its key ("minecraft:mt_world_space") or name, ignoring case. */
	private static World world(String key) {
		String k = key.toLowerCase(Locale.ROOT);
		for (World w : Bukkit.getWorlds()) {
			if (w.getKey().toString().equals(k) || w.getName().equalsIgnoreCase(k)) return w;
		}
		return null;
	}

	private static EntityType entityType(String id) {
		String n = id.toLowerCase(Locale.ROOT);
		if (n.startsWith("minecraft:")) n = n.substring(10);
		return EntityType.valueOf(n.toUpperCase(Locale.ROOT));
	}

	/** Spawns the entity with what the NBT sets; passengers are spawned at the same place. */
	@SuppressWarnings("unchecked")
	private static Entity summon(EntityType type, Location loc, Map<String, Object> nbt) {
		// Only block_state, transformation and Passengers are read from the NBT; the game applies
		// every field the entity knows.
		Entity e = loc.getWorld().spawnEntity(loc, type);
		Object state = nbt.get("block_state");
		if (e instanceof BlockDisplay && state instanceof Map) {
			// Only the block's Name is used; its Properties are not applied as the game would.
			Material m = Material.matchMaterial(String.valueOf(((Map<String, Object>) state).get("Name")));
			if (m != null) ((BlockDisplay) e).setBlock(m.createBlockData());
		}
		Object tf = nbt.get("transformation");
		// Translation, normalized rotation (as left rotation) and scale are taken, with the right
		// rotation left as identity, unlike the game's singular value decomposition.
		if (e instanceof Display && tf instanceof List && ((List<?>) tf).size() == 16) {
			float[] a = new float[16];
			for (int i = 0; i < 16; i++) a[i] = ((Number) ((List<?>) tf).get(i)).floatValue();
			// the list is row-major; JOML's constructor takes columns
			Matrix4f m = new Matrix4f(a[0], a[4], a[8], a[12], a[1], a[5], a[9], a[13], a[2], a[6], a[10], a[14], a[3], a[7], a[11], a[15]);
			((Display) e).setTransformation(new Transformation(m.getTranslation(new Vector3f()), m.getNormalizedRotation(new Quaternionf()),
					m.getScale(new Vector3f()), new Quaternionf()));
		}
		Object passengers = nbt.get("Passengers");
		if (passengers instanceof List) {
			// Passengers are spawned but not mounted, whereas in the game they ride the summoned
			// entity.
			for (Object p : (List<Object>) passengers) {
				Map<String, Object> pm = (Map<String, Object>) p;
				summon(entityType(String.valueOf(pm.get("id"))), loc, pm);
			}
		}
		return e;
	}

	/** A small reader of the game's NBT text: {key:value,...}, [a,b,...], "text", numbers with f/d/b/s/L, words. */
	static final class Snbt {
		private final String s;
		private int i;

		Snbt(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				skip();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				while (true) {
					skip();
					String key = s.charAt(i) == '"' ? quoted() : word();
					skip();
					i++; // ':'
					m.put(key, value());
					skip();
					if (s.charAt(i++) == '}') return m;
				}
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				skip();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				while (true) {
					l.add(value());
					skip();
					if (s.charAt(i++) == ']') return l;
				}
			}
			if (c == '"' || c == '\'') return quoted();
			String w = word();
			// Every unsuffixed number becomes a Double, and b/s/L numbers a Long, unlike the game,
			// where an unsuffixed whole number is an int; true and false stay strings here.
			if (w.matches("-?\\d+(\\.\\d+)?[fFdD]?")) return Double.parseDouble(w.replaceAll("[fFdD]$", ""));
			if (w.matches("-?\\d+[bBsSlL]")) return Long.parseLong(w.substring(0, w.length() - 1));
			return w;
		}

		private String quoted() {
			char q = s.charAt(i++);
			StringBuilder sb = new StringBuilder();
			while (s.charAt(i) != q) {
				if (s.charAt(i) == '\\') i++;
				sb.append(s.charAt(i++));
			}
			i++;
			return sb.toString();
		}

		private String word() {
			int start = i;
			while (i < s.length() && ",:}] ".indexOf(s.charAt(i)) < 0) i++;
			return s.substring(start, i);
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}
	}
}
