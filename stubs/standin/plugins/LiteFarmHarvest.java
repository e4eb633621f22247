// Stand-in for LiteFarm (the plug-in): a player breaking a LiteFarm crop harvests it. A grown crop fires
// HarvestEvent and its (possibly changed) drops fall in place of the block's own; an unripe one just goes.
package standin.plugins;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

import com.azlagor.litefarm.API.API;
import com.azlagor.litefarm.API.events.HarvestEvent;
import com.azlagor.litefarm.data.SimplePlant;
import com.azlagor.litefarm.managers.CustomSproutManager;

public class LiteFarmHarvest implements Listener {

	@EventHandler(ignoreCancelled = true)
	public void onBreak(BlockBreakEvent event) {
		Block block = event.getBlock();
		SimplePlant plant = API.get_plant(block);
		if (plant == null) return;
		event.setDropItems(false);
		if (plant.ht == 0) {
			List<ItemStack> drops = API.get_drop(block);
			if (drops != null) {
				HarvestEvent harvest = new HarvestEvent(event.getPlayer(), block, drops);
				Bukkit.getPluginManager().callEvent(harvest);
				for (ItemStack drop : harvest.getDropItems()) {
					block.getWorld().dropItemNaturally(block.getLocation(), drop);
				}
			}
		}
		CustomSproutManager.remove(block.getLocation());
	}
}
