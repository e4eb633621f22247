package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PowerGrid.PowerGrid;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Automatic lumberjack of choice for any half baked factory
 * It scans the area around the slab for wood and, depending on the
 * config, leaves.
 */
public class AutoLogger extends Device {
	private static final long serialVersionUID = 7571974070728037021L;
	
	public AutoLogger(Location workPlace) {
		super(workPlace);
	    setMaterial("OAK_SLAB");
	    deviceName = "Auto Logger";
	    setActionTimer(1);
	    setGridRange(5);
	    setUseUI(true);
	    setRefreshInv(false);
	    setIdlePower(1);
	    setActionPower(3);
	    useAutoSlots();
	    setPollutionGen(5);
	    setModuleSlots(6);
	    
	    displayYScaleShift = -1;
	    updateDeviceHeadItem();
	    displayRotationOffset -= 90;
	}
	
	@Override
	public void updateUI() {
		useAutoUI();
	}
	@Override
	public void visualUpdate(boolean playerNear) {
	    visualIconUpdate(playerNear, Material.GOLDEN_AXE, 0.5);
	    
	}
	private transient Item item;
	@Override
	public void cleanup() {
		if (item != null) {
			item.remove();
		}
	}
	/**
	 * Clears the wait set after an empty scan, so the next action scans the area again.
	 */
	public void resetCooldown() {
		logScanCooldown = 0;
	}
	/**
	 * Transient fields come back null after deserialization. action() rebuilds the scan area when
	 * logCorner1 is null and the spot list when logSpots is null.
	 */
	private transient Location logCorner1 = null, logCorner2 = null;
	private transient List<Location> scanLoctions = new ArrayList<Location>();
	private int logScanCooldown = 0;
	private transient ArrayList<Location> logSpots = new ArrayList<Location>();
	// Axes accepted as cutting tools
	private static final Set<Material> AXES = Set.of(
			Material.WOODEN_AXE, Material.STONE_AXE,
			Material.COPPER_AXE, Material.GOLDEN_AXE,
			Material.IRON_AXE, Material.DIAMOND_AXE, Material.NETHERITE_AXE
			);
	/**
	 * One action cuts at most one log or up to five leaves. The area is only rescanned once the
	 * remembered spot list is empty. Every return before the cutting loop costs no power.
	 */
	@Override
	public void action() {
		if (!isPowered()) return;
	    final Location loc = getLocation();
	    final PowerGrid grid = getGrid();
	    // Check power early to avoid wasted work
	    int actionPower = getActionPower();
	    if (!grid.hasPower(actionPower)) return;
	    // If we have no output slot skip
	    final int outSlot = getOutputSlot();
	    if (outSlot == -1) {
	    	setFailReason("No output space");
	    	return;
	    }
	    // Log scan cooldown stops scans from happening right after a scan detects no logs
	    if (logScanCooldown > 0) {
	    	setFailReason("Log Scan in " + logScanCooldown + "s");
	        // Counted in actions, so the 60 set after an empty scan skips the next 60 actions.
	        logScanCooldown--;
	        return;
	    }
        // Chunk loaded or close enough to the player to be loaded
        boolean loadedChunk = closestPlayerDistance <= MineMain.chunkViewDistance || isChunkLoaded();
        if (!loadedChunk) {
        	return;
        }
        boolean playerIsVeryClose = closestPlayerDistance <= MineMain.farDistance;
        // Check for axes
        List<ItemStack> axes = new ArrayList<ItemStack>();
        ItemStack cutExtra = null;
        for (ItemStack i : getInputItems()) {
        	if (!TUItems.isValid(i)) continue;
        	Material m = i.getType();
        	if (AXES.contains(m)) {
        		axes.add(i);
        	} else if (m == Material.SHEARS) {
        		cutExtra = i;
        	}
        }
        if (axes.isEmpty()) {
        	if (playerIsVeryClose) spawnInactiveParticles();
        	setFailReason("Missing axes");
    		return;
    	}
        // Generate locations if none exist
        if (logCorner1 == null) {
            // The box reaches 10 blocks below, 15 above and 10 out on each side. It is built once,
            // because logCorner1 stays set afterwards.
            logCorner1 = loc.clone().add(-10, -10, -10);
            logCorner2 = loc.clone().add(10, 15, 10);
            scanLoctions = MineUtil.generateLocationsInArea(logCorner1, logCorner2);
        }
        // Init array if needed
        if (logSpots == null) {
        	logSpots = new ArrayList<Location>();
        }
        boolean leafApproved = MineMain.autoLoggerBreaksLeaves;
        boolean playSnd = false, leafSnd = false;
        // If list of valid log blocks is empty search for more logs
        if (logSpots.isEmpty()) {
        	// Find any and all log locations
        	for (Location l : scanLoctions) {
                // Only check loaded block locations
                if (!isLocationLoaded(l)) continue;
                
            	// This test must match the recheck in the cutting loop. Leaves are only listed
            	// when the config allows breaking them.
            	final Material block = l.getBlock().getType();
                // Handle log breaking
                if (Tag.LOGS.isTagged(block) 
                        || block.name().endsWith("_WOOD") 
                        || block.name().endsWith("_ROOTS")
                        || leafApproved && Tag.LEAVES.isTagged(block)) {
                	logSpots.add(l);
                }
            }
        	// If no viable spots found, wait 60 actions before scanning again
        	if (logSpots.isEmpty()) {
    	        logScanCooldown = 60;
                return;
        	}
        }
        int leafBreak = 0;
        
        // The chunk caches live for one action only, so a chunk that unloads between actions is
        // checked again.
        Set<Long> badChunk = new HashSet<Long>(); // Keeps track of chunks for speed
        Set<Long> goodChunk = new HashSet<Long>();
        // Every spot that is skipped or cut is removed, so the list drains until the next rescan.
        Iterator<Location> i = logSpots.iterator();
        while (i.hasNext() && grid.hasPower(actionPower) && outSlot != -1) {
        	final Location l = i.next();
        	// Check if the chunk of the location is loaded, already checked chunks come from the cache
        	final int cx = l.getBlockX() >> 4;
	        final int cz = l.getBlockZ() >> 4;
	        // cx fills the high 32 bits, and the mask stops a negative cz from sign-extending over
	        // it. For example, cx=1 and cz=-1 give 0x00000001FFFFFFFF.
	        final long key = (((long)cx) << 32) | (cz & 0xffffffffL);
	        if (badChunk.contains(key)) {
	        	i.remove();
	        	continue;
	        }
	        if (!goodChunk.contains(key)) {
	        	if (!l.getWorld().isChunkLoaded(cx, cz)) {
	        		badChunk.add(key);
	        		i.remove();
	        		continue;
	        	} else {
	        		goodChunk.add(key);
	        	}
	        }
        	
	        // Check if the device may build at this location
        	if (!MinetorioListener.canBuild(this, l)) {
        		i.remove();
        		continue;
        	}
            // Handle log breaking, block might have been broken by players in the meantime
	        final Block block = l.getBlock();
            final Material type = block.getType();
            // This repeats the scan test because the block may have changed since the scan. Any
            // other block is dropped from the list.
            boolean isLeaf = leafApproved && Tag.LEAVES.isTagged(type);
            boolean isWood = Tag.LOGS.isTagged(type)
                    || type.name().endsWith("_WOOD")
                    || type.name().endsWith("_ROOTS");
            if (!isLeaf && !isWood) {
            	i.remove();
            	continue;
            }

	        // Consume power and action tick
        	grid.consumePower(this, actionPower);
        	setConsumingPower(true);
        	
        	// Only the first axe in input order wears down.
        	ItemStack tool = axes.get(0);
        	boolean softCut = false;
        	// Leaves cut with shears wear the shears and yield the leaf block itself. Without
        	// shears the axe wears, and only random drops come out.
        	if (isLeaf) {
        		if (cutExtra == null) {
        			// Damage axe on break
    	            MineUtil.damageItemStack(tool, l, getInventory());
            	} else {
            		// Damage shears on break
    	            MineUtil.damageItemStack(cutExtra, l, getInventory());
    	            softCut = true;
            	}
        	} else {
                // Damage axe on break
	            MineUtil.damageItemStack(tool, l, getInventory());
        	}
	        if (isLeaf && !softCut) {
	        	leafSnd = true;
        		// This must run before the block becomes air, because the drop rolls read the leaf
        		// type from the world.
        		handleLeafDrops(l);
	        } else {
		        // The item is the broken block's own type, so OAK_LOG yields OAK_LOG.
		        ItemStack produce = new ItemStack(type);
		        productivityResult(produce);
		        // Place the log in to the output slot
		        getInventory().setItem(outSlot, produce);
		        logItem(produce);
	        	incrementProductivity();
	        }
        	// Actually break the block
        	block.setType(Material.AIR);

			if (playerIsVeryClose) {
				playSnd = true;
			    // Draw particle effect line
			    Location start = TUMaths.centerLocation(loc, 0.8);
			    Location end = block.getRelative(BlockFace.UP).getLocation();
			    MineUtil.spawnParticleLine(start, end, Particle.ASH, 1, 0.25);
			}
			// Remove the log of the to break list
        	i.remove();
        	// A log or a leaf cut with shears ends the pass at once, since each fills the output
        	// slot. Other leaves continue up to five, and a log met after some leaves still ends the pass.
        	if (isLeaf && !softCut) {
        		leafBreak++;
        		if (leafBreak >= 5) {
        			break; // Do not cut more than 5 leaves at a time
        		}
        	} else {
        		break; // Only cut one log per action
        	}
        }
		if (playSnd) {
			// leafSnd is only set by leaves broken without shears; every other cut plays the wood
			// sound.
			Sound snd = leafSnd ? Sound.BLOCK_AZALEA_LEAVES_BREAK : Sound.BLOCK_WOOD_BREAK;
			loc.getWorld().playSound(loc, snd, 1f, 1f);
        }
	}
	/**
	 * Rolls sticks, then saplings, then apples, and stops at the first hit, so at most one stack
	 * drops. The sapling is named from the leaf, so OAK_LEAVES gives OAK_SAPLING. Leaves with no
	 * matching material drop no sapling.
	 */
	private void handleLeafDrops(Location l) {
		ItemStack drop = null;
		if (TUMaths.rollRange(0, 99) <= 1) { // 2% sticks
			drop = new ItemStack(Material.STICK, TUMaths.rollRange(1, 2));
		}
		if (drop == null && TUMaths.rollRange(0, 19) <= 0) { // 5% saplings
			Material sapling = Material.matchMaterial(l.getBlock().getType().name().replace("_LEAVES", "_SAPLING") );
			if (sapling != null) {
				drop = new ItemStack(sapling, TUMaths.rollRange(1, 2));
			}
		}
		// The apple roll happens for every leaf type, but only oak and dark oak leaves turn a hit
		// into an apple.
		if (drop == null && TUMaths.rollRange(0, 199) == 0) { // 0.5% Apples, only for oak and dark oak
			if (l.getBlock().getType() == Material.OAK_LEAVES || l.getBlock().getType() == Material.DARK_OAK_LEAVES) {
				drop = new ItemStack(Material.APPLE);
			}
		}
		if (drop != null) {
			l.getWorld().dropItem(TUMaths.centerLocation(l, 0.5), drop);
		}
	}

}
