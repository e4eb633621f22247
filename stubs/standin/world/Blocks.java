// Stand-in server runtime (standin.world): plain block rules derived from material names - biome climate, light
// sources, preferred tools and drops, redstone wire powered by the source beside it.
package standin.world;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Lightable;
import org.bukkit.block.data.Powerable;
import org.bukkit.block.data.type.RedstoneWire;
import org.bukkit.block.data.type.Wall;

public final class Blocks {
	private static final int LIGHT_RADIUS = 8;

	private Blocks() {
	}

	public static double temperature(Biome biome) {
		return switch (biome) {
		case FROZEN_PEAKS -> -0.7;
		default -> 0.8;
		};
	}

	public static double humidity(Biome biome) {
		return switch (biome) {
		case FROZEN_PEAKS -> 0.9;
		default -> 0.4;
		};
	}

	/** Light a block gives off (lit state honoured). */
	public static int emission(BlockData data) {
		Material m = data.getMaterial();
		if (data instanceof Lightable l && !l.isLit()) return 0;
		return switch (m.name()) {
		case "GLOWSTONE", "LANTERN", "LAVA", "FIRE", "BEACON", "CAMPFIRE", "REDSTONE_LAMP", "JACK_O_LANTERN", "SEA_LANTERN" -> 15;
		case "TORCH", "WALL_TORCH" -> 14;
		case "FURNACE", "SMOKER", "BLAST_FURNACE" -> 13;
		case "SOUL_LANTERN", "SOUL_CAMPFIRE", "SOUL_TORCH" -> 10;
		case "REDSTONE_TORCH", "REDSTONE_ORE" -> 7;
		case "MAGMA_BLOCK" -> 3;
		default -> 0;
		};
	}

	/** Strongest light from sources within a few blocks: emission minus the walking distance. */
	public static int blockLight(World world, int x, int y, int z) {
		int best = 0;
		for (int dx = -LIGHT_RADIUS; dx <= LIGHT_RADIUS; dx++)
			for (int dy = -LIGHT_RADIUS; dy <= LIGHT_RADIUS; dy++)
				for (int dz = -LIGHT_RADIUS; dz <= LIGHT_RADIUS; dz++) {
					int dist = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
					if (dist > LIGHT_RADIUS || 15 - dist <= best) continue;
					int e = emission(world.getBlockDataAt(x + dx, y + dy, z + dz)) - dist;
					if (e > best) best = e;
				}
		return best;
	}

	/**
	 * Sets a wall's side heights from its neighbours, as block updates do: a side connects (LOW, or TALL under a
	 * solid block) to another wall or a full solid block.
	 */
	public static void connectWall(World world, int x, int y, int z) {
		if (!(world.getBlockDataAt(x, y, z) instanceof Wall)) return;
		Wall wall = (Wall) world.getBlockDataAt(x, y, z).clone();
		Material above = world.getBlockDataAt(x, y + 1, z).getMaterial();
		Wall.Height up = above.isSolid() ? Wall.Height.TALL : Wall.Height.LOW;
		boolean changed = false;
		for (BlockFace f : new BlockFace[] {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST}) {
			BlockData n = world.getBlockDataAt(x + f.getModX(), y, z + f.getModZ());
			Wall.Height h = n instanceof Wall || isFullSolid(n.getMaterial()) ? up : Wall.Height.NONE;
			if (wall.getHeight(f) != h) {
				wall.setHeight(f, h);
				changed = true;
			}
		}
		if (changed) world.putBlockData(x, y, z, wall);
	}

	/** A redstone block or torch, a lever or a button: what powers a redstone wire next to it (a lever or button while on). */
	public static boolean isPowerSource(Material m) {
		return m == Material.REDSTONE_BLOCK || m == Material.REDSTONE_TORCH || m == Material.LEVER || m.name().endsWith("_BUTTON");
	}

	/** After a power source changed at x y z, each redstone wire next to it has power 15 while a source next to it is on, else 0. */
	public static void powerWires(World world, int x, int y, int z) {
		BlockFace[] faces = {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP, BlockFace.DOWN};
		for (BlockFace f : faces) {
			int wx = x + f.getModX(), wy = y + f.getModY(), wz = z + f.getModZ();
			if (!(world.getBlockDataAt(wx, wy, wz) instanceof RedstoneWire)) continue;
			RedstoneWire wire = (RedstoneWire) world.getBlockDataAt(wx, wy, wz).clone();
			int power = 0;
			for (BlockFace g : faces) {
				BlockData n = world.getBlockDataAt(wx + g.getModX(), wy + g.getModY(), wz + g.getModZ());
				if (isPowerSource(n.getMaterial()) && (!(n instanceof Powerable) || ((Powerable) n).isPowered())) power = 15;
			}
			if (wire.getPower() == power) continue;
			wire.setPower(power);
			world.putBlockData(wx, wy, wz, wire);
			BlockChanges.changed(world.getBlockAt(wx, wy, wz));
		}
	}

	private static boolean isFullSolid(Material m) {
		String n = m.name();
		return m.isSolid() && !(n.endsWith("_SLAB") || n.endsWith("_STAIRS") || n.endsWith("_FENCE") || n.endsWith("_TRAPDOOR")
				|| n.endsWith("_CARPET") || n.endsWith("_PANE") || n.endsWith("_BARS") || n.endsWith("LANTERN") || n.endsWith("CAMPFIRE")
				|| n.endsWith("CHEST") || n.endsWith("_BUTTON") || n.contains("LIGHTNING_ROD") || n.endsWith("_CANDLE") || n.equals("CANDLE")
				|| n.equals("HOPPER") || n.equals("BELL") || n.equals("CAULDRON") || n.endsWith("_CAULDRON") || n.equals("SNOW"));
	}

	/** The tool kind (name suffix) that mines the material fastest, or null when any tool will do. */
	static String toolKind(Material m) {
		String n = m.name();
		if (n.endsWith("_LOG") || n.endsWith("_WOOD") || n.endsWith("_PLANKS") || n.endsWith("_FENCE") || n.endsWith("_STEM")
				|| n.endsWith("_HYPHAE") || n.equals("CHEST") || n.equals("BARREL") || n.equals("CRAFTING_TABLE") || n.equals("BAMBOO_BLOCK"))
			return "_AXE";
		if (n.contains("DIRT") || n.equals("GRASS_BLOCK") || n.equals("GRAVEL") || n.contains("SAND") && !n.contains("SANDSTONE")
				|| n.equals("CLAY") || n.equals("FARMLAND") || n.startsWith("SNOW") || n.contains("SOUL_S") || n.equals("MUD") || n.equals("PODZOL"))
			return "_SHOVEL";
		if (n.endsWith("_LEAVES") || n.endsWith("_WART_BLOCK") || n.equals("HAY_BLOCK") || n.contains("SPONGE") || n.equals("DRIED_KELP_BLOCK"))
			return "_HOE";
		if (n.endsWith("_WOOL") || n.equals("COBWEB")) return "SHEARS";
		if (m.isSolid() && m.getHardness() >= 1.5f || n.endsWith("_ORE") || n.contains("STONE") || n.contains("DEEPSLATE")
				|| n.contains("COPPER") || n.endsWith("_BLOCK") || n.equals("OBSIDIAN") || n.equals("NETHERRACK") || n.contains("TERRACOTTA")
				|| n.endsWith("_CONCRETE") || n.equals("ICE"))
			return "_PICKAXE";
		return null;
	}

	public static boolean isPreferredTool(Material block, Material tool) {
		String kind = toolKind(block);
		return kind != null && tool != null && tool.name().endsWith(kind);
	}

	/** What one block drops when broken with the tool (null: nothing). Stone-like blocks need a pickaxe. */
	public static Material drop(Material block, Material tool) {
		String n = block.name();
		if (block.isAir() || block == Material.BEDROCK || block == Material.WATER || block == Material.LAVA || block == Material.FIRE) return null;
		if ("_PICKAXE".equals(toolKind(block)) && !isPreferredTool(block, tool)) return null;
		if (n.endsWith("_LEAVES") || n.equals("SHORT_GRASS") || n.equals("TALL_GRASS") || n.contains("GLASS")) return null;
		if (n.endsWith("_ORE")) {
			String base = n.replace("DEEPSLATE_", "").replace("NETHER_", "").replace("_ORE", "");
			String item = switch (base) {
			case "IRON", "GOLD", "COPPER" -> "RAW_" + base;
			case "LAPIS" -> "LAPIS_LAZULI";
			case "QUARTZ" -> "QUARTZ";
			default -> base;
			};
			if (n.equals("NETHER_GOLD_ORE")) item = "GOLD_NUGGET";
			Material m = Material.matchMaterial(item);
			return m != null ? m : block;
		}
		return switch (n) {
		case "STONE" -> Material.COBBLESTONE;
		case "DEEPSLATE" -> Material.COBBLED_DEEPSLATE;
		case "GRASS_BLOCK", "FARMLAND" -> Material.DIRT;
		case "WALL_TORCH" -> Material.TORCH;
		case "REDSTONE_WIRE" -> Material.REDSTONE;
		case "CARROTS" -> Material.CARROT;
		case "POTATOES" -> Material.POTATO;
		case "BEETROOTS" -> Material.BEETROOT;
		case "COCOA" -> Material.COCOA_BEANS;
		case "SWEET_BERRY_BUSH" -> Material.SWEET_BERRIES;
		case "WHEAT" -> Material.WHEAT;
		default -> block.isItem() ? block : n.endsWith("_CAULDRON") ? Material.CAULDRON : null;
		};
	}
}
