// Stand-in server runtime: the equipment (armour and hands) of a living entity; a player's lives in its inventory.
package standin.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class EquipmentImpl implements EntityEquipment {

    private final PlayerInventory inventory;
    private final Map<EquipmentSlot, ItemStack> slots = new EnumMap<>(EquipmentSlot.class);

    /** Equipment of a mob or armour stand, kept here. */
    public EquipmentImpl() {
        this(null);
    }

    /** Equipment of a player: the armour and hand slots of its inventory. */
    public EquipmentImpl(PlayerInventory inventory) {
        this.inventory = inventory;
    }

    private ItemStack get(EquipmentSlot slot) {
        if (inventory != null) return inventory.getItem(slot);
        return slots.get(slot);
    }

    private void set(EquipmentSlot slot, ItemStack item) {
        ItemStack copy = item == null ? null : item.clone();
        if (inventory != null) inventory.setItem(slot, copy);
        else if (copy == null) slots.remove(slot);
        else slots.put(slot, copy);
    }

    @Override
    public ItemStack getHelmet() {
        return get(EquipmentSlot.HEAD);
    }

    @Override
    public void setHelmet(ItemStack item) {
        set(EquipmentSlot.HEAD, item);
    }

    @Override
    public ItemStack getChestplate() {
        return get(EquipmentSlot.CHEST);
    }
}
