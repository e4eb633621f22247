/*
 * Tracks liquid pipes placed in the world and groups touching pipes of the same stone kind into
 * shared networks that pool one liquid. Each pipe is registered with the pipe manager and in a
 * static location map. Placing a pipe joins or merges neighbouring networks, and removing one
 * splits its network by a flood fill, sharing the liquid out and spilling what no longer fits.
 * Each tick, the pipe passes its network's liquid type to its decoration.
 */
package com.MT.xxxtrigger50xxx.Devices.Pipes;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Liquids.LiquidUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class Pipe extends Saveable {

    private static final long serialVersionUID = 1L;

    /**
     * Parsed once from locString on first use; it is transient, so it is rebuilt after loading.
     */
    private transient Location cachedLocation;
    public enum PipeType{
        ANDESITE,
        DIORITE,
        GRANITE
    }
    private boolean isRemoved = false;
    private transient DecorPipe decorPipe;
    private UUID placer;

    private String locString;
    private PipeType pipeType;

    /**
     * The save key is the location string with each "/" replaced by "==". The pipe is added to the
     * manager's data before the location is checked, so it is stored even when the location does
     * not parse.
     */
    public Pipe(Location location) {
        super("Pipe Data", TUMaths.locationString(location).replace("/","=="));

        this.locString = TUMaths.locationString(location);

        PipeManager.db.addData(this);

        setSave(false);

        // The type is set before addPipe because neighbour lookup only links pipes whose pipeType
        // matches.
        if(getLocation() != null){
            updatePipeType();
            addPipe(this);
            setDecorPipe(new DecorPipe(getLocation()));
        }

    }

    public PipeNetwork getPipeNetwork(){
        return this.network;
    }

    /**
     * On reload (isFirstTime false), the transient decoration and the static maps are empty, so a
     * pipe that passes the forced validation is registered again and gets a new DecorPipe.
     */
    @Override
    public void onCreate(boolean isFirstTime) {
        if(isFirstTime)return;

        validationCheck(true);

        if(!isRemoved && getLocation() != null){
            addPipe(this);
            setDecorPipe(new DecorPipe(getLocation()));
        }

        if(this.pipeType == null && getLocation() != null){
            updatePipeType();
        }
    }

    /**
     * Returns a clone so callers that shift the result with add() cannot move the cached location.
     */
    public Location getLocation() {
        if(cachedLocation == null){
            cachedLocation = TUMaths.getStringLocation(locString);
        }
        return cachedLocation == null ? null : cachedLocation.clone();
    }

    public void tickJunction(){

    }

    /**
     * The checks run in order and each match overwrites the last, so a material name holding
     * several of these words ends as the last match. A name with none leaves pipeType unchanged.
     */
    private void updatePipeType(){
        Material type = getLocation().getBlock().getType();

        if(type.toString().contains("ANDESITE")){
            this.pipeType = PipeType.ANDESITE;
        }
        if(type.toString().contains("GRANITE")){
            this.pipeType = PipeType.GRANITE;
        }
        if(type.toString().contains("DIORITE")){
            this.pipeType = PipeType.DIORITE;
        }
    }

    /**
     * The decoration gets null as the liquid type when the pipe has no network.
     */
    public void tickDecor(){
        DecorPipe dp = getDecorPipe();
        if(dp != null){

            Device.LiquidType type = null;
            PipeNetwork pn = getPipeNetwork();
            if(pn != null) {
                type = pn.getLiquidType();
            }

            dp.decorTick(type);
        }
    }

    /**
     * Unlike getCardinalNeighbors, this looks up the manager's map and ignores pipe type.
     */
    public ArrayList<Pipe> getNeighbors(){
        ArrayList<Pipe> near = new ArrayList<>();

        for(Block block : TUMaths.getNearbyBlocks6Sided(getLocation().getBlock())) {
            Pipe pipe = PipeManager.getPipe(block.getLocation());

            if(pipe != null){
                near.add(pipe);
            }
        }
        return near;
    }

    public UUID getPlacer() {
        return placer;
    }

    public void setPlacer(UUID placer) {
        this.placer = placer;
    }

    /**
     * Unless forced, it does nothing while no player is within beltRailDistance. A junction stays
     * only on a block whose material name contains "POLISHED_", and a plain pipe only on one
     * containing "_WALL"; any other block removes the pipe.
     */
    public void validationCheck(boolean forceUpdate){
        if(isRemoved || getLocation() == null)return;
        if(!MinetorioListener.isPlayerNearbyOPT(getLocation(), MineMain.beltRailDistance) && !forceUpdate) return;
        if(this instanceof PipeJunction){
            if(!getLocation().getBlock().getType().toString().contains("POLISHED_")){
                removePipe();
            }
        } else {
            if(getLocation().getBlock().getType().toString().contains("_WALL") && !(this instanceof PipeJunction)){

            } else{
                removePipe();
            }
        }
    }



    /**
     * isRemoved is set first so later validation and reload skip this pipe. The network split runs
     * before the decoration is removed.
     */
    public void removePipe(){
        isRemoved = true;
        PipeManager.db.removeData(this);
        removePipe(this);

        if(getDecorPipe() != null){
            getDecorPipe().removePipe();
        }
    }

    public static ItemStack getPipeStack(){
        return MineItems.getIndustrialItem("Liquid Pipe");
    }

    /**
     * Both the pipe and the junction use the same CRUDE recipe: an andesite wall and an iron
     * ingot.
     */
    public static void addPipeRecipes(){
        ArrayList<ItemStack> ings = new ArrayList<>();

        ings.add(new ItemStack(Material.ANDESITE_WALL));
        ings.add(new ItemStack(Material.IRON_INGOT));
        RecipeUtils.addDefaultRecipe(getPipeStack(), ings, MTRecipe.RecipeType.CRUDE, false);

        ings = new ArrayList<>();

        ings.add(new ItemStack(Material.ANDESITE_WALL));
        ings.add(new ItemStack(Material.IRON_INGOT));
        RecipeUtils.addDefaultRecipe(PipeJunction.getPipeJunctionStack(), ings, MTRecipe.RecipeType.CRUDE, false);

    }

    /**
     * Holds every live network; PipeNetwork.onCreate re-adds loaded ones.
     */
    public static Set<PipeNetwork> networks = new HashSet<>();
    private static Map<Location, Pipe> allPipes = new HashMap<>();

    public PipeNetwork network;

    /**
     * The pipe is stored in allPipes even when it already has a network, but the joining step is
     * skipped then. One neighbouring network is joined directly, and several are merged into one
     * first.
     */
    public void addPipe(Pipe pipe) {
        allPipes.put(pipe.getLocation(), pipe);

        if (this.network != null) return;

        Set<PipeNetwork> neighborNetworks = new HashSet<>();
        for (Pipe neighbor : getCardinalNeighbors(pipe)) {
            if (neighbor.network != null) {
                neighborNetworks.add(neighbor.network);
            }
        }

        if (neighborNetworks.isEmpty()) {
            PipeNetwork network = new PipeNetwork();
            network.addPipe(pipe);
            networks.add(network);
        } else {
            PipeNetwork merged = mergeNetworks(neighborNetworks);
            merged.addPipe(pipe);
        }
    }

    /**
     * Pipes with no network are left untouched, even in allPipes. Example: 1000 liquid in 10
     * pipes; removing one leaves 9 (split 4 and 5). The shares are 444.4 and 555.5, capped to 400
     * and 500, so 100 is spilled.
     */
    public void removePipe(Pipe pipe) {
        PipeNetwork network = pipe.network;
        if (network == null) {
            return;
        }

        network.removePipe(pipe);
        allPipes.remove(pipe.getLocation());

        if (network.getPipes().isEmpty()) {
            networks.remove(network);
            if(network.getTotalLiquid() > 0 && network.getLiquidType() != null) {
                LiquidUtil.spillLiquidIntoWorld(pipe.getLocation(), network.getLiquidType(), network.getTotalLiquid());
            }
            return;
        }

        // unvisited is a copy, so the old network keeps its remaining pipe set as the divisor for
        // each share. floodFill empties unvisited, which ends the loop.
        Set<Pipe> unvisited = new HashSet<>(network.getPipes());
        double originalLiquid = network.getTotalLiquid();
        networks.remove(network);

        int newNetworkLiquids = 0;

        while (!unvisited.isEmpty()) {
            Pipe start = unvisited.iterator().next();
            Set<Pipe> connectedGroup = floodFill(start, unvisited);

            PipeNetwork newNetwork = new PipeNetwork();
            for (Pipe p : connectedGroup) {
                newNetwork.addPipe(p);
            }

            // Each share is truncated to int, so rounding losses also count as spilled liquid.
            double liquidShare = originalLiquid * ((double) newNetwork.getPipes().size() / network.getPipes().size());

            if(liquidShare > newNetwork.getTotalCapacity()){
                liquidShare = newNetwork.getTotalCapacity();
            }

            newNetwork.setTotalLiquid((int) liquidShare);
            newNetwork.setLiquidType(network.getLiquidType());
            newNetworkLiquids = newNetworkLiquids + newNetwork.getTotalLiquid();
            networks.add(newNetwork);

        }

        int spilled = (int) (originalLiquid - newNetworkLiquids);
        if(spilled > 0 && network.getLiquidType() != null) {
            LiquidUtil.spillLiquidIntoWorld(pipe.getLocation(), network.getLiquidType(), spilled);
        }


    }

    private PipeNetwork mergeNetworks(Set<PipeNetwork> toMerge) {
        if (toMerge.isEmpty()) return null;

        Iterator<PipeNetwork> iter = toMerge.iterator();
        // The first network from the set keeps its identity and takes in the others' pipes. The
        // liquid type of another network is carried over only while the merged liquid is still
        // empty.
        PipeNetwork merged = iter.next();
        int totalLiquid = merged.getTotalLiquid();
        while (iter.hasNext()) {
            PipeNetwork network = iter.next();
            if(totalLiquid == 0 && network.getTotalLiquid() > 0){
                merged.setLiquidType(network.getLiquidType());
            }
            totalLiquid += network.getTotalLiquid();
            for (Pipe p : network.getPipes()) {
                merged.addPipe(p);
            }
            networks.remove(network);
        }

        merged.setTotalLiquid(totalLiquid);
        networks.add(merged);
        return merged;
    }

    /**
     * Breadth-first search that removes each pipe it reaches from candidates, so a pipe ends up in
     * at most one group.
     */
    private Set<Pipe> floodFill(Pipe start, Set<Pipe> candidates) {
        Set<Pipe> connected = new HashSet<>();
        Queue<Pipe> queue = new LinkedList<>();

        queue.add(start);

        while (!queue.isEmpty()) {
            Pipe current = queue.poll();
            if (!candidates.contains(current)) continue;

            candidates.remove(current);
            connected.add(current);

            for (Pipe neighbor : getCardinalNeighbors(current)) {
                if (candidates.contains(neighbor)) {
                    queue.add(neighbor);
                }
            }
        }
        return connected;
    }

    /**
     * Checks the six face-adjacent positions in allPipes, drops empty ones and keeps only pipes of
     * the same pipeType, so pipes of different stone never join.
     */
    private List<Pipe> getCardinalNeighbors(Pipe pipe) {
        List<Pipe> neighbors = new ArrayList<>();
        Location loc = pipe.getLocation();

        neighbors.add(allPipes.get(loc.clone().add(1, 0, 0)));
        neighbors.add(allPipes.get(loc.clone().add(-1, 0, 0)));

        neighbors.add(allPipes.get(loc.clone().add(0, 0, 1)));
        neighbors.add(allPipes.get(loc.clone().add(0, 0, -1)));

        neighbors.add(allPipes.get(loc.clone().add(0, 1, 0)));
        neighbors.add(allPipes.get(loc.clone().add(0, -1, 0)));

        neighbors.removeIf(Objects::isNull);
        neighbors.removeIf(n -> !n.pipeType.equals(pipe.pipeType));

        return neighbors;
    }

    public DecorPipe getDecorPipe() {
        return decorPipe;
    }

    public void setDecorPipe(DecorPipe decorPipe) {
        this.decorPipe = decorPipe;
    }
}
