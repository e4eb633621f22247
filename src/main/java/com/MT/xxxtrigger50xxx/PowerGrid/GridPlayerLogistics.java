/*
 * Holds one grid's player logistic requests as PlayerLogisticRequest entries built from the
 * player's UUID and an item. A remove request is the same kind of entry with
 * setRemoveRequest(true). Entries keep their insertion order and duplicates are allowed.
 * getLogisticRequests returns a copy to iterate over while removing, and getLogisticRequestsRoot
 * returns the live list.
 */
package com.MT.xxxtrigger50xxx.PowerGrid;

import com.MT.xxxtrigger50xxx.Devices.Transport.PlayerLogisticRequest;

import java.util.ArrayList;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class GridPlayerLogistics {

    public ArrayList<PlayerLogisticRequest> playerLogiRequests = new ArrayList<>();

    public void addLogisticRequest(Player player, ItemStack requestedItem){
        playerLogiRequests.add(new PlayerLogisticRequest(player.getUniqueId(), requestedItem));
    }

    public void addLogisticRemoveRequest(Player player, ItemStack requestedItem){
        PlayerLogisticRequest pq = new PlayerLogisticRequest(player.getUniqueId(), requestedItem);
        pq.setRemoveRequest(true);
        playerLogiRequests.add(pq);
    }

    public ArrayList<PlayerLogisticRequest> getLogisticRequests(){
        return new ArrayList<>(playerLogiRequests);
    }

    public ArrayList<PlayerLogisticRequest> getLogisticRequestsRoot(){
        return playerLogiRequests;
    }

    public void removeLogisticRequest(PlayerLogisticRequest toRemove){
        // Removes only the first entry equal to the argument.
        playerLogiRequests.remove(toRemove);
    }

}
