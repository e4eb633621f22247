/*
 * Persists the set of lifts through Saveable and moves their items on four timers, one per lift
 * speed. Each tickLifts call scans a copy of every saved lift, runs the once-per-second upkeep
 * when asked, and for lifts of the requested speed refreshes visuals and path and computes their
 * depth along the destination chain. Lifts are then moved deepest first, once right away and once
 * after a delay, with the same alternating sound rule as belts. Unlike belts there is no location
 * index or speed grouping, so lookups and speed filtering scan the whole set.
 */
package com.MT.xxxtrigger50xxx.Devices.Belts;

import com.MT.triggersUtility.Saveable;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.scheduler.BukkitRunnable;

public class LiftManager extends Saveable{

    public static LiftManager db = null;
    private static final long serialVersionUID = 1L;
    public HashSet<Lift2> saved = new HashSet<>();

    public LiftManager() {
        super("Lift Manager", "Lift Manager");
        db = this;
    }

    /**
     * There is no static index to rebuild here, so only the singleton is reassigned.
     */
    public void onCreate(boolean wasUnloaded){
        db = this;

    }

    public void addData(Lift2 lift){
        saved.add(lift);
    }

    public void removeData(Lift2 lift){
        saved.remove(lift);
    }

    public static void enableLiftManager(){
        if (db == null) {
            new LiftManager();
        }
        db.loadData();
    }

    public void loadData(){
        if(saved == null)saved = new HashSet<>();
        for (Lift2 dev : new HashSet<>(saved)){
            dev.onCreate(false);
        }
        MineUtil.sendBannerMessage(saved.size() + " Lift files loaded!");
    }

    public void onSave(){
        for (Lift2 lift : saved){
            lift.onSave();
        }
    }

    public static Lift2 getLift(Location loc){
        // Linear scan over every saved lift, matched by Location equality.
        for (Lift2 lift : db.saved){
            if (lift.getLocation().equals(loc)){
                return lift;
            }
        }
        return null;
    }



    public static void tickLifts(int speed, int delay, boolean secondUpdates){

        depthCache.clear();
        visiting.clear();

        // Works on a copy so saved can change while lifts are being updated.
        ArrayList<Lift2> lifts = new ArrayList<>(db.saved);
        ArrayList<Lift2> bySpeed = new ArrayList<>();

        for (Lift2 lift : lifts) {

            // 1 second timer updates
            if (secondUpdates) {
                lift.tagDisplays();
                lift.displayOcclusion();
                lift.liftChunkUnloadPausing();
            }

            if (lift.getLiftSpeed() != speed){
                continue;
            }

            bySpeed.add(lift);

            // Visuals are updated before the path is determined here, the reverse of the belt
            // order.
            lift.resetMoveValues();
            lift.updateVisuals();

            lift.determineLiftPath();

            computeDepth(lift);
        }

        // Deepest first, so the backwards walk in moveLiftsBySpeed moves the end of each chain
        // before the lifts feeding it.
        bySpeed.sort((a, b) ->
                Integer.compare(
                        depthCache.get(b),
                        depthCache.get(a)
                ));

        moveLiftsBySpeed(bySpeed, false);

        // Second move pass delay ticks later on the same list.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), () -> {
            moveLiftsBySpeed(bySpeed, true);
        }, delay);
    }

    public static void moveLiftsBySpeed(ArrayList<Lift2> bySpeed, boolean playSound){
        final int size = bySpeed.size();

        for (int i = size - 1; i >= 0; i--) {

            Lift2 lift = bySpeed.get(i);

            lift.moveLeftSideOffTrack();
            lift.moveLeftBackToFront();

            lift.moveRightSideOffTrack();
            lift.moveRightBackToFront();

            // A lift that plays its sound silences its destination's next move, which already
            // happened in this pass, so sounds alternate along a chain.
            if (lift.movedAnything && MinetorioListener.isPlayerNearby2DOPT(lift.getLocation(), MineMain.closeDistance)) {
                if (lift.skipSound) {
                    lift.skipSound = false;
                } else {
                    lift.getLocation().getWorld().playSound(lift.getLocation(), Sound.ENTITY_GUARDIAN_ATTACK, 0.01F, 0.5F);
                    if (lift.destination != null) {
                        lift.destination.skipSound = true;
                    }
                }
            }

        }
    }

    /**
     * Shared by all four timers and cleared at the start of each tickLifts; the timers are sync
     * tasks on the main thread, so their runs never overlap.
     */
    private static Map<Lift2, Integer> depthCache = new HashMap<>();
    private static Set<Lift2> visiting = new HashSet<>();

    private static int computeDepth(Lift2 lift) {

        if (depthCache.containsKey(lift)) {
            return depthCache.get(lift);
        }

        // cycle detection
        if (!visiting.add(lift)) {
            // hit a loop – safe fallback
            depthCache.put(lift, 0);
            return 0;
        }

        int d = 0;
        if (lift.destination != null) {
            d = 1 + computeDepth(lift.destination);
        }

        visiting.remove(lift);
        depthCache.put(lift, d);
        return d;
    }

    public static void startLiftTicking() {

        // 20 ticks (~1 second) – updates, validation
        new BukkitRunnable() {
            @Override
            public void run() {
                validateLifts();
                tickLifts(1, 10, true);
            }
        }.runTaskTimer(MineMain.getPlugin(), 0, 20);

        // 10-tick logic
        new BukkitRunnable() {
            @Override
            public void run() {
                tickLifts(2, 5, false);
            }
        }.runTaskTimer(MineMain.getPlugin(), 0, 10);

        // 7-tick logic
        new BukkitRunnable() {
            @Override
            public void run() {
                tickLifts(3, 4, false);
            }
        }.runTaskTimer(MineMain.getPlugin(), 0, 7);

        // 5-tick logic
        new BukkitRunnable() {
            @Override
            public void run() {
                tickLifts(4, 3, false);
            }
        }.runTaskTimer(MineMain.getPlugin(), 0, 5);


    }

    private static void validateLifts() {

        // Iterates a copy so a check can change saved without breaking the loop.
        for (Lift2 lift : new ArrayList<>(db.saved)) {
            lift.validationCheck(false);
        }

        ArrayList<Entity> removed = new ArrayList<>();
        for (Entity e : Lift2.allDisplays) {
            // Display entities that have lived 22 ticks or more are removed from the world and the
            // tracking list.
            if (e.getTicksLived() >= 22) {
                e.remove();
                removed.add(e);
            }
        }
        Lift2.allDisplays.removeAll(removed);
    }


}
