// Stand-in for the game server API (org.bukkit): a human (player) entity: inventories, open view, game mode.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, InventoryHolder {

    @Override
    PlayerInventory getInventory();

    Inventory getEnderChest();

    InventoryView openInventory(Inventory inventory);

    /** Opens a view made beforehand (e.g. MenuType.CRAFTING.create(player, title)). */
    void openInventory(InventoryView view);

    InventoryView openMerchant(Merchant merchant, boolean force);

    InventoryView getOpenInventory();

    void closeInventory();

    boolean isOp();

    GameMode getGameMode();
}
