// Stand-in for RoseStacker (the plug-in): when the entity carrying a stack dies, only one of the stack dies; the
// rest live on as a stack one smaller in its place.
package standin.plugins;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

import dev.rosewood.rosestacker.api.RoseStackerAPI;

public class RoseStackerDeaths implements Listener {

	@EventHandler
	public void onDeath(EntityDeathEvent event) {
		RoseStackerAPI.getInstance().entityDied(event.getEntity());
	}
}
