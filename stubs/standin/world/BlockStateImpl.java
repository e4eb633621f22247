// Stand-in server runtime (standin.world): block states. A plain state is a snapshot of type and data; container and
// furnace states share the position's Tile (inventory, times, name, lid), which lives as long as the block's type.
package standin.world;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Furnace;
import org.bukkit.block.Lidded;
import org.bukkit.block.Smoker;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;

import standin.inventory.DoubleChestInventoryImpl;
import standin.inventory.FurnaceInventoryImpl;
import standin.inventory.SimpleInventory;

public class BlockStateImpl implements BlockState {
	protected final Block block;
	protected BlockData data;
	protected final Tile tile;

	protected BlockStateImpl(Block block, BlockData data, Tile tile) {
		this.block = block;
		this.data = data;
		this.tile = tile;
	}

	/** What a tile entity of the position keeps. */
	public static final class Tile {
		Inventory inventory;
		short burnTime, cookTime;
		int cookTimeTotal = 200;
		String customName;
		boolean open;
		BlockStateImpl holder;
		/** The double chest inventory this chest forms with its neighbour's tile (kept so viewers stay on it). */
		Inventory doubleInventory;
		Tile doublePartner;

		/** The container's own inventory (null until the block's state was first made). */
		public Inventory inventory() {
			return inventory;
		}
	}

	/** The inventory type of a container material, or null when the material keeps no tile. */
	public static InventoryType containerType(Material m) {
		String n = m.name();
		if (n.equals("CHEST") || n.equals("TRAPPED_CHEST") || n.endsWith("COPPER_CHEST")) return InventoryType.CHEST;
		return switch (n) {
		case "BARREL" -> InventoryType.BARREL;
		case "DISPENSER" -> InventoryType.DISPENSER;
		case "DROPPER" -> InventoryType.DROPPER;
		case "HOPPER" -> InventoryType.HOPPER;
		// Only the undyed SHULKER_BOX is a container here. Dyed shulker boxes get no tile or
		// inventory, unlike Bukkit.
		case "SHULKER_BOX" -> InventoryType.SHULKER_BOX;
		case "FURNACE" -> InventoryType.FURNACE;
		case "BLAST_FURNACE" -> InventoryType.BLAST_FURNACE;
		case "SMOKER" -> InventoryType.SMOKER;
		default -> null;
		};
	}

	/** A state for the block; tile is the position's tile for container materials (null otherwise). */
	public static BlockStateImpl of(Block block, BlockData data, Tile tile) {
		BlockStateImpl state = make(block, data, tile);
		if (tile != null && tile.inventory == null) {
			InventoryType type = containerType(data.getMaterial());
			// The title comes from the material name, for example "Trapped Chest" or "Hopper".
			// Bukkit's default titles come from InventoryType, which gives "Item Hopper" for a
			// hopper.
			String title = title(data.getMaterial());
			ContainerState holder = (ContainerState) state;
			tile.holder = holder;
			tile.inventory = switch (type) {
			case FURNACE, BLAST_FURNACE, SMOKER -> new FurnaceInventoryImpl(holder, type, title);
			default -> new SimpleInventory(holder, type, type.getDefaultSize(), title);
			};
		}
		return state;
	}

	/** BlockData.createBlockState(): a state of no block, with its own tile when the type is a container. */
	public static BlockStateImpl detached(BlockData data) {
		return of(null, data, containerType(data.getMaterial()) == null ? null : new Tile());
	}

	private static BlockStateImpl make(Block block, BlockData data, Tile tile) {
		if (tile == null) return new BlockStateImpl(block, data, null);
		Material m = data.getMaterial();
		if (m == Material.SMOKER) return new SmokerState(block, data, tile);
		if (m == Material.FURNACE || m == Material.BLAST_FURNACE) return new FurnaceState(block, data, tile);
		if (m == Material.BARREL || containerType(m) == InventoryType.CHEST) return new LiddedContainerState(block, data, tile);
		return new ContainerState(block, data, tile);
	}

	private static String title(Material m) {
		StringBuilder sb = new StringBuilder();
		for (String part : m.name().toLowerCase().split("_")) {
			if (sb.length() > 0) sb.append(' ');
			sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
		}
		return sb.toString();
	}

	@Override public Block getBlock() { return block; }
	@Override public Location getLocation() { return block == null ? null : block.getLocation(); }
	@Override public World getWorld() { return block == null ? null : block.getWorld(); }
	@Override public int getX() { return block == null ? 0 : block.getX(); }
	@Override public int getY() { return block == null ? 0 : block.getY(); }
	@Override public int getZ() { return block == null ? 0 : block.getZ(); }
	@Override public Material getType() { return data.getMaterial(); }
	@Override public void setType(Material type) { data = type.createBlockData(); }
	@Override public BlockData getBlockData() { return data.clone(); }
	@Override public void setBlockData(BlockData data) { this.data = data.clone(); }

	@Override
	public boolean update() {
		return update(false);
	}

	@Override
	public boolean update(boolean force) {
		if (block == null) return false;
		if (!force && block.getType() != data.getMaterial()) return false;
		if (!block.getBlockData().equals(data)) block.setBlockData(data);
		return true;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + data.getAsString() + (block == null ? "" : " at " + getX() + "," + getY() + "," + getZ()) + "}";
	}

	/** Dispensers, droppers, hoppers, shulker boxes. */
	public static class ContainerState extends BlockStateImpl implements BlockInventoryHolder {
		ContainerState(Block block, BlockData data, Tile tile) {
			super(block, data, tile);
		}

		@Override
		public Inventory getInventory() {
			return tile.inventory;
		}

		public String getCustomName() {
			return tile.customName;
		}

		public void setCustomName(String name) {
			// The name is written straight to the shared tile and takes effect without update(),
			// unlike Bukkit, where a tile state's changes apply only on update().
			tile.customName = name;
		}
	}

	/** Chests (a chest beside a chest of the same type forms one double chest inventory) and barrels. */
	public static class LiddedContainerState extends ContainerState implements Lidded {
		LiddedContainerState(Block block, BlockData data, Tile tile) {
			super(block, data, tile);
		}

		@Override
		public Inventory getInventory() {
			if (block == null || containerType(getType()) != InventoryType.CHEST) return tile.inventory;
			// Any same-type chest on any horizontal side joins here, whatever its facing or chest
			// type. In the game, only a chest marked LEFT or RIGHT joins, and only with the
			// partner beside it.
			for (BlockFace face : new BlockFace[] {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST}) {
				Block other = block.getRelative(face);
				if (other.getType() != getType()) continue;
				Tile otherTile = ((ContainerState) other.getState()).tile;
				if (tile.doublePartner != otherTile || otherTile.doubleInventory != tile.doubleInventory) {
					boolean thisFirst = face == BlockFace.EAST || face == BlockFace.SOUTH;
					Inventory left = thisFirst ? tile.inventory : otherTile.inventory, right = thisFirst ? otherTile.inventory : tile.inventory;
					tile.doubleInventory = otherTile.doubleInventory = new DoubleChestInventoryImpl(this, left, right);
					tile.doublePartner = otherTile;
					otherTile.doublePartner = tile;
				}
				return tile.doubleInventory;
			}
			return tile.inventory;
		}

		@Override public void open() { tile.open = true; }
		@Override public void close() { tile.open = false; }
		@Override public boolean isOpen() { return tile.open; }
	}

	public static class FurnaceState extends ContainerState implements Furnace {
		FurnaceState(Block block, BlockData data, Tile tile) {
			super(block, data, tile);
		}

		@Override public FurnaceInventory getInventory() { return (FurnaceInventory) tile.inventory; }
		@Override public short getBurnTime() { return tile.burnTime; }
		/**
		 * As with the custom name, furnace times reach the block at once, without update().
		 */
		@Override public void setBurnTime(short burnTime) { tile.burnTime = burnTime; }
		@Override public void setCookTime(short cookTime) { tile.cookTime = cookTime; }
		@Override public void setCookTimeTotal(int cookTimeTotal) { tile.cookTimeTotal = cookTimeTotal; }
	}

	public static class SmokerState extends FurnaceState implements Smoker {
		SmokerState(Block block, BlockData data, Tile tile) {
			super(block, data, tile);
		}
	}
}
