// Stand-in for the game server API (org.bukkit): one attribute of an entity, base value plus modifiers.
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.List;

public class AttributeInstance {

    private double baseValue;
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.baseValue = baseValue;
    }

    /** A modifier with the same key as one already present replaces it. */
    public void addModifier(AttributeModifier modifier) {
        // Bukkit throws on an already-applied modifier key; this stub replaces it.
        modifiers.removeIf(m -> m.getKey() != null && m.getKey().equals(modifier.getKey()));
        modifiers.add(modifier);
    }

    public double getValue() {
        double value = baseValue;
        for (AttributeModifier m : modifiers) {
            if (m.getOperation() == AttributeModifier.Operation.ADD_NUMBER) value += m.getAmount();
        }
        return value;
    }
}
