// Stand-in for the game server API (org.bukkit): entity kinds (the ones the plug-in names), each with its interface.
package org.bukkit.entity;

import org.bukkit.entity.minecart.StorageMinecart;

public enum EntityType {
    PLAYER(Player.class, true),
    ITEM(Item.class, false),
    ARMOR_STAND(ArmorStand.class, true),
    BLOCK_DISPLAY(BlockDisplay.class, false),
    ITEM_DISPLAY(ItemDisplay.class, false),
    TEXT_DISPLAY(TextDisplay.class, false),
    FALLING_BLOCK(FallingBlock.class, false),
    FIREBALL(Fireball.class, false),
    ARROW(Arrow.class, false),
    CHEST_MINECART(StorageMinecart.class, false),
    PHANTOM(Phantom.class, true),
    SPIDER(Monster.class, true),
    CAVE_SPIDER(Monster.class, true),
    CHICKEN(Animals.class, true),
    COW(Cow.class, true),
    MOOSHROOM(MushroomCow.class, true),
    SHEEP(Sheep.class, true),
    SALMON(Fish.class, true),
    PUFFERFISH(Fish.class, true),
    TROPICAL_FISH(Fish.class, true),
    SQUID(LivingEntity.class, true),
    DOLPHIN(LivingEntity.class, true);

    private final Class<? extends Entity> entityClass;
    private final boolean alive;

    EntityType(Class<? extends Entity> entityClass, boolean alive) {
        this.entityClass = entityClass;
        this.alive = alive;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }

    public boolean isAlive() {
        return alive;
    }

    public boolean isSpawnable() {
        return this != PLAYER;
    }
}
