/*
 * A debug device that drains a player-chosen amount of power from its grid on every action tick.
 * The amount is entered through chat after clicking the interface. It is reported as the device's
 * action power and listed in its information lore.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.ChatInput;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

// Debug item.
public class PowerSink extends Device {
	private static final long serialVersionUID = 1L;
	private static String classSpacedNamed = "Power Sink";

	/**
	 * Power drained per tick. Zero or a negative value disables draining.
	 */
	private int sink = 0;

	public PowerSink(Location loc) {
		super(loc);
		this.deviceName = classSpacedNamed;

		this.setMaterial("BEACON");

		this.setActionPower(0);
		this.setIdlePower(0);

		this.setActionTimer(1);

		this.useAutoSlots();

		this.setOpenable(true);
		this.setUseUI(true);

		this.addTag("Debug Item");
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}

	@Override
	public void action() {
		// Nothing is drained until the device is on a grid and a positive sink has been set.
		if (this.getGrid() == null) {
			return;
		}

		if (sink <= 0) {
			return;
		}

		// Updating the action power as well keeps the device's reported draw equal to the amount
		// it takes from the grid.
		this.setActionPower(sink);
		this.getGrid().consumePower(this, sink);
		this.setConsumingPower(true);
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		if (event.getSlot() == 13) {
			final Player player = (Player) event.getWhoClicked();

			class chatInput extends ChatInput {
				public chatInput(String startMessage, boolean numbersonly) {
					super(startMessage, numbersonly);
				}

				@Override
				public void inputAction(String message) {
					// The chat prompt is numbers-only. The parsed value replaces the sink, and the
					// device inventory reopens so the new value is shown.
					final int value = Integer.valueOf(message);

					PowerSink.this.sink = value;

					PowerSink.this.openDeviceInventory(player);
				}
			}

			final chatInput input = new chatInput(ChatColor.GREEN + "Enter the new value in chat.", true);

			player.playSound(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);

			input.start(player);
		}
	}
	
	@Override
	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<String>();
		
		// Shows the current sink in the information item and hints that clicking changes it.
		lore.add(MineUtil.colon(" Current Sink", sink + " "));
		
		lore.add(" ");
		lore.add(ChatColor.YELLOW + " -> Click to change sink");
		
		return lore;
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, PowerSink.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING, (new PowerSink(null)).getDeviceStack(), false);
	}
}
