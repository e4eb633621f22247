// Stand-in server runtime: makes the entity object for each EntityType, puts it in its world, fires the spawn events.
package standin.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public final class EntityFactory {

    /** Every player that ever joined this server run, by UUID (for offline look-ups). */
    private static final Map<UUID, PlayerImpl> players = new LinkedHashMap<>();

    private EntityFactory() {
    }

    /** A new, not yet spawned entity of the type; the one place that maps types to implementations. */
    private static BaseEntity create(Location loc, EntityType type) {
        UUID id = UUID.randomUUID();
        switch (type) {
            case ITEM: return new ItemImpl(id, loc);
            case ARMOR_STAND: return new ArmorStandImpl(id, loc);
            case BLOCK_DISPLAY: return new BlockDisplayImpl(id, loc);
            case ITEM_DISPLAY: return new ItemDisplayImpl(id, loc);
            case TEXT_DISPLAY: return new TextDisplayImpl(id, loc);
            case FALLING_BLOCK: return new FallingBlockImpl(id, loc);
            case FIREBALL: return new FireballImpl(id, loc);
            case ARROW: return new ArrowImpl(id, loc);
            case CHEST_MINECART: return new StorageMinecartImpl(id, loc);
            case PHANTOM: return new PhantomImpl(id, loc);
            case SPIDER: case CAVE_SPIDER: return new MonsterImpl(type, id, loc);
            case CHICKEN: return new AnimalBase(type, id, loc);
            case COW: return new CowImpl(id, loc);
            case MOOSHROOM: return new MushroomCowImpl(id, loc);
            case SHEEP: return new SheepImpl(id, loc);
            case SALMON: case PUFFERFISH: case TROPICAL_FISH: return new FishImpl(type, id, loc);
            case SQUID: case DOLPHIN: return new LivingBase(type, id, loc);
            // Types not listed throw here; a server spawns any spawnable type.
            default: throw new IllegalArgumentException("Cannot spawn entity type " + type);
        }
    }

    /**
     * Spawns an entity of the type at the location: it joins loc's world, then CreatureSpawnEvent (mobs, armour
     * stands) or ItemSpawnEvent (items) is fired; a cancelled event takes it out again.
     */
    public static Entity spawn(Location loc, EntityType type) {
        return addAndAnnounce(create(loc, type));
    }

    /** Spawns the entity type whose interface is the class (or, failing that, the first type that is one). */
    public static <T extends Entity> T spawn(Location loc, Class<T> clazz) {
        return clazz.cast(spawn(loc, typeFor(clazz)));
    }

    public static EntityType typeFor(Class<? extends Entity> clazz) {
        for (EntityType type : EntityType.values()) {
            if (type.isSpawnable() && type.getEntityClass() == clazz) return type;
        }
        for (EntityType type : EntityType.values()) {
            if (type.isSpawnable() && clazz.isAssignableFrom(type.getEntityClass())) return type;
        }
        throw new IllegalArgumentException("No entity type for " + clazz.getName());
    }

    /** A dropped item holding a copy of the stack (World.dropItem). */
    public static Item dropItem(Location loc, ItemStack stack) {
        ItemImpl item = (ItemImpl) create(loc, EntityType.ITEM);
        item.setItemStack(stack);
        return (Item) addAndAnnounce(item);
    }

    /** A falling block of the block data (World.spawnFallingBlock). */
    public static FallingBlock spawnFallingBlock(Location loc, BlockData data) {
        FallingBlockImpl block = (FallingBlockImpl) create(loc, EntityType.FALLING_BLOCK);
        block.setBlockData(data);
        return (FallingBlock) addAndAnnounce(block);
    }

    /** An arrow flying along the direction at the speed (World.spawnArrow; spread is ignored). */
    public static Arrow spawnArrow(Location loc, Vector direction, float speed, float spread) {
        Location at = loc.clone();
        at.setDirection(direction);
        BaseEntity arrow = create(at, EntityType.ARROW);
        Vector v = direction.clone();
        if (v.lengthSquared() > 0) v.normalize().multiply(speed);
        arrow.setVelocity(v);
        return (Arrow) addAndAnnounce(arrow);
    }

    private static Entity addAndAnnounce(BaseEntity entity) {
        World world = entity.getWorld();
        // The entity joins the world before its event fires, so listeners find it there and a
        // cancelled spawn is removed afterwards. A server fires the event first.
        if (world != null) world.addEntity(entity);
        // Only items and non-player living entities get an event here; Bukkit fires
        // EntitySpawnEvent for every spawned entity.
        if (entity instanceof Item) {
            ItemSpawnEvent event = new ItemSpawnEvent((Item) entity);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) entity.remove();
        } else if (entity instanceof LivingEntity && !(entity instanceof Player)) {
            CreatureSpawnEvent event = new CreatureSpawnEvent((LivingEntity) entity);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) entity.remove();
        }
        return entity;
    }

    /** A joining player (online, added to loc's world; no event is fired here). A known UUID gets its old object back. */
    public static Player createPlayer(String name, UUID id, Location loc) {
        PlayerImpl player = players.get(id);
        if (player == null) {
            player = new PlayerImpl(name, id, loc);
            players.put(id, player);
        } else {
            player.setOnline(true);
            player.location = loc.clone();
        }
        World world = loc.getWorld();
        if (world != null) world.addEntity(player);
        return player;
    }

    /** A player who joined before (online or not), or null. */
    public static PlayerImpl getKnownPlayer(UUID id) {
        return players.get(id);
    }

    /** The OfflinePlayer for a UUID: the player object if they ever joined, else one that never played. */
    public static OfflinePlayer offlinePlayer(UUID id) {
        PlayerImpl known = players.get(id);
        if (known != null) return known;
        return new OfflinePlayer() {
            @Override public UUID getUniqueId() { return id; }
            @Override public String getName() { return null; }
            @Override public boolean isOnline() { return false; }
            @Override public boolean isOp() { return false; }
            @Override public Player getPlayer() { return null; }
        };
    }

    /** The player left: offline, out of its world (the object is kept for a later join). */
    public static void quit(Player player) {
        if (!(player instanceof PlayerImpl p)) return;
        p.setOnline(false);
        World world = p.getWorld();
        if (world != null) world.removeEntity(p);
    }
}
