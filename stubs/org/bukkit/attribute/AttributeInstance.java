// Stand-in for the game server API (org.bukkit): one attribute of an entity, base value plus modifiers.
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AttributeInstance {

    private final Attribute attribute;
    private double baseValue;
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    public Collection<AttributeModifier> getModifiers() {
        return new ArrayList<>(modifiers);
    }

    /** A modifier with the same key as one already present replaces it. */
    public void addModifier(AttributeModifier modifier) {
        modifiers.removeIf(m -> m.getKey() != null && m.getKey().equals(modifier.getKey()));
        modifiers.add(modifier);
    }

    public void removeModifier(AttributeModifier modifier) {
        modifiers.remove(modifier);
    }

    public double getValue() {
        double value = baseValue;
        for (AttributeModifier m : modifiers) {
            if (m.getOperation() == AttributeModifier.Operation.ADD_NUMBER) value += m.getAmount();
        }
        return value;
    }
}
