// Stand-in for the game server API (org.bukkit): a keyed modifier added to an entity attribute.
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlotGroup;

public class AttributeModifier {

    public enum Operation {
        ADD_NUMBER
    }

    private final NamespacedKey key;
    private final double amount;
    private final Operation operation;

    /**
     * Slot is ignored here; Bukkit stores it.
     */
    public AttributeModifier(NamespacedKey key, double amount, Operation operation, EquipmentSlotGroup slot) {
        this.key = key;
        this.amount = amount;
        this.operation = operation;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public double getAmount() {
        return amount;
    }

    public Operation getOperation() {
        return operation;
    }
}
