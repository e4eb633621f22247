package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.Events.ServerTimeUpdate;
import com.MT.triggersUtility.Events.TUClickEvent;
import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.API.MTEvents.OpenDeviceInventoryEvent;
import com.MT.xxxtrigger50xxx.API.MTEvents.PlaceDeviceEvent;
import com.MT.xxxtrigger50xxx.Devices.BatteryMonitor;
import com.MT.xxxtrigger50xxx.Devices.Belts.Belt2;
import com.MT.xxxtrigger50xxx.Devices.Belts.BeltManager;
import com.MT.xxxtrigger50xxx.Devices.Belts.Lift2;
import com.MT.xxxtrigger50xxx.Devices.Belts.LiftManager;
import com.MT.xxxtrigger50xxx.Devices.Belts.Splitter;
import com.MT.xxxtrigger50xxx.Devices.Defense.AdvancedBowTurret;
import com.MT.xxxtrigger50xxx.Devices.Defense.ArtilleryDevice;
import com.MT.xxxtrigger50xxx.Devices.Defense.BiterDetector;
import com.MT.xxxtrigger50xxx.Devices.Defense.BowTurret;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.DeviceDistanceHandler;
import com.MT.xxxtrigger50xxx.Devices.Generators.ColdFusionReactor;
import com.MT.xxxtrigger50xxx.Devices.Generators.CombustionGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.CrankGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.LightningGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.MoonlightPanel;
import com.MT.xxxtrigger50xxx.Devices.Generators.PetroleumEngine;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Boiler;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Pump;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.AutoTimer;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.Crusher;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.Incinerator;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.Infuser;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.ItemForge;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.OilRefinery;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.Sifter;
import com.MT.xxxtrigger50xxx.Devices.Mover;
import com.MT.xxxtrigger50xxx.Devices.Pipes.Pipe;
import com.MT.xxxtrigger50xxx.Devices.Pipes.PipeJunction;
import com.MT.xxxtrigger50xxx.Devices.Pipes.PipeManager;
import com.MT.xxxtrigger50xxx.Devices.PowerPylonMk2;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoBreeder;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoButcher;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoCollector;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoHarvester;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoLogger;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoMilker;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoShearer;
import com.MT.xxxtrigger50xxx.Devices.Producers.DeepDrill;
import com.MT.xxxtrigger50xxx.Devices.Producers.ElectricFurnace;
import com.MT.xxxtrigger50xxx.Devices.Transport.Elevator;
import com.MT.xxxtrigger50xxx.Devices.Transport.HumanTeleporter;
import com.MT.xxxtrigger50xxx.Devices.Transport.ItemTeleporter;
import com.MT.xxxtrigger50xxx.Devices.Transport.ProviderChest;
import com.MT.xxxtrigger50xxx.Devices.Transport.RequesterChest;
import com.MT.xxxtrigger50xxx.Devices.Transport.Roboport;
import com.MT.xxxtrigger50xxx.Devices.Transport.TrainStation;
import com.MT.xxxtrigger50xxx.Devices.Turret;
import com.MT.xxxtrigger50xxx.Devices.Utility.CrateManager;
import com.MT.xxxtrigger50xxx.Devices.Utility.ProductionMonitor;
import com.MT.xxxtrigger50xxx.Devices.VanillaDevice;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;
import com.MT.xxxtrigger50xxx.PluginSupport.PlexMapSupport;
import com.MT.xxxtrigger50xxx.PluginSupport.WorldGuardSupport;
import com.MT.xxxtrigger50xxx.PowerGrid.PowerGrid;
import com.MT.xxxtrigger50xxx.Technology.TechTree;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * The listener through which players use MT: placing and breaking devices, movers, belts,
 * lifts and pipes, opening and clicking devices, joining and leaving. It also keeps the device
 * class registry and the cheap "is a player near" checks the devices use, and starts the belt,
 * lift, pipe and super chunk ticking once the plugin is enabled.
 */
public class MinetorioListener implements Listener {

	/**
	 * Device name to device class. Filled by each device's addDevice(), by registerDevices() for
	 * the devices without one, and by MTAPI.addCustomDeviceClass. Placing a device item builds the
	 * class through its (Location) constructor.
	 */
	public static HashMap<String, Class<?>> deviceClasses = new HashMap<String, Class<?>>();
	/**
	 * Online players of each world, refreshed on join, quit, world change and every second.
	 */
	public static HashMap<World, Player[]> currentPlayersByWorld = new HashMap<World, Player[]>();
	/**
	 * Players who hurt another living entity, with the time (ms) their tag ends. Peacekeeper turrets
	 * only shoot tagged players.
	 */
	public static HashMap<UUID, Long> combatTagged = new HashMap<UUID, Long>();
	/**
	 * 15000 ms is a 15 second tag.
	 */
	public static long combatTagMillis = 15000;
	/**
	 * Players who ran /mt take: their next clicks in their own inventory hand items to the nearest
	 * roboport grid, until they close the inventory.
	 */
	public static HashSet<UUID> logisticRemovalCommand = new HashSet<UUID>();
	/**
	 * The device each player last opened through this listener, to find the device of a clicked
	 * inventory quickly.
	 */
	private static HashMap<UUID, Device> openedDevices = new HashMap<UUID, Device>();

	/**
	 * The plugin instance whose ticking was started, compared by reference in startTicking.
	 */
	private static Plugin tickingPlugin = null;

	public MinetorioListener() {
	}

	// =================================================================== enable and ticking

	/**
	 * One tick after this plugin enables (before MineMain's addDevices task two ticks after),
	 * registers the devices that have no addDevice() of their own and starts the belt, lift and
	 * story teller ticking. Pipe and super chunk work runs each second in onSecond.
	 */
	@EventHandler
	public void onEnable(PluginEnableEvent event) {
		// PluginEnableEvent fires for every plugin that enables, not only this one.
		if (event.getPlugin() != MineMain.getPlugin()) {
			return;
		}
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
			@Override
			public void run() {
				registerDevices();
				startTicking();
				// Players already online when the plugin enables (after a reload, for example) are
				// listed straight away rather than a second later.
				refreshPlayersByWorld(null);
			}
		}, 1L);
	}

	/**
	 * Chests and other vanilla inventories movers use get their items back from the virtual
	 * inventories before the plugin stops.
	 */
	@EventHandler
	public void onDisable(PluginDisableEvent event) {
		if (event.getPlugin() != MineMain.getPlugin()) {
			return;
		}
		for (VanillaDevice vanilla : VanillaDevice.getAllVanillaDevices()) {
			// A block that is no longer a container (changed without a break) has nothing to take them.
			if (vanilla.getLocation().getBlock().getState() instanceof BlockInventoryHolder) {
				// Moves the virtual inventory's items back into the block.
				vanilla.flashToPhysicalInventory();
			}
		}
	}

	public static void startTicking() {
		// Once per enabled plugin instance, so a reload starts it again.
		if (MineMain.getPlugin() == null || tickingPlugin == MineMain.getPlugin()) {
			return;
		}
		tickingPlugin = MineMain.getPlugin();
		BeltManager.startBeltTicking();
		LiftManager.startLiftTicking();
		// Runs every tick. It does nothing until a storyteller exists.
		Bukkit.getScheduler().runTaskTimer(MineMain.getPlugin(), () -> {
			if (MineMain.storyteller != null) {
				MineMain.storyteller.tickStoryTeller();
			}
		}, 1L, 1L);
	}

	/**
	 * Every second pipes move liquid, super chunks refresh their queue, combat tags expire and,
	 * once a minute, resource zones regenerate. Power grids and device actions are ticked by
	 * Device's own timer.
	 */
	@EventHandler
	public void onSecond(ServerTimeUpdate event) {
		PipeManager.tickPipes();
		SuperChunk.tickSuperChunks();
		long now = System.currentTimeMillis();
		// Removing through the values view removes the whole map entry. A tag ends once its end
		// time has passed.
		combatTagged.values().removeIf(until -> until < now);
		// Rebuilt every second as well, so any change the join, quit and world events miss is
		// picked up within a second.
		refreshPlayersByWorld(null);
		// The Pl3xMap pollution layer is redrawn every ten seconds (nothing without Pl3xMap).
		if (TUMaths.isMultipleOf(event.getTime(), 10)) {
			PlexMapSupport.updateSuperChunks();
		}
		// Multiples of 60, so once a minute, and only when regenZones is on.
		if (MineMain.regenZones && TUMaths.isMultipleOf(event.getTime(), 60)) {
			for (ResourceZone zone : ResourceZone.getAllResourceZones()) {
				zone.regenResource();
			}
		}
	}

	/**
	 * Registers every device class that no addDevice() registers: the class, its menu entry (from
	 * a null-location template) and, where the class has one, its static addRecipe(). A class
	 * already in deviceClasses is skipped, so each is registered once.
	 */
	public static void registerDevices() {
		registerDevice(CombustionGenerator.class, ItemMenu.Category.POWER);
		registerDevice(CrankGenerator.class, ItemMenu.Category.POWER);
		registerDevice(LightningGenerator.class, ItemMenu.Category.POWER);
		registerDevice(MoonlightPanel.class, ItemMenu.Category.POWER);
		registerDevice(ColdFusionReactor.class, ItemMenu.Category.POWER);
		registerDevice(BatteryMonitor.class, ItemMenu.Category.POWER);
		registerDevice(PowerPylonMk2.class, ItemMenu.Category.POWER);
		registerDevice(ElectricFurnace.class, ItemMenu.Category.MANUFACTORING);
		registerDevice(Crusher.class, ItemMenu.Category.MANUFACTORING);
		registerDevice(Sifter.class, ItemMenu.Category.MANUFACTORING);
		registerDevice(Infuser.class, ItemMenu.Category.MANUFACTORING);
		registerDevice(ItemForge.class, ItemMenu.Category.MANUFACTORING);
		registerDevice(OilRefinery.class, ItemMenu.Category.MANUFACTORING);
		registerDevice(Incinerator.class, ItemMenu.Category.MANUFACTORING);
		registerDevice(Pump.class, ItemMenu.Category.AUTOMATION);
		registerDevice(DeepDrill.class, ItemMenu.Category.AUTOMATION);
		registerDevice(AutoTimer.class, ItemMenu.Category.AUTOMATION);
		registerDevice(AutoBreeder.class, ItemMenu.Category.AUTOMATION);
		registerDevice(AutoButcher.class, ItemMenu.Category.AUTOMATION);
		registerDevice(AutoCollector.class, ItemMenu.Category.AUTOMATION);
		registerDevice(AutoHarvester.class, ItemMenu.Category.AUTOMATION);
		registerDevice(AutoLogger.class, ItemMenu.Category.AUTOMATION);
		registerDevice(AutoMilker.class, ItemMenu.Category.AUTOMATION);
		registerDevice(AutoShearer.class, ItemMenu.Category.AUTOMATION);
		registerDevice(ProductionMonitor.class, ItemMenu.Category.LOGISTICS);
		registerDevice(Roboport.class, ItemMenu.Category.LOGISTICS);
		registerDevice(ProviderChest.class, ItemMenu.Category.LOGISTICS);
		registerDevice(RequesterChest.class, ItemMenu.Category.LOGISTICS);
		registerDevice(HumanTeleporter.class, ItemMenu.Category.LOGISTICS);
		registerDevice(ItemTeleporter.class, ItemMenu.Category.LOGISTICS);
		registerDevice(Elevator.class, ItemMenu.Category.LOGISTICS);
		registerDevice(Turret.class, ItemMenu.Category.DEFENSE);
		registerDevice(BowTurret.class, ItemMenu.Category.DEFENSE);
		registerDevice(AdvancedBowTurret.class, ItemMenu.Category.DEFENSE);
		registerDevice(BiterDetector.class, ItemMenu.Category.DEFENSE);
		registerDevice(PetroleumEngine.class, ItemMenu.Category.POWER);
		registerDevice(Boiler.class, ItemMenu.Category.POWER);
		registerDevice(TrainStation.class, ItemMenu.Category.LOGISTICS);
	}

	public static void registerDevice(Class<?> deviceClass, ItemMenu.Category category) {
		// A class already registered under any name, by its own addDevice() for example, is left
		// alone.
		if (deviceClasses.containsValue(deviceClass)) {
			return;
		}
		try {
			// Needs a public constructor taking a Location, because getConstructor finds public
			// ones only. The (Object) cast passes one null argument instead of a null argument
			// array.
			Device template = (Device) deviceClass.getConstructor(Location.class).newInstance((Object) null);
			String name = template.getName();
			// The first class to claim a name keeps it. A class with no name is not registered.
			if (name == null || deviceClasses.containsKey(name)) {
				return;
			}
			// Registered before the recipe step, so the class and menu entry stay even if
			// addRecipe fails.
			deviceClasses.put(name, deviceClass);
			ItemMenu.registerDeviceStack(name, category, template.getDeviceStack(), false);
			Method addRecipe = null;
			try {
				// getDeclaredMethod finds only a method declared on this class, not an inherited
				// one. It is invoked with no instance, so it must be static.
				addRecipe = deviceClass.getDeclaredMethod("addRecipe");
			} catch (NoSuchMethodException e) {
				// No default recipe for this device.
			}
			if (addRecipe != null) {
				addRecipe.invoke(null);
			}
		} catch (Exception e) {
			// A failure is logged and registerDevices carries on with the next class.
			TUMaths.dm(MineMain.getBanner() + ChatColor.RED + "Could not register device " + deviceClass.getSimpleName() + ": " + e);
		}
	}

	// =================================================================== players by world

	/**
	 * Rebuilds currentPlayersByWorld from the online players, leaving out the given player (one who
	 * is quitting and is still listed as online).
	 */
	public static void refreshPlayersByWorld(Player leaving) {
		// A new map is built and then swapped in whole, so readers see either the old lists or the
		// new ones.
		HashMap<World, ArrayList<Player>> byWorld = new HashMap<World, ArrayList<Player>>();
		for (Player player : Bukkit.getOnlinePlayers()) {
			// Compared by UUID.
			if (leaving != null && player.getUniqueId().equals(leaving.getUniqueId())) {
				continue;
			}
			World world = player.getWorld();
			if (!byWorld.containsKey(world)) {
				byWorld.put(world, new ArrayList<Player>());
			}
			byWorld.get(world).add(player);
		}
		HashMap<World, Player[]> result = new HashMap<World, Player[]>();
		for (World world : byWorld.keySet()) {
			result.put(world, byWorld.get(world).toArray(new Player[0]));
		}
		currentPlayersByWorld = result;
	}

	private static void refreshPlayersByWorldDelayed() {
		// Rebuilds one tick after the event instead of during it.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
			@Override
			public void run() {
				refreshPlayersByWorld(null);
			}
		}, 1L);
	}

	/**
	 * Same world and within distance on every axis (a cube), so no square roots are needed.
	 */
	public static boolean isPlayerNearby1DOPT(Location loc, int distance) {
		if (loc == null || loc.getWorld() == null) {
			return false;
		}
		Player[] players = currentPlayersByWorld.get(loc.getWorld());
		if (players == null) {
			return false;
		}
		for (Player player : players) {
			Location pl = player.getLocation();
			// Compares exact positions per axis. With distance 16, a player 10 blocks off on every
			// axis counts, although the straight-line distance is about 17.3.
			if (Math.abs(pl.getX() - loc.getX()) <= distance && Math.abs(pl.getZ() - loc.getZ()) <= distance
					&& Math.abs(pl.getY() - loc.getY()) <= distance) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same world and within distance horizontally (x and z only).
	 */
	public static boolean isPlayerNearby2DOPT(Location loc, double distance) {
		if (loc == null || loc.getWorld() == null) {
			return false;
		}
		Player[] players = currentPlayersByWorld.get(loc.getWorld());
		if (players == null) {
			return false;
		}
		// Compares squares to avoid a square root: distance 5 compares dx² + dz² with 25.
		double max = distance * distance;
		for (Player player : players) {
			Location pl = player.getLocation();
			double dx = pl.getX() - loc.getX();
			double dz = pl.getZ() - loc.getZ();
			if (dx * dx + dz * dz <= max) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same world and within distance in three dimensions.
	 */
	public static boolean isPlayerNearbyOPT(Location loc, int distance) {
		return !getNearbyPlayersOPT(loc, distance).isEmpty();
	}

	public static ArrayList<Player> getNearbyPlayersOPT(Location loc, int distance) {
		ArrayList<Player> near = new ArrayList<Player>();
		if (loc == null || loc.getWorld() == null) {
			return near;
		}
		Player[] players = currentPlayersByWorld.get(loc.getWorld());
		if (players == null) {
			return near;
		}
		// Cast before multiplying, so large distances do not overflow int.
		double max = (double) distance * distance;
		for (Player player : players) {
			Location pl = player.getLocation();
			double dx = pl.getX() - loc.getX();
			double dy = pl.getY() - loc.getY();
			double dz = pl.getZ() - loc.getZ();
			if (dx * dx + dy * dy + dz * dz <= max) {
				near.add(player);
			}
		}
		return near;
	}

	/**
	 * |dx| + |dy| + |dz|, cut to whole blocks.
	 */
	public static int getManhattanDistance(Location a, Location b) {
		// The cast cuts toward zero: 1.5 + 2.7 + 0 gives 4.
		return (int) (Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY()) + Math.abs(a.getZ() - b.getZ()));
	}

	/**
	 * Spawns bursts of particles around loc: bursts times, count particles each, spread tenths of
	 * a block around the point, delay ticks between bursts. A negative speed uses 0.
	 */
	public static void spawnRandomParticles(Location loc, int bursts, Particle particle, int count, int spread, int delay, double speed) {
		if (loc == null || loc.getWorld() == null || particle == null) {
			return;
		}
		final Location at = loc.clone();
		// Spread is in tenths of a block: 5 gives an offset of 0.5.
		final double offset = spread / 10.0;
		final double extra = speed < 0 ? 0 : speed;
		// At least one burst is spawned even when bursts is 0 or less. A negative delay counts as
		// 0, which spawns every burst at once.
		for (int i = 0; i < Math.max(1, bursts); i++) {
			long when = (long) i * Math.max(0, delay);
			Runnable burst = new Runnable() {
				@Override
				public void run() {
					at.getWorld().spawnParticle(particle, at, count, offset, offset, offset, extra);
				}
			};
			// The first burst always spawns during this call.
			if (when <= 0) {
				burst.run();
			} else {
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), burst, when);
			}
		}
	}

	/**
	 * Whether a device may change the block at loc on behalf of its placer: never another
	 * MT block, and, with WorldGuard, only where the placer may build.
	 */
	public static boolean canBuild(Device device, Location loc) {
		if (loc == null || loc.getWorld() == null) {
			return false;
		}
		// Other MT blocks can never be changed by a device, whatever its placer may do.
		if (isProtectedLocation(loc)) {
			return false;
		}
		if (MineMain.disabledWorlds.contains(loc.getWorld().getName())) {
			return false;
		}
		// With no WorldGuard, or with a device that has no placer, there is no region check.
		if (MineMain.usingWorldGuard && device != null && device.getPlacerUUID() != null) {
			if (!WorldGuardSupport.hasWorldGuardBuildPermission(device.getPlacerUUID(), loc)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A device, mover, belt, lift or pipe.
	 */
	public static boolean isProtectedLocation(Location loc) {
		// Snapped to the block, so a fractional location still matches the stored block location.
		Location blockLoc = loc.getBlock().getLocation();
		return MineUtil.isMinetorioLocation(blockLoc) || PipeManager.getPipe(blockLoc) != null;
	}

	// =================================================================== join, quit, worlds

	/**
	 * Makes the player's data on first join, gives the permissions of their techs, runs the
	 * commands their techs queued while they were away and tells operators about updates.
	 */
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		// Created before the tech permissions and pending commands, which both read it.
		PlayerData pd = PlayerData.getOrCreatePlayerData(player);
		TechTree.grantTechPermissions(pd);
		pd.runPendingCommands();
		if (player.isOp() && MineMain.outOfDate) {
			MineUtil.sendMessage(player, "A newer version of MT is available.");
		}
		refreshPlayersByWorldDelayed();
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		// The quitting player is still listed as online, so they are left out by hand, and at
		// once.
		refreshPlayersByWorld(player);
		MineUtil.clearPlayer(player);
		logisticRemovalCommand.remove(player.getUniqueId());
		openedDevices.remove(player.getUniqueId());
	}

	@EventHandler
	public void onChangeWorld(PlayerChangedWorldEvent event) {
		refreshPlayersByWorldDelayed();
	}

	@EventHandler
	public void onTeleport(PlayerTeleportEvent event) {
		// Only teleports between worlds. getTo can be null.
		if (event.getTo() != null && event.getFrom().getWorld() != event.getTo().getWorld()) {
			refreshPlayersByWorldDelayed();
		}
	}

	/**
	 * Devices and movers saved in a world that was not loaded at start wait as pending; they start
	 * when their world loads.
	 */
	@EventHandler
	public void onWorldLoad(WorldLoadEvent event) {
		String worldName = event.getWorld().getName();
		Device.loadPendingDevices(event.getWorld());
		// Removed from the pending map, so each world's movers load only once.
		HashSet<Mover> movers = Mover.pendingMovers.remove(worldName);
		if (movers != null) {
			for (Mover mover : movers) {
				mover.loadMover();
			}
		}
	}

	@EventHandler
	public void onChunkLoad(ChunkLoadEvent event) {
		VanillaDevice.handeChunkLoad(event);
		if (MineMain.resourceZoneCreation && !MineMain.disabledResourceChunks.contains(event.getWorld().getName())
				&& !MineMain.disabledWorlds.contains(event.getWorld().getName())) {
			// Each chunk is scanned at most once, and not at all near an existing zone.
			if (!ResourceZone.isScannedChunk(event.getChunk())) {
				// Block 8, 64, 8 of the chunk, near its middle at height 64.
				Location center = event.getChunk().getBlock(8, 64, 8).getLocation();
				if (!ResourceZone.hasNearResourceZone(center)) {
					ResourceZone.scanChunk(center);
				}
			}
		}
	}

	@EventHandler
	public void onChunkUnload(ChunkUnloadEvent event) {
		VanillaDevice.handleChunkUnload(event);
	}

	// =================================================================== placing

	/**
	 * Turns placed MT items into what they stand for. Any other MT item (components,
	 * crates) is not placeable, so it keeps its data.
	 */
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onPlace(BlockPlaceEvent event) {
		ItemStack item = event.getItemInHand();
		// HIGH priority with ignoreCancelled, so a placement another plugin already cancelled is
		// not turned into an MT block.
		if (item == null || item.getType().equals(Material.AIR)) {
			return;
		}
		Player player = event.getPlayer();
		Block block = event.getBlockPlaced();
		// The checks run in this order and the first match wins. Every branch returns.
		if (Mover.isMover(item)) {
			if (mayPlace(player, "Mover", block)) {
				placeMover(player, block);
			} else {
				event.setCancelled(true);
			}
			return;
		}
		if (Belt2.isBeltStack(item)) {
			int tier = getTier(item, "Transport Belt");
			// A belt must be placed as a carpet, a lift as a fence, a junction as a polished block
			// and a pipe as a wall. Anything else cancels the placement.
			if (block.getType().toString().contains("_CARPET") && mayPlace(player, tierName(tier, "Transport Belt"), block)) {
				Belt2 belt = new Belt2(block.getLocation(), horizontalFacing(player), tier);
				belt.setPlacer(player.getUniqueId());
				DeviceDistanceHandler.updateTaggedDelayed(player);
			} else {
				event.setCancelled(true);
			}
			return;
		}
		if (Lift2.isLiftStack(item)) {
			int tier = getTier(item, "Transport Lift");
			if (block.getType().toString().contains("_FENCE") && mayPlace(player, tierName(tier, "Transport Lift"), block)) {
				// Lifts carry up unless placed while sneaking.
				BlockFace direction = player.isSneaking() ? BlockFace.DOWN : BlockFace.UP;
				Lift2 lift = new Lift2(block.getLocation(), direction, horizontalFacing(player));
				lift.setLiftSpeed(tier);
				lift.setPlacer(player.getUniqueId());
				DeviceDistanceHandler.updateTaggedDelayed(player);
			} else {
				event.setCancelled(true);
			}
			return;
		}
		if (MineItems.isIndustrialItem(item, "Liquid Junction")) {
			if (block.getType().toString().contains("POLISHED_") && mayPlace(player, "Liquid Junction", block)) {
				PipeJunction junction = new PipeJunction(block.getLocation());
				junction.setPlacer(player.getUniqueId());
			} else {
				event.setCancelled(true);
			}
			return;
		}
		if (MineItems.isIndustrialItem(item, "Liquid Pipe")) {
			if (block.getType().toString().contains("_WALL") && mayPlace(player, "Liquid Pipe", block)) {
				Pipe pipe = new Pipe(block.getLocation());
				pipe.setPlacer(player.getUniqueId());
			} else {
				event.setCancelled(true);
			}
			return;
		}
		if (MineItems.isIndustrialItem(item, "Land Mine")) {
			if (mayPlace(player, "Land Mine", block)) {
				// Recorded on the super chunk with the placer's UUID.
				SuperChunk.getSuperChunk(block.getLocation()).addLandMine(block.getLocation(), player.getUniqueId());
			} else {
				event.setCancelled(true);
			}
			return;
		}
		if (MineItems.isDeviceItem(item)) {
			if (!placeDevice(player, item, block)) {
				event.setCancelled(true);
			}
			return;
		}
		if (item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(CrateManager.crateKey, PersistentDataType.STRING)) {
			// A crate placed on the ground unpacks, as its lore says: one crate becomes its items.
			event.setCancelled(true);
			PlayerInventory hands = player.getInventory();
			// Takes the main-hand stack if the crate matches it, otherwise the off-hand stack. One
			// crate is taken by hand, since the cancelled event consumes nothing.
			ItemStack hand = item.isSimilar(hands.getItemInMainHand()) ? hands.getItemInMainHand() : hands.getItemInOffHand();
			hand.setAmount(hand.getAmount() - 1);
			// Whatever does not fit in the inventory drops at the block.
			for (ItemStack left : hands.addItem(CrateManager.createStackFromCrate(item)).values()) {
				block.getWorld().dropItemNaturally(block.getLocation(), left);
			}
			return;
		}
		if (MineItems.isMinetorioItem(item)) {
			event.setCancelled(true);
		}
	}

	/**
	 * Tier 1 to 4 of a belt or lift item: the basic, Fast, Express or Turbo item of that kind.
	 */
	private static int getTier(ItemStack item, String baseName) {
		// Any item that is not Fast, Express or Turbo counts as tier 1.
		if (MineItems.isIndustrialItem(item, "Fast " + baseName)) return 2;
		if (MineItems.isIndustrialItem(item, "Express " + baseName)) return 3;
		if (MineItems.isIndustrialItem(item, "Turbo " + baseName)) return 4;
		return 1;
	}

	private static String tierName(int tier, String baseName) {
		if (tier == 2) return "Fast " + baseName;
		if (tier == 3) return "Express " + baseName;
		if (tier == 4) return "Turbo " + baseName;
		return baseName;
	}

	private static BlockFace horizontalFacing(Player player) {
		BlockFace face = player.getFacing();
		// Facing up or down is treated as NORTH.
		if (face == BlockFace.NORTH || face == BlockFace.EAST || face == BlockFace.SOUTH || face == BlockFace.WEST) {
			return face;
		}
		return BlockFace.NORTH;
	}

	/**
	 * The vetoes every MT placement goes through: disabled worlds, "Use Place Permissions"
	 * (permission MT.Place.&lt;name without spaces&gt;) and, with technology progression, the tech
	 * that unlocks the name.
	 */
	public static boolean mayPlace(Player player, String name, Block block) {
		if (MineMain.disabledWorlds.contains(block.getWorld().getName())) {
			MineUtil.sendWarning(player, "MT is disabled in this world!");
			return false;
		}
		// "Transport Belt" needs MT.Place.TransportBelt. A deny text may contain %device%, and '&'
		// codes are translated.
		if (MineMain.placePerms && !player.hasPermission(getPlacePermission(name))) {
			String deny = MineMain.denyString;
			if (deny == null || deny.length() == 0) {
				deny = "You do not have permission to place a " + name + ".";
			}
			MineUtil.sendWarning(player, ChatColor.translateAlternateColorCodes('&', deny.replace("%device%", name)));
			return false;
		}
		// A name with no needed tech is always allowed.
		if (MineMain.useTechnology) {
			String tech = TechTree.getNeededTech(name);
			if (tech != null) {
				PlayerData pd = PlayerData.getOrCreatePlayerData(player);
				if (!pd.hasTech(tech)) {
					MineUtil.sendWarning(player, "You need the technology " + tech + " to place a " + name + ".");
					return false;
				}
			}
		}
		return true;
	}

	public static String getPlacePermission(String name) {
		return "MT.Place." + name.replace(" ", "");
	}

	private static void placeMover(Player player, Block block) {
		Mover mover = new Mover(block.getLocation());
		mover.setPlacerUUID(player.getUniqueId().toString());
		// Computed after the placer is set.
		mover.compute();
		DeviceDistanceHandler.updateTaggedDelayed(player);
	}

	/**
	 * Builds the device named by the item at the placed block. Returns false when the placement
	 * must be undone. The block is switched to the device's material when the item placed another
	 * (a head item, for example).
	 */
	public static boolean placeDevice(Player player, ItemStack item, Block block) {
		String name = getDeviceName(item);
		if (name == null) {
			MineUtil.sendWarning(player, "This device is not available.");
			return false;
		}
		// Ship Core items are refused even when a class is registered for them.
		if (name.equals("Ship Core")) {
			MineUtil.sendWarning(player, "Ship Cores are launched into space by a Rocket Silo.");
			return false;
		}
		if (!mayPlace(player, name, block)) {
			return false;
		}
		// getDeviceName only returns registered names, so the class is never null here.
		Class<?> deviceClass = deviceClasses.get(name);
		Device device;
		try {
			// A missing constructor or one that throws refuses the placement instead of failing
			// the event.
			device = (Device) deviceClass.getConstructor(Location.class).newInstance(block.getLocation());
		} catch (Exception e) {
			TUMaths.dm(MineMain.getBanner() + ChatColor.RED + "Could not place " + name + ": " + e);
			MineUtil.sendWarning(player, "This device could not be placed.");
			return false;
		}
		PlaceDeviceEvent placeEvent = new PlaceDeviceEvent(player, device);
		Bukkit.getPluginManager().callEvent(placeEvent);
		if (placeEvent.isCancelled()) {
			// The device built above is removed again, so nothing is left at the block.
			device.removeDevice();
			String reason = placeEvent.getReason();
			MineUtil.sendWarning(player, reason != null ? reason : "You cannot place this device here.");
			return false;
		}
		// compute() would also set the material; doing it here first lets the block face the
		// player.
		Material placeType = device.getPlaceType();
		// Only block materials that differ from the placed block are applied.
		if (placeType != null && placeType.isBlock() && !block.getType().equals(placeType)) {
			block.setType(placeType);
			BlockData data = block.getBlockData();
			if (data instanceof Directional) {
				// Faces the player, as a placed furnace does.
				Directional directional = (Directional) data;
				// The opposite of the player's facing: a player facing north gets a device facing
				// south.
				BlockFace face = horizontalFacing(player).getOppositeFace();
				// Some directional blocks allow only certain faces. A face they do not allow is
				// not set.
				if (directional.getFaces().contains(face)) {
					directional.setFacing(face);
					block.setBlockData(directional);
				}
			}
		}
		device.setPlacerUUID(player.getUniqueId().toString());
		if (device instanceof Splitter) {
			// A splitter sends items the way the player faces, as a belt placed there would.
			((Splitter) device).setDirection(horizontalFacing(player));
		}
		// Runs after the facing, placer and splitter direction are set.
		device.compute();
		// Returning false cancels the placement, so the item stays with the player.
		if (device.isRemoved()) {
			// Another device already holds this block.
			return false;
		}
		// A battery monitor switches the devices touching it (BatteryMonitor.addLocation).
		for (Block side : TUMaths.getNearbyBlocks6Sided(block)) {
			Device other = Device.getDevice(side.getLocation());
			if (other instanceof BatteryMonitor && !(device instanceof BatteryMonitor)) {
				((BatteryMonitor) other).addLocation(block.getLocation());
			} else if (device instanceof BatteryMonitor && other != null && !(other instanceof BatteryMonitor)) {
				((BatteryMonitor) device).addLocation(other.getLocation());
			}
		}
		DeviceDistanceHandler.placeDevice(player, device);
		player.playSound(block.getLocation(), Sound.BLOCK_ANVIL_PLACE, 0.3f, 1.5f);
		return true;
	}

	/**
	 * The registered device name the item stands for, or null.
	 */
	public static String getDeviceName(ItemStack item) {
		String name = Device.getDeviceStackName(item);
		if (name == null || !deviceClasses.containsKey(name)) {
			return null;
		}
		return name;
	}

	// =================================================================== breaking

	/**
	 * Breaking removes what the block stood for and drops its item instead of the vanilla block.
	 * Devices and movers can only be broken by players they authorize.
	 */
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onBreak(BlockBreakEvent event) {
		Block block = event.getBlock();
		Location loc = block.getLocation();
		Player player = event.getPlayer();
		// Creative players get no drops.
		boolean drops = player.getGameMode() != GameMode.CREATIVE;
		// Items drop from the centre of the block.
		Location dropLoc = loc.clone().add(0.5, 0.5, 0.5);

		Device device = Device.getDevice(loc);
		if (device != null) {
			// A break by someone not authorized is cancelled, so the block stays.
			if (!device.isAuthorized(player)) {
				MineUtil.sendWarning(player, "You are not allowed to break this device.");
				event.setCancelled(true);
				return;
			}
			// The vanilla drop is suppressed. Inputs, outputs, modules and the device item drop
			// instead.
			event.setDropItems(false);
			if (drops) {
				for (ItemStack stack : device.getInputItems()) {
					dropItem(dropLoc, stack);
				}
				for (ItemStack stack : device.getOutputItems()) {
					dropItem(dropLoc, stack);
				}
				for (ItemStack stack : device.getInstalledModules()) {
					dropItem(dropLoc, stack);
				}
				dropItem(dropLoc, device.getDeviceStack());
			}
			device.removeDevice();
			openedDevices.values().remove(device);
			return;
		}
		Mover mover = Mover.getMoverByLocation(loc);
		if (mover != null) {
			if (!mover.isAuthorized(player)) {
				MineUtil.sendWarning(player, "You are not allowed to break this mover.");
				event.setCancelled(true);
				return;
			}
			event.setDropItems(false);
			mover.removeMover();
			if (drops) {
				dropItem(dropLoc, MineItems.getIndustrialItem("Mover"));
				// With no gears installed the amount is 0, which dropItem skips.
				dropItem(dropLoc, MineItems.getIndustrialItem("Iron Gear Wheel", mover.getGears()));
			}
			return;
		}
		// The mine is only looked up in a super chunk that already exists.
		if (SuperChunk.superChunkExists(loc) && SuperChunk.getSuperChunk(loc).hasLandMine(loc)) {
			event.setDropItems(false);
			SuperChunk.getSuperChunk(loc).removeLandMine(loc);
			if (drops) {
				dropItem(dropLoc, MineItems.getIndustrialItem("Land Mine"));
			}
			return;
		}
		Belt2 belt = BeltManager.getBelt(loc);
		if (belt != null) {
			event.setDropItems(false);
			// Items on the belt are released before the belt is removed.
			belt.releaseItems(true);
			belt.removeBelt();
			if (drops) {
				dropItem(dropLoc, withBlockMaterial(Belt2.getBeltStack(belt.getBeltSpeed()), block));
			}
			return;
		}
		Lift2 lift = LiftManager.getLift(loc);
		if (lift != null) {
			event.setDropItems(false);
			lift.releaseItems(true);
			lift.removeLift();
			if (drops) {
				dropItem(dropLoc, withBlockMaterial(Lift2.getLiftStack(lift.getLiftSpeed()), block));
			}
			return;
		}
		// No drop suppression and no return: the block breaks normally with its items put back,
		// and the pipe check still runs.
		if (VanillaDevice.isVanillaDevice(loc)) {
			// The block gets its items back from the virtual inventory before it drops them.
			VanillaDevice vanilla = VanillaDevice.getVanillaDevice(loc);
			vanilla.flashToPhysicalInventory();
			vanilla.removeVanillaDevice();
		}
		Pipe pipe = PipeManager.getPipe(loc);
		if (pipe != null) {
			event.setDropItems(false);
			pipe.removePipe();
			if (drops) {
				ItemStack stack = pipe instanceof PipeJunction ? PipeJunction.getPipeJunctionStack() : Pipe.getPipeStack();
				dropItem(dropLoc, withBlockMaterial(stack, block));
			}
		}
	}

	/**
	 * Belts, lifts and pipes come in several carpet, fence and stone variants; the dropped item
	 * keeps the variant that was placed.
	 */
	private static ItemStack withBlockMaterial(ItemStack stack, Block block) {
		// A block type with no item form leaves the item's default material.
		if (stack != null && block.getType().isItem()) {
			stack.setType(block.getType());
		}
		return stack;
	}

	private static void dropItem(Location loc, ItemStack stack) {
		// Null, air and empty stacks drop nothing. A clone is dropped, so the caller's stack is
		// not handed to the world.
		if (stack == null || stack.getType().equals(Material.AIR) || stack.getAmount() <= 0) {
			return;
		}
		loc.getWorld().dropItemNaturally(loc, stack.clone());
	}

	@EventHandler(ignoreCancelled = true)
	public void onEntityExplode(EntityExplodeEvent event) {
		// Only protected blocks are taken off the list; the rest still explode.
		event.blockList().removeIf(block -> isProtectedLocation(block.getLocation()));
	}

	@EventHandler(ignoreCancelled = true)
	public void onBlockExplode(BlockExplodeEvent event) {
		event.blockList().removeIf(block -> isProtectedLocation(block.getLocation()));
	}

	@EventHandler(ignoreCancelled = true)
	public void onPistonExtend(BlockPistonExtendEvent event) {
		// One protected block anywhere in the push cancels the whole piston move.
		for (Block block : event.getBlocks()) {
			if (isProtectedLocation(block.getLocation())) {
				event.setCancelled(true);
				return;
			}
		}
	}

	@EventHandler(ignoreCancelled = true)
	public void onPistonRetract(BlockPistonRetractEvent event) {
		for (Block block : event.getBlocks()) {
			if (isProtectedLocation(block.getLocation())) {
				event.setCancelled(true);
				return;
			}
		}
	}

	// =================================================================== right clicks

	/**
	 * Right-clicking a mover opens its screen (sneaking with an empty hand moves its input to the
	 * next side); right-clicking a device uses or opens it. Sneaking with a block in hand places
	 * against it as usual. Holding an Artillery Shell aims the nearest artillery at the block
	 * looked at.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onInteract(PlayerInteractEvent event) {
		// Bukkit fires this event once per hand. Off-hand calls are ignored so each click is
		// handled once.
		if (event.getHand() != null && event.getHand() != EquipmentSlot.HAND) {
			return;
		}
		Player player = event.getPlayer();
		if (MineMain.disabledWorlds.contains(player.getWorld().getName())) {
			return;
		}
		ItemStack hand = player.getInventory().getItemInMainHand();
		boolean emptyHand = hand == null || hand.getType().equals(Material.AIR);
		if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null) {
			Location loc = event.getClickedBlock().getLocation();
			// Only a block in hand counts as sneak-placing. Sneaking with an empty hand or a
			// non-block item still uses the mover or device.
			boolean sneakPlace = player.isSneaking() && !emptyHand && hand.getType().isBlock();
			Mover mover = Mover.getMoverByLocation(loc);
			if (mover != null) {
				if (sneakPlace) {
					return;
				}
				// Cancelled before the permission check, so an unauthorized click does not use the
				// block either.
				event.setCancelled(true);
				if (!mover.isAuthorized(player)) {
					MineUtil.sendWarning(player, "You are not allowed to use this mover.");
					return;
				}
				// Each call moves the input to the next side. The cache and info are rebuilt for
				// the new side.
				if (player.isSneaking() && emptyHand) {
					mover.changeFaceMod();
					mover.clearCache();
					mover.buildMoverInfo();
					// faceMod 0 means the side opposite the facing.
					BlockFace inputFace = mover.getFaceMod() == 0 ? mover.getFacing().getOppositeFace()
							: Mover.getOffsetBlockFace(mover.getFacing(), mover.getFaceMod());
					MineUtil.sendMessage(player, "The mover now takes items from its " + inputFace.toString().toLowerCase() + " side.");
					return;
				}
				// A gear in hand goes into the mover, up to 8.
				if (MineItems.isIndustrialItem(hand, "Iron Gear Wheel") && mover.getGears() < 8) {
					mover.setGears(mover.getGears() + 1);
					hand.setAmount(hand.getAmount() - 1);
					MineUtil.sendMessage(player, "Gear installed (" + mover.getGears() + "/8).");
					return;
				}
				mover.openMoverScreen(player);
				return;
			}
			Device device = Device.getDevice(loc);
			if (device != null) {
				if (sneakPlace) {
					return;
				}
				useDevice(event, player, device, hand);
				return;
			}
			// A chest movers use keeps its items in the virtual inventory, so that one opens.
			VanillaDevice vanilla = VanillaDevice.isVanillaDevice(loc) ? VanillaDevice.getVanillaDevice(loc) : null;
			// Only fully virtual chests, and only when no one cancelled the click first.
			if (vanilla != null && vanilla.fullVirtual && !sneakPlace && !event.isCancelled()) {
				event.setCancelled(true);
				player.openInventory(vanilla.getInventory());
				return;
			}
		}
		// Reached by clicks in the air or on blocks that were not a mover, a device or a virtual
		// chest.
		if ((event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.RIGHT_CLICK_AIR)
				&& MineItems.isIndustrialItem(hand, "Artillery Shell")) {
			aimArtillery(player);
		}
	}

	private static void useDevice(PlayerInteractEvent event, Player player, Device device, ItemStack hand) {
		// A click cancelled before (RightClickBlockInput picking a block) or by the device below
		// (a Fee Button its clicker cannot pay) goes no further.
		if (event.isCancelled()) {
			return;
		}
		// Cable use is tried before modules and the device's own click.
		if (MineItems.isIndustrialItem(hand, "Copper Cable") && device.onWireRightClick(event)) {
			event.setCancelled(true);
			return;
		}
		// A module in hand goes into a free module slot (nothing else installs modules).
		if (device.isAuthorized(player) && device.installModule(hand)) {
			event.setCancelled(true);
			hand.setAmount(hand.getAmount() - 1);
			MineUtil.sendMessage(player, "Module installed.");
			return;
		}
		// The device cancels the click itself where it must (a paid Fee Button press goes through).
		if (device.onRightClick(event) || event.isCancelled()) {
			return;
		}
		// These actions run on a plain right click. Sneaking opens the screen instead.
		if (!player.isSneaking()) {
			if (device instanceof CrankGenerator) {
				event.setCancelled(true);
				CrankGenerator crank = (CrankGenerator) device;
				crank.cranked = true;
				player.playSound(device.getLocation(), Sound.BLOCK_LEVER_CLICK, 0.6f, 0.8f);
				return;
			}
			if (device instanceof Elevator) {
				event.setCancelled(true);
				// Looking down rides down, otherwise up.
				rideElevator(player, (Elevator) device, player.getLocation().getPitch() > 0);
				return;
			}
			if (device instanceof HumanTeleporter) {
				event.setCancelled(true);
				HumanTeleporter teleporter = (HumanTeleporter) device;
				if (!teleporter.isAuthorized(player)) {
					MineUtil.sendWarning(player, "You are not allowed to use this teleporter.");
					return;
				}
				if (teleporter.canTeleport()) {
					teleporter.teleport(player);
				} else {
					MineUtil.sendWarning(player, "This teleporter is not linked to a powered teleporter. Sneak and right click to set it up.");
				}
				return;
			}
		}
		if (!device.isOpenable()) {
			return;
		}
		event.setCancelled(true);
		openDevice(player, device);
	}

	private static void rideElevator(Player player, Elevator elevator, boolean down) {
		if (!elevator.isPowered()) {
			MineUtil.sendWarning(player, "This elevator has no power.");
			return;
		}
		if (!elevator.useTeleporter(player, down)) {
			MineUtil.sendWarning(player, "There is no elevator in that direction.");
		}
	}

	/**
	 * The elevator the player stands on, or null.
	 */
	private static Elevator elevatorBelow(Location feet) {
		if (MineMain.disabledWorlds.contains(feet.getWorld().getName())) {
			return null;
		}
		// The block under the player's feet.
		Device device = Device.getDevice(feet.clone().subtract(0, 1, 0).getBlock().getLocation());
		return device instanceof Elevator ? (Elevator) device : null;
	}

	/**
	 * Sneaking on an elevator rides down to the next one.
	 */
	@EventHandler(ignoreCancelled = true)
	public void onSneak(PlayerToggleSneakEvent event) {
		// Only when the sneak starts, not when it ends.
		Elevator elevator = event.isSneaking() ? elevatorBelow(event.getPlayer().getLocation()) : null;
		if (elevator != null) {
			rideElevator(event.getPlayer(), elevator, true);
		}
	}

	/**
	 * Jumping on an elevator rides up to the next one.
	 */
	@EventHandler(ignoreCancelled = true)
	public void onJump(PlayerMoveEvent event) {
		// Any upward move over an elevator counts, not only a jump.
		if (event.getTo() == null || event.getTo().getY() <= event.getFrom().getY()) {
			return;
		}
		Elevator elevator = elevatorBelow(event.getFrom());
		if (elevator != null) {
			rideElevator(event.getPlayer(), elevator, false);
		}
	}

	/**
	 * Opens a device for a player after OpenDeviceInventoryEvent, which other plugins may cancel.
	 */
	public static void openDevice(Player player, Device device) {
		// Permission is checked before other plugins get the event.
		if (!device.isAuthorized(player)) {
			MineUtil.sendWarning(player, "You are not allowed to open this device.");
			return;
		}
		OpenDeviceInventoryEvent openEvent = new OpenDeviceInventoryEvent(player, device);
		Bukkit.getPluginManager().callEvent(openEvent);
		if (openEvent.isCancelled()) {
			String reason = openEvent.getReason();
			MineUtil.sendWarning(player, reason != null ? reason : "You cannot open this device.");
			return;
		}
		// Recorded before the screen opens, so the first click finds the device quickly.
		openedDevices.put(player.getUniqueId(), device);
		device.openDeviceInventory(player);
	}

	/**
	 * Sends the closest artillery device the player may use, within 500 blocks, at the block the
	 * player looks at (up to 256 blocks away).
	 */
	private static void aimArtillery(Player player) {
		// Null when no block is within 256 blocks of sight.
		Block target = player.getTargetBlockExact(256);
		if (target == null) {
			MineUtil.sendWarning(player, "No target in sight.");
			return;
		}
		ArtilleryDevice closest = null;
		double best = Double.MAX_VALUE;
		// Other worlds are skipped first, because Location.distance throws for locations in
		// different worlds.
		for (Device device : Device.getDevices("Artillery Device")) {
			if (!(device instanceof ArtilleryDevice) || !device.getWorld().equals(player.getWorld())) {
				continue;
			}
			if (!device.isAuthorized(player)) {
				continue;
			}
			double dist = device.getLocation().distance(player.getLocation());
			// Only devices within 500 blocks of the player; the closest one wins.
			if (dist <= 500 && dist < best) {
				best = dist;
				closest = (ArtilleryDevice) device;
			}
		}
		if (closest == null) {
			MineUtil.sendWarning(player, "No artillery device of yours is in range.");
			return;
		}
		closest.setTarget(target.getLocation());
		MineUtil.sendMessage(player, "Artillery target set to " + target.getX() + ", " + target.getY() + ", " + target.getZ() + ".");
	}

	// =================================================================== inventories

	/**
	 * A click in a device screen: clicks on slots the device does not let players change are
	 * cancelled, then the device gets the click. Clicks in the factory sharing menu toggle sharing.
	 */
	@EventHandler
	public void onTUClick(TUClickEvent event) {
		InventoryClickEvent click = event.getEvent();
		if (!(click.getWhoClicked() instanceof Player)) {
			return;
		}
		Player player = (Player) click.getWhoClicked();
		// Called on the constant, so a null data string is fine.
		if (PlayerData.sharingMenuData.equals(event.getData())) {
			click.setCancelled(true);
			PlayerData.sharingMenuClick(player, event.getInventory(), click.getSlot());
			return;
		}
		Device device = findDevice(player, event.getInventory(), event.getData());
		if (device == null) {
			return;
		}
		// Cancelled before onUIClick, so the device sees whether the slot can be changed.
		if (!device.isClickableSlot(click.getSlot())) {
			click.setCancelled(true);
		}
		device.onUIClick(click);
	}

	/**
	 * Device screens: slots the device does not let players change stay as they are, vanilla-type
	 * screens (a furnace) pass their clicks to the device, and shift-clicks from the player's
	 * inventory go to the device's input slots only. With /mt take active, clicks in the player's
	 * own inventory become removal orders for the nearest roboport grid.
	 */
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onInventoryClick(InventoryClickEvent event) {
		if (!(event.getWhoClicked() instanceof Player)) {
			return;
		}
		Player player = (Player) event.getWhoClicked();
		Inventory clicked = event.getClickedInventory();
		if (clicked == null) {
			return;
		}
		ItemStack current = event.getCurrentItem();
		boolean hasItem = current != null && !current.getType().equals(Material.AIR);
		// Only items in the player's own inventory become orders. Each one cancels the click.
		if (logisticRemovalCommand.contains(player.getUniqueId()) && clicked.getType().equals(InventoryType.PLAYER) && hasItem) {
			event.setCancelled(true);
			takeByRoboport(player, current);
			return;
		}
		Inventory top = event.getView().getTopInventory();
		if (top == null) {
			return;
		}
		boolean tuScreen = TUInventory.isTUInv(top);
		if (tuScreen && PlayerData.sharingMenuData.equals(TUInventory.getTUInvData(top))) {
			// The sharing menu is a fixed list of heads.
			event.setCancelled(true);
			return;
		}
		// TU screens are matched through their data string. Vanilla screens only match the device
		// this player opened last.
		Device device = tuScreen ? findDevice(player, top, TUInventory.getTUInvData(top)) : findOpenedDevice(player, top);
		if (device == null) {
			return;
		}
		// Compared by reference, so this is a click in the device screen itself.
		if (top == clicked) {
			// TUClickEvent already handled clicks on items in TU screens; this covers an empty
			// slot clicked with an empty cursor (a hotbar key swap, for example) and device
			// screens that are vanilla inventories, such as a furnace.
			if (!device.isClickableSlot(event.getSlot())) {
				event.setCancelled(true);
			}
			if (!tuScreen) {
				device.onUIClick(event);
			}
			return;
		}
		// Collecting to the cursor could pull items out of the screen's fixed slots.
		if (event.getClick().equals(ClickType.DOUBLE_CLICK)) {
			event.setCancelled(true);
			return;
		}
		// Only shift-clicks on an item in the player's inventory go on from here.
		if (!event.isShiftClick() || !hasItem) {
			return;
		}
		// Cancelled so vanilla does not also move the stack. It goes only into the device's input
		// slots.
		event.setCancelled(true);
		ItemStack moving = current.clone();
		int left = insertIntoSlots(top, device.getInSlots(), moving);
		// 64 items with room for 40 leave 24 in the clicked slot. An empty slot is cleared.
		current.setAmount(left);
		if (left <= 0) {
			clicked.setItem(event.getSlot(), null);
		}
	}

	/**
	 * Drags over a device screen may only touch the slots the device lets players change.
	 */
	@EventHandler(ignoreCancelled = true)
	public void onInventoryDrag(InventoryDragEvent event) {
		if (!(event.getWhoClicked() instanceof Player)) {
			return;
		}
		Inventory top = event.getView().getTopInventory();
		if (top == null) {
			return;
		}
		Player player = (Player) event.getWhoClicked();
		Device device = TUInventory.isTUInv(top) ? findDevice(player, top, TUInventory.getTUInvData(top)) : findOpenedDevice(player, top);
		if (device == null) {
			return;
		}
		for (int rawSlot : event.getRawSlots()) {
			// Raw slots below the top size belong to the device screen. Touching any fixed slot
			// cancels the whole drag.
			if (rawSlot < top.getSize() && !device.isClickableSlot(rawSlot)) {
				event.setCancelled(true);
				return;
			}
		}
	}

	@EventHandler
	public void onInventoryClose(InventoryCloseEvent event) {
		// Closing any inventory ends /mt take.
		logisticRemovalCommand.remove(event.getPlayer().getUniqueId());
		PlayerData.sharingMenus.remove(event.getInventory());
	}

	/**
	 * Puts the stack into the given slots, merging with similar stacks first. Returns the amount
	 * that did not fit.
	 */
	private static int insertIntoSlots(Inventory inv, Collection<Integer> slots, ItemStack stack) {
		int left = stack.getAmount();
		if (slots == null) {
			return left;
		}
		// Two passes: stacks already there are filled first, then empty slots are used.
		for (int slot : slots) {
			if (left <= 0) break;
			ItemStack there = inv.getItem(slot);
			if (there != null && there.isSimilar(stack) && there.getAmount() < there.getMaxStackSize()) {
				int move = Math.min(left, there.getMaxStackSize() - there.getAmount());
				there.setAmount(there.getAmount() + move);
				left -= move;
			}
		}
		for (int slot : slots) {
			if (left <= 0) break;
			ItemStack there = inv.getItem(slot);
			if (there == null || there.getType().equals(Material.AIR)) {
				ItemStack put = stack.clone();
				// Each empty slot takes at most one full stack.
				int move = Math.min(left, stack.getMaxStackSize());
				put.setAmount(move);
				inv.setItem(slot, put);
				left -= move;
			}
		}
		return left;
	}

	/**
	 * The device this player opened last, if the given inventory is its screen.
	 */
	public static Device findOpenedDevice(Player player, Inventory inv) {
		Device last = openedDevices.get(player.getUniqueId());
		// Compared by reference. A removed device never matches.
		if (last != null && !last.isRemoved() && last.getInventory() == inv) {
			return last;
		}
		return null;
	}

	/**
	 * The device whose screen is the given inventory: the one this player opened last, else one of
	 * the devices named by the inventory's data string, else one near the player.
	 */
	public static Device findDevice(Player player, Inventory inv, String data) {
		if (inv == null) {
			return null;
		}
		Device last = openedDevices.get(player.getUniqueId());
		if (last != null && !last.isRemoved() && last.getInventory() == inv) {
			return last;
		}
		// The data string holds a device name.
		if (data != null && deviceClasses.containsKey(data)) {
			for (Device device : Device.getDevices(data)) {
				if (device.getInventory() == inv) {
					// Remembered, so the player's next clicks find the device at once.
					openedDevices.put(player.getUniqueId(), device);
					return device;
				}
			}
		}
		List<Device> near = DeviceDistanceHandler.nearbyDevices.get(player);
		if (near != null) {
			for (Device device : near) {
				if (!device.isRemoved() && device.getInventory() == inv) {
					openedDevices.put(player.getUniqueId(), device);
					return device;
				}
			}
		}
		return null;
	}

	/**
	 * Asks the nearest grid with a roboport (shared with or owned by the player, within 100
	 * blocks) to fetch the clicked stack from the player.
	 */
	private static void takeByRoboport(Player player, ItemStack stack) {
		// The first grid returned that has a Roboport gets the order.
		for (PowerGrid grid : Device.getNearbySharedGrids(player.getUniqueId(), player.getLocation(), 100)) {
			if (grid.hasDevice("Roboport")) {
				// A clone, so later changes to the clicked stack do not alter the order.
				grid.getPlayerLogistics().addLogisticRemoveRequest(player, stack.clone());
				MineUtil.sendMessage(player, "A robot is on its way for " + stack.getAmount() + " " + itemName(stack) + ChatColor.WHITE + ".");
				return;
			}
		}
		MineUtil.sendWarning(player, "No Roboport nearby.");
	}

	private static String itemName(ItemStack stack) {
		if (stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) {
			return stack.getItemMeta().getDisplayName();
		}
		return MineUtil.formatMaterialName(stack.getType());
	}

	// =================================================================== entities

	/**
	 * Items riding belts and lifts are never picked up by players, mobs or hoppers.
	 */
	@EventHandler(ignoreCancelled = true)
	public void onPickup(EntityPickupItemEvent event) {
		if (isBeltItem(event.getItem())) {
			event.setCancelled(true);
		}
	}

	@EventHandler(ignoreCancelled = true)
	public void onHopperPickup(InventoryPickupItemEvent event) {
		if (isBeltItem(event.getItem())) {
			event.setCancelled(true);
		}
	}

	private static boolean isBeltItem(Item item) {
		// Any one of the three marks blocks pickup.
		return item.hasMetadata(MineMain.noPickupMetaValue) || Belt2.noPickups.contains(item) || Lift2.noPickups.contains(item);
	}

	/**
	 * A player who hurts another living entity (directly or with a projectile) is combat tagged for
	 * combatTagMillis.
	 */
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onDamage(EntityDamageByEntityEvent event) {
		Entity damager = event.getDamager();
		Player attacker = null;
		if (damager instanceof Player) {
			attacker = (Player) damager;
		} else if (damager instanceof Projectile && ((Projectile) damager).getShooter() instanceof Player) {
			attacker = (Player) ((Projectile) damager).getShooter();
		}
		// MONITOR with ignoreCancelled, so only damage that went through tags. Hurting yourself,
		// with your own arrow for example, does not.
		if (attacker == null || event.getEntity().getUniqueId().equals(attacker.getUniqueId())) {
			return;
		}
		// A new hit restarts the full tag.
		combatTagged.put(attacker.getUniqueId(), System.currentTimeMillis() + combatTagMillis);
	}

	/**
	 * An animal killed by an Auto Butcher carries the looting level of the butcher's sword: each
	 * drop gains 0 to that many extra items, as looting does for a player.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onButcheredDeath(EntityDeathEvent event) {
		if (!event.getEntity().hasMetadata("MT-AutoButcher")) {
			return;
		}
		Object value = event.getEntity().getMetadata("MT-AutoButcher").get(0).value();
		// Metadata that is not a number counts as level 0, which adds nothing.
		int level = value instanceof Number ? ((Number) value).intValue() : 0;
		if (level <= 0) {
			return;
		}
		for (ItemStack drop : event.getDrops()) {
			int extra = TUMaths.rollRange(0, level);
			// Limited to the stack size: 63 plus 3 gives 64.
			drop.setAmount(Math.min(drop.getMaxStackSize(), drop.getAmount() + extra));
		}
	}

	/**
	 * Artillery shells explode where they land (the fireball itself has no blast); turret arrows
	 * do not stay in the world after they hit.
	 */
	@EventHandler
	public void onProjectileHit(ProjectileHitEvent event) {
		Projectile projectile = event.getEntity();
		// Matched by this exact metadata key.
		if (projectile.hasMetadata("MT-Artilley")) {
			Location at = projectile.getLocation();
			boolean breakBlocks = MineMain.useFullArtilleryExplosion;
			// Where WorldGuard forbids artillery the shell vanishes without a blast.
			if (MineMain.usingWorldGuard && !WorldGuardSupport.artilleryAllowed(at)) {
				projectile.remove();
				return;
			}
			projectile.remove();
			// Power 4 and no fire. Blocks only break when full artillery explosions are on.
			at.getWorld().createExplosion(at, 4f, false, breakBlocks);
			return;
		}
		if (projectile.hasMetadata("MT Turret")) {
			// Removed a tick later, so a hit still deals its damage first.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
				@Override
				public void run() {
					projectile.remove();
				}
			}, 1L);
		}
	}
}
