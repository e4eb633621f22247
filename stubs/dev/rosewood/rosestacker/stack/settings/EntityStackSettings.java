// Stand-in for RoseStacker's API (dev.rosewood.rosestacker.stack.settings): how entities of a stack are alike.
package dev.rosewood.rosestacker.stack.settings;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Sheep;

public class EntityStackSettings {

	/** Gives the stacked entity the properties a stack keeps from the one it joins: the wool colour of sheep. */
	public void applyStackProperties(LivingEntity stacking, LivingEntity stacked) {
		if (stacking instanceof Sheep && stacked instanceof Sheep) {
			((Sheep) stacked).setColor(((Sheep) stacking).getColor());
		}
	}
}
