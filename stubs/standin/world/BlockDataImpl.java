// Stand-in server runtime (standin.world): every BlockData is one java.lang.reflect.Proxy over a property map; the
// interfaces (Directional, Levelled, ...) a material's data implements and their default values come from its name.
package standin.world;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Axis;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.AnaloguePowerable;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Levelled;
import org.bukkit.block.data.Lightable;
import org.bukkit.block.data.Openable;
import org.bukkit.block.data.Orientable;
import org.bukkit.block.data.Powerable;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.block.data.type.RedstoneWire;
import org.bukkit.block.data.type.Stairs;
import org.bukkit.block.data.type.Switch;
import org.bukkit.block.data.type.TrapDoor;
import org.bukkit.block.data.type.Wall;

public final class BlockDataImpl implements InvocationHandler {
	private static final BlockFace[] HORIZONTAL = {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST};

	private final Material material;
	private final LinkedHashMap<String, Object> props;

	private BlockDataImpl(Material material, LinkedHashMap<String, Object> props) {
		this.material = material;
		this.props = props;
	}

	public static BlockData create(Material material) {
		if (!material.isBlock()) throw new IllegalArgumentException(material + " is not a block");
		List<Class<?>> ifaces = new ArrayList<>();
		LinkedHashMap<String, Object> props = new LinkedHashMap<>();
		String n = material.name();
		if (directional(n)) {
			ifaces.add(Directional.class);
			props.put("facing", n.equals("HOPPER") ? BlockFace.DOWN : allFaces(n) ? BlockFace.UP : BlockFace.NORTH);
		}
		if (orientable(n)) {
			ifaces.add(Orientable.class);
			props.put("axis", Axis.Y);
		}
		int maxAge = maxAge(n);
		if (maxAge > 0) {
			ifaces.add(Ageable.class);
			props.put("age", 0);
		}
		int maxLevel = maxLevel(n);
		if (maxLevel > 0) {
			ifaces.add(Levelled.class);
			props.put("level", n.endsWith("_CAULDRON") ? 1 : 0);
		}
		if (n.equals("REDSTONE_WIRE") || n.equals("DAYLIGHT_DETECTOR") || n.equals("TARGET") || n.endsWith("WEIGHTED_PRESSURE_PLATE")) {
			ifaces.add(n.equals("REDSTONE_WIRE") ? RedstoneWire.class : AnaloguePowerable.class);
			props.put("power", 0);
		}
		if (lightable(n)) {
			ifaces.add(Lightable.class);
			props.put("lit", n.equals("REDSTONE_TORCH") || n.endsWith("CAMPFIRE"));
		}
		if (openable(n)) {
			ifaces.add(Openable.class);
			props.put("open", false);
		}
		if (powerable(n)) {
			ifaces.add(Powerable.class);
			props.put("powered", false);
		}
		if (isWall(n)) {
			ifaces.add(Wall.class);
			props.put("up", true);
			for (BlockFace f : HORIZONTAL)
				props.put(f.name().toLowerCase(Locale.ROOT), Wall.Height.NONE);
		}
		// Stairs, TrapDoor and Switch data get no half, shape, hinge or attached-face property
		// here, so calls such as getHalf or getShape throw UnsupportedOperationException, unlike
		// Bukkit, where every stairs or trapdoor data carries them.
		if (n.endsWith("_STAIRS")) ifaces.add(Stairs.class);
		if (n.endsWith("_TRAPDOOR")) ifaces.add(TrapDoor.class);
		if (n.equals("LEVER") || n.endsWith("_BUTTON")) ifaces.add(Switch.class);
		if (waterloggable(n)) {
			ifaces.add(Waterlogged.class);
			props.put("waterlogged", false);
		}
		ifaces.add(BlockData.class);
		return (BlockData) Proxy.newProxyInstance(BlockDataImpl.class.getClassLoader(), ifaces.toArray(new Class<?>[0]),
				new BlockDataImpl(material, props));
	}

	/** Reads "minecraft:name[key=value,...]" (what getAsString writes) or a bare material name. */
	public static BlockData fromString(String s) {
		String t = s.trim();
		int br = t.indexOf('[');
		String name = br < 0 ? t : t.substring(0, br);
		Material m = Material.matchMaterial(name);
		if (m == null) throw new IllegalArgumentException("Could not parse block data: " + s);
		BlockData data = create(m);
		if (br >= 0 && t.endsWith("]")) {
			BlockDataImpl h = (BlockDataImpl) Proxy.getInvocationHandler(data);
			for (String kv : t.substring(br + 1, t.length() - 1).split(",")) {
				int eq = kv.indexOf('=');
				// A pair without '=' is skipped here; the game's parser rejects it. A string with
				// '[' but no closing ']' also has its properties dropped without error.
				if (eq < 0) continue;
				String key = kv.substring(0, eq).trim(), val = kv.substring(eq + 1).trim();
				Object old = h.props.get(key);
				if (old == null) throw new IllegalArgumentException("Unknown property " + key + " for " + m);
				Object v;
				// Values are parsed loosely: any text but "true" gives false, and numbers skip the
				// range check in set, so age=99 is accepted. The game's parser rejects both.
				if (old instanceof Boolean) v = Boolean.parseBoolean(val);
				else if (old instanceof Integer) v = Integer.parseInt(val);
				else v = Enum.valueOf(((Enum<?>) old).getDeclaringClass().asSubclass(Enum.class), val.toUpperCase(Locale.ROOT));
				h.props.put(key, v);
			}
		}
		return data;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		switch (name) {
		case "getMaterial": return material;
		case "getAsString": return getAsString();
		case "clone": return copy();
		case "createBlockState": return BlockStateImpl.detached(copy());
		case "toString": return "CraftBlockData{" + getAsString() + "}";
		case "hashCode": return material.hashCode() * 31 + props.hashCode();
		case "equals": {
			Object o = args[0];
			return o != null && Proxy.isProxyClass(o.getClass()) && Proxy.getInvocationHandler(o) instanceof BlockDataImpl h
					&& h.material == material && h.props.equals(props);
		}
		case "getFaces": return faces(material.name());
		case "getMaximumAge": return maxAge(material.name());
		case "getMaximumLevel": return maxLevel(material.name());
		case "getHeight": return props.get(((BlockFace) args[0]).name().toLowerCase(Locale.ROOT));
		case "setHeight": {
			String key = ((BlockFace) args[0]).name().toLowerCase(Locale.ROOT);
			if (!props.containsKey(key) || args[1] == null) throw new IllegalArgumentException("Invalid face " + args[0]);
			props.put(key, args[1]);
			return null;
		}
		default: break;
		}
		String key = name.startsWith("is") ? name.substring(2) : name.startsWith("get") || name.startsWith("set") ? name.substring(3) : name;
		key = key.toLowerCase(Locale.ROOT);
		// Any other BlockData method, such as matches or merge, throws here, unlike Bukkit, where
		// every BlockData supports them.
		if (!props.containsKey(key)) throw new UnsupportedOperationException(name + " on " + material);
		if (name.startsWith("set")) {
			set(key, args[0]);
			return null;
		}
		return props.get(key);
	}

	private void set(String key, Object value) {
		String n = material.name();
		if (value == null) throw new IllegalArgumentException(key + " cannot be null");
		int max = switch (key) {
		case "age" -> maxAge(n);
		case "level" -> maxLevel(n);
		case "power" -> 15;
		default -> -1;
		};
		if (max >= 0 && ((Integer) value < 0 || (Integer) value > max))
			throw new IllegalArgumentException(key + " " + value + " out of range 0.." + max + " for " + material);
		if (key.equals("facing") && !faces(n).contains(value))
			throw new IllegalArgumentException("Invalid face " + value + " for " + material);
		props.put(key, value);
	}

	private BlockData copy() {
		BlockData d = create(material);
		((BlockDataImpl) Proxy.getInvocationHandler(d)).props.putAll(props);
		return d;
	}

	private String getAsString() {
		StringBuilder sb = new StringBuilder("minecraft:").append(material.name().toLowerCase(Locale.ROOT));
		if (!props.isEmpty()) {
			sb.append('[');
			boolean first = true;
			for (Map.Entry<String, Object> e : props.entrySet()) {
				if (!first) sb.append(',');
				first = false;
				sb.append(e.getKey()).append('=').append(String.valueOf(e.getValue()).toLowerCase(Locale.ROOT));
			}
			sb.append(']');
		}
		return sb.toString();
	}

	// --- which material has which property (from the name) ---

	private static Set<BlockFace> faces(String n) {
		Set<BlockFace> set = EnumSet.copyOf(List.of(HORIZONTAL));
		if (allFaces(n)) set.addAll(List.of(BlockFace.UP, BlockFace.DOWN));
		if (n.equals("HOPPER")) set.add(BlockFace.DOWN);
		return set;
	}

	private static boolean allFaces(String n) {
		return n.equals("BARREL") || n.equals("DISPENSER") || n.equals("DROPPER") || n.equals("OBSERVER") || n.equals("SHULKER_BOX")
				|| n.contains("LIGHTNING_ROD");
	}

	private static boolean directional(String n) {
		return allFaces(n) || n.equals("HOPPER") || n.equals("FURNACE") || n.equals("SMOKER") || n.equals("BLAST_FURNACE")
				|| n.endsWith("CHEST") || n.endsWith("_STAIRS") || n.endsWith("_TRAPDOOR") || n.endsWith("_BUTTON") || n.equals("LEVER")
				|| n.equals("WALL_TORCH") || n.equals("REPEATER") || n.equals("COMPARATOR") || n.equals("LOOM") || n.equals("STONECUTTER")
				|| n.equals("GRINDSTONE") || n.equals("BELL") || n.endsWith("CAMPFIRE") || n.equals("COCOA") || n.endsWith("_GLAZED_TERRACOTTA");
	}

	private static boolean orientable(String n) {
		return n.endsWith("_LOG") || n.endsWith("_WOOD") || n.endsWith("_HYPHAE") || n.endsWith("BAMBOO_BLOCK") || n.endsWith("BASALT") && !n.startsWith("SMOOTH")
				|| n.endsWith("_STEM") && !n.startsWith("MELON") && !n.startsWith("PUMPKIN");
	}

	private static int maxAge(String n) {
		return switch (n) {
		case "WHEAT", "CARROTS", "POTATOES", "MELON_STEM", "PUMPKIN_STEM" -> 7;
		case "BEETROOTS", "NETHER_WART", "SWEET_BERRY_BUSH" -> 3;
		case "COCOA" -> 2;
		case "SUGAR_CANE", "CACTUS", "FIRE" -> 15;
		case "KELP", "WEEPING_VINES" -> 25;
		case "BAMBOO" -> 1;
		default -> 0;
		};
	}

	private static int maxLevel(String n) {
		return switch (n) {
		case "WATER", "LAVA" -> 15;
		case "WATER_CAULDRON", "POWDER_SNOW_CAULDRON" -> 3;
		default -> 0;
		};
	}

	private static boolean lightable(String n) {
		return n.equals("FURNACE") || n.equals("SMOKER") || n.equals("BLAST_FURNACE") || n.equals("REDSTONE_LAMP") || n.equals("REDSTONE_TORCH")
				|| n.endsWith("CAMPFIRE") || n.endsWith("CANDLE") || n.endsWith("REDSTONE_ORE") || n.endsWith("COPPER_BULB");
	}

	private static boolean openable(String n) {
		return n.endsWith("_TRAPDOOR") || n.endsWith("_DOOR") || n.endsWith("_FENCE_GATE") || n.equals("BARREL");
	}

	private static boolean powerable(String n) {
		return n.endsWith("_TRAPDOOR") || n.endsWith("_DOOR") || n.endsWith("_FENCE_GATE") || n.equals("LEVER") || n.endsWith("_BUTTON")
				|| n.equals("REPEATER") || n.equals("COMPARATOR") || n.equals("OBSERVER") || n.equals("NOTE_BLOCK") || n.endsWith("COPPER_BULB")
				|| n.contains("LIGHTNING_ROD") || n.equals("BELL") || n.endsWith("_PRESSURE_PLATE") && !n.contains("WEIGHTED");
	}

	private static boolean isWall(String n) {
		return n.endsWith("_WALL") && !n.endsWith("WALL_TORCH");
	}

	private static boolean waterloggable(String n) {
		return n.endsWith("_STAIRS") || n.endsWith("_SLAB") || isWall(n) || n.endsWith("_FENCE") || n.endsWith("_TRAPDOOR")
				|| n.endsWith("LANTERN") || n.endsWith("CAMPFIRE") || n.equals("CHEST") || n.equals("TRAPPED_CHEST") || n.endsWith("COPPER_CHEST")
				|| n.equals("ENDER_CHEST") || n.equals("IRON_BARS") || n.endsWith("GLASS_PANE") || n.contains("LIGHTNING_ROD")
				|| n.endsWith("COPPER_GRATE") || n.endsWith("_CORAL") || n.endsWith("_CORAL_FAN") || n.endsWith("CANDLE");
	}
}
