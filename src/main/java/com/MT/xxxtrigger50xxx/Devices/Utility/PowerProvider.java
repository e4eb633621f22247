/*
 * Sells grid power to PowerReceiver clients at a set price per watt. A receiver calls sendPower,
 * which takes power from the provider's grid and delivers it minus a distance-based loss. Each
 * receiver served goes into lastSent, and totalSent is reset every action cycle. Money arrives
 * through addFunds and is paid out to a player through the server economy. The owner sets the
 * price and the maximum client distance by chat input.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PowerProvider extends Device
{
	private static final long serialVersionUID = -1132109111254171315L;
	private static String classSpacedNamed = "Power Provider";
	/**
	 * Transient, so Java serialization leaves it out. When it is null, the name comes from the
	 * stored placer UUID, or "Server" if there is none.
	 */
	private transient String placerName;
	
	public PowerProvider(Location loc) {
		super(loc);
		setMaterial("NOTE_BLOCK");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(false);
		setIdlePower(1);
		setActionPower(0);
		setUseUI(true);
	}
	
	public double getWattPrice() {
		return wattPrice;
	}
	public int getDistance() {
		return maxClientDistance;
	}
	public String getPlacerName() {
		if(placerName != null) return placerName;
		if(getPlacerUUIDString() != null) {
			return Bukkit.getOfflinePlayer(UUID.fromString(getPlacerUUIDString())).getName();
		}
		else {
			return "Server";
		}
	}
	
	private int maxClientDistance = 0;
	private double wattPrice = .01;
	private double funds = 0;
	/**
	 * Transient and therefore null after deserialization until action recreates it. It is never
	 * cleared here, so "Clients" counts the distinct receivers served since the set was created.
	 */
	private transient HashSet<PowerReceiver> lastSent;

	@Override
	public void updateUI() {
		ArrayList<String> lore = new ArrayList<>();
		DecimalFormat df = new DecimalFormat("0.0000");
		String watt = df.format(wattPrice);
		// With the default 0.01, this shows "0.0100 (10.0 per kw)".
		lore.add(MineUtil.colon(" Watt Price",watt + " ("+(wattPrice*1000)+" per kw)"));
		lore.add(MineUtil.colon(" Max Distance",""+maxClientDistance));
		// maxClientDistance is an int, so the division truncates. For example, 120 / 50 = 2,
		// giving 0.02 and a displayed 2.0%. Distances under 50 show 0%.
		double cost = (maxClientDistance / 50) * 0.01;
		cost *= 100;
		if(cost < 0 ) cost = 1;
		lore.add(MineUtil.colon(" Max Transmission Loss",""+cost+"%"));
		// Only whole units are shown and collected; the fraction stays in funds.
		int actualFunds = (int) Math.floor(funds);
		lore.add(MineUtil.colon(" Funds",""+actualFunds));
		if(lastSent != null) lore.add(MineUtil.colon(" Clients",""+lastSent.size()));
		lore.add(" ");
		lore.add(MineUtil.colon(" "+LocaleUtil.uiText("General_Left_Click"),"Set Watt Price"));
		lore.add(MineUtil.colon(" "+LocaleUtil.uiText("General_Right_Click"),"Set Max Distance"));
		lore.add(MineUtil.colon(" Shift Click","Collect Funds"));
		if(getFailReason() != null && !getFailReason().equals("None")) {
			lore.add(" ");
			lore.add(" "+ ChatColor.RED +getFailReason());
		}
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.goldBold()+"Provider Settings", lore);
		powerStack = TUItems.setModelData(powerStack, 9531);
		Inventory inv = getInventory();
		inv.setItem(13, powerStack);
		
		ItemStack gPane = MainMenu.createGoldPane();
		for(int i = 0; i <= 26; i++) {
			if(i != 13)inv.setItem(i, gPane);
		}
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer){
		visualIconUpdate(nearbyPlayer, Material.REDSTONE_BLOCK, 1);
	}

	@Override
	public void action() {
		if(getGrid() == null) return;
		// Creates the client set lazily, so sendPower records clients only after the first action
		// cycle.
		if(lastSent == null) lastSent = new HashSet<>();
		totalSent = 0;
	}
	
	public double getTransmissionLoss(Device toWho) {
		return (TUMaths.get2DManhattanDistance(toWho.getLocation(),getLocation()) / 50) * 0.01;
	}
	
	public int getTransmissionCost(Device toWho, int amountToConsume) {
		// The requested amount is scaled by the loss and truncated. For example, 1000 at a loss of
		// 0.02 gives a cost of 20.
		int cost = (int) ((amountToConsume*1.0)*getTransmissionLoss(toWho));
		if(cost < 0) cost = 1;
		return cost;
	}
	
	public int totalSent = 0;
	
	/**
	 * Expects the provider to be on a grid, since getGrid() is dereferenced without a check. If
	 * the grid cannot cover total, nothing changes and false is returned. Otherwise the full total
	 * is drawn from the grid and the receiver gets total minus transmissionCost.
	 */
	public boolean sendPower(PowerReceiver toWho, int total, int transmissionCost) {
		if(getGrid().hasPower(total)) {
			totalSent += total;
			// Sets the provider's action power to the amount being sent before the grid draw is
			// recorded.
			setActionPower(total);
			getGrid().consumePower(this, total);
			setConsumingPower(true);
			toWho.addPower(total - transmissionCost);
			if(lastSent != null && !lastSent.contains(toWho)) {
				lastSent.add(toWho);
			}
			return true;
		}
		else return false;
	}
	
	public void addFunds(double funds) {
		this.funds += funds;
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		if(event.getSlot() == 13) {
			// A shift click is also a left or right click, so the return stops it from opening a
			// chat prompt as well.
			if(event.isShiftClick()) {
				int actualFunds = (int) Math.floor(funds);
				if(actualFunds > 0) {
					funds -= actualFunds;
					MineMain.getEconomy().depositPlayer(player, actualFunds);
					MineUtil.sendMessage(player,LocaleUtil.messageText("PP_Collect").replace("%funds%",""+actualFunds));
				}
				return;
			}
			if(event.isLeftClick()) {
				class chatInput extends ChatInput{
					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
					}

					@Override
					public void inputAction(String message) {
						// Double.valueOf throws on text that is not a number, which leaves the
						// price unchanged.
						wattPrice = Double.valueOf(message);
						MineUtil.sendMessage(player,LocaleUtil.messageText("PP_Wattage").replace("%price%",""+wattPrice));
						updateUI();
						// The inventory was closed for chat input, so it is reopened after the
						// updated UI is drawn.
						player.openInventory(getInventory());
					}
				}
				chatInput input = new chatInput(LocaleUtil.messageText("PP_Watt_Input"),false);
				input.setIgnorePeriod(true);
				input.start(player);
			}
			if(event.isRightClick()) {
				class chatInput extends ChatInput{
					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
					}

					@Override
					public void inputAction(String message) {
						maxClientDistance = Integer.valueOf(message);
						MineUtil.sendMessage(player,LocaleUtil.messageText("PP_Distance_Input_2").replace("%distance%",""+maxClientDistance));
						updateUI();
						player.openInventory(getInventory());
					}
				}
				chatInput input = new chatInput(LocaleUtil.messageText("PP_Distance_Input"),true);
				input.start(player);
			}
			// Runs after a prompt starts, so the player can type the reply in chat.
			player.closeInventory();
		}
	}
	
	public static void addDevice(){
		// Without an economy, funds could not be paid out, so the device is not registered.
		if(MineMain.getEconomy() == null) return; //don't add
		MinetorioListener.deviceClasses.put(classSpacedNamed, PowerProvider.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new PowerProvider(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Iron Plate",6));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit",2));
		ings.add(new ItemStack(Material.ENDER_PEARL));
		RecipeUtils.addDefaultRecipe(new PowerProvider(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
}
