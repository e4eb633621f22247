// Stand-in for RoseStacker's API (dev.rosewood.rosestacker.api): mob stacking. Keeps the entity stacks; while
// RoseStacker is enabled, nearby adult animals of one type are merged into stacks every few seconds (see
// standin.plugins.Starters). Made fresh each time RoseStacker enables.
package dev.rosewood.rosestacker.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

import dev.rosewood.rosestacker.stack.StackedEntity;

public class RoseStackerAPI {
	private static RoseStackerAPI instance;

	/** Stacks by the UUID of the entity that stands for the stack. */
	private final Map<UUID, StackedEntity> stacks = new LinkedHashMap<>();

	/** The running RoseStacker; fails when RoseStacker is not enabled. */
	public static RoseStackerAPI getInstance() {
		if (instance == null) throw new IllegalStateException("RoseStacker is not enabled");
		return instance;
	}

	/** Called when RoseStacker enables. */
	public static void enable() {
		instance = new RoseStackerAPI();
	}

	/** The stack the entity stands for, or null when it is not stacked (or gone). */
	public StackedEntity getStackedEntity(LivingEntity entity) {
		StackedEntity stack = stacks.get(entity.getUniqueId());
		if (stack != null && !entity.isValid()) {
			stacks.remove(entity.getUniqueId());
			return null;
		}
		return stack;
	}

	/** Makes the entity stand for a stack of the given size (at least 1). */
	public StackedEntity createEntityStack(LivingEntity entity, int size) {
		StackedEntity stack = new StackedEntity(entity, Math.max(1, size));
		stacks.put(entity.getUniqueId(), stack);
		return stack;
	}

	/**
	 * One stacking pass: in every world, an adult animal joins the largest stack (or single animal) of its type
	 * within 5 blocks that is at least as large as its own; the joining entity is removed and that stack grows by
	 * its count.
	 */
	public void stackNearbyEntities() {
		for (World world : Bukkit.getWorlds()) {
			for (LivingEntity entity : new ArrayList<>(world.getLivingEntities())) {
				if (!canStack(entity)) continue;
				StackedEntity mine = getStackedEntity(entity);
				int mySize = mine == null ? 1 : mine.getStackSize();
				LivingEntity best = null;
				int bestSize = 0;
				for (Entity other : world.getNearbyEntities(entity.getLocation(), 5, 5, 5)) {
					if (other == entity || !(other instanceof LivingEntity) || !canStack((LivingEntity) other)) continue;
					if (other.getType() != entity.getType()) continue;
					StackedEntity theirs = getStackedEntity((LivingEntity) other);
					int size = theirs == null ? 1 : theirs.getStackSize();
					if (size > bestSize) {
						best = (LivingEntity) other;
						bestSize = size;
					}
				}
				if (best == null || bestSize < mySize) continue;
				StackedEntity into = getStackedEntity(best);
				if (into == null) into = createEntityStack(best, 1);
				into.increaseStackSize(mySize, true);
				stacks.remove(entity.getUniqueId());
				entity.remove();
			}
		}
	}

	private static boolean canStack(LivingEntity entity) {
		// RoseStacker chooses which entities stack from its settings; in this stub only valid
		// adult animals stack.
		return entity.isValid() && entity instanceof Animals && ((Ageable) entity).isAdult();
	}

	/** Stand-in runtime (see standin.plugins.RoseStackerDeaths): one of a dying entity's stack dies, the rest live on. */
	public void entityDied(LivingEntity entity) {
		StackedEntity stack = stacks.remove(entity.getUniqueId());
		if (stack == null || stack.getStackSize() <= 1) return;
		StackedEntity rest = stack.decreaseStackSize();
		rest.increaseStackSize(stack.getStackSize() - 1, true);
	}

	/** Registers a stack made by splitting another. */
	public void addStack(StackedEntity stack) {
		stacks.put(stack.getEntity().getUniqueId(), stack);
	}
}
