package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.MinetorioTables;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * A saved zone holding a finite amount of one item or liquid around a center location.
 */
public class ResourceZone extends Saveable {

	private static final long serialVersionUID = -6912964258331840557L;
	/**
	 * All loaded resource zones
	 */
	private static HashSet<ResourceZone> zones = new HashSet<ResourceZone>();
	/**
	 * Core location of resource zone
	 */
	private String storedLocation = null;
	/**
	 * Legacy material name of the resource, converted to stackString when used
	 */
	private String resourceType = null;
	/**
	 * Item held by resource zone
	 */
	private String stackString = null;
	/**
	 * Current amount of resource in the resource zone
	 */
	private int storedResource = 0;
	/**
	 * The maximum amount of resource the zone can store
	 */
	private int maxResource;
	/**
	 * The 2D Manhattan radius of the resource zone in blocks
	 */
	private int zoneSize = 0;
	/**
	 * The liquid held by the resource zone
	 */
	private Device.LiquidType storedLiquid;
	
	/**
	 * Create new ResourceZone with initial values
	 * @param loc - location of zone
	 * @param stack - item stack scanned
	 */
	public ResourceZone(Location loc, ItemStack stack) {
		// Slashes in the location string are replaced with "==" so the saved id contains none.
		super("Resource Zones", TUMaths.locationString(loc, "UTILITY").replace("/", "=="));
		this.stackString = TUItems.createStackString(stack);
		this.storedLocation = TUMaths.locationString(loc);
		
		// The size multiplier ranges from 1 to 2, with each extra quarter rarer than the last. The
		// base roll of 16 to 32 makes radii from 16 up to 64. For example, a roll of 20 with two
		// bonuses gives (int)(20 * 1.5) = 30.
		double size = 1;
		if(TUMaths.rollRange(0, 99) <= 50)
			size += 0.25;
		if(TUMaths.rollRange(0, 99) <= 25)
			size += 0.25;
		if(TUMaths.rollRange(0, 99) <= 10)
			size += 0.25;
		if(TUMaths.rollRange(0, 99) <= 5)
			size += 0.25;
		
		this.zoneSize = (int)(TUMaths.rollRange(16, 32)*size);
	}

	/**
	 * Add resource zone to resource zone list, check for deletion if empty, set max resource to current in zone
	 */
	@Override
	public void onCreate(boolean created) {
		// This guard keeps repeated onCreate calls from adding the zone twice or scheduling
		// duplicate map updates.
		if(!zones.contains(this)){
			zones.add(this);
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
			    public void run() {
			    	updateMAP();
			    }
			}, 5L);
		}
		// When empty-zone deletion is on, zones loaded with no resource are discarded. Otherwise
		// capacity is raised to at least the stored amount.
		if(MineMain.deleteRZonEmpty) {
			if(!created && storedResource <= 0) {
				removed = true;
				zones.remove(this);
				this.setSave(false);
				this.delete();
			}
		} else {
			if(storedResource > maxResource)
				maxResource = storedResource;
		}
	}
	
	/**
	 * Get center location of resource zone
	 * @return - resource zone center
	 */
	public Location getLocation() {
		// The cached location is transient, so it is parsed again from storedLocation after
		// loading.
		return this.cached != null ? this.cached : (this.cached = TUMaths.getStringLocation(this.storedLocation));
	}
	
	private transient Location cached;
	
	private String resourceTypeCache = null;
	/**
	 * Get name of resource in zone, includes which liquid is contained
	 * @return
	 */
	public String getResourceType() {
		// The cache is saved with the zone. The liquid name takes precedence over the item, and
		// the "AIR" result is never cached.
		if(resourceTypeCache != null) return resourceTypeCache;
		if(storedLiquid != null)
			return (this.resourceTypeCache = storedLiquid.toString());
		ItemStack stack = this.getResourceStack(1);
		if(stack != null)
			if(stack.getType().equals(Material.AIR))
				return "AIR";
			else if(stack.getItemMeta().hasDisplayName())
				return (this.resourceTypeCache = ChatColor.stripColor(stack.getItemMeta().getDisplayName()));
			else
				return (this.resourceTypeCache = stack.getType().toString());
		return null;
	}
	
	/**
	 * Get the amount of resource currently stored in resource zone
	 * @return
	 */
	public int getStoredResource() {
		return storedResource;
	}

	/**
	 * Set the amount of resource in zone
	 * @param amount
	 */
	public void setStoredResource(int amount) {
		this.storedResource = amount;
		// Setting the amount also resets the capacity to that amount.
		this.maxResource = amount;
	}

	/**
	 * Check if location is within the resource zone
	 * @param loc - location to check
	 * @return - if the location is within the resource zone radius
	 */
	public boolean inResourceZone(Location loc) {
		if(loc == null)
			return false;
		if(getLocation() == null)
			return false;
		// Distance ignores Y, and the edge counts as inside. With zoneSize 20, an offset of 12 on
		// x and 8 on z is still inside.
		if(TUMaths.get2DManhattanDistance(loc, this.getLocation()) <= zoneSize)
			return true;
		return false;
	}
	
	/**
	 * Get the entire list of resource zones
	 * @return - list of all resource zones
	 */
	public static HashSet<ResourceZone> getAllResourceZones(){
		// Returns a copy, so callers can iterate while zones are removed, for example by
		// getResourceStack.
		return new HashSet<ResourceZone>(zones);
	}
	
	private static NamespacedKey scannedChunk = new NamespacedKey(MineMain.getPlugin(), "MT-SCAN");
	/**
	 * Check if a chunk has been scanned for resource zones
	 * @param chunk - chunk to check
	 * @return - if the chunk has been scanned
	 */
	public static boolean isScannedChunk(Chunk chunk) {
		return chunk.getPersistentDataContainer().has(scannedChunk);
	}
	/**
	 * Scan a chunk for a resource zone, flag it as scanned
	 * @param l - location to scan
	 * @return if a resource zone has been generated, return the new resource zone
	 */
	public static ResourceZone scanChunk(Location l) {
		Chunk ch = l.getChunk();
		PersistentDataContainer holder = ch.getPersistentDataContainer();
		ResourceZone rz = null;
		// The chunk is flagged before generating, so each chunk is rolled only once even when no
		// zone results. The flag persists with the chunk.
		if(!holder.has(scannedChunk)) {
			holder.set(scannedChunk, PersistentDataType.STRING, "MT-SCAN");
			rz = MinetorioTables.generateResourceZone(l);
		}
		return rz;
	}
	/**
	 * Check if a location is already very close to another resource zone
	 * @param l - location to check
	 * @return if the location is already near another resource zone
	 */
	public static boolean hasNearResourceZone(Location l) {
		for(ResourceZone rc : getAllResourceZones()) {
			// This compares center-to-center distance with rzSpacing, not with either zone's size.
			if(TUMaths.get2DManhattanDistance(l, rc.getLocation()) <= MineMain.rzSpacing)
				return true;
		}
		return false;
	}
	/**
	 * Get a resource zone containing the location
	 * @param l - location
	 * @return - a resource zone containing the location, null if none
	 */
	public static ResourceZone getNearResourceZone(Location l) {
		for(ResourceZone rc : getAllResourceZones()) {
			if(rc.inResourceZone(l))
				return rc;
		}
		return null;
	}
	/**
	 * Get all resource zones that contain this location
	 * @param loc - location of scan
	 * @return list of resource zones
	 */
	public static ArrayList<ResourceZone> getNearResourceZones(Location loc){
		ArrayList<ResourceZone> zones = new ArrayList<ResourceZone>();
		for(ResourceZone rc : getAllResourceZones()) {
			if(rc.inResourceZone(loc))
				zones.add(rc);
		}
		return zones;
	}
	/**
	 * Get the current zone size in blocks
	 * @return
	 */
	public int getZoneSize() {
		return zoneSize;
	}
	/**
	 * Change the zone size
	 * @param size - new size in blocks
	 */
	public void changeZoneSize(int size) {
		zoneSize = size;
	}
	/**
	 * Regenerate resource zone resources
	 */
	public void regenResource() {
		if(storedResource > maxResource)
			maxResource = storedResource;
		// Each call regenerates a fraction of capacity, with a minimum of 1, clamped to capacity.
		// For example, capacity 1000 at 0.01 adds 10; capacity 50 gives 0.5, which truncates to 0
		// and becomes 1.
		int toAdd = (int)(maxResource*MineMain.regenZoneAmount);
		if(toAdd <= 0) {
			toAdd = 1;
		}
		storedResource += toAdd;
		if(storedResource > maxResource)
			storedResource = maxResource;
	}
	/**
	 * Extract resource from the zone
	 * @param modifier
	 */
	public void extractResource(int modifier) {
		this.storedResource -= modifier;
		// Stock never goes below zero, even when more is extracted than remains.
		if(this.storedResource <= 0) {
			storedResource = 0;
			if(MineMain.deleteRZonEmpty)
				removeResourceZone();
		}
	}

	/**
	 * Whether or not this resource zone has been removed
	 */
	public boolean removed = false;
	
	/**
	 * Remove this resource zone from map
	 */
	public void removeResourceZone() {
		// The removed flag must be set before updateMAP so the SuperChunk removes the zone instead
		// of adding it.
		removed = true;
		this.zones.remove(this);
		this.setSave(false);
		delete();
		updateMAP();
	}

	/**
	 * Get the item stack contained by this resource zone
	 * @param amount
	 * @return
	 */
	public ItemStack getResourceStack(int amount) {
		// Convert the legacy material name into a stack string
		if(resourceType != null) {
			Material conversion = Material.matchMaterial(resourceType);
			if(conversion != null) {
				// The legacy LIME_DYE resource maps to the Uranium Ore item. Clearing resourceType
				// afterward makes the conversion run only once. A name that matches no material is
				// kept and retried on each call.
				if(conversion.toString().contains("LIME_DYE")) 
					stackString = TUItems.createStackString(MineItems.getIndustrialItem("Uranium Ore"));
				else
					stackString = TUItems.createStackString(new ItemStack(conversion));
				resourceType = null;
			}
		}
		// A zone with no item is deleted as a side effect of this getter, and AIR is returned.
		if(stackString == null) {
			removeResourceZone();
			return new ItemStack(Material.AIR);
		}
		ItemStack stack = TUItems.createStackFromString(stackString);
		stack.setAmount(amount);
		return stack;
	}
	
	/**
	 * Get the liquid stored in the resource zone, null if none
	 * @return stored liquids
	 */
	public Device.LiquidType getStoredLiquid() {
		return storedLiquid;
	}
	
	/**
	 * Set the liquid stored in the resource zone
	 * @param type - liquid to store
	 */
	public void setStoredLiquid(Device.LiquidType type) {
		storedLiquid = type;
	}
	
	public void updateMAP() {
		// Called 5 ticks after registration and again on removal, so the SuperChunk index follows
		// the removed flag.
		SuperChunk sc = SuperChunk.getSuperChunk(getLocation());
		if(!this.removed)
			sc.addResourceZones(this);
		else
			sc.removeResourceZones(this);
	}
}
