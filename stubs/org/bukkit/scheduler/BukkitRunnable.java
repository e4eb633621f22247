// Stand-in for the game server API (org.bukkit.scheduler): a Runnable that schedules itself and can cancel itself from run().
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
	private BukkitTask task;

	private BukkitTask start(BukkitTask t) {
		if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
		task = t;
		return t;
	}

	public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
		return start(Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period));
	}

	public void cancel() {
		if (task == null) throw new IllegalStateException("Not scheduled yet");
		task.cancel();
	}

	public boolean isCancelled() {
		if (task == null) throw new IllegalStateException("Not scheduled yet");
		return task.isCancelled();
	}
}
