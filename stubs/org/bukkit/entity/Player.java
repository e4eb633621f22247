// Stand-in for the game server API (org.bukkit): an online player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Declares part of Bukkit's Player; addAttachment here returns nothing, where Bukkit's returns the
 * PermissionAttachment it creates.
 */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender {

    String getName();

    void sendMessage(String message);

    boolean isOp();

    void setOp(boolean op);

    boolean hasPermission(String permission);

    /** Grants (value true) or denies a permission node for this player. */
    void addAttachment(Plugin plugin, String permission, boolean value);

    boolean isSneaking();

    int getFoodLevel();

    void setFoodLevel(int level);

    boolean canSee(Entity entity);

    void hideEntity(Plugin plugin, Entity entity);

    void showEntity(Plugin plugin, Entity entity);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Entity entity, Sound sound, float volume, float pitch);

    void spawnParticle(Particle particle, Location location, int count);

    <T> void spawnParticle(Particle particle, Location location, int count, T data);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ,
            double extra, T data, boolean force);

    void sendBlockChange(Location location, BlockData data);

    Scoreboard getScoreboard();

    void setScoreboard(Scoreboard scoreboard);
}
