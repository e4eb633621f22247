/*
 * Runs a pump that pushes water, or oil from a nearby resource zone, into the pipe network through
 * the liquid pipe directly above it. Each action refreshes the liquid type, checks grid power, the
 * pipe above and free network space, then adds one batch. The water rate comes from a
 * breadth-first count of nearby water blocks, taken at construction and on the first action. Oil
 * is drawn from the first nearby oil zone that still has stock. updateUI shows the rate, grid
 * size, remaining oil and fail reasons in one information item.
 */
package com.MT.xxxtrigger50xxx.Devices.Liquids;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Pipes.Pipe;
import com.MT.xxxtrigger50xxx.Devices.Pipes.PipeJunction;
import com.MT.xxxtrigger50xxx.Devices.Pipes.PipeManager;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.ResourceZone;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@SuppressWarnings("removal")
public class Pump extends Device
{

	private static final long serialVersionUID = -3929401797254451315L;
	
	/**
	 * waterAmount is the last scan's block count; waterPerTick is the base rate before scaling,
	 * either derived from that count or forced to maxWater when oil is chosen.
	 */
	int waterAmount = 0, waterPerTick = 0;
	
	public static int maxWater = 100;
	
	/**
	 * Transient, so it is null after the device is deserialized until the first action sets it;
	 * until then updateUI labels the liquid as Water.
	 */
	private transient LiquidType extractionType;
	
	public Pump(Location loc)
	{
		super(loc);
		
		setMaterial("HOPPER");
		this.deviceName = "Pump";
		setActionTimer(3);
		setActionPower(3);
		setIdlePower(1);
		setOpenable(true);
		setGridRange(0);
		setUseUI(true);
		setStoreForm(false);
		
		//Check valid location and detect water
		if(loc != null)
			updateWaterPerTick();
		
		this.displayYawOffset = 90;
		updateDeviceHeadItem();
		
		this.setModuleSlots(9);
		setUseProdModules(false);
		setUseEffModules(false);
	}
	
	/**
	 * Scans for up to 25 water blocks within a Manhattan distance of 50 and turns the count into a
	 * rate by integer division: 24 blocks give 24 / 25 = 0, so the rate is 0, while 25 or more
	 * give 1 * 100 = 100.
	 */
	private void updateWaterPerTick()
	{
		waterAmount = calculateLiquidBlocks(getLocation(), 25, Material.WATER, 50);
		waterPerTick = (waterAmount / 25) * maxWater;
	}
	
	/**
	 * Scales the base rate by 1 plus getEffectiveDrive(); a base of 100 with a value of 2 yields
	 * 300 per action.
	 */
	private int getWaterPerTick() { return (waterPerTick * (1 + getEffectiveDrive())); }
	
	@Override
	public void updateUI()
	{
		String str = "Water";
		// Capitalizes only the first letter of the enum name, so OIL is shown as Oil.
		if(extractionType != null) str = extractionType.toString().toLowerCase().substring(0, 1).toUpperCase() + extractionType.toString().toLowerCase().substring(1);
		
		ArrayList<String> lore = TUItems.basicLore(
				MineUtil.colon(" " + str + " Per Action", getWaterPerTick() + " " + ChatColor.GRAY + "(" + TUMaths.roundDouble(((double) getWaterPerTick() / 3d), 2) + "s)")
				);
		lore.add(MineUtil.colon(" Action Time", getActionTimer() + "s"));
		lore.add(MineUtil.colon(" Current Timer", getActionTimer() + "s"));
		int size = 0;
		if(getGrid() != null)
			size = getGrid().gridSize();
		lore.add(MineUtil.colon(" Connected Grid Size", "" + size));
		
		if(extractionType != null && extractionType.equals(LiquidType.OIL))
		{
			ResourceZone rz = getOilZone();
			if(rz != null)
			{
				lore.add(" ");
				lore.add(MineUtil.colon(" Remaining Oil", "" + rz.getStoredResource()));
			}
		}
		
		if(!getFailReason().equals("None"))
			lore.add(ChatColor.RED + " - "+ getFailReason());
		// The missing-water note appears only for the water type with a zero scaled rate, so an
		// oil pump never shows it.
		if(getWaterPerTick() == 0 && (extractionType != null && extractionType.equals(LiquidType.WATER)))
			lore.add(ChatColor.RED + " - No water beneath device.");

		//Quick-Make and add item to UI
		ItemStack waterStack = TUItems.createItem(Material.HOPPER, MineItems.whiteBold()+"Device Information", lore);
		waterStack = TUItems.setModelData(waterStack, 9256);
		
		Inventory inv = getInventory();
		inv.setItem(13, waterStack);
		
		ItemStack gPane = MainMenu.createGoldPane();
		
		// Slot 13 holds the information item; every other slot from 0 to 26 is overwritten with a
		// gold pane.
		for(int i = 0; i <= 26; i++)
		{
			if(i != 13)
				inv.setItem(i, gPane);
		}
		
	}
	
	/**
	 * Running total of water units delivered but not yet charged in power; it is settled in steps
	 * of 100 at the end of action().
	 */
	private int waterMoved = 0;
	
	/**
	 * Transient, so the water rescan and a forced type refresh run again on the first action after
	 * the device is loaded.
	 */
	private transient boolean firstScan = false;
	@Override
	public void action()
	{
		if(!firstScan)
		{
			firstScan = true;
			this.updateWaterPerTick();
			updateExtractionType(true);
		}
		if(extractionType == null)
		{
			updateExtractionType(TUMaths.isPlayerNearby(getLocation(), 8.0));
		}
		
		// Without a grid that holds enough power for one action, nothing runs and no fail reason
		// is set.
		if(getGrid() == null) return;
		
		if(!getGrid().hasPower(getActionPower())) return;
		
		//Keep updating this as incase new oil or tank is build, update when player near when no type
		updateExtractionType(TUMaths.isPlayerNearby(getLocation(), 8.0));
		
		//Pipe directly above the pump
		Pipe pipe = PipeManager.getPipe(getLocation().add(0, 1, 0));		
		// Only a plain Pipe counts; a PipeJunction above is rejected the same way as no pipe at
		// all.
		if(pipe == null || pipe instanceof PipeJunction)
		{
			setFailReason("No connected liquid pipe above");
			return;
		}
		
		if(pipe.getPipeNetwork() == null) return;
		
		//Check Free Space
		if((pipe.getPipeNetwork().getTotalLiquid() >= pipe.getPipeNetwork().getTotalCapacity()))
		{
			//No free space
			setFailReason("Connected pipes full");
			return;
		}
		
		boolean oilHandle = false;
		ResourceZone oil = null;
		
		if(extractionType == LiquidType.OIL)
		{
			oil = getOilZone();
			
			// Oil moves at most 100 units per action and is further limited by the network's free
			// space: with 250 stored and 40 free, 40 units are added to the network and extracted
			// from the zone.
			int pumped = oil == null ? 0 : oil.getStoredResource();
			if(pumped >= 100) pumped = 100;
			if(pumped <= 0)
			{
				setFailReason("No oil to pump");
				return;
			}
			
			if(pumped > pipe.getPipeNetwork().getFreeSpace()) pumped = pipe.getPipeNetwork().getFreeSpace();
			
			pipe.getPipeNetwork().addLiquid(getExtractionType(), pumped);
			oil.extractResource(pumped);
			oilHandle = true;
		}
		if(!oilHandle)
		{
			//Should have free space at minimum
			
			int remaining = pipe.getPipeNetwork().addLiquid(getExtractionType(), getWaterPerTick());
			// addLiquid returns the amount that did not fit, so moved is only the part actually
			// accepted; with a rate of 100 and 30 left over, 70 is counted.
			int moved = getWaterPerTick() - remaining;
			
			waterMoved += moved;		
		}
		if(MinetorioListener.isPlayerNearby1DOPT(getLocationREADONLY(), 8))
			getLocationREADONLY().getBlock().getWorld().playSound(getLocationREADONLY(), Sound.ITEM_BOTTLE_FILL, 0.5f, 0.8f);

		
		// Power is charged in batches: once at least 100 units have accumulated, one action's
		// power is consumed and 100 is subtracted, so 170 moved leaves 70 carried over.
		if(waterMoved >= 100)
		{
			getGrid().consumePower(this, getActionPower());
			waterMoved -= 100;
		}
	}
	
	public LiquidType getExtractionType() { return extractionType; }
	
	private transient boolean waterBelow = false;
	
	/**
	 * Refreshes only when a player is near or no type is set yet. Oil wins when a stocked oil zone
	 * is near and the block below the pump is not water, and waterPerTick is then forced to
	 * maxWater; otherwise the type falls back to water and the scanned rate is kept.
	 */
	private void updateExtractionType(boolean playerNear)
	{
		if(!(playerNear || extractionType == null)) return;
		
		waterBelow = getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.WATER);
		ResourceZone rz = getOilZone();
		if(rz != null && !waterBelow)
		{
			extractionType = LiquidType.OIL;
			waterPerTick = maxWater;
			return;
		}
		
		//Fallback to water (can produce no-water fail reason)
		extractionType = LiquidType.WATER;
	}
	
	/**
	 * Returns the first nearby zone whose resource type is the string OIL and whose stock is above
	 * zero. Null zones and zones without a type are skipped, and null is returned when no zone
	 * qualifies.
	 */
	private ResourceZone getOilZone()
	{
		Iterator<?> iterator = ResourceZone.getNearResourceZones(getLocation()).iterator();
		while(iterator.hasNext())
		{
			ResourceZone rz = (ResourceZone) iterator.next();
			if(rz == null) continue;
			if(rz.getResourceType() == null) continue;
			if(rz.getResourceType().equals("OIL") && rz.getStoredResource() > 0)
				return rz;
		}
		
		return null;
	}
	
	//Liquid Block Scaning
	public static int calculateLiquidBlocks(Location start, int maxBlocks, Material liquidType, int maxRange)
	{
        // Breadth-first flood from the start block. Each polled block tests every BlockFace value
        // as a neighbour, so diagonal offsets are included, and each unvisited block of the given
        // material within maxRange is queued and counted once. The start block itself is expanded
        // but never counted.
        if (start == null || maxBlocks <= 0)
            return 0;
        
        World world = start.getWorld();
        if (world == null)
            return 0;
        
        Set<Block> visited = new HashSet<>();
        Queue<Block> queue = new LinkedList<>();
        int liquidBlocks = 0;

        Block startBlock = start.getBlock();
        queue.offer(startBlock);

        while (!queue.isEmpty() && liquidBlocks < maxBlocks) 
        {
            Block currentBlock = queue.poll();
            visited.add(currentBlock);

            for (BlockFace face : BlockFace.values()) 
            {
                Block neighborBlock = currentBlock.getRelative(face);
                Location neighborLoc = neighborBlock.getLocation();
                
                if (!visited.contains(neighborBlock) && neighborBlock.getType().equals(liquidType) && TUMaths.getManhattanDistance(start, neighborLoc) <= maxRange) 
                {
                    queue.offer(neighborBlock);
                    visited.add(neighborBlock);
                    liquidBlocks++;
                }
            }
        }
        return liquidBlocks;
    }
	
	//Liquid Block Scaning
	public static int calculateSourceWaterBlocks(Location start, int maxBlocks, int maxRange)
	{
	    // Works like calculateLiquidBlocks but only for water source blocks: flowing water is
	    // neither counted nor expanded through, so source blocks reachable only across flowing
	    // water are not counted.
	    if (start == null || maxBlocks <= 0)
	        return 0;

	    World world = start.getWorld();
	    if (world == null)
	        return 0;

	    Set<Block> visited = new HashSet<>();
	    Queue<Block> queue = new LinkedList<>();
	    int liquidBlocks = 0;

	    Block startBlock = start.getBlock();
	    queue.offer(startBlock);

	    while (!queue.isEmpty() && liquidBlocks < maxBlocks) {
	        Block currentBlock = queue.poll();
	        visited.add(currentBlock);

	        for (BlockFace face : BlockFace.values()) 
	        {
	            Block neighborBlock = currentBlock.getRelative(face);
	            Location neighborLoc = neighborBlock.getLocation();

	            if (!visited.contains(neighborBlock) && neighborBlock.getType().equals(Material.WATER) && TUMaths.getManhattanDistance(start, neighborLoc) <= maxRange) 
	            {
	                if (isWaterSource(neighborBlock)) 
	                {
	                	queue.offer(neighborBlock);
	                	visited.add(neighborBlock);
	                	liquidBlocks++;
	                }
	            }
	        }
	    }
	    return liquidBlocks;
	}
	
	/**
	 * A block counts as a source when it is water and its Levelled level is 0; any other level is
	 * flowing water.
	 */
	public static boolean isWaterSource(Block block) 
	{
	    if (block.getType() != Material.WATER)
	        return false;
	       
	    BlockData blockData = block.getBlockData();
	    if (blockData instanceof Levelled) 
	    {
	        Levelled levelled = (Levelled) blockData;
	        if (levelled.getLevel() == 0) 
	            return true;
	         
	    }
	     
	    return false;
	}

}
