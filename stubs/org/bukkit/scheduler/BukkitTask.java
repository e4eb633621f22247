// Stand-in for the game server API (org.bukkit.scheduler): a scheduled task. It runs on the server tick when its tick comes (async ones too).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
	final int id;
	final Plugin owner;
	final Runnable runnable;
	/** Ticks between runs, or -1 for a task that runs once. */
	final long period;
	long nextRun;
	boolean cancelled;

	BukkitTask(int id, Plugin owner, Runnable runnable, long nextRun, long period) {
		this.id = id;
		this.owner = owner;
		this.runnable = runnable;
		this.nextRun = nextRun;
		this.period = period;
	}

	public int getTaskId() {
		return id;
	}

	public Plugin getOwner() {
		return owner;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		cancelled = true;
	}
}
