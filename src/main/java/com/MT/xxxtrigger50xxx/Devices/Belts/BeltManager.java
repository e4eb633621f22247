/*
 * Persists the set of belts through Saveable and keeps two static indexes built from it: a lookup
 * by location and lists grouped by belt speed 1 to 4. startBeltTicking runs a one-tick timer that
 * calls tickBelts for each speed on its own period; each pass refreshes every belt's path and
 * visuals, orders belts by their distance from the end of their chain, moves items, then moves
 * them again after a delay. Once per second it also removes invalid belts and old display
 * entities. addData and removeData keep the saved set and both indexes in step.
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

public class BeltManager extends Saveable{

    public static BeltManager db = null;

    private static final long serialVersionUID = 751281453986392803L;
    public HashSet<Belt2> saved = new HashSet<>();
    /**
     * Static, so it is not part of the saved data; onCreate rebuilds it from saved after loading.
     */
    private static HashMap<Location, Belt2> belts = new HashMap<>();

    /**
     * Only speeds 1 to 4 have a list, so a belt with any other speed would make add or remove fail
     * with a NullPointerException.
     */
    private static HashMap<Integer, ArrayList<Belt2>> beltGroupsBySpeed = new HashMap<>();

    static {
        beltGroupsBySpeed.put(1, new ArrayList<>());
        beltGroupsBySpeed.put(2, new ArrayList<>());
        beltGroupsBySpeed.put(3, new ArrayList<>());
        beltGroupsBySpeed.put(4, new ArrayList<>());
    }


    /**
     * Scratch state for computeDepth, cleared at the start of each tickBelts call.
     */
    private static Map<Belt2, Integer> depthCache = new HashMap<>();
    private static Set<Belt2> visiting = new HashSet<>();

    private static int beltTickCounter = 0;

    public BeltManager() {
        super("Belt Manager", "Belt Manager");
        db = this;
    }

    public void onCreate(boolean wasUnloaded){
        db = this;
        if (saved != null) {
            for (Belt2 belt : saved){
                // Rebuilds both static indexes from the deserialized saved set.
                belts.put(belt.getLocation(),  belt);

                ArrayList<Belt2> list = beltGroupsBySpeed.get(belt.getBeltSpeed());
                list.add(belt);
            }
        } else {
            return;
        }
    }

    public void addData(Belt2 belt){
        saved.add(belt);
        belts.put(belt.getLocation(),  belt);

        ArrayList<Belt2> list = beltGroupsBySpeed.get(belt.getBeltSpeed());
        list.add(belt);
    }

    public void removeData(Belt2 belt){
        saved.remove(belt);
        belts.remove(belt.getLocation());

        // The list is picked by the belt's speed at removal time, so it must be the speed the belt
        // was added under.
        ArrayList<Belt2> list = beltGroupsBySpeed.get(belt.getBeltSpeed());
        list.remove(belt);
        beltGroupsBySpeed.put(belt.getBeltSpeed(), list);
    }

    public static void enableBeltManager(){
        if (db == null) {
            new BeltManager();
        }
        db.loadData();
    }

    public void loadData(){
        if(saved == null)saved = new HashSet<>();
        // Iterates a copy so that a belt's onCreate can change saved without breaking this loop.
        for (Belt2 dev : new HashSet<>(saved)){
            dev.onCreate(false);
        }
        MineUtil.sendBannerMessage(saved.size() + " Belt files loaded!");
    }

    public void onSave(){
        for (Belt2 belt2 : saved){
            belt2.onSave();
        }
    }

    public static Belt2 getBelt(Location loc){
        // Needs an equal Location, which compares world, coordinates, yaw and pitch, so callers
        // pass the belt's block location.
        return belts.getOrDefault(loc, null);
    }


    public static boolean usingSmoothMovement(){
        if (Lift2.liftType.equals(Lift2.LiftEntityType.DISPLAY) && Lift2.animateLiftMovement) {
            return true;
        }
        return false;
    }

    public static void tickBelts(int speed, int delay){

        depthCache.clear();
        visiting.clear();

        ArrayList<Belt2> bySpeed = beltGroupsBySpeed.get(speed);

        // Each belt's path is determined before computeDepth runs, since the depth follows
        // destination links.
        for (Belt2 belt : bySpeed) {
            belt.resetMoveValues();
            belt.determineBeltPath();
            belt.updateVisuals();
            computeDepth(belt);
        }

        // Sorted deepest first; depth is the number of destination hops to a belt with none. For a
        // chain A→B→C, C is 0, B is 1, A is 2, so the list is A, B, C.
        bySpeed.sort((a, b) ->
                Integer.compare(
                        depthCache.get(b),
                        depthCache.get(a)
                ));


        // A second move pass runs delay ticks later on the same sorted list.
        moveBeltsBySpeed(bySpeed, false);
        Bukkit.getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), () -> {
            moveBeltsBySpeed(bySpeed, true);
        }, delay);

    }

    public static void moveBeltsBySpeed(ArrayList<Belt2> bySpeed, boolean playSound){

        final int size = bySpeed.size();

        // Walking backwards over the deepest-first list moves C, then B, then A, so each belt
        // moves before the belt that feeds it.
        for (int i = size - 1; i >= 0; i--) {

            Belt2 belt = bySpeed.get(i);

            belt.moveLeftSideOffTrack();
            belt.moveLeftBackToFront();

            belt.moveRightSideOffTrack();
            belt.moveRightBackToFront();

            // When a belt plays its sound it marks its destination silent; the destination already
            // moved earlier in this pass, so the skip applies to its next move and a chain sounds
            // on alternate belts rather than on every one.
            if (belt.movedAnything && MinetorioListener.isPlayerNearby2DOPT(belt.getLocation(), MineMain.closeDistance)) {
                if (belt.skipSound) {
                    belt.skipSound = false;
                } else {
                    belt.getLocation().getWorld().playSound(belt.getLocation(), Sound.ENTITY_GUARDIAN_ATTACK, 0.01F, 0.5F);
                    if (belt.destination != null) {
                        belt.destination.skipSound = true;
                    }
                }
            }

        }
    }

    private static int computeDepth(Belt2 belt) {

        Integer cached = depthCache.get(belt);
        if (cached != null) return cached;

        // visiting holds the belts on the current recursion path; meeting one again means the
        // destinations loop, and giving it depth 0 ends the recursion. For A→B→A, A recurses to B,
        // B meets A again, A gets 0, B gets 1 and A is then overwritten with 2.
        if (!visiting.add(belt)) {
            // cycle detected (safety)
            depthCache.put(belt, 0);
            return 0;
        }

        int d = 0;
        if (belt.destination != null) {
            d = 1 + computeDepth(belt.destination);
        }

        visiting.remove(belt);
        depthCache.put(belt, d);
        return d;
    }

    public static void startBeltTicking() {
        Bukkit.getScheduler().runTaskTimer(MineMain.getPlugin(), () -> {
            beltTickCounter++;
            // Speed 1 runs every 20 ticks and on the first, speed 2 every 10, speed 3 every 7,
            // speed 4 every 5; each delay passed is shorter than its period, so the second pass
            // ends before the next run.
            if (beltTickCounter % 20 == 0 || beltTickCounter == 1) {
                // Validation and the once-per-second updates ride on the speed 1 schedule, ahead
                // of its move pass.
                validateBelts();
                allBeltUpdates();
                tickBelts(1, 10);
            }
            if (beltTickCounter % 10 == 0) {
                tickBelts(2, 5);
            }
            if (beltTickCounter % 7 == 0) {
                tickBelts(3, 4);
            }
            if (beltTickCounter % 5 == 0) {
                tickBelts(4, 3);
            }
        }, 0L, 1L);
    }

    private static void allBeltUpdates(){

        for (Belt2 belt : db.saved) {
            belt.tagDisplays();
            belt.beltChunkUnloadPausing();
        }
    }

    private static void validateBelts(){
        // Invalid belts are gathered first and removed afterwards, so removals do not happen while
        // saved is being iterated.
        ArrayList<Belt2> invalid = new ArrayList<Belt2>();

        for (Belt2 belt: db.saved) {
            if (!belt.isValid(false)) {
                invalid.add(belt);
            }
        }
        for (Belt2 belt: invalid) {
            belt.removeBelt();
        }

        ArrayList<Entity> removed = new ArrayList<>();
        for (Entity entity : Belt2.allDisplays){
            // Tracked display entities that have lived 22 ticks or more are removed from the world
            // and then from the list, collected separately since the list is being iterated.
            if (entity.getTicksLived() >= 22) {
                entity.remove();
                removed.add(entity);
            }
        }
        Belt2.allDisplays.removeAll(removed);
    }



}
