// Stand-in for the game server API (org.bukkit): an entity with health, effects, attributes and equipment.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Extends only Entity and declares health and getAttribute itself, where Bukkit's LivingEntity
 * gets them from Damageable and Attributable.
 */
public interface LivingEntity extends Entity {

    double getHealth();

    void setHealth(double health);

    void damage(double amount);

    Player getKiller();

    Location getEyeLocation();

    AttributeInstance getAttribute(Attribute attribute);

    boolean addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);

    boolean hasPotionEffect(PotionEffectType type);

    PotionEffect getPotionEffect(PotionEffectType type);

    EntityEquipment getEquipment();

    int getRemainingAir();

    void setRemainingAir(int ticks);

    int getMaximumAir();

    void setRemoveWhenFarAway(boolean remove);

    void setCollidable(boolean collidable);

    boolean hasLineOfSight(Entity other);

    Block getTargetBlockExact(int maxDistance);
}
