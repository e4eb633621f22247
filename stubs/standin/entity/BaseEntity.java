// Stand-in server runtime: the plain entity behind every org.bukkit.entity type (location, UUID, metadata, data, removal).
package standin.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

import standin.metadata.MetadataStore;
import standin.persistence.DataContainer;

public class BaseEntity implements Entity {

    private final UUID uniqueId;
    private final EntityType type;
    protected Location location;
    private Vector velocity = new Vector();
    private final MetadataStore metadata = new MetadataStore();
    private final DataContainer data = new DataContainer();
    protected boolean removed;
    protected boolean dead;
    private int ticksLived;
    private boolean persistent = true;
    protected boolean gravity = true;
    private boolean invulnerable;
    private boolean invisible;
    private String customName;
    private int fireTicks;
    private int freezeTicks;

    public BaseEntity(EntityType type, UUID uniqueId, Location location) {
        this.type = type;
        this.uniqueId = uniqueId;
        this.location = location.clone();
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    /** The custom name if set, else the type in words, e.g. "Armor Stand". */
    @Override
    public String getName() {
        if (customName != null) return customName;
        StringBuilder sb = new StringBuilder();
        for (String part : type.name().toLowerCase().split("_")) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    /** Moves the entity (with its yaw/pitch), changing its world's registry when the world changes. */
    @Override
    public boolean teleport(Location target) {
        if (removed || target == null) return false;
        moveTo(target);
        return true;
    }

    protected void moveTo(Location target) {
        World from = location.getWorld();
        World to = target.getWorld() == null ? from : target.getWorld();
        Location next = target.clone();
        next.setWorld(to);
        if (from != to) {
            if (from != null) from.removeEntity(this);
            location = next;
            if (to != null) to.addEntity(this);
        } else {
            location = next;
        }
    }

    @Override
    public void setRotation(float yaw, float pitch) {
        // Stored as given, without the yaw wrapping and pitch clamping the server applies.
        location.setYaw(yaw);
        location.setPitch(pitch);
    }

    /** Yaw 0 faces south, 90 west, 180 north, 270 east. */
    @Override
    public BlockFace getFacing() {
        int quarter = (int) Math.floor(location.getYaw() / 90.0 + 0.5) & 3;
        return new BlockFace[] {BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST}[quarter];
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> list = new ArrayList<>();
        World world = getWorld();
        if (world == null) return list;
        for (Entity e : world.getNearbyEntities(location, x, y, z)) {
            if (e != this) list.add(e);
        }
        return list;
    }

    /** Nothing rides anything in the stand-in. */
    @Override
    public List<Entity> getPassengers() {
        return new ArrayList<>();
    }

    @Override
    public void remove() {
        if (removed) return;
        removed = true;
        World world = getWorld();
        if (world != null) world.removeEntity(this);
    }

    @Override
    public boolean isDead() {
        return removed || dead;
    }

    @Override
    public boolean isValid() {
        return !removed && !dead;
    }

    @Override
    public int getTicksLived() {
        return ticksLived;
    }

    @Override
    public void setTicksLived(int ticks) {
        // Values below 1 are raised to 1 here, whereas Bukkit throws IllegalArgumentException for
        // them.
        ticksLived = Math.max(1, ticks);
    }

    @Override
    public boolean isPersistent() {
        return persistent;
    }

    @Override
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    @Override
    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    protected boolean isInvulnerableNow() {
        return invulnerable;
    }

    @Override
    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        customName = name;
    }

    @Override
    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    @Override
    public int getFreezeTicks() {
        return freezeTicks;
    }

    @Override
    public void setFreezeTicks(int ticks) {
        // Negative values become 0 here, whereas Bukkit throws IllegalArgumentException for them.
        freezeTicks = Math.max(0, ticks);
    }

    /** In water when the block at the entity's feet is water (or a waterlogged block). */
    @Override
    public boolean isInWater() {
        if (getWorld() == null) return false;
        // Only the block at the feet counts, and only when its type is WATER, whereas the game
        // checks the fluid across the entity's whole box.
        Block block = location.getBlock();
        return block.getType().name().equals("WATER");
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public void setMetadata(String key, MetadataValue value) {
        metadata.setMetadata(key, value);
    }

    @Override
    public List<MetadataValue> getMetadata(String key) {
        return metadata.getMetadata(key);
    }

    @Override
    public boolean hasMetadata(String key) {
        return metadata.hasMetadata(key);
    }

    @Override
    public void removeMetadata(String key, Plugin owningPlugin) {
        metadata.removeMetadata(key, owningPlugin);
    }

    /** One server tick: the world calls this for each of its entities. */
    public void tick() {
        if (removed) return;
        ticksLived++;
        if (fireTicks > 0) fireTicks--;
    }

    /** Text for listings such as the console's "entities". */
    public String describe() {
        return String.format("%s %s @ %s %.2f %.2f %.2f", getType(), uniqueId.toString().substring(0, 8),
                getWorld() == null ? "?" : getWorld().getName(), location.getX(), location.getY(), location.getZ());
    }

    @Override
    public String toString() {
        return describe();
    }
}
