/*
 * Tracks, for each player, which devices, movers, belts and lifts lie within 64 blocks, and keeps
 * each such object's closestPlayerDistance at its smallest distance to any player whose list holds
 * it. Player events rebuild a player's cached lists through updateTagged, either at once or one
 * tick later. Each ServerTimeUpdate first resets to 1000 the objects lowered in the previous
 * round, then lowers them again from every online player's lists. All this shared state lives in
 * static maps and sets that the handlers and the place methods edit.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.Events.ServerTimeUpdate;
import com.MT.xxxtrigger50xxx.Devices.Belts.Belt2;
import com.MT.xxxtrigger50xxx.Devices.Belts.BeltManager;
import com.MT.xxxtrigger50xxx.Devices.Belts.Lift2;
import com.MT.xxxtrigger50xxx.Devices.Belts.LiftManager;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.server.PluginEnableEvent;

public class DeviceDistanceHandler implements Listener {

    @EventHandler
    public void onTeleport(PlayerTeleportEvent event) {
        // Deferred one tick so updateTagged reads the player's location after the teleport has
        // taken effect, not the origin it still holds during the event.
        updateTaggedDelayed(event.getPlayer());
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        updateTaggedDelayed(event.getPlayer());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        updateTaggedDelayed(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Drops the player's four cached lists so the Player keys do not stay in the maps;
        // onSecond only walks online players anyway.
        nearbyDevices.remove(event.getPlayer());
        nearbyMovers.remove(event.getPlayer());
        nearbyBelts.remove(event.getPlayer());
        nearbyLifts.remove(event.getPlayer());
    }

    @EventHandler
    public void onChangeWorld(PlayerChangedWorldEvent event) {
        updateTaggedDelayed(event.getPlayer());
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        Location from = e.getFrom();
        Location to = e.getTo();
        // getTo can be null, and then there is no destination to measure.
        if (to == null) {
            return;
        }

        // World changes are left to onChangeWorld and onTeleport, which refresh one tick later.
        if (from.getWorld() != to.getWorld()
        ) {
            return;
        }

        // Only refresh when the player crosses into another 8-block cell
        int fromChunkX = from.getBlockX() >> 3;
        // The shift floors toward negative infinity, so block 15 maps to cell 1, 16 to cell 2 and
        // -1 to cell -1; a step from 15 to 16 refreshes, one from 14 to 15 does not.
        int fromChunkZ = from.getBlockZ() >> 3;
        int fromSectionY = from.getBlockY() >> 3;

        int toChunkX = to.getBlockX() >> 3;
        int toChunkZ = to.getBlockZ() >> 3;
        int toSectionY = to.getBlockY() >> 3;

        if (fromChunkX == toChunkX
                && fromChunkZ == toChunkZ
                && fromSectionY == toSectionY) {
            return;
        }
        // The lists are rebuilt around the new position, so until the next refresh a player drifts
        // less than 8 blocks per axis from it and cached entries can sit slightly beyond 64.
        updateTagged(e.getPlayer());
    }

    @EventHandler
    public void onEnable(PluginEnableEvent e) {
        // Players already online when the plugin enables get no join event, so they get their
        // lists 40 ticks later here.
        if (e.getPlugin() == MineMain.getPlugin()) {
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
                @Override
                public void run() {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        updateTagged(p);
                    }
                }
            }, 40);
        }
    }

    /**
     * Per-player caches of objects within 64 blocks at the last refresh; with no entry for a
     * player, the matching updateNearby method does nothing.
     */
    public static HashMap<Player, List<Device>> nearbyDevices = new HashMap<>();
    public static HashMap<Player, List<Mover>> nearbyMovers = new HashMap<>();
    public static HashMap<Player, List<Belt2>> nearbyBelts = new HashMap<>();
    public static HashMap<Player, List<Lift2>> nearbyLifts = new HashMap<>();

    /**
     * Replaces all four lists with full scans of every registered object, so its cost grows with
     * the total object count.
     */
    public static void updateTagged(Player p) {
        nearbyDevices.put(p, getNearbyDevices(p.getLocation(), 64, false, null));
        nearbyMovers.put(p, getNearbyMovers(p.getLocation(), 64));
        nearbyBelts.put(p, getNearbyBelts(p.getLocation(), 64));
        nearbyLifts.put(p, getNearbyLifts(p.getLocation(), 64));
    }

    /**
     * delay is in server ticks, and the task runs on the main server thread.
     */
    public static void updateTaggedDelayed(Player p, long delay) {
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
            @Override
            public void run() {
                updateTagged(p);
            }
        }, delay);
    }

    public static void updateTaggedDelayed(Player p) {
        updateTaggedDelayed(p, 1);
    }

    /**
     * Objects whose closestPlayerDistance was lowered in the current round; onSecond resets
     * exactly these, so an object no player is near any more goes back to 1000 after one round.
     */
    public static Set<Device> devicesUpdatedLastTick = new HashSet<>();
    public static Set<Mover> moversUpdatedLastTick = new HashSet<>();
    public static Set<Belt2> beltsUpdatedLastTick = new HashSet<>();
    public static Set<Lift2> liftsUpdatedLastTick = new HashSet<>();

    @EventHandler
    public void onSecond(ServerTimeUpdate event) {
        for (Device d : devicesUpdatedLastTick) {
            d.closestPlayerDistance = 1000;
        }
        for (Mover d : moversUpdatedLastTick) {
            d.closestPlayerDistance = 1000;
        }
        for (Belt2 d : beltsUpdatedLastTick) {
            d.closestPlayerDistance = 1000;
        }
        for (Lift2 d : liftsUpdatedLastTick) {
            d.closestPlayerDistance = 1000;
        }
        devicesUpdatedLastTick.clear();
        moversUpdatedLastTick.clear();
        beltsUpdatedLastTick.clear();
        liftsUpdatedLastTick.clear();
        // Each player's pass only lowers values, so after the loop an object holds its smallest
        // distance to any player whose list contains it, whatever the player order.
        for (Player p : Bukkit.getOnlinePlayers()) {
            updateNearbyDevices(p);
            updateNearbyMovers(p);
            updateNearbyBelts(p);
            updateNearbyLifts(p);
        }

    }

    /**
     * Lowers each listed device's closestPlayerDistance to this player's distance when that is
     * smaller, and records it for the next reset; with players at 10 and 30 blocks the device ends
     * at 10.
     */
    public static void updateNearbyDevices(Player p) {
        List<Device> nearby = nearbyDevices.get(p);
        if (nearby == null) {
            return;
        }

        Location loc = p.getLocation();
        for (Device device : nearby) {
            double dist = getCubeDistance(device.getLocationREADONLY(), loc);
            if (dist < device.closestPlayerDistance) {
                device.closestPlayerDistance = dist;
                devicesUpdatedLastTick.add(device);
            }
        }
    }

    public static void updateNearbyMovers(Player p) {
        List<Mover> nearby = nearbyMovers.get(p);
        if (nearby == null) {
            return;
        }

        Location loc = p.getLocation();
        for (Mover mover : nearby) {
            double dist = getCubeDistance(mover.getLocation(), loc);
            if (dist < mover.closestPlayerDistance) {
                mover.closestPlayerDistance = dist;
                moversUpdatedLastTick.add(mover);
            }
        }
    }

    public static void updateNearbyBelts(Player p) {
        List<Belt2> nearby = nearbyBelts.get(p);
        if (nearby == null) {
            return;
        }

        Location loc = p.getLocation();
        for (Belt2 device : nearby) {
            double dist = getCubeDistance(device.getLocation(), loc);
            if (dist < device.closestPlayerDistance) {
                device.closestPlayerDistance = dist;
                beltsUpdatedLastTick.add(device);
            }
        }
    }

    public static void updateNearbyLifts(Player p) {
        List<Lift2> nearby = nearbyLifts.get(p);
        if (nearby == null) {
            return;
        }

        Location loc = p.getLocation();
        for (Lift2 device : nearby) {
            double dist = getCubeDistance(device.getLocation(), loc);
            if (dist < device.closestPlayerDistance) {
                device.closestPlayerDistance = dist;
                liftsUpdatedLastTick.add(device);
            }
        }
    }


    /**
     * Chebyshev distance: the largest absolute gap on any axis, so a range of 64 selects a cube
     * 128 blocks across. For (0,0,0) and (3,-10,5) the gaps are 3, 10 and 5, giving 10. Worlds are
     * not compared.
     */
    public static double getCubeDistance(Location loc1, Location loc2) {
        double x = loc1.getX() - loc2.getX();
        double y = loc1.getY() - loc2.getY();
        double z = loc1.getZ() - loc2.getZ();
        if (x < 0) {
            x = -x;
        }
        if (y < 0) {
            y = -y;
        }
        if (z < 0) {
            z = -z;
        }
        return x > y ? (x > z ? x : z) : (y > z ? y : z);
    }

    /**
     * Range and world must both match. With removeBugs true, nameEquals is ignored and devices
     * named "Biter Nest" are left out. Otherwise a non-null nameEquals keeps only devices whose
     * name equals it exactly.
     */
    public static List<Device> getNearbyDevices(Location loc, int EffectDistance, boolean removeBugs, String nameEquals) {
        List<Device> nearby = new ArrayList<>();

        World world = loc.getWorld();
        for (Device curr : Device.getDevicesREADONLY()) {
            // getCubeDistance ignores worlds, so the equals check keeps out devices in another
            // world at the same coordinates.
            if (getCubeDistance(loc, curr.getLocationREADONLY()) <= EffectDistance && world.equals(curr.getLocationREADONLY().getWorld())) {
                if (!removeBugs) {
                    if (nameEquals == null) {
                        nearby.add(curr);
                    } else {
                        if (curr.getName().equals(nameEquals)) {
                            nearby.add(curr);
                        }
                    }
                } else {
                    if (!curr.getName().equals("Biter Nest")) {
                        nearby.add(curr);
                    }
                }
            }
        }
        return nearby;
    }


    /**
     * Applies only the distance test, with no world or name filter.
     */
    public static List<Mover> getNearbyMovers(Location loc, int EffectDistance) {
        List<Mover> movers = new ArrayList<>();
        for (Mover curr : Mover.getMovers()) {
            if (getCubeDistance(loc, curr.getLocation()) <= EffectDistance) {
                movers.add(curr);
            }
        }
        return movers;
    }

    public static List<Belt2> getNearbyBelts(Location loc, int EffectDistance) {
        List<Belt2> values = new ArrayList<>();
        for (Belt2 curr : BeltManager.db.saved) {
            if (getCubeDistance(loc, curr.getLocation()) <= EffectDistance) {
                values.add(curr);
            }
        }
        return values;
    }

    public static List<Lift2> getNearbyLifts(Location loc, int EffectDistance) {
        List<Lift2> values = new ArrayList<>();
        for (Lift2 curr : LiftManager.db.saved) {
            if (getCubeDistance(loc, curr.getLocation()) <= EffectDistance) {
                values.add(curr);
            }
        }
        return values;
    }

    /**
     * Adds the device to the reset set and to the player's list, then recomputes so the device
     * gets its distance now instead of at the next refresh.
     */
    public static void placeDevice(Player p, Device device) {
        devicesUpdatedLastTick.add(device);
        List<Device> near = nearbyDevices.getOrDefault(p, new ArrayList<>());
        near.add(device);
        // getOrDefault does not store the fresh list, so this put keeps it when the player had
        // none.
        nearbyDevices.put(p, near);
        updateNearbyDevices(p);
    }

    public static void placeMover(Player p, Device mover) {
        devicesUpdatedLastTick.add(mover);
        List<Device> near = nearbyDevices.getOrDefault(p, new ArrayList<>());
        near.add(mover);
        nearbyDevices.put(p, near);
        updateNearbyDevices(p);
    }
}
