/*
 * Moves one item stack at a time between a provider chest, a requester chest, a player and the
 * bot's home roboport, as a simulated flying drone. A logistic order sets the endpoints and calls
 * moveToAt, and compute then runs a climb, cruise and descend path through checkpoints. It hands
 * each leg to moveTowards, whose stepping timer calls tick, and so compute, again when it ends. At
 * an endpoint, loadRequested or dropOffRequested moves the stack and updates the request or
 * requester bookkeeping. returnToPort then sends the bot home, where it is marked removed, leaves
 * the static bots list and docks its port. A separate timer drains power while a trip is under
 * way.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PlayerData;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class LogisticBot {

    /**
     * Phases of one trip; compute steps them in the order ASCEND, TRAVEL, DESCEND, COMPLETE.
     */
    enum TravelState {
        ASCEND,
        DESCEND,
        TRAVEL,
        COMPLETE,
    }

    /**
     * Every bot adds itself here on construction; this class takes it out when it docks after
     * returning home.
     */
    public static ArrayList<LogisticBot> bots = new ArrayList<>();

    private Roboport homePort;
    private RequesterChest rc;
    private ProviderChest pc;
    private Player player;
    private ItemStack carriedStack;
    private ItemStack targetStack;
    private int pcSlot = -1;
    private Location botLocation;
    private boolean removed = false;
    private boolean returnToPort = false;
    private String action;
    /**
     * Starts at 100 and is only lowered in this class, by 1 or 25 per 10-tick check during a trip;
     * at or below 0, moveTowards quarters the speed.
     */
    private int power = 100;
    /**
     * Number of 10-tick power checks that cost nothing while the bot is near a player under a
     * solid block; base 2, raised by research in the constructor.
     */
    private int freePhases = 2;
    private int droneSpeedLevel = 0;

    /**
     * Requester inventory slot to fill; it is passed to the requester's incoming bookkeeping
     * shifted down by 18. Not assigned in this class, so it stays -1 unless set from outside.
     */
    public int rcTargetSlot = -1;

    private PlayerLogisticRequest request;

    public ArmorStand visualEntity;

    public LogisticBot(Roboport homePort) {
        this.homePort = homePort;
        this.setBotLocation(homePort.getLocation().add(0.5,0,0.5));
        bots.add(this);

        if(homePort.closestPlayerDistance <= 16){
            botLocation.getWorld().playSound(botLocation, Sound.BLOCK_BEEHIVE_EXIT,0.25f,0.66f);
        }

        // Speed bonuses add up on freePhases, but the speed level takes the highest tech owned:
        // with all three, the level is 3 and freePhases is 2+1+2+4 = 9.
        if(homePort.getPlacerUUIDString() != null){
            PlayerData pd = PlayerData.getPlayerData(homePort.getPlacerUUIDString());
            if(pd.hasTech("Logistic Robot Speed I")){
                droneSpeedLevel = 1;
                freePhases++;
            }
            if(pd.hasTech("Logistic Robot Speed II")){
                droneSpeedLevel = 2;
                freePhases+=2;
            }
            if(pd.hasTech("Logistic Robot Speed III")){
                droneSpeedLevel = 3;
                freePhases+=4;
            }
        }
        // Every 10 ticks while a trip is in progress (travelState non-null), power is charged.
        // Near a player with a solid block above the bot, free phases are spent first and then 25
        // per check; in every other case it costs 1 per check. Idle bots pay nothing, and the
        // timer cancels itself once the bot is removed.
        new BukkitRunnable() {
            @Override
            public void run() {
                if(isRemoved()){
                    cancel();
                    return;
                }

                if(travelState == null){
                    return;
                }
                if(TUMaths.isPlayerNearby(botLocation, MineMain.distantDistance)&& botLocation.getBlock().getRelative(BlockFace.UP).getType().isSolid()){
                    if(freePhases > 0){
                        freePhases--;
                        return;
                    }else{
                        power-=25;
                    }
                }else{
                    power--;
                }
            }
        }.runTaskTimer(MineMain.getPlugin(),0,10);

        // Starts the compute loop; from then on each compute or movement timer schedules the next
        // one.
        tick(0);
    }

    /**
     * Runs compute after inTicks ticks on the main thread; once the bot is removed, it instead
     * despawns the armor stand and tells the port it has docked, which ends the loop.
     */
    private void tick(long inTicks) {
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
            @Override
            public void run() {

                if(isRemoved()){
                    if(visualEntity != null){
                        visualEntity.remove();
                    }
                    homePort.dockDrone();
                    return;
                }
                compute();
            }
        }, inTicks);
    }

    /**
     * Chest-to-chest order: the player is cleared, so compute heads to the provider first and then
     * to the requester.
     */
    public void giveLogisticMoveOrder(RequesterChest rc, ProviderChest pc, int outputSlot, ItemStack target){
        this.player = null;
        this.rc = rc;
        this.pc = pc;
        this.pcSlot = outputSlot;
        this.targetStack = target;
        action = "Logi Move";
        moveToAt(pc.getLocation());
    }

    /**
     * Provider-to-player order: with rc null and a player set, the loaded stack is carried to the
     * player's current location.
     */
    public void giveLogisticMoveOrder(Player player, ProviderChest pc, int outputSlot, ItemStack target, PlayerLogisticRequest request){
        this.rc = null;
        this.pc = pc;
        this.player = player;
        this.pcSlot = outputSlot;
        this.targetStack = target;
        this.request = request;
        action = "Logi Move";
        moveToAt(pc.getLocation());
    }

    /**
     * Pickup-from-player order: with both chests null, the bot flies to the player, takes the
     * matching stack, then heads to the home port and stores it in slot outputSlot there.
     */
    public void giveLogisticMoveOrder(Player player, ItemStack target, int outputSlot, PlayerLogisticRequest request){
        this.rc = null;
        this.pc = null;
        this.pcSlot = outputSlot;
        this.player = player;
        this.targetStack = target;
        this.request = request;
        action = "Logi Move";
        moveToAt(player.getLocation());
    }
    /**
     * Shared metadata value that tags each bot armor stand with MT-BOT.
     */
    private static FixedMetadataValue fixed =  new FixedMetadataValue(MineMain.getPlugin(),"MT-BOT");
    public void compute(){
        // The armor stand exists only while a player is within distantDistance; when nobody is
        // near, the bot keeps moving as a bare Location.
        if(TUMaths.isPlayerNearby(botLocation,MineMain.distantDistance)){

            if(visualEntity == null){

                visualEntity = (ArmorStand) botLocation.getWorld().spawnEntity(botLocation, EntityType.ARMOR_STAND);

                visualEntity.getEquipment().setHelmet(MineItems.getIndustrialItem("Logistic Robot"));
                visualEntity.setGravity(false);
                visualEntity.setCollidable(false);
                visualEntity.setInvulnerable(true);
                visualEntity.setInvisible(true);
                visualEntity.setMetadata("MT-BOT",fixed);
                MineUtil.setDisposableEntity(visualEntity);
            }
        }else{
            if(visualEntity != null){
                visualEntity.remove();
                visualEntity = null;
            }
        }

        if(action != null) {

            // Each phase sets its checkpoint once, when none is pending: ASCEND rises straight up
            // to travelYLevel, TRAVEL flies level to above the target, and DESCEND drops onto the
            // target. COMPLETE clears the trip, so the order logic below runs in this same call.
            if(travelState != null){

                if(travelState.equals(TravelState.ASCEND) && travelCheckpoint == null){
                    Location loc = getBotLocation().clone();
                    loc.setY(travelYLevel);
                    travelCheckpoint = loc;
                    nextState = TravelState.TRAVEL;
                }
                if(travelState.equals(TravelState.TRAVEL) && travelCheckpoint == null){
                    travelCheckpoint = travelTarget.clone();
                    travelCheckpoint.setY(travelYLevel);
                    nextState = TravelState.DESCEND;
                }
                if(travelState.equals(TravelState.DESCEND) && travelCheckpoint == null){
                    travelCheckpoint = travelTarget.clone();
                    nextState = TravelState.COMPLETE;
                }
                if(travelState.equals(TravelState.COMPLETE)){
                    travelState = null;
                    travelTarget = null;
                    travelCheckpoint = null;
                }

                // While carrying to a player, the cruise and descend checkpoints are re-aimed at
                // the player's current location on every compute, so the bot follows a moving
                // player; home deliveries and returns keep their fixed target.
                if(!returnToPort && !homePortDelivery && player != null && carriedStack != null && travelState != null){

                    if(travelState.equals(TravelState.TRAVEL)){
                        travelCheckpoint = player.getLocation();
                        travelCheckpoint.setY(travelYLevel);
                        nextState = TravelState.DESCEND;
                    }
                    if(travelState.equals(TravelState.DESCEND)){
                        travelCheckpoint = player.getLocation();
                        nextState = TravelState.COMPLETE;
                    }

                }
            }

            // While a checkpoint is pending, compute schedules no tick itself, because the
            // stepping timer started by moveTowards calls tick(0) when it ends. The 1.0-block
            // arrival test uses the position the bot has when compute runs.
            if (travelCheckpoint != null) {

                moveTowards(travelCheckpoint);

                if(TUMaths.isLocationNearby(travelCheckpoint,botLocation,1.0)){
                    travelCheckpoint = null;
                    travelState = nextState;
                    nextState = null;
                }
                return; // Skip rest of compute()
            }



            // Within 2 of the port (Manhattan distance), docking waits 20 ticks. It then marks the
            // bot removed, so the tick(0) it schedules ends the loop, and it puts any carried
            // stack in the port's output slot, or drops it above the bot when there is no slot
            // (-1). No compute is scheduled during the wait.
            if(returnToPort){
                if(TUMaths.getManhattanDistance(homePort.getLocation(), getBotLocation()) <= 2){
                    Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
                        @Override
                        public void run() {
                            removed = true;
                            bots.remove(LogisticBot.this);

                            if(homePort.closestPlayerDistance <= 16){
                                botLocation.getWorld().playSound(botLocation, Sound.BLOCK_BEEHIVE_ENTER,0.25f,0.75f);
                            }

                            tick(0);

                            if(carriedStack != null && carriedStack.getAmount() > 0){
                                int outSlot = homePort.getOutputSlot();
                                if(outSlot != -1){
                                    homePort.getInventory().setItem(outSlot, carriedStack);
                                }else{
                                    homePort.getWorld().dropItem(getBotLocation().add(0.5,1.25,0.5), carriedStack);
                                }
                            }
                        }
                    }, 20);
                    return;
                }
                // Not home yet: a full climb, cruise and descend path to the port is restarted,
                // and the flight runs through the checkpoint branch above.
                moveToAt(homePort.getLocation());
                tick(0);
                return;
            }

            if(action.equals("Logi Move")){

                // Empty-handed, the bot heads to the provider, or to the player when there is no
                // provider, and loads once within 1 of it (Manhattan distance).
                if(carriedStack == null){

                    Location targetLocation = null;
                    if(pc != null){
                        targetLocation = pc.getLocation();
                    }
                    if(pc == null && player != null){
                        targetLocation = player.getLocation();
                    }

                    if(TUMaths.getManhattanDistance(botLocation,targetLocation) <= 1){
                        loadRequested();
                    }else{
                        moveToAt(targetLocation);
                    }
                }else{

                    // Loaded, the destination is the requester, replaced by the player when one is
                    // set. For a pickup from a player (both chests null) it is the home port, and
                    // homePortDelivery is set so the player-follow checkpoints stop.
                    Location targetLocation = null;
                    if(rc != null){
                        targetLocation = rc.getLocation();
                    }
                    if(player != null){
                        targetLocation = player.getLocation();
                    }
                    if(rc == null && pc == null){
                        targetLocation = homePort.getLocation();
                        homePortDelivery = true;
                    }

                    if(TUMaths.getManhattanDistance(botLocation,targetLocation) <= 1){
                        dropOffRequested();

                        if(MinetorioListener.isPlayerNearbyOPT(botLocation,16)){
                            botLocation.getWorld().playSound(botLocation, Sound.BLOCK_CHISELED_BOOKSHELF_PICKUP,0.25f,0.66f);
                        }

                    }else{
                        moveToAt(targetLocation);
                    }
                }

                // Polls again after 5 ticks; a leg started by moveToAt here is taken up by the
                // phase logic on that call.
                tick(5);
                return;
            }
        }
        // With no action, or an action other than Logi Move, the bot idles and checks again every
        // 20 ticks.
        tick(20);
    }

    /**
     * Set once a pickup from a player heads home; never cleared in this class.
     */
    private boolean homePortDelivery = false;

    private TravelState travelState = null;
    private Location travelTarget;
    private Location travelCheckpoint; // temp point while in phases
    private TravelState nextState = null;
    /**
     * Cruise height, 5 above the target's Y.
     */
    private double travelYLevel = -1;

    /**
     * Starts a new trip from ASCEND and replaces the target of any trip in progress. The target is
     * moved by (0.5, 0, 0.5): a target at (10, 64, 20) gives (10.5, 64, 20.5) with a cruise height
     * of 69.
     */
    private void moveToAt(Location target){

        travelState = TravelState.ASCEND;
        travelTarget = target.clone();
        travelTarget.add(0.5,0,0.5);
        travelYLevel = target.getY();
        travelYLevel += 5;
    }

    /**
     * Moves the bot toward target by at most one leg of length speed, split into timed steps. Step
     * count times spacing is always 1.0, and the steps span about 20 ticks (1×20, 5×4, 10×2), so
     * player distance changes only how smooth the motion is.
     */
    private void moveTowards(Location target) {
        Vector toTarget = target.toVector().subtract(botLocation.toVector());

        double speed = 8; // base speed per step

        double speedMod = 1.0;
        if(droneSpeedLevel == 1){
            speedMod = 1.1;
        }
        if(droneSpeedLevel == 2){
            speedMod = 1.3;
        }
        if(droneSpeedLevel == 3){
            speedMod = 1.6;
        }

        // Example: speed level 2 carrying to a player gives 8 × 1.3 × 1.5 = 15.6 blocks per leg,
        // or 3.9 once power has run out.
        speed *= speedMod;

        if(power <= 0){
            speed /= 4.0;
        }

        if(player != null && !returnToPort){
            speed *= 1.5;
        }

        Vector direction = toTarget.clone().normalize().multiply(speed);

        int stepCount = 1;
        double spacing = 1.0;
        long intervel = 20;

        // Near players the leg is cut into more, smaller and quicker steps so the armor stand
        // glides; the farDistance test runs only after the distantDistance test passes.
        if(TUMaths.isPlayerNearby(getBotLocation(), MineMain.distantDistance)){
            stepCount = 5;
            spacing = 0.2;
            intervel = 4;
            if(TUMaths.isPlayerNearby(getBotLocation(), MineMain.farDistance)){
                stepCount = 10;
                spacing = 0.1;
                intervel = 2;
            }
        }

        Vector scaledDirection = direction.multiply(spacing);
        int fStepCount = stepCount;
        new BukkitRunnable() {
            double travelDistance = toTarget.length();
            int runCount = fStepCount;
            Vector adjustedDirection = scaledDirection;
            @Override
            public void run() {

                // Ends after the planned steps, or once the remaining straight-line distance is
                // 0.1 or less, and then resumes the compute loop.
                if(runCount <= 0 || travelDistance <= 0.1){
                    cancel();
                    tick(0);
                    return;
                }

                // A step longer than the remaining Manhattan distance puts the bot on the target
                // instead of overshooting it.
                if(adjustedDirection.length() > TUMaths.getManhattanDistance(botLocation,target)){
                    botLocation = target;
                }else{
                    botLocation = botLocation.add(adjustedDirection);
                }

                travelDistance -= adjustedDirection.length();

                if(visualEntity != null){
                    // Points the armor stand along its motion before teleporting it.
                    botLocation.setDirection(adjustedDirection);
                    visualEntity.teleport(botLocation);
                }
                runCount--;
            }
        }.runTaskTimer(MineMain.getPlugin(),0,intervel);
    }

    /**
     * Takes the stack only if the provider slot still holds a stack equal to targetStack, and with
     * Bukkit's ItemStack.equals that includes the amount.
     */
    public void loadRequested(){
        if(carriedStack == null && pc != null){
            ItemStack stackInSlot = pc.isRemoved() ? null : pc.getInventory().getItem(pcSlot);
            if(TUItems.isValid(stackInSlot) && stackInSlot.equals(targetStack)){
                // The stack is cloned before the slot's amount is set to 0.
                carriedStack = stackInSlot.clone();
                stackInSlot.setAmount(0);
            }else{
                // The trip is given up, so what was booked for it is released.
                if(request != null){
                    request.releaseReserveAmount(targetStack.getAmount());
                }
                if(rc != null){
                    // Uses the same 18-slot shift as every other removeIncomingItem call here.
                    rc.removeIncomingItem(rcTargetSlot - 18, targetStack.getAmount(), false);
                }
                returnToPort = true;
            }
        }
        if(carriedStack == null && pc == null && player != null){
            ItemStack stackInSlot = null;
            // Scans the whole player inventory; if several stacks equal targetStack, the last one
            // found is taken.
            for (ItemStack invStack: player.getInventory()
                 ) {
                if(invStack != null && invStack.equals(targetStack)){
                    stackInSlot = invStack;
                }
            }
            if(stackInSlot != null){
                carriedStack = stackInSlot.clone();
                stackInSlot.setAmount(0);

                // For pickups, the request counts as fulfilled at load time, not when the stack
                // reaches the port.
                if(request != null){
                    request.releaseReserveAmount(carriedStack.getAmount());
                    request.addFullFilledAmount(carriedStack.getAmount());
                }

            }else{
                if(request != null){
                    request.releaseReserveAmount(targetStack.getAmount());
                }
                // Frees the port slot held for this pickup, since nothing will be stored in it.
                getHomePort().unreserveSlot(pcSlot);
                returnToPort = true;
            }
        }
    }

    /**
     * Hands the carried stack to the endpoint the order named, checked in order: requester, then
     * home port for a pickup from a player, then player. Each branch sets returnToPort, and
     * anything still carried is stored at the port when the bot docks.
     */
    public void dropOffRequested(){
        if(carriedStack != null){

            if(rc != null){
                // A requester broken meanwhile takes nothing, so the stack goes back to the port.
                if(rc.isRemoved()){
                    returnToPort = true;
                    return;
                }
                // Example: the slot holds 50 of a 64-max item and the bot carries 20, so space is
                // 14; the slot becomes 64, 6 stay carried, and 14 is reported as delivered.
                int startAmount = carriedStack.getAmount();

                ItemStack outItem = rc.getInventory().getItem(rcTargetSlot);
                if(outItem != null){

                    // A different item in the target slot blocks delivery: the whole incoming
                    // amount is cancelled and the stack goes home.
                    if(!outItem.isSimilar(carriedStack)){
                        rc.removeIncomingItem(rcTargetSlot - 18, startAmount, false);
                        returnToPort = true;
                       return;
                    }
                        int space = outItem.getMaxStackSize() - outItem.getAmount();
                        if(carriedStack.getAmount() <= space){
                            outItem.setAmount(outItem.getAmount()+carriedStack.getAmount());
                            carriedStack.setAmount(0);
                        }else{
                            outItem.setAmount(outItem.getAmount()+space);
                            carriedStack.setAmount(carriedStack.getAmount() - space);
                        }

                }else{
                        rc.getInventory().setItem(rcTargetSlot, carriedStack);
                        carriedStack.setAmount(0);
                }

                int endAmount = carriedStack.getAmount();

                // Reports the amount moved with true, while the cancellations above pass false.
                rc.removeIncomingItem(rcTargetSlot - 18, Math.abs(endAmount-startAmount), true);
                returnToPort = true;
                return;
            }
            if(player != null && pc == null && rc == null) {
                // A pickup from a player ends by writing the stack into the port slot reserved for
                // it and then freeing that reservation.
                getHomePort().getInventory().setItem(pcSlot, carriedStack);
                getHomePort().unreserveSlot(pcSlot);
                returnToPort = true;
                carriedStack.setAmount(0);
                return;
            }

            if(player != null){
                // Provider-to-player deliveries settle the request here: the reservation for the
                // trip is released and the same amount is counted as fulfilled.
                if(request != null){
                    request.releaseReserveAmount(carriedStack.getAmount());
                    request.addFullFilledAmount(carriedStack.getAmount());
                }
                addItemSmart(player.getInventory(),carriedStack,player.getEyeLocation());
                carriedStack.setAmount(0);
                returnToPort = true;
                return;
            }

        }
    }

    public Roboport getHomePort() {
        return homePort;
    }

    public RequesterChest getRc() {
        return rc;
    }

    public void setRc(RequesterChest rc) {
        this.rc = rc;
    }

    public ProviderChest getPc() {
        return pc;
    }

    public ItemStack getCarriedStack() {
        return carriedStack;
    }

    public void setCarriedStack(ItemStack carriedStack) {
        this.carriedStack = carriedStack;
    }

    public int getPcSlot() {
        return pcSlot;
    }

    public ItemStack getTargetStack() {
        return targetStack;
    }

    public Location getBotLocation() {
        return botLocation;
    }

    public void setBotLocation(Location botLocation) {
        this.botLocation = botLocation;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    /**
     * Adds item to inv by working on a clone, so the argument's amount is left unchanged. It first
     * tops up similar stacks, then fills empty slots up to the max stack size, then drops the rest
     * at dropLocation. Example: 70 of a 64-max item with one slot holding 60 puts 4 there, then 64
     * and 2 into two empty slots.
     */
    private static void addItemSmart(Inventory inv, ItemStack item, Location dropLocation) {
        if (item == null || item.getAmount() <= 0) return;

        ItemStack remaining = item.clone();

        // 1. Try stacking with similar items
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack slot = inv.getItem(i);
            if (slot != null && slot.isSimilar(remaining)) {
                int maxStack = slot.getMaxStackSize();
                int space = maxStack - slot.getAmount();
                if (space > 0) {
                    int toAdd = Math.min(space, remaining.getAmount());
                    slot.setAmount(slot.getAmount() + toAdd);
                    remaining.setAmount(remaining.getAmount() - toAdd);
                    if (remaining.getAmount() <= 0) return;
                }
            }
        }

        // 2. Try placing in empty slot
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack slot = inv.getItem(i);
            if (slot == null) {
                int toAdd = Math.min(remaining.getAmount(), remaining.getMaxStackSize());
                ItemStack stack = remaining.clone();
                stack.setAmount(toAdd);
                inv.setItem(i, stack);
                remaining.setAmount(remaining.getAmount() - toAdd);
                if (remaining.getAmount() <= 0) return;
            }
        }

        // 3. Drop remaining into world
        if (remaining.getAmount() > 0 && dropLocation != null) {
            World world = dropLocation.getWorld();
            if (world != null) {
                world.dropItemNaturally(dropLocation, remaining);
            }
        }
    }

    public PlayerLogisticRequest getRequest() {
        return request;
    }
}
