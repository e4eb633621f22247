// Stand-in for the game server API (org.bukkit): entity attributes (the ones the plug-in names), with default base values.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH(20.0),
    ATTACK_DAMAGE(2.0),
    SCALE(1.0);

    private final double defaultValue;

    Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }
}
