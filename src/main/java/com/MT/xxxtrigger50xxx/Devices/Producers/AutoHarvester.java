/*
 * Builds a powered harvester that works an 11 by 3 by 11 block area centred on the device. Each
 * action first collects candidate spots: farmland with something on top, pumpkins, melons, cocoa
 * and kelp, and the top of sugar cane or cactus columns at least two blocks tall. It then needs at
 * least one hoe in its inventory. For every spot with drops, it charges one action's power,
 * damages the first hoe, stores the drops and clears the harvested block. getHarvestable decides
 * the drops, deferring to LiteFarms when that plugin is active and returns a result. The block
 * list and the location list are built once and cached on the instance.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PluginSupport.LiteFarmSupport;
import com.MT.xxxtrigger50xxx.PowerGrid.PowerGrid;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class AutoHarvester extends Device{
	private static final long serialVersionUID = 7571974070728037020L;
	private transient Item item = null;

	public AutoHarvester(Location loc) {
		super(loc);
		setMaterial("DARK_PRISMARINE_SLAB");
		deviceName = "Auto Harvester";
		
		setActionTimer(5);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(3);
		useAutoSlots();
		setPollutionGen(2);
		setModuleSlots(3);
		setUseProdModules(false);

		displayYScaleShift = -1;
		updateDeviceHeadItem();
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.GOLDEN_HOE, 0.5);
	}

	@Override
	public void cleanup() {
		if(item != null)
			item.remove();
	}

	/**
	 * Blocks that are harvested directly by breaking them, without farmland below.
	 */
	private static final Set<Material> DIRECT_CROPS = Set.of(Material.PUMPKIN, Material.MELON, Material.COCOA, Material.KELP);
	private static final Set<Material> HOES = Set.of(
		    Material.WOODEN_HOE, Material.STONE_HOE, Material.IRON_HOE, Material.GOLDEN_HOE, Material.DIAMOND_HOE, Material.NETHERITE_HOE
		);
	
	/**
	 * Transient working lists. Java deserialization leaves them null and skips these initializers,
	 * which is why action recreates them.
	 */
	private transient List<Block> cachedBlocks;
	private transient List<Block> cropSpots = new ArrayList<Block>();
	private transient List<ItemStack> hoes = new ArrayList<ItemStack>();
	private transient List<ItemStack> gatherables = new ArrayList<ItemStack>();
	
	@Override
	public void action() {
	    // After deserialization these lists are null, and using them without this step would
	    // throw.
	    if(cropSpots == null) {
	        cropSpots = new ArrayList<Block>();
	        hoes = new ArrayList<ItemStack>();
	        gatherables = new ArrayList<ItemStack>();
	    }
	    if(!isPowered()) return;

	    int outputSlot = getOutputSlot();
	    if(outputSlot == -1) { setFailReason("No output space"); return; }

	    Location baseLoc = getLocation();
	    World world = baseLoc.getWorld();
	    boolean playerNear = TUMaths.isPlayerNearby(baseLoc, MineMain.farDistance);
	    // A player within farDistance counts as loaded even if isChunkLoaded would say otherwise.
	    boolean isLoaded = playerNear || isChunkLoaded();
	    if(!isLoaded) return;

	    final PowerGrid grid = getGrid();
	    final int powerCost = getActionPower();
	    if(!grid.hasPower(powerCost)) return;

	    boolean playSound = false;
	    // The scan area is turned into Block objects once and reused on later actions.
	    if (cachedBlocks == null) {
	        cachedBlocks = new ArrayList<>();
	        for (Location loc : generateLocationsInArea()) {
	           cachedBlocks.add(loc.getBlock());
	        }
	    }

	    cropSpots.clear();
	    hoes.clear();

	    for (Block block : cachedBlocks) {
	        if (!isLocationLoaded(block.getLocation())) continue;

	        Material type = block.getType();

	        // Farmland is the spot for the crop above it, and only when something other than air
	        // sits on top.
	        if(type == Material.FARMLAND) {
	        	Block up = block.getRelative(BlockFace.UP);
	            if(up.getType() != Material.AIR) cropSpots.add(block);
	        } else if (DIRECT_CROPS.contains(type)) {
	            cropSpots.add(block);
	        } else if (type == Material.SUGAR_CANE) {
	            Block top = block;
	            for (int i = 0; i < 4; i++) {
	                Block up = top.getRelative(BlockFace.UP);
	                if (up.getType() != Material.SUGAR_CANE) break;
	                top = up;
	            }
	            if (top.getRelative(BlockFace.DOWN).getType() == Material.SUGAR_CANE) cropSpots.add(top);
	        } else if (type == Material.CACTUS) {
	            Block top = block;
	            for (int i = 0; i < 3; i++) {
	                Block up = top.getRelative(BlockFace.UP);
	                if (up.getType() != Material.CACTUS) break;
	                top = up;
	            }
	            if (top.getRelative(BlockFace.DOWN).getType() == Material.CACTUS) cropSpots.add(top);
	        }
	    }

	    // Scans the whole inventory for any hoe type. Only the first one found is damaged.
	    for(ItemStack stack : getInventory()) {
	        if(stack != null && HOES.contains(stack.getType())) hoes.add(stack);
	    }

	    if(hoes.isEmpty()) {
	        if(playerNear) spawnInactiveParticles();
	        setFailReason("Missing hoes");
	        return;
	    }

	    // Power is checked before each spot, so a weak grid harvests only some spots per action.
	    for(Block spotBlock : cropSpots) {
	        if(!grid.hasPower(powerCost)) break;

	        Location spotLoc = spotBlock.getLocation();
	        // Spots where MinetorioListener.canBuild rejects this device are skipped.
	        if(!MinetorioListener.canBuild(this, spotLoc)) continue;

	        gatherables.clear();
	        // Reset to true before each spot.
	        removeNextCrop = true;

	        // Now gather items
	        if(spotBlock.getType() == Material.FARMLAND) {
	        	Block crop = spotBlock.getRelative(BlockFace.UP);
	            gatherables.addAll(getHarvestable(crop));
	        }
	        gatherables.addAll(getHarvestable(spotBlock));

	        // Immature crops give no drops. They cost no power and no hoe durability.
	        if(gatherables.isEmpty()) continue;

	        // Recheck output space before consuming power
	        outputSlot = getOutputSlot();
	        if(outputSlot == -1) break;

	        // One action's power and one hoe damage are charged per harvested spot, not per drop.
	        grid.consumePower(this, powerCost);
	        setConsumingPower(true);
	        ItemStack hoe = hoes.get(0);
	        MineUtil.damageItemStack(hoe, spotLoc, getInventory());
	        boolean isCropBlock = false;
	        for(ItemStack item : gatherables) {
	            outputSlot = getOutputSlot();
	            logItem(item);
	            // Drops that find no free output slot are dropped at the spot instead of being
	            // lost.
	            if(outputSlot == -1) world.dropItemNaturally(spotLoc, item);
	            else getInventory().setItem(outputSlot, item);

	            Material mat = item.getType();
	            if(mat == Material.PUMPKIN || mat == Material.MELON ||
	               mat == Material.SUGAR_CANE || mat == Material.COCOA_BEANS ||
	               mat == Material.CACTUS || mat == Material.KELP) {
	                isCropBlock = true;
	            }
	        }

	        // Block-type drops mean the spot itself was the crop. It becomes air, or water for
	        // kelp so the water stays in place. For a spot such as wheat on farmland, the block
	        // above is cleared instead.
	        if(isCropBlock) {
	            if(spotBlock.getType() == Material.KELP) spotBlock.setType(Material.WATER);
	            else spotBlock.setType(Material.AIR);
	        } else if(removeNextCrop) {
	        	spotBlock.getRelative(BlockFace.UP).setType(Material.AIR);
	        }

	        playSound = true;

	        if(playerNear) MineUtil.spawnParticleLine(TUMaths.centerLocation(baseLoc, 0.8), spotLoc.clone().add(0,1,0),  MineMain.version.getDrippingLavaParticle(), 1, 0.5);
	    }

	    if(playSound) world.playSound(baseLoc, Sound.BLOCK_CROP_BREAK, 1,1);
	}
	
	public boolean removeNextCrop = true;
	
	/**
	 * Cache for generateLocationsInArea, rebuilt only after deserialization.
	 */
	private transient List<Location> cachedLocations;
	
	/**
	 * Blocks that are not Ageable count as fully grown. Pumpkin, melon, sugar cane, cactus and
	 * kelp give one of themselves at any age.
	 */
	private ArrayList<ItemStack> getHarvestable(Block block) {
		ArrayList<ItemStack> stacks = new ArrayList<ItemStack>();
		boolean fullyGrown = true;
		BlockData blockData;
        if ((blockData = block.getBlockData()) instanceof Ageable) {
            Ageable ageable = (Ageable) blockData;
            fullyGrown = ageable.getAge() == ageable.getMaximumAge();
        }
		
		// A non-null LiteFarms result replaces the built-in drop table completely.
		if(MineMain.usingLiteFarms) {
			ArrayList<ItemStack> lStacks = LiteFarmSupport.liteFarmAutoHarvest(this, block, fullyGrown);
			if(lStacks != null)
				return lStacks;
		}
		
		// Mature crop drops: wheat gives 1 wheat plus a roll of 1 to 4 seeds. Beetroots give 2
		// beetroot and 1 seed. Carrots and potatoes give 2 each, and cocoa gives 3 beans.
		if(fullyGrown) {
			if(block.getType().equals(Material.WHEAT)) {
				stacks.add(new ItemStack(Material.WHEAT, 1));
				stacks.add(new ItemStack(Material.WHEAT_SEEDS, TUMaths.rollRange(1, 4)));
			}
			if(block.getType().equals(Material.BEETROOTS)) {
				stacks.add(new ItemStack(Material.BEETROOT, 2));
				stacks.add(new ItemStack(Material.BEETROOT_SEEDS, 1));
			}
			if(block.getType().equals(Material.CARROTS))
				stacks.add(new ItemStack(Material.CARROT, 2));
			if(block.getType().equals(Material.POTATOES))
				stacks.add(new ItemStack(Material.POTATO, 2));
			if(block.getType().equals(Material.COCOA))
				stacks.add(new ItemStack(Material.COCOA_BEANS, 3));
		}
		if(block.getType().equals(Material.PUMPKIN))
			stacks.add(new ItemStack(Material.PUMPKIN));
		if(block.getType().equals(Material.MELON))
			stacks.add(new ItemStack(Material.MELON));
		if(block.getType().equals(Material.SUGAR_CANE))
			stacks.add(new ItemStack(Material.SUGAR_CANE));
		if(block.getType().equals(Material.CACTUS))
			stacks.add(new ItemStack(Material.CACTUS));
		if(block.getType().equals(Material.KELP))
			stacks.add(new ItemStack(Material.KELP));

		return stacks;
	}

	/**
	 * Example: a device at block x 10, y 64, z 10 gives x and z 5 to 15 and y 63 to 65. That is 11
	 * by 3 by 11, or 363 locations.
	 */
	public List<Location> generateLocationsInArea() {
		if(cachedLocations != null) return cachedLocations;

		// Define the area's boundaries
		Location corner1 = getLocation();
		corner1.setX(corner1.getX() - 5);
		corner1.setZ(corner1.getZ() - 5);
		corner1.setY(corner1.getY() - 1);

		Location corner2 = getLocation();
		corner2.setX(corner2.getX() + 5);
		corner2.setZ(corner2.getZ() + 5);
		corner2.setY(corner2.getY() + 1);

		List<Location> locations = new ArrayList<>();

		// Ensure min and max are correctly calculated
		int minX = Math.min(corner1.getBlockX(), corner2.getBlockX());
		int minY = Math.min(corner1.getBlockY(), corner2.getBlockY());
		int minZ = Math.min(corner1.getBlockZ(), corner2.getBlockZ());
		int maxX = Math.max(corner1.getBlockX(), corner2.getBlockX());
		int maxY = Math.max(corner1.getBlockY(), corner2.getBlockY());
		int maxZ = Math.max(corner1.getBlockZ(), corner2.getBlockZ());

		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				for (int z = minZ; z <= maxZ; z++) {
					// Each location is set to the centre of its block.
					locations.add(new Location(corner1.getWorld(), x + 0.5, y + 0.5, z + 0.5));
				}
			}
		}

		cachedLocations = locations;
		return locations;
	}
}
