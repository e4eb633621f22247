/*
 * Runs a timed visiting trader. After a random wait a ship type is rolled, and a merchant offers
 * that ship's trades that the grid score and the placer's tech allow, for a random orbit time.
 * action() counts both timers down only while the device is powered, and it tells the placer when
 * the ship leaves. refreshTrader builds the offer list and resets the timers. onRightClick opens
 * the merchant during an orbit, and otherwise gives a rough estimate of the next arrival.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;

public class TradeBeacon extends Device {

	private static final long serialVersionUID = 4991610198705429712L;
	private static String classSpacedNamed = "Trade Beacon";
	/**
	 * Transient and created lazily in action(), so after loading it holds no ship offers until the
	 * next refresh.
	 */
	private transient Merchant merchant;

	public TradeBeacon(Location loc) {
		super(loc);
		this.setMaterial("CARTOGRAPHY_TABLE");
		this.deviceName = classSpacedNamed;
		this.setIdlePower(2);
		this.setActionTimer(1);
		this.setActionPower(2);
		this.setPollutionGen(2);
		this.setUseUI(false);
		this.setOpenable(false);
		this.useAutoSlots();
		this.useAutoUI();
	}

	@Override
	public void updateUI() {
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		this.visualIconUpdate(nearbyPlayer, Material.GOLD_INGOT, 1.0);
	}

	/**
	 * Counted in powered action() calls; onRightClick reads 60 of them as a minute, so the wait is
	 * 30 to 45 of those minutes.
	 */
	private int nextTrade = TUMaths.rollRange(60 * 30, 60 * 45);
	private int orbitTime = 0;
	private transient TradeBeaconRecipe.ShipType orbitingShip;

	@Override
	public void action() {
		if (merchant == null) {
			merchant = Bukkit.createMerchant(ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "Trade Beacon");
		}
		// The message cooldown runs down even while the device is unpowered.
		if (timeCooldown > 0) {
			timeCooldown--;
		}

		if (!this.isPowered() || !getGrid().hasPower(getActionPower())) {
			return;
		}

		// When orbitTime reaches 0 with a ship still set, the ship departs; clearing orbitingShip
		// below makes the message and the closing of an open merchant screen happen only once.
		if (orbitTime > 0) {
			orbitTime--;
		} else if (orbitingShip != null) {
			PlayerData pd = PlayerData.getPlayerData(this.getPlacerUUID().toString());
			// Capitalizes the enum name, so FOO becomes Foo.
			String shipName = orbitingShip.toString().toLowerCase().substring(0, 1).toUpperCase()
					+ orbitingShip.toString().toLowerCase().substring(1);
			tradeBeaconMessage(pd.getPlayer(),
					ChatColor.YELLOW + ("The " + shipName + " trade ship has left orbit."), Sound.UI_TOAST_OUT);
			if (pd.getPlayer() != null && pd.getPlayer().getOpenInventory() != null
					&& pd.getPlayer().getOpenInventory().getType().equals(InventoryType.MERCHANT)) {
				pd.getPlayer().closeInventory();
			}

			orbitingShip = null;
		}

		nextTrade--;
		if (nextTrade <= 0) {
			refreshTrader();
		}
	}

	public void refreshTrader() {
		ArrayList<MerchantRecipe> recipes = new ArrayList<MerchantRecipe>();
		// Roll for ship type.
		int roll = TUMaths.rollRange(1, TradeBeaconRecipe.ShipType.values().length - 1);
		TradeBeaconRecipe.ShipType ship = TradeBeaconRecipe.ShipType.values()[roll];
		PlayerData pd = PlayerData.getPlayerData(this.getPlacerUUID().toString());
		// Returning here leaves nextTrade at or below 0, so the next powered action retries the
		// refresh.
		if (pd == null) {
			return;
		}
		orbitingShip = ship;// Used to track current ship type
		int gridScore = getGrid().getGridScore();
		// Check for recipes avaliable
		for (TradeBeaconRecipe tbr : TradeBeaconRecipe.getTradeRecipes(ship)) {
			// A trade is offered only when the grid score and the placer's tech both meet its
			// requirements.
			if (gridScore >= tbr.getMinScore()) {
				if (pd.hasTech(tbr.getTechNeeded())) {
					recipes.add(tbr.getRecipe());
				}
			}
		}

		String shipName = ship.toString().toLowerCase().substring(0, 1).toUpperCase()
				+ ship.toString().toLowerCase().substring(1);
		tradeBeaconMessage(pd.getPlayer(),
				ChatColor.GREEN + ("A " + shipName + " trade ship has entered orbit. "
						+ "They wont be around for long though. " + ChatColor.GRAY + "(" + gridScore + ")"),
				Sound.UI_TOAST_IN);
		merchant.setRecipes(recipes);

		nextTrade = TUMaths.rollRange(60 * 30, 60 * 45);
		orbitTime = TUMaths.rollRange(60 * 5, 60 * 10);
	}

	private int timeCooldown = 0;

	@Override
	public boolean onRightClick(PlayerInteractEvent event) {
		if (orbitTime > 0) {
			event.getPlayer().openMerchant(merchant, true);
		} else {
			int minutes = nextTrade / 60;
			// The estimate moves by up to 25% either way: nextTrade 1200 gives 20 minutes,
			// reported as somewhere from about 15 to 25.
			minutes = (int) (minutes + TUMaths.rollRange(-minutes * .25, minutes * .25));// Include Some Variance.
			if (timeCooldown > 0) {
				MineUtil.sendMessage(event.getPlayer(),
						ChatColor.YELLOW + LocaleUtil.messageText("Trade_Beacon_NoShip1"));
			} else {
				// Only the first click within 180 action calls gets the estimate; later clicks get
				// the shorter message.
				timeCooldown = 180;
				MineUtil.sendMessage(event.getPlayer(), ChatColor.YELLOW
						+ LocaleUtil.messageText("Trade_Beacon_NoShip2").replace("%minutes%", minutes + ""));
			}

		}
		// Cancelled in both branches so the block's own interaction does not run.
		event.setCancelled(true);
		return true;
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, TradeBeacon.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new TradeBeacon(null).getDeviceStack(),
				false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		ings.add(new ItemStack(Material.COPPER_INGOT, 3));
		ings.add(new ItemStack(Material.IRON_INGOT, 5));
		RecipeUtils.addDefaultRecipe(new TradeBeacon(null).getDeviceStack(), ings, MTRecipe.RecipeType.CRUDE, true);
	}

	private static void tradeBeaconMessage(Player player, String message, Sound sound) {
		// Returns without action for an absent or offline placer, since pd.getPlayer() can be
		// null.
		if (player == null || (player != null && !player.isOnline())) {
			return;
		}
		player.playSound(player, sound, 1, 0.5f);
		player.sendMessage(message);
	}

}
