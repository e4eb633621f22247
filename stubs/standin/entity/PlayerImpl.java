// Stand-in server runtime: an online player (messages printed as "[to NAME] text", op and permissions, inventories and views).
package standin.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

import standin.inventory.MerchantImpl;
import standin.inventory.PlayerInventoryImpl;
import standin.inventory.SimpleInventory;

public class PlayerImpl extends LivingBase implements Player {

    private final String name;
    private boolean op;
    private boolean online = true;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final PlayerInventoryImpl inventory;
    private final Inventory enderChest;
    private InventoryView craftingView;
    private InventoryView openView;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sneaking;
    private int foodLevel = 20;
    private final Set<UUID> hidden = new HashSet<>();
    private final List<String> received = new ArrayList<>();
    private Scoreboard scoreboard;

    public PlayerImpl(String name, UUID uniqueId, Location location) {
        super(EntityType.PLAYER, uniqueId, location);
        this.name = name;
        inventory = new PlayerInventoryImpl(this);
        enderChest = new SimpleInventory(this, InventoryType.CHEST, 27, "Ender Chest");
    }

    @Override
    public String getName() {
        return name;
    }

    /** Prints what the player is sent, colour codes stripped, and keeps it for tests. */
    @Override
    public void sendMessage(String message) {
        String text = stripColor(message);
        received.add(text);
        System.out.println("[to " + name + "] " + text);
    }

    public static String stripColor(String text) {
        return text == null ? "null" : text.replaceAll("(?i)\u00a7[0-9a-fk-orx]", "");
    }

    /** Everything sent to this player so far (colour codes stripped). */
    public List<String> getReceivedMessages() {
        return received;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean op) {
        this.op = op;
    }

    /** A permission set for the player decides; otherwise ops have it and others do not. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean value = permissions.get(permission.toLowerCase());
        // A permission never set counts as op-only; Bukkit uses a registered permission's own
        // default, so one declared for everyone is held by all.
        return value != null ? value : op;
    }

    @Override
    public void addAttachment(Plugin plugin, String permission, boolean value) {
        permissions.put(permission.toLowerCase(), value);
    }

    public void addPermission(String permission) {
        permissions.put(permission.toLowerCase(), true);
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public Inventory getEnderChest() {
        return enderChest;
    }

    @Override
    protected EntityEquipment createEquipment() {
        return new EquipmentImpl(inventory);
    }

    /** The open view; with nothing open, the player's own inventory under its crafting grid. */
    @Override
    public InventoryView getOpenInventory() {
        if (openView != null) return openView;
        if (craftingView == null) {
            craftingView = new InventoryView(this, new SimpleInventory(this, InventoryType.CRAFTING, 5, "Crafting"), inventory, "Crafting");
        }
        return craftingView;
    }

    /** Opens the inventory over the player's own; a view already open is closed first (firing InventoryCloseEvent). */
    @Override
    public InventoryView openInventory(Inventory top) {
        if (openView != null) closeInventory();
        String title = top instanceof SimpleInventory ? ((SimpleInventory) top).getTitle() : top.getType().name();
        // No InventoryOpenEvent fires here; in the game a cancelled one leaves the view unopened
        // and returns null.
        openView = new InventoryView(this, top, inventory, title);
        return openView;
    }

    /** Opens a view made beforehand; a view already open is closed first (firing InventoryCloseEvent). */
    @Override
    public void openInventory(InventoryView view) {
        if (openView != null) closeInventory();
        openView = view;
    }

    @Override
    public InventoryView openMerchant(Merchant merchant, boolean force) {
        // force is ignored; the game returns null for a merchant already trading with someone
        // unless forced.
        String title = merchant instanceof MerchantImpl ? ((MerchantImpl) merchant).getTitle() : "Merchant";
        InventoryView view = openInventory(new SimpleInventory(null, InventoryType.MERCHANT, 3, title));
        openMerchant = merchant;
        return view;
    }

    private Merchant openMerchant;

    /** The merchant of the open trading screen, or null when none is open. */
    public Merchant getOpenMerchant() {
        return openView != null && openView.getTopInventory().getType() == InventoryType.MERCHANT ? openMerchant : null;
    }

    /** Fires InventoryCloseEvent for the open view (if any), then closes it. */
    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        view.detach();
        if (openView == view) openView = null;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    /** Fires PlayerTeleportEvent (handlers may cancel or change the target), then PlayerChangedWorldEvent on a world change. */
    @Override
    public boolean teleport(Location target) {
        if (target == null || !isOnline()) return false;
        World fromWorld = getWorld();
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), target.clone());
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        moveTo(event.getTo());
        if (getWorld() != fromWorld) Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, fromWorld));
        return true;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public void setFoodLevel(int level) {
        foodLevel = Math.max(0, Math.min(20, level));
    }

    @Override
    public boolean canSee(Entity entity) {
        return !hidden.contains(entity.getUniqueId());
    }

    @Override
    public void hideEntity(Plugin plugin, Entity entity) {
        hidden.add(entity.getUniqueId());
    }

    @Override
    public void showEntity(Plugin plugin, Entity entity) {
        hidden.remove(entity.getUniqueId());
    }

    // Sounds, particles and fake block changes only reach the game client, which the stand-in has not.

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void playSound(Entity entity, Sound sound, float volume, float pitch) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ,
            double extra, T data, boolean force) {
    }

    @Override
    public void sendBlockChange(Location location, BlockData data) {
    }

    /** Until the plug-in gives the player another scoreboard, the player sees the server's main one. */
    @Override
    public Scoreboard getScoreboard() {
        return scoreboard != null ? scoreboard : Bukkit.getScoreboardManager().getMainScoreboard();
    }

    /** Prints the sidebar the player sees with the new scoreboard as "[sidebar NAME] title: entry score, ...". */
    @Override
    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
        System.out.println("[sidebar " + name + "] " + scoreboard.describeSidebar());
    }

    /** Players are not removed on death: they respawn on the spot with full health, food and air. */
    @Override
    protected void removeBody() {
        // Only EntityDeathEvent has fired, with no inventory dropped; the game fires
        // PlayerDeathEvent and respawns the player at the spawn point.
        sendMessage("You died!");
        dead = false;
        setHealth(getAttribute(Attribute.MAX_HEALTH).getValue());
        foodLevel = 20;
        setRemainingAir(getMaximumAir());
        setFireTicks(0);
        setFreezeTicks(0);
    }

    @Override
    public String describe() {
        return super.describe() + " player=" + name + (op ? " op" : "");
    }
}
