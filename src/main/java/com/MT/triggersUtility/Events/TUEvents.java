package com.MT.triggersUtility.Events;

import com.MT.xxxtrigger50xxx.MineMain;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The library's clock. Constructing it (MineMain.registerEvents does so once) starts a repeating
 * task on the server thread that adds one to serverTimeSeconds every 20 ticks and fires a
 * ServerTimeUpdate with the new value.
 */
public class TUEvents implements Listener {

	/**
	 * Seconds since the clock started. It only goes up, so values are never repeated within a run.
	 */
	public static int serverTimeSeconds = 0;
	private static int clockTask = -1;
	private static BukkitScheduler clockScheduler;

	public TUEvents() {
		startClock();
	}

	/**
	 * Starts the clock unless it already runs, so a second instance does not double its speed.
	 * A task id only counts on the scheduler that issued it, since a new server counts ids from
	 * the start again. The task runs synchronously because the listeners change worlds, players
	 * and inventories.
	 */
	public static void startClock() {
		BukkitScheduler scheduler = Bukkit.getScheduler();
		// -1 means never started. isQueued turns false once the task ends, for example after a
		// reload, and then a new task is scheduled.
		if (clockTask != -1 && scheduler == clockScheduler && scheduler.isQueued(clockTask)) {
			return;
		}
		clockScheduler = scheduler;
		clockTask = scheduler.scheduleSyncRepeatingTask(MineMain.getPlugin(), new Runnable() {
			@Override
			public void run() {
				serverTimeSeconds++;
				Bukkit.getPluginManager().callEvent(new ServerTimeUpdate(serverTimeSeconds));
			}
		}, 20L, 20L);
	}
}
