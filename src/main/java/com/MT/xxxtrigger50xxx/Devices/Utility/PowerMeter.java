/*
 * Measures power for one linked device on the grid, keeping a running total. Each action cycle
 * looks the linked location up in the grid logger's last generator and consumer maps: generator
 * output is added and consumer draw is subtracted. The UI links or unlinks a device by
 * right-clicking a block, and can reset the total. Registration puts the class, its menu stack and
 * a basic recipe into the shared lookups.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.RightClickBlockInput;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PowerMeter extends Device
{
	private static final long serialVersionUID = -1122209111254171315L;
	private static String classSpacedNamed = "Power Meter";

	public PowerMeter(Location loc) {
		super(loc);
		setMaterial("NOTE_BLOCK");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(false);
		setIdlePower(0);
		setActionPower(0);
		setUseUI(true);
	}
	
	/**
	 * Running net total: positive means the linked device generated more than it drew across all
	 * cycles since the last reset.
	 */
	private long usedPower = 0;
	/**
	 * Linked device location, kept as a location string and turned back into a Location with
	 * TUMaths.getStringLocation; null means not linked.
	 */
	private String linkedDevice = null;

	@Override
	public void updateUI() {
		ArrayList<String> lore = new ArrayList<>();
		
		// Only the label changes with the sign of the total; the value still goes through
		// formatLong.
		if(usedPower > 0) lore.add(MineUtil.colon(" Power Generated",""+formatLong(usedPower)));
		else lore.add(MineUtil.colon(" Power Used",""+formatLong(usedPower)));
		if(getFailReason() != null && !getFailReason().equals("None")) {
			lore.add(" ");
			lore.add(" "+ ChatColor.RED +getFailReason());
		}
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.goldBold()+"Power Info", lore);
		powerStack = TUItems.setModelData(powerStack, 9531);
		Inventory inv = getInventory();
		inv.setItem(13, powerStack);
		
		// The same list is cleared and reused for each of the three buttons, so it must be emptied
		// before building the next lore.
		lore.clear();
		if(linkedDevice == null) {
			lore.add(MineUtil.colon(" "+LocaleUtil.uiText("General_Click"),"Create Connection"));
		}
		else {
			lore.add(MineUtil.colon(" "+LocaleUtil.uiText("General_Click"),"Change Connection"));
			lore.add(" ");
			lore.add(ChatColor.GRAY+"  > Connected @ "+TUMaths.locationStringBasic(TUMaths.getStringLocation(linkedDevice)));
		}
		ItemStack connectionStack = TUItems.createItem(Material.GRAY_CONCRETE,MineItems.goldBold()+"Device Connection", lore);
		inv.setItem(11, connectionStack);
		
		lore.clear();
		lore.add(MineUtil.colon(" "+LocaleUtil.uiText("General_Click"),"Clear Reading"));
		lore.add(" ");
		ItemStack transmissionStack = TUItems.createItem(Material.GREEN_CONCRETE,MineItems.goldBold()+"Power Reading", lore);
		inv.setItem(15, transmissionStack);
		
		ItemStack gPane = MainMenu.createGoldPane();
		// Fills every other slot from 0 to 26 with gold panes, leaving the buttons at 11, 13 and
		// 15.
		for(int i = 0; i <= 26; i++) {
			if(i != 13 && i != 11 && i != 15)inv.setItem(i, gPane);
		}
	}
	
	private Location getLinkedDevice() {
		return TUMaths.getStringLocation(linkedDevice);
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer){
		visualIconUpdate(nearbyPlayer, Material.COMPASS, 1);
	}

	@Override
	public void action() {
		if(getGrid() == null) return;
		if(linkedDevice == null) return;
		Location linked = getLinkedDevice();
		Device device = Device.getDevice(linked);
		if(device != null) {
			// A device is counted as a generator first, and as a consumer only when it is absent
			// from the generator map, so it is never counted twice in one cycle.
			if(getGrid().getLogger().getLastGenerators().containsKey(device)) {
				usedPower += getGrid().getLogger().getLastGenerators().get(device);
			}
			else if(getGrid().getLogger().getLastConsumers().containsKey(device)){
				usedPower -= getGrid().getLogger().getLastConsumers().get(device);
			}
		}
		else {
			// The linked block no longer holds a device, so the link is dropped and later cycles
			// return early.
			linkedDevice = null;
		}
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		if(event.getSlot() == 11) {
			// The inventory is closed so the player can right-click a block in the world to answer
			// the input.
			player.closeInventory();
			class blockInput extends RightClickBlockInput{
				public blockInput(String startMessage) {
					super(startMessage);
				}

				@Override
				public void inputAction(Block block) {
					String strLoc = TUMaths.locationString(block);
					Device device = Device.getDevice(block);
					// Clicking a device links it, replacing any earlier link. Clicking a
					// non-device aborts when nothing was linked, and otherwise removes the
					// existing link.
					if(device != null) {
						linkedDevice = strLoc;
						MineUtil.sendMessage(player,LocaleUtil.messageText("PM_Connected"));
					}
					else if(linkedDevice == null){
						MineUtil.sendWarning(player,LocaleUtil.messageText("PM_Aborted"));
					}
					else {
						MineUtil.sendWarning(player,LocaleUtil.messageText("PM_Removed"));
						linkedDevice = null;
					}
				}
			}
			blockInput input = new blockInput(ChatColor.GREEN+LocaleUtil.messageText("PM_Right_Click"));
			input.start(player);
		}
		if(event.getSlot() == 15) {
			// The message shows the raw total before it is zeroed.
			MineUtil.sendMessage(player,LocaleUtil.messageText("PM_Cleared").replace("%usedPower%",""+usedPower));
			usedPower = 0;
			updateUI();
		}
	}
	
	public static void addDevice(){
		MinetorioListener.deviceClasses.put(classSpacedNamed, PowerMeter.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new PowerMeter(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.REDSTONE_BLOCK));
		ings.add(MineItems.getIndustrialItem("Iron Plate",4));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		// The recipe needs a redstone block, four iron plates and one electronic circuit.
		RecipeUtils.addDefaultRecipe(new PowerMeter(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
	
	public static String formatLong(long value) {
	    if (value < 1000) return String.valueOf(value);
	    // The exponent picks the thousands group. For example, for 2500 the log ratio is about
	    // 1.13, so exp is 1, the suffix is 'k' and the result is "2.50k". For 1234567 the ratio is
	    // about 2.03, giving "1.23M".
	    int exp = (int) (Math.log(value) / Math.log(1000));
	    char suffix = "kMBTPE".charAt(exp-1);
	    return String.format("%.2f%c", value / Math.pow(1000, exp), suffix);
	}
}
