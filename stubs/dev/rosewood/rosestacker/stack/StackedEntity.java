// Stand-in for RoseStacker's API (dev.rosewood.rosestacker.stack): one entity standing for a stack of its kind.
package dev.rosewood.rosestacker.stack;

import org.bukkit.entity.LivingEntity;

import dev.rosewood.rosestacker.api.RoseStackerAPI;
import dev.rosewood.rosestacker.stack.settings.EntityStackSettings;

public class StackedEntity {
	private final LivingEntity entity;
	private int size;
	private final EntityStackSettings settings = new EntityStackSettings();

	public StackedEntity(LivingEntity entity, int size) {
		this.entity = entity;
		this.size = size;
	}

	public LivingEntity getEntity() {
		return entity;
	}

	public int getStackSize() {
		return size;
	}

	/** updateDisplay: whether the name tag showing the count would be refreshed (no names are shown here). */
	public void increaseStackSize(int amount, boolean updateDisplay) {
		size += amount;
	}

	/**
	 * Takes one entity off the stack: a new entity of the same type appears at the stack's place, as a stack of
	 * one, and is returned. A stack of one is not split and returns itself.
	 */
	public StackedEntity decreaseStackSize() {
		if (size <= 1) return this;
		size--;
		LivingEntity split = (LivingEntity) entity.getWorld().spawnEntity(entity.getLocation(), entity.getType());
		StackedEntity stack = new StackedEntity(split, 1);
		RoseStackerAPI.getInstance().addStack(stack);
		return stack;
	}

	public EntityStackSettings getStackSettings() {
		return settings;
	}
}
