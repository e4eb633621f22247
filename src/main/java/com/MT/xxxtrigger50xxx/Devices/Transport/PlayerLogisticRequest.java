/*
 * Tracks one player's request for an item: the requested amount comes from the stack's amount at
 * creation, and two counters follow progress. One counts amounts booked on trips still under way,
 * the other amounts already handed over. Bots release reservations and add fulfilled amounts as
 * trips fail or finish. The counters change by plain addition and subtraction with no bounds, and
 * the completion and removal flags are only stored here.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class PlayerLogisticRequest {

    private UUID requester;
    private ItemStack stack;
    private boolean removeRequest = false;
    private boolean complete = false;

    private int amountRequested;
    private int amountFullfilled;
    private int amountReserved;

    /**
     * amountRequested is fixed here; later changes to the stack's amount do not update it.
     */
    public PlayerLogisticRequest(UUID player, ItemStack stack) {
        this.requester = player;
        this.stack = stack;
        this.amountRequested = stack.getAmount();
    }

    public UUID getRequester() {
        return requester;
    }

    public ItemStack getStack() {
        return stack;
    }

    public boolean isRemoveRequest() {
        return removeRequest;
    }

    public void setRemoveRequest(boolean removeRequest) {
        this.removeRequest = removeRequest;
    }

    public int getAmountRequested() {
        return amountRequested;
    }

    public int getAmountFullfilled() {
        return amountFullfilled;
    }

    public void setAmountFullfilled(int amountFullfilled) {
        this.amountFullfilled = amountFullfilled;
    }

    public void addFullFilledAmount(int amount){
        this.amountFullfilled+=amount;
    }

    public int getAmountReserved() {
        return amountReserved;
    }

    public void setAmountReserved(int amountReserved) {
        this.amountReserved = amountReserved;
    }

    public void reserveAmount(int amount){
        this.amountReserved+=amount;
    }

    public void releaseReserveAmount(int amount){
        this.amountReserved-=amount;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
