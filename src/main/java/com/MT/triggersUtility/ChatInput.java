/*
 * Collects one chat line from a single player as typed input. The constructor registers the object
 * as a Bukkit listener, and start binds it to a player and schedules a 400-tick timeout that
 * clears the binding. onChat catches that player's next message, cancels it, and on the server
 * thread strips periods (unless ignorePeriod is set). It then checks the numbers-only rule and
 * passes the text to inputAction, which subclasses override. The player field is the shared state:
 * null means no input is pending, and both the timeout and the handler clear it.
 */
package com.MT.triggersUtility;

import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.PlayerData;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;

public class ChatInput implements Listener{

	private String startMessage;
	private String numberMessage = String.valueOf(ChatColor.RED) + LocaleUtil.messageText("Chat_Input_Numbers_Only");
	/**
	 * Id of the player whose next chat line is awaited; null means no input is pending.
	 */
	private UUID player;
	private boolean numbersonly = false;
	private boolean ignorePeriod = false;

	/**
	 * Registration happens here, so the handler receives every chat event from construction on,
	 * even before start binds a player.
	 */
	public ChatInput(final String startMessage, final boolean numbersonly) {
		this.startMessage = startMessage;
		PluginManager pm = MineMain.getPlugin().getServer().getPluginManager();
		pm.registerEvents(this, MineMain.getPlugin());
		this.numbersonly = numbersonly;
	}
	
	public String getStartMessage() {
		return this.startMessage;
	}
	
	public UUID getPlayer() {
		return this.player;
	}

	public void setPlayer(final UUID player) {
		this.player = player;
	}

	public boolean isNumbersonly() {
		return numbersonly;
	}
	public void setNumbersonly(final boolean numbersonly) {
		this.numbersonly = numbersonly;
	}

	/**
	 * Closes the player's inventory, shows the optional prompt, and only then binds the player, so
	 * input is awaited from this moment.
	 */
	public void start(final Player player) {
		player.closeInventory();
		if (this.startMessage != null) {
			player.sendMessage(startMessage);
		}
		setPlayer(player.getUniqueId());
		// At 20 ticks per second, 400 ticks is 20 seconds. The warning fires only if a player is
		// still bound, so input that arrives in time (which clears the player) suppresses it.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
			@Override
			public void run() {
				if (getPlayer() != null) {
					if (player != null && player.isOnline() == true) {
						MineUtil.sendWarning(player, LocaleUtil.messageText("Chat_Input_Timeout"));
					}
					setPlayer(null);
				}
			}
		}, 400L);
	}
	/**
	 * LOWEST priority runs this handler before listeners at higher priorities, so the bound
	 * player's message is cancelled early.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onChat(final AsyncPlayerChatEvent event) {
		final PlayerData pd = PlayerData.getPlayerData(event.getPlayer().getUniqueId().toString());
		if (pd != null && pd.debugMode) {
			TUMaths.dm("pass 0");
		}
		if (getPlayer() != null) {
			if (pd != null && pd.debugMode) {
				TUMaths.dm("pass 1");
			}
			// Only the bound player's chat is captured; messages from everyone else pass through
			// untouched.
			if (getPlayer().equals(event.getPlayer().getUniqueId())) {
				event.setCancelled(true);
				final String message2 = event.getMessage();
				if (pd != null && pd.debugMode) {
					TUMaths.dm("pass 2");
				}
				// The chat event can fire off the main thread, so the handling moves to a one-tick
				// synchronous task and inputAction runs on the server thread.
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
					@Override
					public void run() {
						if (pd != null && pd.debugMode) {
							TUMaths.dm("pass 3");
						}
						
						String message = message2;
						
						if (!isIgnorePeriod()) {
							// With periods stripped, "1.5" becomes "15" before the numbers-only
							// check.
							message = message.replace(".", "");	
						}
						
						if (isNumbersonly()) {
							if (TUMaths.containsOnlyNumber(message)) {
								inputAction(message);
							} else {
								// A rejected message still clears the player below, so the player
								// must call start again to retry.
								event.getPlayer().sendMessage(numberMessage);							
							}
						} else {
							inputAction(message);
						}
						
						// Clearing ends the session whether the input was accepted or rejected,
						// and it keeps the pending timeout from warning.
						setPlayer(null);
					}
				}, 1L);
			}
		}
	}
	public String getNumberMessage() {
		return numberMessage;
	}
	public void setNumberMessage(final String numberMessage) {
		this.numberMessage = numberMessage;
	}
	/**
	 * Empty hook that receives the accepted, period-processed text.
	 */
	public void inputAction(final String message) {
	}

	public boolean isIgnorePeriod() {
		return ignorePeriod;
	}

	public void setIgnorePeriod(final boolean ignorePeriod) {
		this.ignorePeriod = ignorePeriod;
	}

}
