// Stand-in server runtime: a living entity (health and death, attributes, potion effects, air, equipment).
package standin.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class LivingBase extends BaseEntity implements LivingEntity {

    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private EntityEquipment equipment;
    private double health;
    private int remainingAir = 300;
    private boolean removeWhenFarAway = true;
    private boolean collidable = true;
    private Player killer;

    public LivingBase(EntityType type, UUID uniqueId, Location location) {
        super(type, uniqueId, location);
        health = getAttribute(Attribute.MAX_HEALTH).getValue();
    }

    /** Base max health by kind; the rest use the attribute's default. */
    protected double baseMaxHealth() {
        switch (getType()) {
            case SPIDER: return 16;
            case CAVE_SPIDER: return 12;
            case COW: case MOOSHROOM: case SQUID: case DOLPHIN: return 10;
            case SHEEP: return 8;
            case CHICKEN: return 4;
            case SALMON: case PUFFERFISH: case TROPICAL_FISH: return 3;
            default: return Attribute.MAX_HEALTH.getDefaultValue();
        }
    }

    protected double eyeHeight() {
        switch (getType()) {
            case PLAYER: return 1.62;
            case ARMOR_STAND: return 1.78;
            case COW: case MOOSHROOM: return 1.3;
            case SHEEP: return 1.1;
            case SPIDER: return 0.65;
            case CAVE_SPIDER: return 0.45;
            case CHICKEN: return 0.6;
            case PHANTOM: return 0.17;
            default: return 0.4;
        }
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Any attribute is made on first request, with MAX_HEALTH from baseMaxHealth(), unlike a
        // server, which gives null for an attribute the kind does not have.
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a,
                a == Attribute.MAX_HEALTH ? baseMaxHealth() : a.getDefaultValue()));
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        double max = getAttribute(Attribute.MAX_HEALTH).getValue();
        if (health < 0 || health > max) {
            throw new IllegalArgumentException("Health must be between 0 and " + max + " (was " + health + ")");
        }
        this.health = health;
        if (health <= 0) die();
    }

    @Override
    public void damage(double amount) {
        if (!isValid() || isInvulnerableNow()) return;
        // No EntityDamageEvent is fired here, unlike a server, where damage(double) goes through
        // the normal hurt path and its event.
        health = Math.max(0, health - amount);
        if (health <= 0) die();
    }

    /** Death: EntityDeathEvent (handlers may change the drops), the drops fall, the body goes. */
    protected void die() {
        if (dead) return;
        dead = true;
        health = 0;
        List<ItemStack> drops = new ArrayList<>(deathDrops());
        // Dropped experience is always 0 and players get this plain event too, unlike a server,
        // which passes the mob's experience and fires PlayerDeathEvent for a player.
        EntityDeathEvent event = new EntityDeathEvent(this, drops, 0);
        Bukkit.getPluginManager().callEvent(event);
        World world = getWorld();
        if (world != null) {
            for (ItemStack drop : event.getDrops()) {
                if (drop != null && !drop.getType().isAir() && drop.getAmount() > 0) world.dropItem(getLocation(), drop);
            }
        }
        removeBody();
    }

    /** What this kind drops when it dies (the usual loot; babies drop nothing). */
    protected List<ItemStack> deathDrops() {
        List<ItemStack> drops = new ArrayList<>();
        if (this instanceof Ageable && !((Ageable) this).isAdult()) return drops;
        switch (getType()) {
            case COW: case MOOSHROOM: addDrop(drops, "BEEF", 1, 3); addDrop(drops, "LEATHER", 0, 2); break;
            // Sheep drop no wool and dolphins (the default case) drop no cod here, unlike the
            // game.
            case SHEEP: addDrop(drops, "MUTTON", 1, 2); break;
            case CHICKEN: addDrop(drops, "CHICKEN", 1, 1); addDrop(drops, "FEATHER", 0, 2); break;
            case SPIDER: case CAVE_SPIDER: addDrop(drops, "STRING", 0, 2); break;
            case PHANTOM: addDrop(drops, "PHANTOM_MEMBRANE", 0, 1); break;
            case SALMON: case PUFFERFISH: case TROPICAL_FISH: addDrop(drops, getType().name(), 1, 1); break;
            case SQUID: addDrop(drops, "INK_SAC", 1, 3); break;
            case ARMOR_STAND: addDrop(drops, "ARMOR_STAND", 1, 1); break;
            default: break;
        }
        return drops;
    }

    protected static void addDrop(List<ItemStack> drops, String material, int min, int max) {
        Material type = Material.matchMaterial(material);
        int amount = ThreadLocalRandom.current().nextInt(min, max + 1);
        if (type != null && amount > 0) drops.add(new ItemStack(type, amount));
    }

    protected void removeBody() {
        remove();
    }

    /** The player who dealt the killing blow, if a player did. */
    @Override
    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, eyeHeight(), 0);
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        // The new effect always replaces an old one of its type and no EntityPotionEffectEvent
        // fires, unlike a server, which fires it and keeps the stronger or longer effect.
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    @Override
    public EntityEquipment getEquipment() {
        if (equipment == null) equipment = createEquipment();
        return equipment;
    }

    protected EntityEquipment createEquipment() {
        return new EquipmentImpl();
    }

    @Override
    public int getRemainingAir() {
        return remainingAir;
    }

    @Override
    public void setRemainingAir(int ticks) {
        remainingAir = Math.min(ticks, getMaximumAir());
    }

    @Override
    public int getMaximumAir() {
        return 300;
    }

    @Override
    public void setRemoveWhenFarAway(boolean remove) {
        removeWhenFarAway = remove;
    }

    @Override
    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    /** True when no solid block lies on the straight line between the two entities' eyes. */
    @Override
    public boolean hasLineOfSight(Entity other) {
        if (other.getWorld() != getWorld() || getWorld() == null) return false;
        Location from = getEyeLocation();
        Location to = other instanceof LivingEntity ? ((LivingEntity) other).getEyeLocation() : other.getLocation();
        double distance = from.distance(to);
        if (distance < 1.0E-6) return true;
        Vector step = to.toVector().subtract(from.toVector()).multiply(0.1 / distance);
        Location at = from.clone();
        for (double d = 0; d < distance; d += 0.1) {
            Block block = at.getBlock();
            if (block.getType().isSolid()) return false;
            at.add(step);
        }
        return true;
    }

    /** The first non-air block along the line of sight within the distance, or null. */
    @Override
    public Block getTargetBlockExact(int maxDistance) {
        if (getWorld() == null) return null;
        Location at = getEyeLocation();
        Vector step = at.getDirection().multiply(0.05);
        // Steps of 0.05 along the look direction; water and lava count as hits here, unlike a
        // server's getTargetBlockExact(int), which ignores fluids.
        for (double d = 0; d <= maxDistance; d += 0.05) {
            Block block = at.getBlock();
            if (!block.getType().isAir()) return block;
            at.add(step);
        }
        return null;
    }

    /** Effects wear off; fire hurts now and then. */
    @Override
    public void tick() {
        super.tick();
        if (!isValid()) return;
        Iterator<Map.Entry<PotionEffectType, PotionEffect>> it = effects.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<PotionEffectType, PotionEffect> e = it.next();
            PotionEffect p = e.getValue();
            if (p.getDuration() <= 1) it.remove();
            else e.setValue(new PotionEffect(p.getType(), p.getDuration() - 1, p.getAmplifier(), p.isAmbient(), p.hasParticles(), p.hasIcon()));
        }
    }
}
