/*
 * Keeps a registry, keyed by block location, of vanilla container blocks so that their contents
 * can be reached whether or not the chunk is loaded. Inventories of type CHEST are kept entirely
 * in a virtual inventory. Other containers use the live block inventory while their chunk is
 * loaded and a virtual copy while it is not. handleChunkUnload and handeChunkLoad drive that swap
 * through devicesByChunk. getVanillaDevice creates entries on first access, and a double chest
 * maps both halves to one instance.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.block.Lidded;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class VanillaDevice {

	//static handler for device access from location	
	private static HashMap<Location, VanillaDevice> vanillaDevices = new HashMap<Location, VanillaDevice>();
	/**
	 * Holds every instance registered through updateState; removeVanillaDevice takes it out again.
	 */
	private static HashSet<VanillaDevice> imposableDevcies = new HashSet<VanillaDevice>();
	
	/**
	 * Returns a copy, and a double chest appears once because both keys hold the same instance.
	 */
	public static HashSet<VanillaDevice> getAllVanillaDevices(){
		return new HashSet<VanillaDevice>(vanillaDevices.values());
	}
	public static HashSet<VanillaDevice> getImposableVanillaDevices(){
		return new HashSet<VanillaDevice>(imposableDevcies);
	}
	public static boolean isVanillaDevice(Location location){
		return vanillaDevices.containsKey(location);
	}
	/**
	 * Does nothing if any device is already registered at the location.
	 */
	public static void createVanillaDevice(BlockInventoryHolder bih){
		if(!isVanillaDevice(bih.getBlock().getLocation())){	
			vanillaDevices.put(bih.getBlock().getLocation(), new VanillaDevice(bih));
		}
	}	
	/**
	 * Can return null after printing a stack trace when the block holds no inventory.
	 */
	public static VanillaDevice getVanillaDevice(Location loc){
		if(isVanillaDevice(loc)){
			return vanillaDevices.get(loc);
		} else {
			if(loc.getBlock().getType().equals(Material.CHEST) || (!MineMain.is1218AndBelow && loc.getBlock().getType().equals(Material.COPPER_CHEST))){
				//a chest on a chunk border may be half of a double chest in the neighbouring chunk
				loadAdjacentChunksIfOnBorder(loc);
			}
			 
			BlockState state = loc.getBlock().getState();
			if(state instanceof BlockInventoryHolder){		
				//chest will have regsitered with the constructor
				createVanillaDevice((BlockInventoryHolder) state);				
			}
			
			// The constructor may have registered both halves of a double chest, so the map is
			// read again here.
			if(!isVanillaDevice(loc)){
				new Exception("Vanilla device could not be created, send this to Alex / Sam " + loc.getBlock().getType() + " @" + TUMaths.locationString(loc)).printStackTrace();
			}
						
			return vanillaDevices.get(loc);
		}
		
	}
	//chest inventories are kept entirely in the virtual inventory
	public boolean fullVirtual = false;
	//storage inventory when off chunk
	private Inventory virtualInventory;
	//stoarage inventory when on chunk
	private Inventory physicalInventory;
	/**
	 * primary is the left half of a double chest or the block itself; secondary is set only for
	 * double chests.
	 */
	private Location primary , secondary;
	
	/**
	 * Holds the block inventory read while the chunk is loaded; it is cleared when the chunk
	 * unloads or is found not loaded.
	 */
	private transient Inventory cached;
	
	/**
	 * For CHEST types the contents are copied into a new virtual inventory of the same size. For
	 * other types the virtual inventory starts empty and the block inventory stays live. Current
	 * viewers are then reopened on getInventory.
	 */
	public VanillaDevice(BlockInventoryHolder bih){
		if(bih.getInventory().getType().equals(InventoryType.CHEST)){
			fullVirtual = true;
			virtualInventory = Bukkit.createInventory(null, bih.getInventory().getSize());
			virtualInventory.setContents(bih.getInventory().getContents());
		} else {
			//type does not matter for interaction
			virtualInventory = Bukkit.createInventory(null, bih.getInventory().getType());
			physicalInventory = bih.getInventory();
		}
		updateState(bih);		
		registerDevice();
		for(HumanEntity hent : bih.getInventory().getViewers()){
			hent.closeInventory();
			hent.openInventory(getInventory());
		}
	}
	
	public void updateState(BlockInventoryHolder bih){
		// Clears old keys first so that a chest changing shape does not leave stale entries. In
		// the constructor primary and secondary are still null here.
		removeVanillaDevice();
		Inventory inventory;
		if((inventory = bih.getInventory()) instanceof DoubleChestInventory){
			DoubleChestInventory dci = (DoubleChestInventory) inventory;
			primary = dci.getLeftSide().getLocation();
			secondary = dci.getRightSide().getLocation();
			vanillaDevices.put(primary, this);
			vanillaDevices.put(secondary, this);	
			
		} else {
			primary = bih.getBlock().getLocation();
			vanillaDevices.put(primary, this);	
		}	
		imposableDevcies.add(this);
	}
	//virtual -> tile inventory
	private void switchToPhysical(BlockState fromState){		
		
		// Moves the items into the block and empties the virtual copy, so items are not held
		// twice.
		BlockInventoryHolder bih = ((BlockInventoryHolder)fromState);
		bih.getInventory().setContents(virtualInventory.getContents());
		virtualInventory.clear();
		this.physicalInventory = bih.getInventory();

	}
	
	//tile inventory -> virtual
	private void switchToVirtual(){
		// Copies the block contents out before the chunk goes away and drops both block-inventory
		// references.
		virtualInventory.setContents(physicalInventory.getContents());
		physicalInventory = null;
		cached = null;
		
	}
	
	//place items from virtual inv to tile inv
	public void flashToPhysicalInventory(){
		// For swapping devices, the virtual contents are written only while the chunk is not
		// loaded, because a loaded block already holds the live items. For CHEST types,
		// neighbouring chunks are loaded first.
		if(!this.fullVirtual){
			if(!isChunkLoaded()){
				BlockInventoryHolder bih = ((BlockInventoryHolder)this.getLocation().getBlock().getState());
				bih.getInventory().setContents(this.virtualInventory.getContents());
			}
		} else {
			Location loc = this.getLocation();			
			loadAdjacentChunksIfOnBorder(loc);
			((InventoryHolder)loc.getBlock().getState()).getInventory().setContents(this.virtualInventory.getContents());
			
		}
	}
	
	/**
	 * Order: a CHEST type always uses the virtual inventory; otherwise the cached or freshly read
	 * block inventory is used when the chunk is loaded, and the virtual one when it is not.
	 */
	public Inventory getInventory(){
		if(fullVirtual){ return virtualInventory; }
		
		if(isChunkLoaded()){
			//inventory is physical chest
			if(cached != null ){
				
				return cached;
			} else {
				
				BlockInventoryHolder bih = ((BlockInventoryHolder)this.getLocation().getBlock().getState());
				cached = bih.getInventory();
				return cached;
			}
		} else {
			cached = null;
			return virtualInventory;
		}
	}
	
	public void removeVanillaDevice(){
		vanillaDevices.remove(primary);
		vanillaDevices.remove(secondary);
		imposableDevcies.remove(this);		
		unRegisterDevice();
	}

	public  Location getLocation(){
		return primary;
	}
	
	/**
	 * The >> 4 shift gives chunk coordinates, e.g. x=17→1 and x=-1→-1, and the check does not load
	 * the chunk.
	 */
	private boolean isChunkLoaded(){
		Location loc = this.getLocation();
        World world = loc.getWorld();
        int cx = loc.getBlockX() >> 4;
        int cz = loc.getBlockZ() >> 4;
		return world.isChunkLoaded(cx, cz);
	}
	/**
	 * The block's state must implement Lidded; the lid follows whether anyone views the virtual
	 * inventory.
	 */
	public void tickLidded() {
		Lidded lidded = ((Lidded)this.getLocation().getBlock().getState());
		if(virtualInventory.getViewers().size() > 0) {
			lidded.open();
		} else {
			lidded.close();
		}
	}
	
	
	//devices that switch between virtual and tile inventory with their chunk, by chunk and location
	public static HashMap<Chunk, HashMap<Location, VanillaDevice>> devicesByChunk = new HashMap<Chunk, HashMap<Location, VanillaDevice>>();
	
	/**
	 * CHEST types are skipped because they never swap. Each half is filed under its own chunk, so
	 * a double chest across a border is listed in two chunk maps.
	 */
	public void registerDevice(){
        
        if(this.fullVirtual){ return; }
        
        Chunk chunk = this.getLocation().getChunk();
        devicesByChunk.putIfAbsent(chunk, new HashMap<Location, VanillaDevice>());
        devicesByChunk.get(chunk).put(this.getLocation(), this);
        
        if(secondary != null){
        	chunk = this.secondary.getChunk();
            devicesByChunk.putIfAbsent(chunk, new HashMap<Location, VanillaDevice>());
            devicesByChunk.get(chunk).put(this.secondary, this);
        }
        
    }
    
    
    public void unRegisterDevice(){
    	if(this.fullVirtual){ return; }
    	if(this.getLocation() != null){
    		devicesByChunk.get(this.getLocation().getChunk()).remove(this.getLocation());
    	}
    	if(secondary != null){
        	devicesByChunk.get(this.secondary.getChunk()).remove(this.getLocation());
        }
    }
    
	//handlers
    public static void handleChunkUnload(ChunkUnloadEvent event) {
        // Every tracked device in the unloading chunk copies its block contents into virtual
        // storage.
        if(devicesByChunk.containsKey(event.getChunk())){
        	
        	HashMap<Location, VanillaDevice> vds = devicesByChunk.get(event.getChunk());        
            for(VanillaDevice vd : vds.values()){
            	// deactivate, virtual device
            	vd.switchToVirtual();
            }
        }
    }
    public static void handeChunkLoad(ChunkLoadEvent event) {
    	
        // Tile entities are matched by location, so a double-chest half found in this chunk
        // triggers the swap.
        if(devicesByChunk.containsKey(event.getChunk())){
        	
        	for(BlockState state : event.getChunk().getTileEntities()){
        		VanillaDevice vd = devicesByChunk.get(event.getChunk()).getOrDefault(state.getLocation(), null);
        		if(vd != null){
        			vd.switchToPhysical(state);        			
        		}
        	}
        }
    }
    
    /**
     * The & 15 mask gives a local coordinate from 0 to 15, also for negatives: x=-16 gives local 0
     * in chunk -1, so chunk -2 is loaded. x=31 gives local 15 in chunk 1, so chunk 2 is loaded.
     */
    private static void loadAdjacentChunksIfOnBorder(Location loc) {
        World world = loc.getWorld();
        if (world == null) return;

        int blockX = loc.getBlockX();
        int blockZ = loc.getBlockZ();
        int chunkX = blockX >> 4;
        int chunkZ = blockZ >> 4;

        // Determine which edges we're on
        boolean onXBorder = ((blockX & 15) == 0) || ((blockX & 15) == 15);
        boolean onZBorder = ((blockZ & 15) == 0) || ((blockZ & 15) == 15);

        if (onXBorder) {
            int adjX = (blockX & 15) == 0 ? chunkX - 1 : chunkX + 1;
            Chunk adjChunkX = world.getChunkAt(adjX, chunkZ);
            adjChunkX.load(true);
        }
        if (onZBorder) {
            int adjZ = (blockZ & 15) == 0 ? chunkZ - 1 : chunkZ + 1;
            Chunk adjChunkZ = world.getChunkAt(chunkX, adjZ);
            adjChunkZ.load(true);
        }
        if (onXBorder && onZBorder) {
            int adjX = (blockX & 15) == 0 ? chunkX - 1 : chunkX + 1;
            int adjZ = (blockZ & 15) == 0 ? chunkZ - 1 : chunkZ + 1;
            world.getChunkAt(adjX, chunkZ).load(true);
            world.getChunkAt(chunkX, adjZ).load(true);
        }
    }
   
    
    
}
