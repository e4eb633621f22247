/*
 * Shows or hides, for each player, the display entities of nearby devices, movers, belt rails and
 * belt items, based on where the player stands. Bukkit events call updateVisability, either at
 * once or through a delayed sync task, and it runs the device, mover, rail and belt-item passes in
 * that order. Each pass collects the objects within its own range and hands each display to
 * MineUtil.displayOccluding with a distance value that shrinks as the height gap grows. It then
 * calls MineUtil.hideDisplay for objects that were in the player's previous set but are not in the
 * current one. Four static maps keyed by player UUID hold these previous sets between calls.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.xxxtrigger50xxx.Devices.Belts.Belt2;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Mover;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.server.PluginEnableEvent;

public class OcclusionHandler implements Listener {

	
	/**
	 * Updates whether or not a player should not be able to see a minetorio item next to them
	 * @param player - player
	 */
	public static void updateVisability(Player player) {
		// When occlusion is opt-in and the player has not opted in, nothing is shown or hidden and
		// the stored sets stay as they were.
		if(MineMain.optInOcclusion && !PlayerData.getPlayerData(player.getUniqueId().toString()).usingOcclusion()) return;
		updateDeviceVisability(player);
		updateMoverVisability(player);
		updateBeltVisability(player);
	}
	
	/**
	 * Updates whether or not a player should not be able to see a minetorio item next to them after a specified amount of time
	 * @param player - player
	 * @param ticks - delay
	 */
	public static void updateVisability(Player player, long ticks) {
		// The delay is in server ticks, and the opt-in check runs when the task fires, so a change
		// made during the wait is respected.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
			public void run() {
				updateVisability(player);
			}
		}, ticks);
	}
	
	/**
	 * Per player UUID, the devices whose displays were passed on during that player's last pass;
	 * the next call compares against this set to decide what to hide.
	 */
	private static final Map<UUID, Set<Device>> visibleDevices = new HashMap<>();
	
	/**
	 * Updates whether or not a player should not be able to see Devices next to them
	 * @param player - player
	 */
	private static void updateDeviceVisability(Player player) {
		UUID uuid = player.getUniqueId();
		int headviewDistance = Device.adjustedHeadViewDistance;
		// The default set is never stored, so a player's first pass hides nothing; only the put at
		// the end creates the entry.
		Set<Device> previouslyVisible = visibleDevices.getOrDefault(uuid, new HashSet<>());
		Set<Device> currentlyVisible = new HashSet<>();
		
		Location location = player.getLocation();
		for(Device other : Device.getNearbyDevices(location, headviewDistance)) {
			// Devices without a linked display are neither shown nor recorded, so they are never
			// hidden later either.
			if(other.getLinkedDisplay() == null) continue;
			currentlyVisible.add(other);
			double diff = Math.abs(location.getY() - other.getLocation().getY());
			// The modifier rises linearly from 2 at equal height to 10 once the height gap reaches
			// the view distance. For example, with distance 32 and a gap of 8 it is 2+8/32*8 = 4,
			// giving 32/4 = 8; a gap of 0 gives 16, and a gap of 40 gives 32/10 = 3.
			double modifier = 2+Math.min(8, (diff/(headviewDistance*1.0))*8);
			MineUtil.displayOccluding(player, other.getLocation(), other.getLinkedDisplay(), (int)(headviewDistance/modifier));	
		}
		
		for(Device old : previouslyVisible) {
			if(old.getLinkedDisplay() == null) continue;
			// Objects still in range were refreshed above, so only those that left range are
			// hidden.
			if(currentlyVisible.contains(old)) continue;
			MineUtil.hideDisplay(player, old.getLinkedDisplay());
		}
		// Replacing rather than merging makes this pass's set the baseline for the next call.
		visibleDevices.put(uuid, currentlyVisible);
	}
	
	private static final Map<UUID, Set<Mover>> visibleMovers = new HashMap<>();
	
	/**
	 * Updates whether or not a player should not be able to see Movers next to them
	 * @param player - player
	 */
	private static void updateMoverVisability(Player player) {
		UUID uuid = player.getUniqueId();
		int headviewDistance = Device.adjustedHeadViewDistance;
		Set<Mover> previouslyVisible = visibleMovers.getOrDefault(uuid, new HashSet<>());
		Set<Mover> currentlyVisible = new HashSet<>();
		
		Location location = player.getLocation();
		// Uses the same range and show-then-hide steps as the device pass, but keeps a separate
		// set, so movers are tracked apart from devices.
		for(Mover other : Mover.getNearbyMovers(location, headviewDistance)) {
			if(other.getLinkedDisplay() == null) continue;
			currentlyVisible.add(other);
			double diff = Math.abs(location.getY() - other.getLocation().getY());
			double modifier = 2+Math.min(8, (diff/(headviewDistance*1.0))*8);			
			MineUtil.displayOccluding(player, other.getLocation(), other.getLinkedDisplay(), (int)(headviewDistance/modifier));	
		}

		for(Mover old : previouslyVisible) {
			if(old.getLinkedDisplay() == null) continue;
			if(currentlyVisible.contains(old)) continue;
			MineUtil.hideDisplay(player, old.getLinkedDisplay());	
		}
		
		visibleMovers.put(uuid, currentlyVisible);
	}
	
	/**
	 * Updates whether or not a player should not be able to see Belts next to them
	 * @param player - player
	 */
	private static void updateBeltVisability(Player player) {
		// Rails and belt items use different range settings and separate sets, so a belt can count
		// as visible for one pass and not the other.
		updateRailVisability(player);
		updateRailItemVisability(player);
	}
	
	private static final Map<UUID, Set<Belt2>> visibleRails = new HashMap<>();
	
	/**
	 * Updates whether or not a player should not be able to see Belt rails next to them
	 * @param player - player
	 */
	private static void updateRailVisability(Player player) {
		UUID uuid = player.getUniqueId();
		int headviewDistance = MineMain.beltRailDistance;
		Set<Belt2> previouslyVisible = visibleRails.getOrDefault(uuid, new HashSet<>());
		Set<Belt2> currentlyVisible = new HashSet<>();
		
		Location location = player.getLocation();
		// Belts are not filtered on a missing display: each railing entity of each belt in range
		// is passed on, and the belt is recorded even when it has no railing.
		for(Belt2 other : Belt2.getNearbyBelts(location, headviewDistance)) {
			double diff = Math.abs(location.getY() - other.getLocation().getY());
			double modifier = 2+Math.min(8, (diff/(headviewDistance*1.0))*8);
			currentlyVisible.add(other);
			for(Entity face : other.getRailing()) {
				MineUtil.displayOccluding(player, other.getLocation(), face, (int)(headviewDistance/modifier));
			}
		}
		
		for(Belt2 old : previouslyVisible) {
			for(Entity face : old.getRailing()) {
				// The test depends only on the belt, so a belt that left range has all its railing
				// faces hidden, and a belt still in range has none hidden.
				if(!currentlyVisible.contains(old)) {
					MineUtil.hideDisplay(player, face);
				}
			}
		}
		visibleRails.put(uuid, currentlyVisible);
	}
	
	private static final Map<UUID, Set<Belt2>> visibleBeltItems = new HashMap<>();
	
	/**
	 * Updates whether or not a player should not be able to see Belt items next to them
	 * @param player - player
	 */
	private static void updateRailItemVisability(Player player) {
		UUID uuid = player.getUniqueId();
		int headviewDistance = MineMain.beltDistance;
		Set<Belt2> previouslyVisible = visibleBeltItems.getOrDefault(uuid, new HashSet<>());
		Set<Belt2> currentlyVisible = new HashSet<>();
		
		Location location = player.getLocation();
		for(Belt2 other : Belt2.getNearbyBelts(location, headviewDistance)) {
			double diff = Math.abs(location.getY() - other.getLocation().getY());
			double modifier = 2+Math.min(8, (diff/(headviewDistance*1.0))*8);
			currentlyVisible.add(other);
			for(Entity face : other.getItemDisplays()) {
				MineUtil.displayOccluding(player, other.getLocation(), face, (int)(headviewDistance/modifier));
			}
		}
		
		for(Belt2 old : previouslyVisible) {	
			// Item displays are read from the belt when hiding, so the ones hidden are those the
			// belt holds now.
			for(Entity face : old.getItemDisplays()) {
				if(!currentlyVisible.contains(old)) {
					MineUtil.hideDisplay(player, face);
				}
			}
		}
		visibleBeltItems.put(uuid, currentlyVisible);
	}
	
	/*
	 * 
	 * 
	 * LISTENERS 
	 * 
	 */
	
	@EventHandler
	public void onTeleport(PlayerTeleportEvent event) {
		// Waits 5 ticks so the update reads the player's location after the teleport has moved
		// them, because this event fires before the move.
		updateVisability(event.getPlayer(), 5L);
	}
	
	@EventHandler
	public void onRespawn(PlayerRespawnEvent event) {
		updateVisability(event.getPlayer());
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		updateVisability(event.getPlayer());
	}
	
	@EventHandler
	public void onChangeWorld(PlayerChangedWorldEvent event) {
		updateVisability(event.getPlayer());
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlace(BlockPlaceEvent event) {
		// Running at HIGH priority lets lower-priority listeners cancel first; cancelled
		// placements trigger no update.
		if(event.isCancelled()) return;
		updateVisability(event.getPlayer(), 20L);
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onBreak(BlockBreakEvent event) {
		if(event.isCancelled()) return;
		updateVisability(event.getPlayer(), 20L);
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onSwap(PlayerSwapHandItemsEvent event) {
		updateVisability(event.getPlayer(), 20L);
	}
	
	@EventHandler
	public void onMove(final PlayerMoveEvent e) {
		Location from = e.getFrom();
		Location to = e.getTo();
		if(to == null) return;
		// World changes are left to onChangeWorld, since section coordinates from two worlds
		// cannot be compared.
		if(from.getWorld() != to.getWorld()) return;
		// The >> 4 shift floors to the 16-block section index, also for negatives: block 15 gives
		// 0 and block -1 gives -1, so stepping from 15 to 16 or from 0 to -1 counts as a change.
		int fChunkX = from.getBlockX() >> 4;
		int fChunkZ = from.getBlockZ() >> 4;
		int fChunkSY = from.getBlockY() >> 4;

		int tChunkX = to.getBlockX() >> 4;
		int tChunkZ = to.getBlockZ() >> 4;
		int tChunkSY = to.getBlockY() >> 4;
		// Moves inside the same 16x16x16 section, head turns included, are ignored, so updates run
		// only when a section border is crossed.
		if(fChunkX == tChunkX && fChunkZ == tChunkZ && fChunkSY == tChunkSY) return;
		
		updateVisability(e.getPlayer());
	}
	
	@EventHandler
	public void onEnable(PluginEnableEvent event) {
		// PluginEnableEvent fires for every plugin, so only this plugin's own enable starts the
		// refresh.
		if(event.getPlugin() != MineMain.getPlugin()) return;
		// After 40 ticks, every player already online is refreshed, because no join event fires
		// for them.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
			public void run() {
				for(Player player : Bukkit.getOnlinePlayers()) {
					updateVisability(player);
				}
			}
		}, 40);
	}
	

	
}
