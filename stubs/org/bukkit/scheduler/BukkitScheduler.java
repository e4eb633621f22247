// Stand-in for the game server API (org.bukkit.scheduler): all tasks run on the server tick (standin.Server.tick calls mainThreadHeartbeat); a delay
// of 0 or 1 means the next tick. "Async" tasks run on the tick as well, so runs are repeatable.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final List<BukkitTask> tasks = new ArrayList<>();
	private int nextId = 1;
	private long currentTick;

	synchronized BukkitTask schedule(Plugin plugin, Runnable r, long delay, long period) {
		if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
		if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
		BukkitTask t = new BukkitTask(nextId++, plugin, r, currentTick + Math.max(delay, 1), period < 0 ? -1 : Math.max(period, 1));
		tasks.add(t);
		return t;
	}

	public BukkitTask runTask(Plugin plugin, Runnable task) {
		return schedule(plugin, task, 0, -1);
	}

	public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, delay, -1);
	}

	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(plugin, task, delay, period);
	}

	public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
		return schedule(plugin, task, 0, -1);
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, delay, -1).getTaskId();
	}

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(plugin, task, delay, period).getTaskId();
	}

	/** True while the task waits for a (further) run. */
	public synchronized boolean isQueued(int taskId) {
		for (BukkitTask t : tasks) if (t.id == taskId && !t.cancelled) return true;
		return false;
	}

	public synchronized void cancelTasks(Plugin plugin) {
		for (BukkitTask t : tasks) if (t.owner == plugin) t.cancelled = true;
	}

	public synchronized long getCurrentTick() {
		return currentTick;
	}

	/** Advances to the next tick and runs every task due on it, oldest first. Errors are printed and the task goes on. */
	public void mainThreadHeartbeat() {
		List<BukkitTask> due = new ArrayList<>();
		synchronized (this) {
			currentTick++;
			tasks.removeIf(t -> t.cancelled);
			for (BukkitTask t : tasks) if (t.nextRun <= currentTick) due.add(t);
			due.sort(Comparator.comparingLong((BukkitTask t) -> t.nextRun).thenComparingInt(t -> t.id));
		}
		for (BukkitTask t : due) {
			if (t.cancelled) continue;
			try {
				t.runnable.run();
			} catch (Throwable e) {
				System.out.println("[server] task " + t.id + " of " + t.owner.getName() + " failed: " + e);
				e.printStackTrace();
			}
			synchronized (this) {
				if (t.period < 0) t.cancelled = true;
				else t.nextRun = currentTick + t.period;
			}
		}
	}
}
