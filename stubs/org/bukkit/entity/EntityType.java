// Stand-in for the game server API (org.bukkit): entity kinds (the ones the plug-in names), each with its interface.
package org.bukkit.entity;

import org.bukkit.entity.minecart.StorageMinecart;

/**
 * Lists only some entity kinds, and several map to broad interfaces, such as SPIDER to Monster,
 * where Bukkit gives Spider.
 */
public enum EntityType {
    PLAYER(Player.class),
    ITEM(Item.class),
    ARMOR_STAND(ArmorStand.class),
    BLOCK_DISPLAY(BlockDisplay.class),
    ITEM_DISPLAY(ItemDisplay.class),
    TEXT_DISPLAY(TextDisplay.class),
    FALLING_BLOCK(FallingBlock.class),
    FIREBALL(Fireball.class),
    ARROW(Arrow.class),
    CHEST_MINECART(StorageMinecart.class),
    PHANTOM(Phantom.class),
    SPIDER(Monster.class),
    CAVE_SPIDER(Monster.class),
    CHICKEN(Animals.class),
    COW(Cow.class),
    MOOSHROOM(MushroomCow.class),
    SHEEP(Sheep.class),
    SALMON(Fish.class),
    PUFFERFISH(Fish.class),
    TROPICAL_FISH(Fish.class),
    SQUID(LivingEntity.class),
    DOLPHIN(LivingEntity.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }

    public boolean isSpawnable() {
        return this != PLAYER;
    }
}
