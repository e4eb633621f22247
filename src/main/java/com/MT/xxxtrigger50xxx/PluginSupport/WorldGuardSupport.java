/*
 * Connects this plugin to WorldGuard. It registers custom state flags, answers region queries for
 * build, explosion, grenade and artillery checks, and listens to this plugin's own events to
 * cancel them where a region flag denies them. addFlags must run first so the static flag fields
 * hold values before the queries and listeners read them. The listeners do nothing unless
 * MineMain.usingWorldGuard is set, and the placement and opening checks skip server operators.
 * Listener checks count an action as allowed when its world has no region manager.
 */
package com.MT.xxxtrigger50xxx.PluginSupport;

import com.MT.xxxtrigger50xxx.API.MTEvents.BiterNestSpawnEvent;
import com.MT.xxxtrigger50xxx.API.MTEvents.BiterSpawnEvent;
import com.MT.xxxtrigger50xxx.API.MTEvents.OpenDeviceInventoryEvent;
import com.MT.xxxtrigger50xxx.API.MTEvents.PlaceDeviceEvent;
import com.MT.xxxtrigger50xxx.API.MTEvents.PollutionAlterBlockEvent;
import com.MT.xxxtrigger50xxx.API.MTEvents.PollutionWorldEvent;
import com.MT.xxxtrigger50xxx.Devices.Producers.DeepDrill;
import com.MT.xxxtrigger50xxx.MineMain;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagConflictException;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class WorldGuardSupport implements Listener {

    /**
     * Assigned by addFlags; each stays null before that runs or if its name is already taken by a
     * flag that is not a StateFlag.
     */
    public static StateFlag allowDevices;
    public static StateFlag allowPowerGeneration;
    public static StateFlag allowDrilling;
    public static StateFlag pollutionFlag;
    public static StateFlag ecologicalDamageFlag;
    public static StateFlag bitersFlag;
    public static StateFlag biterNestsFlag;
    public static StateFlag  deviceOpenFlag;
    public static StateFlag explosiveDamageFlag;
    public static StateFlag explosiveBlockDamageFlag;
    public static StateFlag grenadeFlag;
    public static StateFlag artilleryFlag;

    /**
     * Registers all twelve flags in one pass, each defaulting to allow; the names given are the
     * flag names set on regions.
     */
    public static void addFlags() {
        try {
            allowDevices = addFlag("MT-Devices");
            allowPowerGeneration = addFlag("MT-Generators");
            allowDrilling = addFlag("MT-Drilling");
            pollutionFlag = addFlag("MT-Pollution-Effects");
            ecologicalDamageFlag = addFlag("MT-Pollution-Block-Altering");
            bitersFlag = addFlag("MT-Biter-Spawns");
            biterNestsFlag = addFlag("MT-Biter-Nests");
            deviceOpenFlag = addFlag("MT-Openable");
            explosiveDamageFlag = addFlag("MT-Explosive-Damage");
            explosiveBlockDamageFlag = addFlag("MT-Explosive-Block-Damage");
            grenadeFlag = addFlag("MT-Grenades");
            artilleryFlag = addFlag("MT-Artillery");
        }catch(IllegalStateException e) {

        }
    }

    /**
     * Creates and registers a StateFlag that defaults to true. On a name clash, or when WorldGuard
     * rejects registration with IllegalStateException, it returns the flag already registered
     * under that name if that flag is a StateFlag, and otherwise null.
     */
    private static StateFlag addFlag(String name) {
        final FlagRegistry registry = WorldGuard.getInstance().getFlagRegistry();
        try {
            // Create the custom flag instance with its name
            StateFlag flag = new StateFlag(name, true); // default to allow

            // Register the flag
            registry.register(flag);

            // Set and return the flag for later use
            return flag;

        } catch (FlagConflictException e) {
            // A flag with the same name already exists, either our plugin was reloaded
            // or another plugin registered a flag with the same name
            Flag<?> existing = registry.get(name);

            // If the flag registered is a StateFlag, return it for later use
            if (existing instanceof StateFlag) {
                return (StateFlag) existing;
            }
        } catch (IllegalStateException e) {
            Flag<?> existing = registry.get(name);

            // If the flag registered is a StateFlag, return it for later use
            if (existing instanceof StateFlag) {
                return (StateFlag) existing;
            }
        }
        return null;
    }

    /**
     * Tests the flag against the regions at the location with no player subject, so region
     * membership plays no part. Worlds without a region manager count as allowed.
     */
    private static boolean getFlagState(Location location, StateFlag flag) {
        RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
        RegionManager regionManager = container.get(BukkitAdapter.adapt(location.getWorld()));
        if(regionManager != null) {
            ApplicableRegionSet set = regionManager.getApplicableRegions(BlockVector3.at(location.getX(), location.getY(), location.getZ()));
            return set.testState(null, flag); // test location and return result
        }
        return true;
    }

    private static boolean isAdmin(Player player){
        return player.isOp();
    }

    /**
     * Decides from region owners, members and explicit BUILD flags, using only a UUID, so no
     * online Player is needed. Null input is refused, and a missing region container or no regions
     * at the spot means allowed. Regions are walked in set order, and the first one that lists the
     * UUID as owner or member, or sets BUILD, decides. A region with none of these is passed over,
     * and if all are passed over the answer is false. For example, a single region with BUILD
     * unset and the UUID not in it gives false.
     */
    public static boolean hasWorldGuardBuildPermission(UUID uuid, Location location) {
        if (uuid == null || location == null) {
            return false;
        }

        RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
        if (container == null) {
            return true;
        }

        RegionQuery query = container.createQuery();
        com.sk89q.worldedit.util.Location weLoc = BukkitAdapter.adapt(location);

        ApplicableRegionSet regions = query.getApplicableRegions(weLoc);

        if (regions.size() == 0) {
            return true;
        }

        for (ProtectedRegion region : regions) {
            if (region.getOwners().contains(uuid)) {
                return true;
            }

            if (region.getMembers().contains(uuid)) {
                return true;
            }

            StateFlag.State buildFlag = region.getFlag(Flags.BUILD);
            if (buildFlag == StateFlag.State.ALLOW) {
                return true;
            }

            if (buildFlag == StateFlag.State.DENY) {
                return false;
            }
        }
        return false;
    }

    /**
     * Players with a WorldGuard bypass pass at once; others get WorldGuard's own BUILD test at the
     * location, checked as that player.
     */
    public static boolean hasWorldGuardBuildPermission(Player p, Location l) {
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
        com.sk89q.worldedit.util.Location loc = BukkitAdapter.adapt(l);
        // Get World from Player because you can't always get it from the Location!
        if(!hasWorldGuardBypass(p, l)) {
            return query.testState(loc, WorldGuardPlugin.inst().wrapPlayer(p), Flags.BUILD);
        }
        return true;
    }

    private static boolean hasWorldGuardBypass(Player p, Location l) {
        final LocalPlayer lp = WorldGuardPlugin.inst().wrapPlayer(p);
        // The bypass is checked against the player's own world, not the world of l.
        return WorldGuard.getInstance().getPlatform().getSessionManager().hasBypass(lp, lp.getWorld());
    }

    /**
     * Uses WorldGuard's built-in other-explosion flag with no player subject.
     */
    public static boolean isWorldGuardExplosionAllowed(Location l) {
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
        com.sk89q.worldedit.util.Location loc = BukkitAdapter.adapt(l);
        return query.testState(loc, (LocalPlayer)null, Flags.OTHER_EXPLOSION);
    }

    /**
     * This method and the three after it test one of the custom flags at l with no player subject,
     * reading the field that addFlags set.
     */
    public static boolean isWorldGuardExplosionDamageAllowed(Location l) {
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
        com.sk89q.worldedit.util.Location loc = BukkitAdapter.adapt(l);
        return query.testState(loc, (LocalPlayer)null, explosiveDamageFlag);
    }

    public static boolean isWorldGuardExplosionBlockDamageAllowed(Location l) {
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
        com.sk89q.worldedit.util.Location loc = BukkitAdapter.adapt(l);
        return query.testState(loc, (LocalPlayer)null, explosiveBlockDamageFlag);
    }

    public static boolean grenadesAllowed(Location l) {
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
        com.sk89q.worldedit.util.Location loc = BukkitAdapter.adapt(l);
        return query.testState(loc, (LocalPlayer)null, grenadeFlag);
    }

    public static boolean artilleryAllowed(Location l) {
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
        com.sk89q.worldedit.util.Location loc = BukkitAdapter.adapt(l);
        return query.testState(loc, (LocalPlayer)null, artilleryFlag);
    }

    /**
     * Checks run in a fixed order: any device, then generators (devices with positive power
     * generation), then deep drills. The first denied flag cancels the placement and gives its
     * reason. Operators skip all checks.
     */
    @EventHandler
    public void onPlaceDevice(PlaceDeviceEvent event) {
        if(!MineMain.usingWorldGuard) return;
        if(isAdmin(event.getPlayer())) return;

        if(!getFlagState(event.getDevice().getLocation(), allowDevices)) {
            event.setCancelled(true);
            event.setReason("You cannot place Minetorio Devices here.");
            return;
        }else {
            if(!getFlagState(event.getDevice().getLocation(), allowPowerGeneration) && event.getDevice().getPowerGen() > 0) {
                event.setCancelled(true);
                event.setReason("You cannot place Generators here.");
                return;
            }else {
                if(!getFlagState(event.getDevice().getLocation(), allowDrilling) && event.getDevice() instanceof DeepDrill) {
                    event.setCancelled(true);
                    event.setReason("You cannot place Deep Drills here.");
                    return;
                }
            }
        }
    }

    /**
     * Cancels block changes caused by pollution where the ecological damage flag is denied.
     */
    @EventHandler
    public void onPollutionAlter(PollutionAlterBlockEvent event) {
        if(!MineMain.usingWorldGuard) return;

        if(!getFlagState(event.getLocation(), ecologicalDamageFlag)) {
            event.setCancelled(true);
            return;
        }
    }

    /**
     * Cancels pollution at locations where the pollution effects flag is denied.
     */
    @EventHandler
    public void onPollute(PollutionWorldEvent event) {
        if(!MineMain.usingWorldGuard) return;

        if(!getFlagState(event.getLocation(), pollutionFlag)) {
            event.setCancelled(true);
            return;
        }
    }

    /**
     * Cancels biter spawns where the biter spawn flag is denied.
     */
    @EventHandler
    public void onBiterSpawn(BiterSpawnEvent event) {
        if(!MineMain.usingWorldGuard) return;

        if(!getFlagState(event.getLocation(), bitersFlag)) {
            event.setCancelled(true);
            return;
        }
    }

    /**
     * Cancels biter nest spawns where the nest flag is denied.
     */
    @EventHandler
    public void onNestSpawn(BiterNestSpawnEvent event) {
        if(!MineMain.usingWorldGuard) return;

        if(!getFlagState(event.getLocation(), biterNestsFlag)) {
            event.setCancelled(true);
            return;
        }
    }

    /**
     * Operators may open any device; others are blocked where the openable flag is denied, with a
     * reason set on the event.
     */
    @EventHandler
    public void onDeviceOpen(OpenDeviceInventoryEvent event) {
        if(!MineMain.usingWorldGuard) return;
        if(isAdmin(event.getPlayer())) return;

        if(!getFlagState(event.getDevice().getLocation(), deviceOpenFlag)) {
            event.setCancelled(true);
            event.setReason("You cannot open Devices here.");
            return;
        }
    }

}
