package com.MT.triggersUtility;

import com.MT.xxxtrigger50xxx.MineMain;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Waits for one player's next right-clicked block and passes it to inputAction, which subclasses
 * override. Works like ChatInput: the instance registers itself as a listener when constructed.
 * Fields are private because subclasses are local classes that use the enclosing method's
 * variables of the same names.
 */
public class RightClickBlockInput implements Listener {

	/**
	 * The last click handed to an inputAction. An instance started from inside inputAction can be
	 * asked about the same event, and must not take it as its own answer.
	 */
	private static PlayerInteractEvent lastUsedEvent;

	private String startMessage;
	private UUID waitingPlayer;

	public RightClickBlockInput(final String startMessage) {
		this.startMessage = startMessage;
		// Every instance stays registered as a listener. onInteract does nothing once the player
		// field is null.
		Bukkit.getPluginManager().registerEvents(this, MineMain.getPlugin());
	}

	public String getStartMessage() {
		return startMessage;
	}

	/**
	 * Sends the start message and waits for the player's next right click on a block. There is no
	 * timeout, since callers show helper effects until a block is picked; leaving the server ends
	 * the wait.
	 */
	public void start(final Player player) {
		if (this.startMessage != null) {
			player.sendMessage(startMessage);
		}
		// Calling start again replaces the waiting player. One instance waits for one player at a
		// time.
		this.waitingPlayer = player.getUniqueId();
	}

	/**
	 * LOWEST priority runs first. The click is cancelled, so doors, levers, containers and device
	 * screens do not react to the picking click. Only the main hand counts, because one click on
	 * a block also fires an off hand event.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onInteract(final PlayerInteractEvent event) {
		if (waitingPlayer == null || event == lastUsedEvent) {
			return;
		}
		if (!waitingPlayer.equals(event.getPlayer().getUniqueId())) {
			return;
		}
		// Off-hand and physical actions are filtered out here. The physical ones have no hand.
		if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND) {
			return;
		}
		// Keeps inputAction from ever receiving a null block.
		if (event.getClickedBlock() == null) {
			return;
		}
		// Cancelled before inputAction runs, so the handler sees the click already cancelled.
		event.setCancelled(true);
		lastUsedEvent = event;
		// Cleared before inputAction so the handler may start a new selection.
		waitingPlayer = null;
		inputAction(event.getClickedBlock());
	}

	@EventHandler
	public void onQuit(final PlayerQuitEvent event) {
		// Only the waiting player's quit clears the wait. The instance stays registered.
		if (waitingPlayer != null && waitingPlayer.equals(event.getPlayer().getUniqueId())) {
			waitingPlayer = null;
		}
	}

	/**
	 * Does nothing by default. It runs on the server thread inside the interact event, so an
	 * override may change the world directly.
	 */
	public void inputAction(final Block block) {
	}
}
