package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Builds a blueprint from the schematics folder, one block per action, using block items from
 * its inputs. The blueprint's origin is the block on the device's facing side. While the preview is on,
 * the blocks still missing are shown as ghost blocks, at most "Blueprinter Preview Limit" of them
 * (-1 for no limit).
 * <p>
 * A blueprint is a file schematics/NAME.yml with a list "Blocks" of "x,y,z,MATERIAL" entries,
 * the offsets counted from the origin, e.g. "0,0,0,STONE". Blocks are built in list order; a spot
 * already holding something other than air, water or lava is left alone.
 */
public class Blueprinter extends Device
{

	private static final long serialVersionUID = 7232923070728037025L;
	private static String classSpacedNamed = "Blueprinter";

	private String blueprintName = null;
	private boolean preview = false;
	/**
	 * Blocks, ghosts and the count are transient. After a load, the file is read again and the
	 * next action recounts.
	 */
	private transient ArrayList<BlueprintBlock> blocks;
	private transient ArrayList<BlockDisplay> previewDisplays;
	private transient int placed = 0;
	
	/**
	 * One block of a blueprint: its offset from the origin and its material.
	 */
	public static class BlueprintBlock
	{
		public int x;
		public int y;
		public int z;
		public Material material;
		
		public BlueprintBlock(int x, int y, int z, Material material)
		{
			this.x = x;
			this.y = y;
			this.z = z;
			this.material = material;
		}
	}

	public Blueprinter(Location loc)
	{
		super(loc);
		setMaterial("LAPIS_BLOCK");
		deviceName = classSpacedNamed;
		setActionTimer(2);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(3);
		useAutoSlots();
		setUsingAutoUI(true);
		setPollutionGen(1);
		updateDeviceHeadItem();
	}
	
	@Override
	public void updateUI()
	{
		useAutoUI();
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Blueprint", blueprintName == null ? "None" : blueprintName));
		if (getBlocks() != null)
		{
			lore.add(MineUtil.colon(" Built", placed + "/" + getBlocks().size()));
		}
		lore.add(" ");
		lore.add(MineUtil.colon(" Click", "Next Blueprint"));
		getInventory().setItem(11, TUItems.createItem(Material.PAPER, MineItems.whiteBold() + "Blueprint", lore));
		
		ArrayList<String> lore2 = new ArrayList<String>();
		lore2.add(MineUtil.colon(" Preview", preview ? "On" : "Off"));
		lore2.add(MineUtil.colon(" Click", "Toggle Preview"));
		getInventory().setItem(15, TUItems.createItem(Material.SPYGLASS, MineItems.whiteBold() + "Preview", lore2));
	}
	
	@Override
	public ArrayList<String> extraInfoLore()
	{
		return MineUtil.wrapText("Builds the chosen blueprint from the schematics folder in front of it, using the blocks in its input slots.", 45, ChatColor.WHITE, 1);
	}
	
	@Override
	public void visualUpdate(boolean activeAction)
	{
		visualIconUpdate(activeAction, Material.PAPER, 0.75);
	}
	
	@Override
	public void onUIClick(InventoryClickEvent event)
	{
		Player player = (Player) event.getWhoClicked();
		if (event.getSlot() == 11)
		{
			String[] names = getBlueprintNames();
			if (names.length == 0)
			{
				MineUtil.sendMessage(player, ChatColor.RED + "There are no blueprints in the schematics folder.");
				return;
			}
			// Picks the blueprint after the current one, wrapping round.
			int next = 0;
			for (int i = 0; i < names.length; i++)
			{
				// A name not in the list leaves next at 0, which is the first name; this covers no
				// blueprint chosen and a deleted file. With a, b, c and c chosen, the next one is
				// a.
				if (names[i].equals(blueprintName))
				{
					next = (i + 1) % names.length;
				}
			}
			setBlueprint(names[next]);
			player.playSound(player, Sound.UI_BUTTON_CLICK, 1f, 1f);
			updateUI();
		}
		else if (event.getSlot() == 15)
		{
			// Turning the preview off clears the ghosts at once. Turning it on leaves the list
			// empty, so the next action spawns them.
			preview = !preview;
			removePreview();
			player.playSound(player, Sound.UI_BUTTON_CLICK, 1f, 1f);
			updateUI();
		}
	}

	@Override
	public void action()
	{
		ArrayList<BlueprintBlock> blocks = getBlocks();
		if (blocks == null)
		{
			setFailReason("No blueprint selected");
			return;
		}
		Location origin = getOrigin();
		
		// Counts what is built and finds the first block still to place.
		placed = 0;
		BlueprintBlock next = null;
		Block nextBlock = null;
		for (BlueprintBlock bb : blocks)
		{
			Block block = origin.clone().add(bb.x, bb.y, bb.z).getBlock();
			if (block.getType().equals(bb.material))
			{
				placed++;
			}
			else if (next == null && isOpen(block))
			{
				// The first open spot in list order is built next. Spots taken by other blocks are
				// passed over.
				next = bb;
				nextBlock = block;
			}
		}
		
		// Ghosts are refreshed before the power and permission checks, so they update even when
		// nothing gets built.
		updatePreview(origin);
		
		if (next == null)
		{
			// An empty blueprint has 0 of 0 placed and counts as complete.
			setFailReason(placed == blocks.size() ? "Blueprint complete" : "Blocks in the way");
			return;
		}
		if (!isPowered() || !getGrid().hasPower(getActionPower()))
		{
			setFailReason("Need Power");
			return;
		}
		if (closestPlayerDistance > MineMain.distantDistance && !isChunkLoaded())
		{
			setFailReason("Need player nearby");
			return;
		}
		if (!MinetorioListener.canBuild(this, nextBlock.getLocation()) || Device.isDevice(nextBlock.getLocation()))
		{
			setFailReason("Permission needed for block place");
			return;
		}
		ItemStack stack = getInputStack(new ItemStack(next.material));
		if (stack == null)
		{
			setFailReason("Missing " + MineUtil.formatMaterialName(next.material));
			return;
		}
		nextBlock.setType(next.material);
		logItem(stack, -1);
		stack.setAmount(stack.getAmount() - 1);
		// This keeps the shown count right until the next recount.
		placed++;
		getGrid().consumePower(this, getActionPower());
		setConsumingPower(true);
		setFailReason("None");
		if (closestPlayerDistance <= MineMain.closeDistance)
		{
			nextBlock.getWorld().playSound(nextBlock.getLocation(), Sound.BLOCK_LODESTONE_PLACE, 1, 1);
		}
	}
	
	private static boolean isOpen(Block block)
	{
		Material type = block.getType();
		return type.equals(Material.AIR) || type.equals(Material.CAVE_AIR) || type.equals(Material.WATER) || type.equals(Material.LAVA);
	}
	
	/**
	 * The block on the device's facing side.
	 */
	private Location getOrigin()
	{
		return getLocation().getBlock().getRelative(getFacing()).getLocation();
	}
	
	/**
	 * Shows ghost blocks for the missing blocks, up to the preview limit, and drops the ghosts of
	 * blocks that have been built since.
	 */
	private void updatePreview(Location origin)
	{
		// A limit of 0 turns the preview off, and a negative limit means no limit.
		if (!preview || MineMain.bluePrinterLimit == 0)
		{
			removePreview();
			return;
		}
		if (previewDisplays == null)
		{
			previewDisplays = new ArrayList<BlockDisplay>();
		}
		// New ghosts are spawned only when the list is empty; until then, built blocks just lose
		// theirs. With a limit of 10 and 30 missing, the next 10 appear only after the 10 shown
		// are all built.
		if (previewDisplays.isEmpty())
		{
			for (BlueprintBlock bb : getBlocks())
			{
				if (MineMain.bluePrinterLimit > 0 && previewDisplays.size() >= MineMain.bluePrinterLimit)
				{
					break;
				}
				Location at = origin.clone().add(bb.x, bb.y, bb.z);
				if (!at.getBlock().getType().equals(bb.material))
				{
					BlockDisplay display = at.getWorld().spawn(at, BlockDisplay.class);
					display.setBlock(bb.material.createBlockData());
					MineUtil.setDisposableEntity(display);
					previewDisplays.add(display);
				}
			}
		}
		else
		{
			for (BlockDisplay display : new ArrayList<BlockDisplay>(previewDisplays))
			{
				// A ghost is removed once the block at its spot has the ghost's material.
				if (display.getLocation().getBlock().getType().equals(display.getBlock().getMaterial()))
				{
					display.remove();
					previewDisplays.remove(display);
				}
			}
		}
	}
	
	private void removePreview()
	{
		if (previewDisplays != null)
		{
			for (BlockDisplay display : previewDisplays)
			{
				display.remove();
			}
			previewDisplays.clear();
		}
	}
	
	/**
	 * Ghosts are removed when the device is cleaned up or removed, since the list holding them is
	 * not saved.
	 */
	@Override
	public void cleanup()
	{
		removePreview();
	}
	
	@Override
	public void onDeviceRemove()
	{
		removePreview();
	}
	
	public void setBlueprint(String name)
	{
		blueprintName = name;
		// Clearing the cache makes the next getBlocks read the new file.
		blocks = null;
		placed = 0;
		removePreview();
	}
	
	/**
	 * The blocks of the chosen blueprint, read from its file on first use; null when none is
	 * chosen or the file is gone.
	 */
	public ArrayList<BlueprintBlock> getBlocks()
	{
		// A missing file gives null, which is not cached, so the file is looked for again on every
		// call.
		if (blocks == null && blueprintName != null)
		{
			blocks = loadBlueprint(blueprintName);
		}
		return blocks;
	}
	
	public static File getSchematicFolder()
	{
		return new File(MineMain.getPlugin().getDataFolder().getAbsolutePath() + "/" + "schematics");
	}
	
	/**
	 * The blueprint names (file names without ".yml") in the schematics folder, sorted.
	 */
	public static String[] getBlueprintNames()
	{
		File[] files = getSchematicFolder().listFiles();
		// listFiles gives null when the folder does not exist.
		if (files == null)
		{
			return new String[0];
		}
		ArrayList<String> names = new ArrayList<String>();
		for (File file : files)
		{
			if (file.isFile() && file.getName().endsWith(".yml"))
			{
				// This cuts the four characters of ".yml", so "tower.yml" gives "tower". Sorting
				// keeps the click order stable.
				names.add(file.getName().substring(0, file.getName().length() - 4));
			}
		}
		String[] sorted = names.toArray(new String[0]);
		Arrays.sort(sorted);
		return sorted;
	}
	
	/**
	 * Reads schematics/NAME.yml; entries that do not parse or name no block are skipped.
	 */
	public static ArrayList<BlueprintBlock> loadBlueprint(String name)
	{
		File file = new File(getSchematicFolder(), name + ".yml");
		if (!file.exists())
		{
			return null;
		}
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		ArrayList<BlueprintBlock> list = new ArrayList<BlueprintBlock>();
		for (String entry : config.getStringList("Blocks"))
		{
			String[] parts = entry.split(",");
			// Each entry needs exactly four comma parts. Spaces around them are trimmed, so "0, 1,
			// 0, STONE" works.
			if (parts.length != 4)
			{
				continue;
			}
			try
			{
				Material material = Material.matchMaterial(parts[3].trim());
				// Air is refused because an air spot would always count as built.
				if (material == null || !material.isBlock() || material.isAir())
				{
					continue;
				}
				list.add(new BlueprintBlock(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()), material));
			}
			catch (NumberFormatException e)
			{
				// skipped
			}
		}
		return list;
	}
	
	/**
	 * Also registers the device and its menu entry, which no addDevice() does for this class.
	 */
	public static void addRecipe()
	{
		// The guard keeps a second call from registering the class or menu entry twice.
		if (!MinetorioListener.deviceClasses.containsKey(classSpacedNamed))
		{
			MinetorioListener.deviceClasses.put(classSpacedNamed, Blueprinter.class);
			ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, new Blueprinter(null).getDeviceStack(), false);
		}
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Advanced Circuit", 2));
		ings.add(MineItems.getIndustrialItem("Iron Plate", 6));
		ings.add(new ItemStack(Material.PAPER, 8));
		ings.add(new ItemStack(Material.LAPIS_BLOCK, 1));
		RecipeUtils.addDefaultRecipe(new Blueprinter(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
}
