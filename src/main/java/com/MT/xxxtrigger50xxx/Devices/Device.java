package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.SkullCreator;
import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.API.MTEvents.PolluteSuperChunkEvent;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ShipCore;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;
import com.MT.xxxtrigger50xxx.PowerGrid.PowerGrid;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;

/**
 * Base of every placed machine. Devices are kept in DeviceDataBase (one saved object), the way
 * movers are kept in MoverDataBase, and are found again by block location through a static
 * registry. A device built with a null location is a template: it only hands out its item stack
 * and is never registered, saved or ticked. A placed device starts with compute(); a loaded one
 * with onCreate(false), or later if its world is not loaded yet. One timer ticks every device
 * once a second (see tickAllDevices) and saves the database periodically.
 */
public abstract class Device extends Saveable {

	private static final long serialVersionUID = -2184659930071558316L;

	//
	// Nested types.
	//

	/**
	 * Every liquid a device, pipe or resource zone can hold. The names are part of the saved data.
	 */
	public static enum LiquidType {
		WATER, OIL, HEAVYOIL, LIGHTOIL, LUBRICANT, PETROL, STEAM, SULFURIC_ACID, WASTE_WATER;
	}

	/**
	 * ON is the normal state. The other states switch a device off and name the reason.
	 */
	public static enum PoweredState {
		ON, OFF_BATTERY_MONITOR, OFF_POWER_BREAKER, OFF_MANUAL;
	}

	/**
	 * How floating device icons are shown: a dropped item without gravity, or an ItemDisplay.
	 */
	public static enum VisualType {
		ITEM, DISPLAY;
	}

	//
	// Static state.
	//

	private static HashMap<Location, Device> allDevices = new HashMap<Location, Device>();
	/** Devices loaded while their world was missing, by world name. */
	public static HashMap<String, HashSet<Device>> pendingDevices = new HashMap<String, HashSet<Device>>();
	public static int duplicateDevices = 0;
	/** Seconds between automatic device saves ("Auto Saving Intervel" + 5). */
	public static int saveTimer = 305;
	public static boolean consoleSaveLogging = false;
	public static VisualType visualType = VisualType.DISPLAY;
	/** Head displays are only shown within this distance (clamped to the view distance). */
	public static int adjustedHeadViewDistance = 64;
	/** PDC marker on icon entities and items, so they are never picked up and can be cleared. */
	public static NamespacedKey iconStackKey = new NamespacedKey("mt", "mt-icon-stack");
	/** PDC marker on device item stacks; its STRING value is the device name. */
	public static NamespacedKey isDeviceItemKey = new NamespacedKey("mt", "mt-device-item");

	//
	// Saved fields.
	//

	public int version = 1;
	private String location = null;
	private String placerUUID = null;
	private boolean isPublic = false;
	public String deviceName = "Device";
	private ArrayList<String> tags = new ArrayList<String>();

	private int actionTimer = 1;
	private int currentTimer = 1;
	private int idlePower = 0;
	private int actionPower = 0;
	private int powerGen = 0;
	private int gridRange = 5;
	private boolean needsPower = true;
	private PoweredState poweredState = PoweredState.ON;
	private int overDrive = 0;
	public boolean isPylon = false;
	public boolean builtInPylon = false;
	private boolean allowPowerIndicator = false;

	private boolean openable = true;
	private boolean useUI = false;
	private boolean refreshInv = false;
	private boolean storeForm = true;
	private boolean usingAutoUI = false;
	private ArrayList<Integer> clickableSlots = new ArrayList<Integer>();
	private ArrayList<Integer> inputSlots = new ArrayList<Integer>();
	private ArrayList<Integer> outputSlots = new ArrayList<Integer>();
	/** The virtual inventory as stack strings by slot, written on save. */
	private HashMap<Integer, String> storedItems = new HashMap<Integer, String>();
	private int storedInvSize = 27;
	private String failReason = "None";
	public boolean standardMoverBehavior = false;
	public boolean chainingMoverBehavior = false;
	public boolean useSpecificInputs = false;
	private ArrayList<String> specificInputs = new ArrayList<String>();

	protected Material materialType = Material.STONE;
	protected Material lastCarpet = null;
	protected Material lastFence = null;
	protected Material lastWall = null;

	private String deviceStackString = null;
	private String displayStackString = null;
	public int displayRotationOffset = 0;
	public float displayYScaleShift = 0f;
	public boolean displayLockedHorizontal = false;
	public int displayYawOffset = 0;
	public double displayYOffset = 0;
	public double displayZOffset = 0;
	public boolean flipDisplay = false;
	public boolean lockRotation = false;

	private HashMap<LiquidType, Integer> storedLiquids = new HashMap<LiquidType, Integer>();
	private HashMap<LiquidType, Integer> maxLiquids = new HashMap<LiquidType, Integer>();

	private int moduleSlots = 0;
	private boolean useProdModules = true;
	private boolean useEffModules = true;
	private boolean useSpeedModules = true;
	private ArrayList<String> modules = new ArrayList<String>();
	private int prodAccumulation = 0;

	private boolean deviceCrowding = false;
	public int crowdingDistance = 10;
	private int lastCrowding = 0;
	private int pollutionGen = 0;

	private boolean removed = false;

	//
	// Transient state, rebuilt after loading.
	//

	public transient double closestPlayerDistance = 1000;
	public transient int lastGen = 0;
	protected transient Inventory inv;
	private transient PowerGrid grid;
	protected transient ItemDisplay linkedDisplay;
	private transient Entity iconEntity;
	private transient ItemStack iconStack;
	private transient TextDisplay textDisplay;
	private transient ItemStack tempDisplayStack;
	private transient Location cacheLocation;
	private transient World world;
	private transient int chunkX;
	private transient int chunkZ;
	private transient BlockFace cachedFacing;
	private transient ShipCore cachedCore;
	private transient boolean consumingPower;
	private transient boolean producingPower;
	private transient boolean template;
	private transient long lastTicked;
	/** Whether this second's idle draw was covered; null before the first tick. */
	private transient Boolean idleCovered;

	/**
	 * loc may be null: that builds a template used only for getDeviceStack(). Subclasses set their
	 * fields after this returns, so nothing here reads them. The block, display and registration
	 * are set up later by compute().
	 */
	public Device(Location loc) {
		// The saved key is the location string with every "/" replaced by "=="; a template gets a
		// null key.
		super("Device Data", loc == null ? null : TUMaths.locationString(loc).replace("/", "=="));
		// The database saves devices; they never write their own file.
		setSave(false);
		if (loc == null) {
			template = true;
			// Templates are thrown away at once, so they are not kept in Saveable's lists.
			remove();
			return;
		}
		// Only the string is kept. The Location is parsed from it on demand and cached in
		// cacheLocation.
		location = TUMaths.locationString(loc);
		closestPlayerDistance = 1000;
	}

	/**
	 * Starts a freshly built device: registers it (a second device on the same block is dropped
	 * and counted), puts it in the database, sets its block and calls postCreate(true). The placer
	 * is set before this runs.
	 */
	public void compute() {
		if (template || removed || location == null) {
			return;
		}
		// This has to run before addDevice. A new enable clears the registry when the ticker
		// starts, and that would wipe an entry made just before.
		startDeviceTicking();
		// A duplicate stops here, before it changes the block or joins a grid.
		if (!addDevice(this)) {
			return;
		}
		if (DeviceDataBase.db != null) {
			DeviceDataBase.db.addData(this);
		}
		Block block = getLocationREADONLY().getBlock();
		if (materialType != null && !block.getType().equals(materialType)) {
			block.setType(materialType);
		}
		// Saved lists are rebuilt first, because getInventory reads storedItems and storedInvSize.
		restoreTransients();
		getInventory();
		// tickGrid only works for registered devices, so it must follow addDevice. It runs before
		// postCreate so the device already has a grid there.
		tickGrid();
		postCreate(true);
		drawUI();
	}

	/**
	 * Draws the screen once at start, so the slot layout and auto-UI flag (which movers read) are
	 * there before anyone opens it.
	 */
	private void drawUI() {
		// A failing screen is reported instead of stopping device creation.
		try {
			updateUI();
		} catch (RuntimeException e) {
			reportFailure(this, e);
		}
	}

	/**
	 * isFirstTime is true only from the Saveable constructor, before any Device field exists, so
	 * that call does nothing. On load the device is registered if its world is present and
	 * otherwise waits in pendingDevices until the world loads.
	 */
	@Override
	public void onCreate(boolean isFirstTime) {
		if (isFirstTime) {
			return;
		}
		closestPlayerDistance = 1000;
		if (removed || location == null) {
			return;
		}
		String worldName = TUMaths.getWorldNameFromLOCString(location);
		if (worldName == null) {
			return;
		}
		// Without its world the location cannot be resolved, so the device waits in pendingDevices
		// until the ticker finds the world.
		if (Bukkit.getWorld(worldName) == null) {
			if (!pendingDevices.containsKey(worldName)) {
				pendingDevices.put(worldName, new HashSet<Device>());
			}
			// A set, so a device queued twice is loaded only once.
			pendingDevices.get(worldName).add(this);
			return;
		}
		loadDevice();
	}

	/**
	 * Registers a loaded device and rebuilds its transient state. A duplicate is removed.
	 */
	public void loadDevice() {
		if (removed) {
			return;
		}
		// Caches built while the world was missing would hold no world, so both are resolved
		// again.
		cacheLocation = null;
		world = null;
		// Must come before addDevice, for the same reason as in compute().
		startDeviceTicking();
		if (!addDevice(this)) {
			return;
		}
		restoreTransients();
		// A world that does not keep its blocks (or lost this one while the plug-in was off)
		// gets the device's block back; any other block is left alone.
		Block block = getLocationREADONLY().getBlock();
		// Only air is replaced. A different block already placed there is kept.
		if (materialType != null && block.getType().equals(Material.AIR)) {
			block.setType(materialType);
		}
		getInventory();
		postCreate(false);
		drawUI();
	}

	/**
	 * Loads the devices that waited for this world. The device ticker calls it once the world
	 * exists.
	 */
	public static void loadPendingDevices(World world) {
		// The queue is removed first, so each world's devices load only once.
		HashSet<Device> pending = pendingDevices.remove(world.getName());
		if (pending == null) {
			return;
		}
		for (Device device : pending) {
			device.loadDevice();
		}
	}

	/**
	 * Saved data from an older form may lack some fields; those come back null or 0 and are
	 * recreated here.
	 */
	private void restoreTransients() {
		if (tags == null) tags = new ArrayList<String>();
		if (clickableSlots == null) clickableSlots = new ArrayList<Integer>();
		if (inputSlots == null) inputSlots = new ArrayList<Integer>();
		if (outputSlots == null) outputSlots = new ArrayList<Integer>();
		if (storedItems == null) storedItems = new HashMap<Integer, String>();
		if (specificInputs == null) specificInputs = new ArrayList<String>();
		if (storedLiquids == null) storedLiquids = new HashMap<LiquidType, Integer>();
		if (maxLiquids == null) maxLiquids = new HashMap<LiquidType, Integer>();
		if (modules == null) modules = new ArrayList<String>();
		if (poweredState == null) poweredState = PoweredState.ON;
		if (failReason == null) failReason = "None";
		// Example: saved actionTimer 0 becomes 1, and a saved currentTimer of 5 with timer 2
		// becomes 2.
		if (actionTimer < 1) actionTimer = 1;
		if (currentTimer < 1 || currentTimer > actionTimer) currentTimer = actionTimer;
	}

	/**
	 * Lets the device store its own transient state (cleanup, skipped on periodic saves while the
	 * device keeps running), then turns the live inventory into strings.
	 */
	@Override
	public void onSave() {
		// Cleanup runs only for a registered device, and not during periodic saves.
		if (!periodicSave && isRegistered()) {
			cleanup();
		}
		storeInventory();
	}

	private void storeInventory() {
		// Only virtual inventories are turned into strings; any other inventory is not stored
		// here.
		if (inv == null || !isVirtualInventory(inv)) {
			return;
		}
		HashMap<Integer, String> items = new HashMap<Integer, String>();
		for (int i = 0; i < inv.getSize(); i++) {
			ItemStack stack = inv.getItem(i);
			if (stack == null || stack.getType().equals(Material.AIR)) {
				continue;
			}
			// UI items (panes, the info icon) are rebuilt by updateUI, so only slots a player or
			// mover may fill are kept.
			if (!clickableSlots.isEmpty() || !inputSlots.isEmpty() || !outputSlots.isEmpty()) {
				if (!clickableSlots.contains(i) && !inputSlots.contains(i) && !outputSlots.contains(i)) {
					continue;
				}
			}
			items.put(i, TUItems.createStackString(stack));
		}
		// The map is replaced, so items taken out since the last save are gone from it.
		storedItems = items;
		// getInventory turns this back into rows as size / 9, clamped to 1..6, so 54 gives 6 rows.
		storedInvSize = inv.getSize();
	}

	/**
	 * Unregisters the device, leaves its grid, drops it from the database and removes its
	 * entities. The block itself is left to the caller. onDeviceRemove and cleanup run only for a
	 * device that was started; a device discarded before compute() is dropped silently.
	 */
	public void removeDevice() {
		// A second call does nothing.
		if (removed) {
			return;
		}
		if (isRegistered()) {
			onDeviceRemove();
			cleanup();
		}
		if (getGrid() != null) {
			disconnectFromGrid();
		}
		grid = null;
		if (DeviceDataBase.db != null) {
			DeviceDataBase.db.removeData(this);
		}
		// The entry is removed only if it is this instance, so another device registered on the
		// block stays.
		if (location != null && allDevices.get(getLocationREADONLY()) == this) {
			allDevices.remove(getLocationREADONLY());
		}
		if (location != null) {
			String worldName = TUMaths.getWorldNameFromLOCString(location);
			if (worldName != null && pendingDevices.containsKey(worldName)) {
				pendingDevices.get(worldName).remove(this);
			}
		}
		removeLinkedDisplay();
		removeIcon();
		removeTextDisplay();
		if (inv != null) {
			for (Player viewer : viewersOf(inv)) {
				viewer.closeInventory();
			}
		}
		// remove() runs before the flag is set; every earlier step sees the device as not yet
		// removed.
		remove();
		removed = true;
	}

	public boolean isRemoved() {
		return removed;
	}

	public String getName() {
		return deviceName;
	}

	public void addTag(String tag) {
		if (tags == null) tags = new ArrayList<String>();
		// A tag is held once however often it is added.
		if (!tags.contains(tag)) tags.add(tag);
	}

	public boolean hasTag(String tag) {
		return tags != null && tags.contains(tag);
	}

	//
	// Registry and static lookups.
	//

	/**
	 * The first device registered on a block wins. A second, different instance is removed at
	 * once and counted in duplicateDevices.
	 */
	private static boolean addDevice(Device device) {
		Location key = device.getLocationREADONLY();
		Device current = allDevices.get(key);
		if (current == null) {
			allDevices.put(key, device);
			return true;
		}
		// The same instance registering again (compute, then a load) is accepted.
		if (current == device) {
			return true;
		}
		// The duplicate never ran, so it is dropped without its removal hooks.
		if (DeviceDataBase.db != null) {
			DeviceDataBase.db.removeData(device);
		}
		// The duplicate is dropped without onDeviceRemove or cleanup, because it never started.
		device.remove();
		device.removed = true;
		duplicateDevices++;
		return false;
	}

	private static Location blockKey(Location loc) {
		if (loc == null || loc.getWorld() == null) {
			return null;
		}
		// Whole-block coordinates with zero yaw and pitch. Location.equals compares all of these,
		// so a registry entry is found only if its stored location matches this form.
		return new Location(loc.getWorld(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
	}

	public static Device getDevice(Location loc) {
		Location key = blockKey(loc);
		if (key == null) {
			return null;
		}
		return allDevices.get(key);
	}

	public static Device getDevice(Block block) {
		if (block == null) {
			return null;
		}
		return getDevice(block.getLocation());
	}

	/**
	 * The device on that block, only if its name equals deviceName.
	 */
	public static Device getDevice(Location loc, String deviceName) {
		Device device = getDevice(loc);
		if (device != null && device.getName() != null && device.getName().equals(deviceName)) {
			return device;
		}
		return null;
	}

	public static boolean isDevice(Location loc) {
		return getDevice(loc) != null;
	}

	/**
	 * A copy, safe to change. DeviceDataBase reaches this on every enable, which also starts the
	 * device ticker for the running plugin.
	 */
	public static ArrayList<Device> getDevices() {
		// Every call may start the ticker, and on a new enable that clears the registry before the
		// copy is taken.
		startDeviceTicking();
		return new ArrayList<Device>(allDevices.values());
	}

	public static ArrayList<Device> getDevices(String name) {
		ArrayList<Device> devices = new ArrayList<Device>();
		for (Device device : allDevices.values()) {
			if (device.getName() != null && device.getName().equals(name)) {
				devices.add(device);
			}
		}
		return devices;
	}

	/**
	 * The live registry view: iterate only, never change the registry meanwhile.
	 */
	public static Collection<Device> getDevicesREADONLY() {
		return allDevices.values();
	}

	public static List<Device> getNearbyDevices(Location loc, int distance) {
		return DeviceDistanceHandler.getNearbyDevices(loc, distance, false, null);
	}

	public static List<Device> getNearbyDevices(Location loc, int distance, boolean removeBugs, String nameEquals) {
		return DeviceDistanceHandler.getNearbyDevices(loc, distance, removeBugs, nameEquals);
	}

	/**
	 * Devices with this exact name within range (cube distance, same world), the caller included.
	 */
	public static List<Device> getNearbyDevicesByType(Location loc, int range, String name) {
		return DeviceDistanceHandler.getNearbyDevices(loc, range, false, name);
	}

	/**
	 * Grids of devices within range that the player placed or that are shared with the player.
	 */
	public static ArrayList<PowerGrid> getNearbySharedGrids(UUID player, Location loc, int range) {
		ArrayList<PowerGrid> grids = new ArrayList<PowerGrid>();
		for (Device device : getNearbyDevices(loc, range)) {
			PowerGrid deviceGrid = device.getGrid();
			// A grid shared by several nearby devices is listed once.
			if (deviceGrid == null || grids.contains(deviceGrid)) {
				continue;
			}
			UUID placer = device.getPlacerUUID();
			// Devices without a placer, or with an unreadable one, never add their grid.
			if (placer == null) {
				continue;
			}
			if (placer.equals(player)) {
				grids.add(deviceGrid);
				continue;
			}
			PlayerData pd = device.getPlayerData();
			if (pd != null && pd.isShared(player)) {
				grids.add(deviceGrid);
			}
		}
		return grids;
	}

	/**
	 * Whether the stack is the placeable item of the named device.
	 */
	public static boolean isDeviceStack(ItemStack stack, String deviceName) {
		String name = getDeviceStackName(stack);
		return name != null && name.equals(deviceName);
	}

	/**
	 * The device name stored in a device item, or null for any other stack.
	 */
	public static String getDeviceStackName(ItemStack stack) {
		if (stack == null || !stack.hasItemMeta()) {
			return null;
		}
		ItemMeta meta = stack.getItemMeta();
		if (meta == null) {
			return null;
		}
		return meta.getPersistentDataContainer().get(isDeviceItemKey, PersistentDataType.STRING);
	}

	//
	// Ticking and saving.
	//

	private static BukkitTask tickTask = null;
	private static int secondsSinceSave = 0;
	private static long tickCounter = 0;
	/** True while PowerGrid.tickAllGrids runs, so stale grid entries can be told apart. */
	private static boolean inGridTick = false;
	/** True during a periodic save: devices keep running, so cleanup() is not called. */
	private static boolean periodicSave = false;

	/**
	 * One 20-tick timer per enabled plugin instance drives power grids, device actions, visuals
	 * and periodic saving. Safe to call often; it starts only once per enable.
	 */
	public static void startDeviceTicking() {
		Plugin plugin = MineMain.getPlugin();
		if (plugin == null || !plugin.isEnabled()) {
			return;
		}
		// A task owned by an earlier plugin instance does not count, so after a reload a new timer
		// starts.
		if (tickTask != null && !tickTask.isCancelled() && tickTask.getOwner() == plugin) {
			return;
		}
		if (tickTask != null) {
			// A new enable in the same JVM: devices and grids of the previous run are dropped
			// before the saved ones are loaded again.
			allDevices.clear();
			pendingDevices.clear();
			PowerGrid.powerGrids.clear();
			duplicateDevices = 0;
		}
		secondsSinceSave = 0;
		// Runs on the server thread every 20 ticks, the first time one second after start.
		tickTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> tickAllDevices(), 20L, 20L);
	}

	/**
	 * Once a second: pending devices whose world exists start; every device gets a connection
	 * pass; grids tick their members (producers, overdrivers, consumers); devices with no grid run
	 * noGridTick and devices on the shared free grid (power system off) act directly; then
	 * displays, icons and open screens are refreshed, and the periodic save runs when due. A
	 * failing device is reported and does not stop the others.
	 */
	private static void tickAllDevices() {
		// lastTicked is compared with this counter, so a device acts at most once per second.
		tickCounter++;
		// Devices whose world has loaded since they were read start now.
		if (!pendingDevices.isEmpty()) {
			for (String worldName : new ArrayList<String>(pendingDevices.keySet())) {
				World pendingWorld = Bukkit.getWorld(worldName);
				if (pendingWorld != null) {
					loadPendingDevices(pendingWorld);
				}
			}
		}
		// A copy is iterated. Devices removed during the tick are skipped by the isRemoved checks;
		// devices added wait for the next second.
		ArrayList<Device> devices = getDevices();
		// Connection pass first, so a device that joins a grid acts in the same second.
		for (Device device : devices) {
			if (!device.isRemoved() && device.isActive()) {
				try {
					device.tickGrid();
				} catch (RuntimeException e) {
					reportFailure(device, e);
				}
			}
		}
		// With the power system off, no grid ticks; devices on the free grid act in the loop below
		// instead.
		if (MineMain.usingPowerSystem()) {
			inGridTick = true;
			try {
				PowerGrid.tickAllGrids();
			} catch (RuntimeException e) {
				TUMaths.dm(MineMain.getBanner() + ChatColor.RED + "Power grid tick failed: " + e);
				e.printStackTrace();
			} finally {
				inGridTick = false;
			}
		}
		for (Device device : devices) {
			if (device.isRemoved() || !device.isActive()) {
				continue;
			}
			try {
				PowerGrid deviceGrid = device.getGrid();
				// Devices on a real grid already acted inside PowerGrid.tickAllGrids and are not
				// ticked again here.
				if (deviceGrid == null) {
					device.noGridTick();
				} else if (deviceGrid == MineMain.freePower) {
					device.tickDeviceAction();
				}
				// An action or noGridTick may have removed the device, and then no display is made
				// for it.
				if (device.isRemoved()) {
					continue;
				}
				device.handleDisplay();
				device.visualUpdate(device.closestPlayerDistance <= MineMain.distantDistance);
				if (device.allowPowerIndicator && device.closestPlayerDistance <= MineMain.nearDistance && !device.isPowered()) {
					device.spawnInactiveParticles();
				}
				device.handleTextDisplay();
				// The screen is redrawn only while a player has it open.
				if (device.inv != null && device.useUI && !viewersOf(device.inv).isEmpty()) {
					device.updateUI();
				}
			} catch (RuntimeException e) {
				reportFailure(device, e);
			}
		}
		// A saveTimer of 0 or below turns periodic saving off.
		if (MineMain.usePeriodicSaving && saveTimer > 0) {
			secondsSinceSave++;
			// With saveTimer 305 the database saves every 305 seconds. A manual save resets the
			// count.
			if (secondsSinceSave >= saveTimer) {
				saveAllDevices();
			}
		}
	}

	private static void reportFailure(Device device, RuntimeException e) {
		TUMaths.dm(MineMain.getBanner() + ChatColor.RED + "Device " + device.getName() + " at " + device.location + " failed: " + e);
		e.printStackTrace();
	}

	/**
	 * Saves the device database now ("Automated saving triggered early").
	 */
	public static void saveAllDevices() {
		// Reset even with no database, so an early save restarts the count.
		secondsSinceSave = 0;
		if (DeviceDataBase.db == null) {
			return;
		}
		// Cleared in finally, so a failed save cannot leave cleanup switched off for later saves.
		periodicSave = true;
		try {
			DeviceDataBase.db.save();
			if (MoverDataBase.db != null) {
				MoverDataBase.db.save();
			}
		} finally {
			periodicSave = false;
		}
		if (consoleSaveLogging) {
			TUMaths.dm(MineMain.getBanner() + ChatColor.WHITE + "Saved " + DeviceDataBase.db.saved.size() + " devices.");
		}
	}

	/**
	 * A device acts while it is registered, its world is loaded, its chunk is loaded when "Require
	 * Loaded Chunks" is on, and its placer is online when "Disable Devices When Offline" is on.
	 */
	public boolean isActive() {
		// Duplicates and devices still pending are never registered, so they never act.
		if (removed || template || location == null || !isRegistered()) {
			return false;
		}
		if (getWorld() == null) {
			return false;
		}
		if (MineMain.requireLoadedChunks && !isChunkLoaded()) {
			return false;
		}
		// A device with no placer, or an unreadable placer string, keeps running while everyone is
		// offline.
		if (MineMain.devicesDisableOffline && placerUUID != null) {
			UUID placer = getPlacerUUID();
			if (placer != null && Bukkit.getPlayer(placer) == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * One second of device time. Idle power is drawn every second; when the action timer runs
	 * out, action() runs if the device is powered and actionNotPowered() otherwise. A device that
	 * worked this action (consuming or producing power) pollutes its super chunk.
	 */
	public void tickDeviceAction() {
		if (!isActive()) {
			return;
		}
		// A device left in a grid's lists after leaving it is skipped, and no device acts twice in
		// one second.
		if (inGridTick && getGrid() == null) {
			return;
		}
		// Before the first tick both values are 0. The second test lets such early calls run
		// instead of being skipped as repeats.
		if (lastTicked == tickCounter && tickCounter != 0) {
			return;
		}
		lastTicked = tickCounter;
		PowerGrid deviceGrid = getGrid();
		// Null means no idle draw this second (no power needed, no grid, switched off or power
		// system off). isPowered then asks the grid directly.
		idleCovered = null;
		if (needsPower && deviceGrid != null && getPoweredState().equals(PoweredState.ON) && MineMain.usingPowerSystem()) {
			// A device with no idle draw always counts as covered.
			if (idlePower <= 0) {
				idleCovered = true;
			} else if (deviceGrid.hasPower(idlePower)) {
				deviceGrid.consumePower(this, idlePower);
				idleCovered = true;
			} else {
				idleCovered = false;
			}
		}
		// Idle power is drawn every second, even in the seconds between actions.
		currentTimer--;
		if (currentTimer > 0) {
			return;
		}
		// Each installed speed module takes a second off the action timer.
		currentTimer = Math.max(1, getActionTimer() - countModules("Speed Module", useSpeedModules));
		// Reset so pollute() sees only what this action did.
		consumingPower = false;
		producingPower = false;
		if (deviceCrowding) {
			// Called only to refresh lastCrowding; the returned efficiency is not used here.
			getCrowdingEffeciency(0);
		}
		try {
			if (isPowered()) {
				// Overdrive acts once more per point, as the grid's load already counts it.
				for (int drive = 0; drive <= getEffectiveDrive() && !removed; drive++) {
					// Output slots empty before this action, so only its new results are merged
					// below.
					ArrayList<Integer> emptyOuts = emptyOutputSlots();
					action();
					stackNewOutputs(emptyOuts);
				}
				if (consumingPower || producingPower) {
					pollute();
				}
			} else {
				actionNotPowered();
			}
			if (!removed && useUI && inv != null && refreshInv) {
				updateUI();
			}
		} catch (RuntimeException e) {
			reportFailure(this, e);
		}
	}

	private ArrayList<Integer> emptyOutputSlots() {
		ArrayList<Integer> empty = new ArrayList<Integer>();
		if (inv == null) return empty;
		for (int slot : outputSlots) {
			// Output slots beyond the inventory size are ignored.
			if (slot < inv.getSize() && !TUItems.isValid(inv.getItem(slot))) empty.add(slot);
		}
		return empty;
	}

	/**
	 * Actions put each result into the first empty output slot (setItem(getOutputSlot(), ...)),
	 * so a result that landed in a slot empty before the action joins a similar output stack
	 * with room. Slots filled by others (bots, movers) keep their place.
	 */
	private void stackNewOutputs(ArrayList<Integer> wereEmpty) {
		if (removed || inv == null) return;
		for (int slot : wereEmpty) {
			ItemStack fresh = inv.getItem(slot);
			for (int other : outputSlots) {
				if (!TUItems.isValid(fresh)) break;
				ItemStack kept = other == slot || other >= inv.getSize() ? null : inv.getItem(other);
				// A fresh result never merges into a later slot that was also empty. That slot's
				// own turn merges it back into this one instead.
				if (!TUItems.isValid(kept) || !kept.isSimilar(fresh) || wereEmpty.contains(other) && other > slot) continue;
				// Example: kept holds 60 of a 64-stack and fresh holds 8, so 4 move and 4 stay in
				// the fresh slot.
				int move = Math.min(fresh.getAmount(), kept.getMaxStackSize() - kept.getAmount());
				if (move <= 0) continue;
				kept.setAmount(kept.getAmount() + move);
				fresh.setAmount(fresh.getAmount() - move);
				inv.setItem(other, kept);
				// A fully moved result empties its slot.
				inv.setItem(slot, fresh.getAmount() > 0 ? fresh : null);
				fresh = inv.getItem(slot);
			}
		}
	}

	/**
	 * Adds this device's pollution (times "Pollution Multiplier") to its super chunk, after the
	 * PolluteSuperChunkEvent, which other plugins may cancel or change.
	 */
	private void pollute() {
		// Devices with no pollution, with pollution off, or without a location add nothing.
		if (pollutionGen <= 0 || !MineMain.usePollution || location == null) {
			return;
		}
		Location loc = getLocationREADONLY();
		if (loc == null || loc.getWorld() == null) {
			return;
		}
		// "nopollution/<world>" in World Biter Specifics: devices there do not pollute.
		if (MineMain.hasAnyNoPollution && MineMain.disabledPollutionWorlds.contains(loc.getWorld().getName())) {
			return;
		}
		SuperChunk sc = SuperChunk.getSuperChunk(loc);
		if (sc == null) {
			return;
		}
		// The amount is cut to an int: gen 3 with multiplier 1.5 gives 4.
		PolluteSuperChunkEvent event = new PolluteSuperChunkEvent(this, sc, (int) (pollutionGen * MineMain.pollutionMP));
		Bukkit.getPluginManager().callEvent(event);
		// A listener lowering the amount to 0 or less has the same effect as cancelling.
		if (event.isCancelled() || event.getAmount() <= 0) {
			return;
		}
		sc.addPollutingLocation(getLocation());
		sc.addPollution(event.getAmount());
		if (getGrid() != null) {
			getGrid().getLogger().logPollution(event.getAmount());
		}
	}

	//
	// Location, world and owner.
	//

	public Location getLocation() {
		Location loc = getLocationREADONLY();
		// A copy, so callers may move it without touching the cached location.
		return loc == null ? null : loc.clone();
	}

	/**
	 * The cached location; do not change it. Null for templates.
	 */
	public Location getLocationREADONLY() {
		if (cacheLocation == null && location != null) {
			cacheLocation = TUMaths.getStringLocation(location);
		}
		return cacheLocation;
	}

	public World getWorld() {
		if (world == null) {
			Location loc = getLocationREADONLY();
			if (loc == null) {
				return null;
			}
			world = loc.getWorld();
			// Chunk coordinates by shifting right by 4: x 33 gives chunk 2, x -1 gives chunk -1.
			// They are computed together with the cached world.
			chunkX = loc.getBlockX() >> 4;
			chunkZ = loc.getBlockZ() >> 4;
		}
		return world;
	}

	public boolean isChunkLoaded() {
		World w = getWorld();
		return w != null && w.isChunkLoaded(chunkX, chunkZ);
	}

	public boolean isLocationLoaded(Location loc) {
		if (loc == null || loc.getWorld() == null) {
			return false;
		}
		return loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4);
	}

	/**
	 * The facing of a directional block; NORTH for anything else.
	 */
	public BlockFace getFacing() {
		// Only a directional facing is cached; other blocks are read again each call. setMaterial
		// clears the cache.
		if (cachedFacing != null) {
			return cachedFacing;
		}
		Location loc = getLocationREADONLY();
		if (loc == null) {
			return BlockFace.NORTH;
		}
		BlockData data = loc.getBlock().getBlockData();
		if (data instanceof Directional) {
			cachedFacing = ((Directional) data).getFacing();
			return cachedFacing;
		}
		return BlockFace.NORTH;
	}

	public boolean inSpace() {
		Location loc = getLocationREADONLY();
		return loc != null && loc.getWorld() != null && loc.getWorld().getName().equals("MT_world_space");
	}

	/**
	 * The nearest ship core within 300 blocks in the space world, cached while it exists.
	 */
	public ShipCore getCore() {
		if (!inSpace()) {
			return null;
		}
		// A cached core is reused until it is removed, even if a nearer one appears later.
		if (cachedCore != null && !cachedCore.isRemoved()) {
			return cachedCore;
		}
		if (this instanceof ShipCore) {
			return cachedCore = (ShipCore) this;
		}
		ShipCore best = null;
		// The bound is inclusive, and a later core at an equal distance replaces an earlier one.
		double bestDistance = 300;
		for (Device device : getDevices("Ship Core")) {
			if (!(device instanceof ShipCore) || device.getWorld() == null || !device.getWorld().equals(getWorld())) {
				continue;
			}
			double distance = DeviceDistanceHandler.getCubeDistance(device.getLocationREADONLY(), getLocationREADONLY());
			if (distance <= bestDistance) {
				bestDistance = distance;
				best = (ShipCore) device;
			}
		}
		// A null result is stored, but the check above ignores null, so the search runs again next
		// call.
		return cachedCore = best;
	}

	public Material getPlaceType() {
		return materialType;
	}

	public UUID getPlacerUUID() {
		if (placerUUID == null) {
			return null;
		}
		try {
			// A malformed UUID string gives null, as if there were no placer.
			return UUID.fromString(placerUUID);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public String getPlacerUUIDString() {
		return placerUUID;
	}

	public void setPlacerUUID(String placerUUID) {
		this.placerUUID = placerUUID;
	}

	public PlayerData getPlayerData() {
		if (placerUUID == null) {
			return null;
		}
		return PlayerData.getPlayerData(placerUUID);
	}

	/**
	 * Ops, the placer, players the placer shares with, and anyone for a public device. With no
	 * placer only ops pass.
	 */
	public boolean isAuthorized(Player player) {
		// Ops and public devices pass before the placer is looked at.
		if (player.isOp() || isPublic) {
			return true;
		}
		if (placerUUID == null) {
			return false;
		}
		if (placerUUID.equals(player.getUniqueId().toString())) {
			return true;
		}
		PlayerData pd = getPlayerData();
		return pd != null && pd.isShared(player.getUniqueId());
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	//
	// Power and grid.
	//

	/**
	 * The grid this device belongs to; the shared free grid when the power system is off.
	 */
	public PowerGrid getGrid() {
		if (removed || template) {
			return null;
		}
		if (!MineMain.usingPowerSystem() && MineMain.freePower != null) {
			// With the power system off, every registered device joins the free grid the first
			// time this is read.
			if (grid != MineMain.freePower && isRegistered()) {
				grid = MineMain.freePower;
				grid.addGridDevice(this, null);
			}
			// An unregistered device gets no grid while the power system is off.
			return grid == MineMain.freePower ? grid : null;
		}
		// A grid that no longer lists this device, or a free grid left from when power was off, is
		// forgotten.
		if (grid != null && (grid == MineMain.freePower || !grid.deviceConnections.containsKey(this))) {
			grid = null;
		}
		return grid;
	}

	private boolean isRegistered() {
		Location loc = getLocationREADONLY();
		// Identity, not equality: a duplicate on the same block is not registered.
		return loc != null && allDevices.get(loc) == this;
	}

	/**
	 * One connection pass; returns true if anything changed. A device without a grid joins the
	 * grid of the nearest pylon that reaches it (the pylon's range, or the device's own range if
	 * larger); a producer or pylon that finds none starts its own grid. A device alone in its grid
	 * moves into a reachable grid, and a pylon that reaches a pylon of a smaller grid dissolves
	 * that grid, whose members then reconnect through it.
	 */
	public boolean tickGrid() {
		if (removed || template || location == null || !isRegistered()) {
			return false;
		}
		if (!allowGridConnectionTick()) {
			return false;
		}
		// With power off only the free-grid assignment happens. The result tells whether the grid
		// changed.
		if (!MineMain.usingPowerSystem()) {
			PowerGrid before = grid;
			getGrid();
			return before != grid;
		}
		PowerGrid current = getGrid();
		// Only pylons in a grid of more than one device keep looking, in order to merge grids.
		if (current != null && current.gridSize() > 1 && !isPylon()) {
			return false;
		}
		Device parent = null;
		double best = Double.MAX_VALUE;
		Location loc = getLocationREADONLY();
		for (PowerGrid candidate : new ArrayList<PowerGrid>(PowerGrid.powerGrids)) {
			if (candidate == current) {
				continue;
			}
			for (Device emitter : new ArrayList<Device>(candidate.getPowerEmitters())) {
				if (emitter == this || emitter.isRemoved() || emitter.getWorld() == null || !emitter.getWorld().equals(getWorld())) {
					continue;
				}
				double distance = DeviceDistanceHandler.getCubeDistance(loc, emitter.getLocationREADONLY());
				// Example: an upgraded emitter with grid range 5 reaches 15. A consumer with grid
				// range 20 is reached from 20.
				int reach = Math.max(emitter.getEmitterRange(), isPylon() ? getEmitterRange() : getGridRange());
				// Strict less-than: of two emitters at an equal distance, the first found stays
				// parent.
				if (distance <= reach && distance < best) {
					best = distance;
					parent = emitter;
				}
			}
		}
		if (current == null) {
			// The parent may itself have lost its grid this tick; then the device stays
			// unconnected.
			if (parent != null && parent.getGrid() != null) {
				grid = parent.getGrid();
				grid.addGridDevice(this, parent);
				return true;
			}
			// A plain consumer with no pylon in reach stays without a grid and gets noGridTick.
			if (getPowerGen() > 0 || isPylon()) {
				grid = new PowerGrid(this);
				return true;
			}
			return false;
		}
		if (parent == null || parent.getGrid() == null) {
			return false;
		}
		PowerGrid other = parent.getGrid();
		if (current.gridSize() == 1) {
			// Alone: leave the own grid and join the reachable one.
			disconnectFromGrid();
			grid = other;
			other.addGridDevice(this, parent);
			return true;
		}
		// Equal sizes also dissolve. Of two equal pylon grids, the one whose pylon ticks first
		// survives.
		if (other.gridSize() <= current.gridSize()) {
			dissolveGrid(other);
			return true;
		}
		return false;
	}

	/**
	 * Removes every member of the grid; they reconnect on their next connection pass.
	 */
	private static void dissolveGrid(PowerGrid dissolving) {
		HashMap<Device, Device> members = dissolving.getConnectedDevices();
		for (Device member : members.keySet()) {
			// Members listed without a parent go first; whatever the grid still lists is removed
			// after.
			if (members.get(member) == null && dissolving.deviceConnections.containsKey(member)) {
				dissolving.removeDevice(member);
			}
		}
		// A copy, because removeDevice changes the map being read.
		for (Device member : new ArrayList<Device>(dissolving.deviceConnections.keySet())) {
			dissolving.removeDevice(member);
		}
	}

	/**
	 * The reach of a pylon: its grid range, three times that when the pylon is upgraded.
	 */
	private int getEmitterRange() {
		int range = getGridRange();
		if (isUpgradedPylon()) {
			// Example: grid range 5 becomes 15 on an upgraded pylon.
			range = range * 3;
		}
		return range;
	}

	/**
	 * Called by PowerGrid.removeDevice: the grid has already dropped this device.
	 */
	public void removeFromGrid() {
		grid = null;
	}

	/**
	 * Leaves the grid; devices connected through this one leave with it.
	 */
	public void disconnectFromGrid() {
		PowerGrid current = grid;
		// Cleared before the grid is told, so its removeFromGrid callback finds the field already
		// null.
		grid = null;
		// A grid that has already dropped this device is not asked again.
		if (current != null && current.deviceConnections.containsKey(this)) {
			current.removeDevice(this);
		}
	}

	public void setGridRange(int gridRange) {
		this.gridRange = gridRange;
	}

	public int getGridRange() {
		return gridRange;
	}

	public boolean isPylon() {
		return isPylon || builtInPylon;
	}

	/**
	 * The device also works as a pylon reaching range blocks.
	 */
	public void addBuiltInPylon(int range) {
		// Templates never become pylons.
		if (location == null) {
			return;
		}
		builtInPylon = true;
		gridRange = range;
	}

	/**
	 * A wall right above the pylon with four fences stacked on it.
	 */
	public boolean isUpgradedPylon() {
		Location loc = getLocationREADONLY();
		if (loc == null) {
			return false;
		}
		Block block = loc.getBlock().getRelative(BlockFace.UP);
		// The block above needs "WALL" in its material name; each of the next four needs "FENCE".
		if (!block.getType().toString().contains("WALL")) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			block = block.getRelative(BlockFace.UP);
			if (!block.getType().toString().contains("FENCE")) {
				return false;
			}
		}
		return true;
	}

	public void setIdlePower(int idlePower) {
		this.idlePower = idlePower;
	}

	public int getIdlePower() {
		return idlePower;
	}

	public void setActionPower(int actionPower) {
		this.actionPower = actionPower;
	}

	/**
	 * Each installed efficiency module takes a tenth off the action power, at most half.
	 */
	public int getActionPower() {
		// Integer math rounds down: 20 with 2 modules gives 16, and 15 with 1 gives 13. From 5
		// modules on the cut stays at half.
		return actionPower * (10 - Math.min(5, countModules("Efficiency Module", useEffModules))) / 10;
	}

	public void setPowerGen(int powerGen) {
		this.powerGen = powerGen;
	}

	public int getPowerGen() {
		return powerGen;
	}

	public void setNeedsPower(boolean needsPower) {
		this.needsPower = needsPower;
	}

	/**
	 * A device that needs no power is always powered. Otherwise it needs the ON state, a grid and
	 * enough power there for its idle draw. With the power system off power is unlimited.
	 */
	public boolean isPowered() {
		if (!needsPower) {
			return true;
		}
		// Any off state leaves the device unpowered, whatever power the grid has.
		if (!poweredState.equals(PoweredState.ON)) {
			return false;
		}
		PowerGrid deviceGrid = getGrid();
		if (deviceGrid == null) {
			return false;
		}
		if (!MineMain.usingPowerSystem()) {
			return true;
		}
		// Uses this second's idle draw when there was one, so the grid's power is not checked
		// twice.
		if (idleCovered != null) {
			return idleCovered;
		}
		return deviceGrid.hasPower(idlePower);
	}

	public void setConsumingPower(boolean consumingPower) {
		this.consumingPower = consumingPower;
	}

	public void setProducingPower(boolean producingPower) {
		this.producingPower = producingPower;
	}

	public boolean isProducingPower() {
		return producingPower;
	}

	public PoweredState getPoweredState() {
		if (poweredState == null) {
			poweredState = PoweredState.ON;
		}
		return poweredState;
	}

	public void setPoweredState(PoweredState poweredState) {
		// Null is stored as ON.
		this.poweredState = poweredState == null ? PoweredState.ON : poweredState;
	}

	/**
	 * Readable text for the powered state, e.g. "Disabled by Battery Monitor".
	 */
	public String getPoweredStateString() {
		switch (getPoweredState()) {
		case OFF_BATTERY_MONITOR:
			return "Disabled by Battery Monitor";
		case OFF_POWER_BREAKER:
			return "Disabled by Power Breaker";
		case OFF_MANUAL:
			return "Disabled";
		default:
			return "Enabled";
		}
	}

	/**
	 * With the indicator on, an unpowered device smokes while a player is near.
	 */
	public void setAllowPowerIndicator(boolean allowPowerIndicator) {
		this.allowPowerIndicator = allowPowerIndicator;
	}

	public int getOverDrive() {
		return overDrive;
	}

	public void setOverDrive(int overDrive) {
		this.overDrive = overDrive;
	}

	/**
	 * Overdrive counts for at most 3.
	 */
	public int getEffectiveDrive() {
		return Math.min(overDrive, 3);
	}

	/**
	 * Records produced (positive) or used (negative) items in the grid's production log.
	 */
	public void logItem(ItemStack stack, int amount) {
		if (stack == null || getGrid() == null) {
			return;
		}
		getGrid().getLogger().logItem(stack, amount);
	}

	/**
	 * Records the whole stack as produced.
	 */
	public void logItem(ItemStack stack) {
		if (stack == null || getGrid() == null) {
			return;
		}
		getGrid().getLogger().logItem(stack);
	}

	//
	// Inventory and UI.
	//

	/**
	 * The device inventory, built on first use (recreateInv) and filled from the saved items.
	 */
	public Inventory getInventory() {
		if (inv == null) {
			recreateInv();
			if (inv == null) {
				// Rows from the saved size: 27 gives 3, and anything under 9 still gives 1.
				inv = TUInventory.createInventory(inventoryTitle(), Math.max(1, Math.min(6, storedInvSize / 9)), deviceName);
			}
			// Saved items are applied once and then dropped, so a later rebuild cannot overwrite
			// live stacks.
			if (storedItems != null && !storedItems.isEmpty() && isVirtualInventory(inv)) {
				for (Integer slot : storedItems.keySet()) {
					// Saved slots past the new size are lost.
					if (slot < inv.getSize()) {
						inv.setItem(slot, TUItems.createStackFromString(storedItems.get(slot)));
					}
				}
				storedItems = new HashMap<Integer, String>();
			}
		}
		return inv;
	}

	private boolean isVirtualInventory(Inventory inventory) {
		return TUInventory.isTUInv(inventory);
	}

	private String inventoryTitle() {
		return MineItems.whiteBold() + deviceName;
	}

	/**
	 * Builds a new 3-row virtual inventory. Devices with larger screens override this.
	 */
	public void recreateInv() {
		// 27 slots, which fits the three rows of useAutoSlots.
		inv = TUInventory.createInventory(inventoryTitle(), 3, deviceName);
	}

	public void setUseUI(boolean useUI) {
		this.useUI = useUI;
	}

	public void setOpenable(boolean openable) {
		this.openable = openable;
	}

	public boolean isOpenable() {
		return openable;
	}

	public void setRefreshInv(boolean refreshInv) {
		this.refreshInv = refreshInv;
	}

	public void setStoreForm(boolean storeForm) {
		this.storeForm = storeForm;
	}

	/**
	 * The standard layout: inputs in the top row (0-8), outputs in the bottom row (18-26), the
	 * middle row for the UI. Movers fill 0-8 and take from 18-26 (MoverIOCenter AUTODEVICE), and
	 * RequesterChest delivers to the slot 18 below each template. Players may use both outer
	 * rows.
	 */
	public void useAutoSlots() {
		ArrayList<Integer> outs = new ArrayList<Integer>();
		ArrayList<Integer> ins = new ArrayList<Integer>();
		for (int i = 0; i < 9; i++) {
			ins.add(i);
			outs.add(18 + i);
		}
		ArrayList<Integer> clickable = new ArrayList<Integer>(outs);
		clickable.addAll(ins);
		setOutputSlots(outs);
		setInputSlots(ins);
		setClickableSlots(clickable);
	}

	/**
	 * Draws the standard screen: panes in the middle row and the info icon in slot 13.
	 */
	public void useAutoUI() {
		usingAutoUI = true;
		// A template only records the flag; it has no inventory.
		if (template) {
			return;
		}
		Inventory inventory = getInventory();
		// Screens under 27 slots get no panes and no info icon.
		if (inventory.getSize() < 27) {
			return;
		}
		ItemStack pane = TUItems.createItem(Material.WHITE_STAINED_GLASS_PANE, " ");
		for (int i = 9; i < 18; i++) {
			// Middle-row slots in any slot list keep their items instead of a pane.
			if (clickableSlots.contains(i) || inputSlots.contains(i) || outputSlots.contains(i)) {
				continue;
			}
			inventory.setItem(i, pane);
		}
		// The info icon always takes slot 13.
		inventory.setItem(13, createInfoIcon());
	}

	public void setUsingAutoUI(boolean usingAutoUI) {
		this.usingAutoUI = usingAutoUI;
	}

	public boolean isUsingAutoUI() {
		return usingAutoUI;
	}

	/**
	 * "Device Information": name, power use or generation, timer, state, fail reason and the
	 * device's extra lines.
	 */
	public ItemStack createInfoIcon() {
		ArrayList<String> lore = new ArrayList<String>();
		// Shows the raw action power, before efficiency modules.
		if (actionPower > 0 || idlePower > 0) {
			lore.add(MineUtil.colon(" Power Usage", MineItems.getEnergyIcon() + idlePower + " idle, " + MineItems.getEnergyIcon() + actionPower + " action"));
		}
		if (powerGen > 0) {
			lore.add(MineUtil.colon(" Power Generation", MineItems.getEnergyIcon() + powerGen));
		}
		lore.add(MineUtil.colon(" Action Timer", getActionTimer() + "s"));
		// At most one power line, in this order of priority.
		if (needsPower && isRegistered()) {
			if (getGrid() == null) {
				lore.add(ChatColor.RED + " No Grid Connection");
			} else if (!getPoweredState().equals(PoweredState.ON)) {
				lore.add(ChatColor.RED + " " + getPoweredStateString());
			} else if (!isPowered()) {
				lore.add(ChatColor.RED + " Not Powered");
			}
		}
		for (LiquidType type : LiquidType.values()) {
			// Tanks are listed in LiquidType order.
			if (maxLiquids.containsKey(type)) {
				lore.add(MineUtil.colon(" " + liquidName(type), getStoredLiquid(type) + "/" + getMaxLiquid(type)));
			}
		}
		// "None" means there is no reason to show.
		if (getFailReason() != null && !getFailReason().equals("None")) {
			lore.add(ChatColor.RED + " " + getFailReason());
		}
		ArrayList<String> extra = extraInfoLore();
		if (extra != null) {
			lore.addAll(extra);
		}
		return TUItems.createItem(materialType == null ? Material.PAPER : materialType, MineItems.whiteBold() + "Device Information", lore);
	}

	private static String liquidName(LiquidType type) {
		String lower = type.toString().replace("_", " ").toLowerCase();
		// SULFURIC_ACID gives "Sulfuric acid", and HEAVYOIL gives "Heavyoil".
		return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
	}

	public void setClickableSlots(ArrayList<Integer> slots) {
		clickableSlots = slots == null ? new ArrayList<Integer>() : slots;
	}

	/**
	 * Whether players may take from or put into this slot of the device screen.
	 */
	public boolean isClickableSlot(int slot) {
		return clickableSlots != null && clickableSlots.contains(slot);
	}

	public void setInputSlots(ArrayList<Integer> slots) {
		inputSlots = slots == null ? new ArrayList<Integer>() : slots;
	}

	public ArrayList<Integer> getInSlots() {
		return inputSlots;
	}

	public void setOutputSlots(ArrayList<Integer> slots) {
		outputSlots = slots == null ? new ArrayList<Integer>() : slots;
	}

	public ArrayList<Integer> getOutSlots() {
		return outputSlots;
	}

	/**
	 * The slots inputs are read from: the input slots, else the clickable slots.
	 */
	private ArrayList<Integer> inputReadSlots() {
		// With no input slots set, clickable slots act as inputs.
		if (!inputSlots.isEmpty()) {
			return inputSlots;
		}
		return clickableSlots;
	}

	/**
	 * The live stacks in the input slots; callers may shrink them in place.
	 */
	public ArrayList<ItemStack> getInputItems() {
		ArrayList<ItemStack> items = new ArrayList<ItemStack>();
		Inventory inventory = getInventory();
		for (int slot : inputReadSlots()) {
			if (slot >= inventory.getSize()) continue;
			ItemStack stack = inventory.getItem(slot);
			if (stack != null && !stack.getType().equals(Material.AIR) && stack.getAmount() > 0) {
				items.add(stack);
			}
		}
		return items;
	}

	public ArrayList<ItemStack> getInputItemsAsClones() {
		ArrayList<ItemStack> items = new ArrayList<ItemStack>();
		for (ItemStack stack : getInputItems()) {
			items.add(stack.clone());
		}
		return items;
	}

	public ArrayList<ItemStack> getOutputItems() {
		ArrayList<ItemStack> items = new ArrayList<ItemStack>();
		Inventory inventory = getInventory();
		for (int slot : outputSlots) {
			if (slot >= inventory.getSize()) continue;
			ItemStack stack = inventory.getItem(slot);
			if (stack != null && !stack.getType().equals(Material.AIR) && stack.getAmount() > 0) {
				items.add(stack);
			}
		}
		return items;
	}

	/**
	 * The first empty output slot, or -1 when there is none.
	 */
	public int getOutputSlot() {
		Inventory inventory = getInventory();
		for (int slot : outputSlots) {
			if (slot >= inventory.getSize()) continue;
			ItemStack stack = inventory.getItem(slot);
			if (stack == null || stack.getType().equals(Material.AIR) || stack.getAmount() <= 0) {
				return slot;
			}
		}
		return -1;
	}

	/**
	 * The live input stack similar to the given one, or null.
	 */
	public ItemStack getInputStack(ItemStack similar) {
		if (similar == null) {
			return null;
		}
		for (ItemStack stack : getInputItems()) {
			if (stack.isSimilar(similar)) {
				return stack;
			}
		}
		return null;
	}

	public boolean hasOutputSpace(int slotsNeeded) {
		return openSlotCount() >= slotsNeeded;
	}

	public int openSlotCount() {
		int open = 0;
		Inventory inventory = getInventory();
		for (int slot : outputSlots) {
			if (slot >= inventory.getSize()) continue;
			ItemStack stack = inventory.getItem(slot);
			if (stack == null || stack.getType().equals(Material.AIR) || stack.getAmount() <= 0) {
				open++;
			}
		}
		return open;
	}

	/**
	 * Totals by item kind; the keys are single-item copies.
	 */
	public HashMap<ItemStack, Integer> getTotaledStacks(ArrayList<ItemStack> stacks) {
		HashMap<ItemStack, Integer> totals = new HashMap<ItemStack, Integer>();
		if (stacks == null) {
			return totals;
		}
		for (ItemStack stack : stacks) {
			if (stack == null || stack.getType().equals(Material.AIR)) {
				continue;
			}
			ItemStack key = stack.clone();
			// Keys are set to amount 1, so stacks of 10 and 5 of one item add up under one key to
			// 15.
			key.setAmount(1);
			totals.put(key, totals.getOrDefault(key, 0) + stack.getAmount());
		}
		return totals;
	}

	/**
	 * Picks the carpet, fence and wall variants for assembler outputs from what is in the inputs,
	 * and makes the plain carpet, fence and wall ingredients ask for the variant found there (so a
	 * belt may be made from any carpet, a pipe from any wall).
	 */
	public void updateCraftingMaterialChoices(ArrayList<ItemStack> ingredients) {
		if (ingredients == null) {
			return;
		}
		boolean wantsCarpet = false, wantsFence = false, wantsWall = false;
		for (ItemStack ing : ingredients) {
			if (ing == null) continue;
			// A kind is swapped only if the recipe asks for it.
			if (Tag.WOOL_CARPETS.isTagged(ing.getType())) wantsCarpet = true;
			if (Tag.FENCES.isTagged(ing.getType())) wantsFence = true;
			if (ing.getType().toString().endsWith("_WALL")) wantsWall = true;
		}
		Material carpet = null, fence = null, wall = null;
		for (ItemStack stack : getInputItems()) {
			Material type = stack.getType();
			// The last matching input wins and is also kept in lastCarpet, lastFence or lastWall.
			if (wantsCarpet && Tag.WOOL_CARPETS.isTagged(type)) lastCarpet = carpet = type;
			if (wantsFence && Tag.FENCES.isTagged(type)) lastFence = fence = type;
			if (wantsWall && type.toString().endsWith("_WALL")) lastWall = wall = type;
		}
		for (ItemStack ing : ingredients) {
			// Ingredients are changed in place. Those with item meta keep their type.
			if (ing == null || ing.hasItemMeta()) continue;
			if (carpet != null && Tag.WOOL_CARPETS.isTagged(ing.getType())) ing.setType(carpet);
			if (fence != null && Tag.FENCES.isTagged(ing.getType())) ing.setType(fence);
			if (wall != null && ing.getType().toString().endsWith("_WALL")) ing.setType(wall);
		}
	}

	/**
	 * Ingredient lines for a crafter's info icon: each needed item with the stored and needed
	 * counts, green when enough is stored.
	 */
	public ArrayList<String> crafterLore(Device device, ItemStack result, HashMap<ItemStack, Integer> need, HashMap<ItemStack, Integer> have, MTRecipe recipe, HashMap<NamespacedKey, Integer> need2, HashMap<NamespacedKey, Integer> have2) {
		ArrayList<String> lore = new ArrayList<String>();
		if (result != null) {
			lore.add(MineUtil.colon(" Crafting", stackName(result) + " x" + result.getAmount()));
		}
		lore.add(ChatColor.WHITE + " Ingredients:");
		if (need != null) {
			for (ItemStack stack : need.keySet()) {
				// An ingredient that is not stored counts as 0.
				int stored = have == null ? 0 : have.getOrDefault(stack, 0);
				int needed = need.get(stack);
				ChatColor color = stored >= needed ? ChatColor.GREEN : ChatColor.RED;
				lore.add(color + "  - " + stackName(stack) + " " + stored + "/" + needed);
			}
		}
		if (need2 != null) {
			for (NamespacedKey key : need2.keySet()) {
				int stored = have2 == null ? 0 : have2.getOrDefault(key, 0);
				int needed = need2.get(key);
				ChatColor color = stored >= needed ? ChatColor.GREEN : ChatColor.RED;
				// A key "mt_steel_plate" is shown as "steel plate".
				String name = key.getKey().replace("mt_", "").replace("_", " ");
				lore.add(color + "  - " + name + " " + stored + "/" + needed);
			}
		}
		if (recipe != null && recipe.getRecipeLiquid() != null && device != null) {
			int stored = device.getStoredLiquid(recipe.getRecipeLiquid());
			int needed = recipe.getLiquidAmount();
			ChatColor color = stored >= needed ? ChatColor.GREEN : ChatColor.RED;
			lore.add(color + "  - " + liquidName(recipe.getRecipeLiquid()) + " " + stored + "/" + needed);
		}
		if (device != null && device.getFailReason() != null && !device.getFailReason().equals("None")) {
			lore.add(ChatColor.RED + " " + device.getFailReason());
		}
		return lore;
	}

	private static String stackName(ItemStack stack) {
		if (stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) {
			return ChatColor.stripColor(stack.getItemMeta().getDisplayName());
		}
		String lower = stack.getType().toString().replace("_", " ").toLowerCase();
		return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
	}

	/**
	 * Refreshes and shows the device screen.
	 */
	public void openDeviceInventory(Player player) {
		if (removed || template) {
			return;
		}
		Inventory inventory = getInventory();
		updateUI();
		// updateUI may have replaced the inventory.
		if (inv != null && inv != inventory) {
			inventory = inv;
		}
		player.openInventory(inventory);
	}

	private static List<Player> viewersOf(Inventory inventory) {
		ArrayList<Player> players = new ArrayList<Player>();
		for (Object viewer : inventory.getViewers()) {
			if (viewer instanceof Player) {
				players.add((Player) viewer);
			}
		}
		return players;
	}

	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}

	public String getFailReason() {
		return failReason;
	}

	public int getActionTimer() {
		if (actionTimer < 1) {
			return 1;
		}
		return actionTimer;
	}

	public void setActionTimer(int seconds) {
		this.actionTimer = seconds < 1 ? 1 : seconds;
		// The running count is pulled into range: timer 5 at count 4, set to 2, counts from 2.
		if (currentTimer > this.actionTimer || currentTimer < 1) {
			currentTimer = this.actionTimer;
		}
	}

	public int getCurrentTimer() {
		return currentTimer;
	}

	public boolean hasSpecificInputs() {
		return useSpecificInputs && specificInputs != null && !specificInputs.isEmpty();
	}

	public boolean isSpecificInput(ItemStack stack) {
		if (stack == null || specificInputs == null) {
			return false;
		}
		for (String str : specificInputs) {
			// Each allowed stack is parsed again on every call.
			ItemStack allowed = TUItems.createStackFromString(str);
			if (allowed != null && allowed.isSimilar(stack)) {
				return true;
			}
		}
		return false;
	}

	//
	// Display, item and icons.
	//

	/**
	 * The block material. For a placed device the block is set at once (keeping the facing of a
	 * directional block that is already there), so a constructor can read its block afterwards.
	 * An unknown name leaves the material as it was.
	 */
	public void setMaterial(String materialName) {
		Material material = Material.matchMaterial(materialName);
		if (material == null) {
			return;
		}
		materialType = material;
		Location loc = getLocationREADONLY();
		if (loc == null || loc.getWorld() == null) {
			return;
		}
		Block block = loc.getBlock();
		// The same material leaves the block and its facing as they are.
		if (block.getType().equals(material)) {
			return;
		}
		BlockData old = block.getBlockData();
		block.setType(material);
		BlockData data = block.getBlockData();
		if (old instanceof Directional && data instanceof Directional) {
			BlockFace face = ((Directional) old).getFacing();
			// The old facing is copied only if the new block supports it.
			if (((Directional) data).getFaces().contains(face)) {
				((Directional) data).setFacing(face);
				block.setBlockData(data);
			}
		}
		// The block changed, so getFacing must read it again.
		cachedFacing = null;
	}

	/**
	 * Builds the placeable item and the head shown above the block. With "Device Item Heads" and
	 * a head texture for this device the item is that head, otherwise the block material. The
	 * item carries the device name under isDeviceItemKey. Liquids must be registered first, as
	 * their capacities go into the lore.
	 */
	public void updateDeviceHeadItem() {
		ItemStack head = null;
		String texture = MineItems.deviceHeadTextures == null ? null : MineItems.deviceHeadTextures.get(deviceName);
		if (texture != null) {
			head = SkullCreator.getHead(texture);
		}
		ItemStack stack;
		// The head becomes the item only with "Device Item Heads" on. The display below uses the
		// head either way.
		if (head != null && MineMain.useDeviceHeads) {
			stack = head.clone();
		} else {
			stack = new ItemStack(materialType == null ? Material.STONE : materialType);
		}
		ItemMeta meta = stack.getItemMeta();
		if (meta != null) {
			meta.setDisplayName(MineItems.whiteBold() + deviceName);
			meta.setLore(deviceLore());
			// The stored value is deviceName, which isDeviceStack and getDeviceStackName read
			// back.
			meta.getPersistentDataContainer().set(isDeviceItemKey, PersistentDataType.STRING, deviceName);
			stack.setItemMeta(meta);
		}
		// Cached, and parsed again for every getDeviceStack call.
		deviceStackString = TUItems.createStackString(stack);
		// Only a head texture gives a display; devices without one show their block alone.
		if (head != null) {
			displayStackString = TUItems.createStackString(head);
		}
	}

	private ArrayList<String> deviceLore() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(ChatColor.GRAY + " Device");
		if (powerGen > 0) {
			lore.add(MineUtil.colon(" Power Generation", MineItems.getEnergyIcon() + powerGen));
		}
		if (idlePower > 0) {
			lore.add(MineUtil.colon(" Idle Power", MineItems.getEnergyIcon() + idlePower));
		}
		if (actionPower > 0) {
			lore.add(MineUtil.colon(" Action Power", MineItems.getEnergyIcon() + actionPower));
		}
		lore.add(MineUtil.colon(" Action Timer", getActionTimer() + "s"));
		if (isPylon || builtInPylon) {
			lore.add(MineUtil.colon(" Pylon Range", gridRange + ""));
		}
		for (LiquidType type : LiquidType.values()) {
			if (maxLiquids.containsKey(type)) {
				lore.add(MineUtil.colon(" " + liquidName(type) + " Capacity", maxLiquids.get(type) + ""));
			}
		}
		if (moduleSlots > 0) {
			lore.add(MineUtil.colon(" Module Slots", moduleSlots + ""));
		}
		if (pollutionGen > 0) {
			lore.add(MineUtil.colon(" Pollution", pollutionGen + ""));
		}
		return lore;
	}

	/**
	 * The placeable item; a fresh copy each call.
	 */
	public ItemStack getDeviceStack() {
		if (deviceStackString == null) {
			updateDeviceHeadItem();
		}
		ItemStack stack = TUItems.createStackFromString(deviceStackString);
		// Each call gets its own copy.
		return stack == null ? null : stack.clone();
	}

	/**
	 * Shows the head display while a player is within adjustedHeadViewDistance and "Use Pretty
	 * Devices" is on, and removes it otherwise.
	 */
	public void handleDisplay() {
		if (!MineMain.prettyDevices || removed || template) {
			removeLinkedDisplay();
			return;
		}
		// closestPlayerDistance starts at 1000, so nothing shows until it is updated.
		if (closestPlayerDistance <= adjustedHeadViewDistance) {
			spawnLinkedDisplay();
		} else {
			removeLinkedDisplay();
		}
	}

	/**
	 * The display sits over the top centre of the block.
	 */
	public Location getDisplayLocation() {
		// Slightly above 1, so the display sits just over the top face.
		return getLocation().add(0.5, 1.002, 0.5);
	}

	public ItemDisplay getLinkedDisplay() {
		return linkedDisplay;
	}

	private void spawnLinkedDisplay() {
		if (linkedDisplay != null) {
			// A display gone from the world, for instance by chunk unload, is spawned again.
			if (linkedDisplay.isValid()) {
				return;
			}
			linkedDisplay = null;
		}
		ItemStack stack = tempDisplayStack != null ? tempDisplayStack : getDisplayStack();
		if (stack == null || getLocationREADONLY() == null || getWorld() == null) {
			return;
		}
		Location loc = getDisplayLocation().add(0, displayYOffset, displayZOffset);
		rotateDisplay(loc);
		ItemDisplay display = loc.getWorld().spawn(loc, ItemDisplay.class);
		MineUtil.setDisposableEntity(display);
		display.getPersistentDataContainer().set(iconStackKey, PersistentDataType.BOOLEAN, true);
		Transformation form = display.getTransformation();
		float scale = 1.91f;
		// A negative shift flattens the head for low blocks (slabs, daylight detectors) and lowers
		// it by a quarter block per unit.
		float yScale = scale * (1f + displayYScaleShift * 0.5f);
		if (flipDisplay) {
			yScale = -yScale;
		}
		form.getScale().set(scale, yScale, scale);
		form.getTranslation().set(form.getTranslation().x, form.getTranslation().y - 0.02 + displayYScaleShift * 0.25, form.getTranslation().z);
		display.setTransformation(form);
		// Fixed full brightness of 15 for block and sky light.
		display.setBrightness(new Display.Brightness(15, 15));
		display.setItemStack(stack);
		linkedDisplay = display;
	}

	/**
	 * Yaw from the facing plus displayRotationOffset and displayYawOffset. Locked rotation keeps
	 * the default; a horizontally locked display ignores UP and DOWN.
	 */
	private void rotateDisplay(Location loc) {
		// Locked rotation uses only the two offsets and ignores facing.
		int yaw = displayRotationOffset + displayYawOffset;
		if (lockRotation) {
			loc.setYaw(yaw);
			return;
		}
		BlockFace face = getFacing();
		// UP or DOWN sets the pitch (unless locked horizontal) and adds no yaw; NORTH adds none
		// either.
		if (face.equals(BlockFace.UP) || face.equals(BlockFace.DOWN)) {
			if (!displayLockedHorizontal) {
				loc.setPitch(face.equals(BlockFace.UP) ? 90 : -90);
			}
		} else if (face.equals(BlockFace.EAST)) {
			yaw += 90;
		} else if (face.equals(BlockFace.SOUTH)) {
			yaw += 180;
		} else if (face.equals(BlockFace.WEST)) {
			yaw += 270;
		}
		loc.setYaw(yaw);
	}

	public void removeLinkedDisplay() {
		if (linkedDisplay != null) {
			linkedDisplay.remove();
			linkedDisplay = null;
		}
	}

	public void setDisplayStackString(ItemStack stack) {
		displayStackString = stack == null ? null : TUItems.createStackString(stack);
		// A temporary stack keeps its place on the display; only the saved form changes then.
		if (linkedDisplay != null && tempDisplayStack == null && stack != null) {
			linkedDisplay.setItemStack(stack);
		}
	}

	public ItemStack getDisplayStack() {
		if (displayStackString != null) {
			return TUItems.createStackFromString(displayStackString, true);
		}
		return null;
	}

	/**
	 * A temporary head, shown instead of the saved one until changed again.
	 */
	public void updateDisplayStack(ItemStack stack) {
		tempDisplayStack = stack;
		if (linkedDisplay != null && stack != null) {
			linkedDisplay.setItemStack(stack);
		}
	}

	/**
	 * The floating icon over the device: shown while a player is near and "Use Device Icons" is
	 * on, as a still item or an ItemDisplay depending on visualType.
	 */
	public void visualIconUpdate(boolean nearbyPlayer, Material icon, double scale) {
		if (icon == null) {
			removeIcon();
			return;
		}
		visualIconStack(nearbyPlayer, new ItemStack(icon), scale);
	}

	/**
	 * The icon shows the recipe result of an assembler.
	 */
	public void visualIconUpdateAssembler(boolean nearbyPlayer, ItemStack result) {
		if (result == null) {
			removeIcon();
			return;
		}
		ItemStack stack = result.clone();
		stack.setAmount(1);
		visualIconStack(nearbyPlayer, stack, 0.5);
	}

	private void visualIconStack(boolean nearbyPlayer, ItemStack stack, double scale) {
		if (!nearbyPlayer || !MineMain.useDeviceIcons || removed || template || getWorld() == null) {
			removeIcon();
			return;
		}
		// The same icon stays in place instead of being spawned again every second.
		if (iconEntity != null && iconEntity.isValid() && iconStack != null && iconStack.isSimilar(stack)) {
			return;
		}
		removeIcon();
		Location loc = getLocation().add(0.5, 1.6 + displayYOffset, 0.5);
		if (visualType == VisualType.ITEM) {
			Item item = loc.getWorld().dropItem(loc, stack);
			item.setGravity(false);
			item.setVelocity(new Vector());
			// Metadata and the PDC marker keep the floating item from being picked up and let it
			// be cleared later.
			item.setMetadata(MineMain.noPickupMetaValue, new FixedMetadataValue(MineMain.getPlugin(), MineMain.noPickupMetaValue));
			MineUtil.setDisposableEntity(item);
			item.getPersistentDataContainer().set(iconStackKey, PersistentDataType.BOOLEAN, true);
			iconEntity = item;
		} else {
			ItemDisplay display = loc.getWorld().spawn(loc, ItemDisplay.class);
			MineUtil.setDisposableEntity(display);
			Transformation form = display.getTransformation();
			form.getScale().set((float) scale, (float) scale, (float) scale);
			display.setTransformation(form);
			display.setItemStack(stack);
			display.getPersistentDataContainer().set(iconStackKey, PersistentDataType.BOOLEAN, true);
			iconEntity = display;
		}
		iconStack = stack;
	}

	private void removeIcon() {
		if (iconEntity != null) {
			iconEntity.remove();
			iconEntity = null;
		}
		// Cleared too, so the next update spawns a new icon.
		iconStack = null;
	}

	/**
	 * Smoke over an idle device, for a nearby player.
	 */
	public void spawnInactiveParticles() {
		Location loc = getLocationREADONLY();
		if (loc == null || loc.getWorld() == null) {
			return;
		}
		loc.getWorld().spawnParticle(Particle.SMOKE, loc.clone().add(0.5, 1.1, 0.5), 3);
	}

	/**
	 * A text label over the device, replacing any earlier one.
	 */
	public void spawnTextDisplay(String text, Vector offset) {
		if (!MineMain.useDeviceTextIcons || getWorld() == null) {
			return;
		}
		// An existing label only gets the new text; the offset is ignored then.
		if (textDisplay != null && textDisplay.isValid()) {
			textDisplay.setText(text);
			return;
		}
		Location loc = getLocation().add(0.5, 1.5, 0.5);
		if (offset != null) {
			loc.add(offset);
		}
		TextDisplay display = loc.getWorld().spawn(loc, TextDisplay.class);
		MineUtil.setDisposableEntity(display);
		display.setText(text);
		display.getPersistentDataContainer().set(iconStackKey, PersistentDataType.BOOLEAN, true);
		textDisplay = display;
	}

	public void removeTextDisplay() {
		if (textDisplay != null) {
			textDisplay.remove();
			textDisplay = null;
		}
	}

	//
	// Liquids.
	//

	/**
	 * Registers a tank of this liquid with the given capacity.
	 */
	public void addLiquidType(LiquidType type, int capacity) {
		// Capacity is overwritten; an amount already stored is kept.
		maxLiquids.put(type, capacity);
		if (!storedLiquids.containsKey(type)) {
			storedLiquids.put(type, 0);
		}
	}

	public void removeLiquidType(LiquidType type) {
		maxLiquids.remove(type);
		storedLiquids.remove(type);
	}

	public int getStoredLiquid(LiquidType type) {
		if (type == null || storedLiquids == null) {
			return 0;
		}
		return storedLiquids.getOrDefault(type, 0);
	}

	/**
	 * Sets the amount, kept between 0 and the tank capacity. Unregistered liquids are ignored.
	 */
	public void setStoredLiquid(LiquidType type, int amount) {
		if (type == null || !maxLiquids.containsKey(type)) {
			return;
		}
		// Example: with capacity 1000, setting 1200 stores 1000 and setting -5 stores 0.
		if (amount < 0) amount = 0;
		int max = getMaxLiquid(type);
		if (amount > max) amount = max;
		storedLiquids.put(type, amount);
	}

	/**
	 * Adds up to the capacity; returns the amount that did not fit.
	 */
	public int addLiquid(LiquidType type, int amount) {
		if (type == null || !maxLiquids.containsKey(type)) {
			return amount;
		}
		int stored = getStoredLiquid(type);
		int space = getMaxLiquid(type) - stored;
		// With capacity 1000 and 900 stored, adding 250 stores 100 and returns 150. A negative
		// amount adds nothing and comes back as is.
		int added = Math.max(0, Math.min(space, amount));
		storedLiquids.put(type, stored + added);
		return amount - added;
	}

	public void removeLiquid(LiquidType type, int amount) {
		// Removing more than is stored stops at 0.
		setStoredLiquid(type, getStoredLiquid(type) - amount);
	}

	public boolean hasLiquid(LiquidType type, int amount) {
		// An unknown liquid reads as 0, so asking for 0 or less is always true.
		return getStoredLiquid(type) >= amount;
	}

	public int getMaxLiquid(LiquidType type) {
		if (type == null || maxLiquids == null) {
			return 0;
		}
		return maxLiquids.getOrDefault(type, 0);
	}

	//
	// Modules, productivity, crowding and pollution.
	//

	public void setModuleSlots(int moduleSlots) {
		this.moduleSlots = moduleSlots;
	}

	public void setUseProdModules(boolean use) {
		useProdModules = use;
	}

	public void setUseEffModules(boolean use) {
		useEffModules = use;
	}

	public void setUseSpeedModules(boolean use) {
		useSpeedModules = use;
	}

	/**
	 * Installs a module item ("Productivity Module", "Efficiency Module", "Speed Module") if a
	 * slot is free and the kind is allowed. Returns true if it was taken.
	 */
	public boolean installModule(ItemStack stack) {
		// Null stacks and a full set of slots are refused.
		if (stack == null || modules.size() >= moduleSlots) {
			return false;
		}
		if ((MineItems.isIndustrialItem(stack, "Productivity Module") && useProdModules)
				|| (MineItems.isIndustrialItem(stack, "Efficiency Module") && useEffModules)
				|| (MineItems.isIndustrialItem(stack, "Speed Module") && useSpeedModules)) {
			// One module per call, even from a larger stack. Removing it from the stack is left to
			// the caller.
			ItemStack single = stack.clone();
			single.setAmount(1);
			modules.add(TUItems.createStackString(single));
			return true;
		}
		return false;
	}

	/**
	 * The installed modules as items (dropped when the device is broken).
	 */
	public ArrayList<ItemStack> getInstalledModules() {
		ArrayList<ItemStack> list = new ArrayList<ItemStack>();
		for (String str : modules) {
			list.add(TUItems.createStackFromString(str));
		}
		return list;
	}

	private int countModules(String name, boolean allowed) {
		int count = 0;
		if (allowed && modules != null) {
			for (String str : modules) {
				ItemStack module = TUItems.createStackFromString(str, true);
				if (module != null && MineItems.isIndustrialItem(module, name)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Productivity gained per craft: 10 for each installed productivity module.
	 */
	public int getModuleRateProductivity() {
		if (!useProdModules || modules == null) {
			return 0;
		}
		int rate = 0;
		for (String str : modules) {
			ItemStack module = TUItems.createStackFromString(str);
			if (module != null && MineItems.isIndustrialItem(module, "Productivity Module")) {
				// Two modules give 20 per craft, so the bank reaches 100 after 5 crafts.
				rate += 10;
			}
		}
		return rate;
	}

	public int getProdAccumulation() {
		return prodAccumulation;
	}

	public void setProdAccumulation(int prodAccumulation) {
		this.prodAccumulation = prodAccumulation;
	}

	public void incrementProductivity() {
		prodAccumulation += getModuleRateProductivity();
	}

	/**
	 * True when the bank holds 100, which is then paid out.
	 */
	public boolean productivityTick() {
		if (prodAccumulation >= 100) {
			// The remainder stays: 110 leaves 10.
			prodAccumulation -= 100;
			return true;
		}
		return false;
	}

	/**
	 * Doubles the stack (within its stack size) on a productivity pay-out.
	 */
	public void productivityResult(ItemStack result) {
		if (result == null) {
			return;
		}
		if (productivityTick()) {
			// Doubling stops at the stack size: 40 of a 64-stack becomes 64.
			result.setAmount(Math.min(result.getAmount() * 2, result.getMaxStackSize()));
		}
	}

	public void setDeviceCrowding(boolean deviceCrowding) {
		this.deviceCrowding = deviceCrowding;
	}

	/**
	 * 1.0 minus lossPerNeighbour for every other device of this name within crowdingDistance,
	 * never below 0.
	 */
	public double getCrowdingEffeciency(double lossPerNeighbour) {
		if (!deviceCrowding || getLocationREADONLY() == null) {
			return 1.0;
		}
		// The search includes this device, hence the minus one.
		int count = getNearbyDevicesByType(getLocationREADONLY(), crowdingDistance, deviceName).size() - 1;
		if (count < 0) count = 0;
		lastCrowding = count;
		// A loss of 0.15 with 3 neighbours gives 0.55. With 7 neighbours it would be -0.05, which
		// becomes 0.
		double efficiency = 1.0 - lossPerNeighbour * count;
		return efficiency < 0 ? 0 : efficiency;
	}

	public int getLastCrowding() {
		return lastCrowding;
	}

	public void setPollutionGen(int pollutionGen) {
		this.pollutionGen = pollutionGen;
	}

	//
	// Hooks for subclasses.
	//

	public abstract void action();

	public abstract void updateUI();

	public void actionNotPowered() {}

	public void noGridTick() {}

	public void postCreate(boolean isFirstTime) {}

	public void visualUpdate(boolean nearbyPlayer) {}

	public void onUIClick(InventoryClickEvent event) {}

	public int getGridScore() {
		return 1;
	}

	/**
	 * Stores transient state before it is lost (save, removal).
	 */
	public void cleanup() {}

	public ArrayList<String> extraInfoLore() {
		return new ArrayList<String>();
	}

	public void onDeviceRemove() {}

	/**
	 * Returns true when the click was handled and the screen should not open.
	 */
	public boolean onRightClick(PlayerInteractEvent event) {
		return false;
	}

	public boolean onWireRightClick(PlayerInteractEvent event) {
		return false;
	}

	public boolean allowGridConnectionTick() {
		return true;
	}

	public void handleTextDisplay() {}
}
