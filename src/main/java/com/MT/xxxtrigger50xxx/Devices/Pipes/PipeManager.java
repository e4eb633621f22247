/*
 * Keeps the single persisted record of all pipes and a static location-to-pipe lookup. On enable
 * it rebuilds every pipe, and each tick it updates pipe decorations before junctions push liquid.
 */
package com.MT.xxxtrigger50xxx.Devices.Pipes;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.block.Block;

public class PipeManager extends Saveable {

    private static final long serialVersionUID = 1L;
    public static PipeManager db;
    /**
     * The persisted set; the pipes map is static and rebuilt from it in onCreate.
     */
    public HashSet<Pipe> saved = new HashSet<>();

    private static HashMap<Location, Pipe> pipes = new HashMap<>();

    public PipeManager(){
        super("Pipe Manager", "Pipe Manager");
        PipeManager.db = this;
    }

    @Override
    public void onCreate(boolean isFirstTime) {
        db = this;
        if(saved == null)return;
        for(Pipe pipe : saved){
            pipes.put(pipe.getLocation(), pipe);
        }
    }

    public void addData(Pipe pipe){
        saved.add(pipe);
        pipes.put(pipe.getLocation(), pipe);
    }

    public void removeData(Pipe pipe){
        saved.remove(pipe);
        pipes.remove(pipe.getLocation());
    }

    /**
     * Creating the manager sets db in its constructor, so loadData always has an instance.
     */
    public static void enablePipeManager(){
        if(db == null){
            new PipeManager();
        }
        db.loadData();
    }

    public void loadData(){
        if(saved == null)saved = new HashSet<>();
        // Iterates a copy because onCreate may remove a pipe, which calls removeData and changes
        // saved.
        for (Pipe dev : new ArrayList<>(saved)) {
            dev.onCreate(false);
        }
        MineUtil.sendBannerMessage(saved.size() + " Pipe files loaded!");

    }

    @Override
    public void onSave() {
        for(Pipe pipe : saved){
            pipe.onSave();
        }
    }

    /**
     * The lookup needs the exact block location used as the key.
     */
    public static Pipe getPipe(Location loc){
        return pipes.getOrDefault(loc, null);
    }

    public static ArrayList<Pipe> getAdjacentPipes(Location location){
        ArrayList<Pipe> pipes = new ArrayList<>();

        for (Block block : TUMaths.getNearbyBlocks6Sided(location.getBlock())) {
            Pipe pipe = getPipe(block.getLocation());
            if (pipe != null) {
                pipes.add(pipe);
            }
        }

        return pipes;
    }

    /**
     * Plain pipes do nothing here; only junctions override tickJunction.
     */
    public static void pushLiquidsIntoDevices() {
        for(Pipe pipe : PipeManager.db.saved){
            pipe.tickJunction();
        }
    }
    private static void tickAllPipes(){
        for(Pipe pipe : PipeManager.db.saved){
            pipe.tickDecor();
        }
    }

    public static void tickPipes(){
        tickAllPipes();
        pushLiquidsIntoDevices();
    }

}
