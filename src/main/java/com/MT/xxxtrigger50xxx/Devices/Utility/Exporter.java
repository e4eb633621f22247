/*
 * Runs a sale point whose bottom five inventory rows hold the items it offers and whose top row
 * shows its funds, its price and market figures. Each instance joins the shared static `exporters`
 * set in `postCreate` and leaves it in `cleanup`. `updateUI` takes the first input item and looks
 * it up against every `Importer` in `Importer.importers`, adding tax to each buy price. A left
 * click on the info item pays the stored funds to the player through the economy, and a right
 * click asks for a new price in chat. `action` does nothing.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUInterface.TUInventory;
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

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class Exporter extends Device{

	private static final long serialVersionUID = -5803502768826302817L;
	private static String classSpacedNamed = "Exporter";
	
	public Exporter(Location loc) {
		super(loc);
		setMaterial("FLETCHING_TABLE");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(5);
		ArrayList<Integer> inputs = new ArrayList<Integer>();
		// Slots 9 to 53 are the last five rows of the 6-row inventory built in `recreateInv`; row
		// 0 (slots 0 to 8) is kept for the gold panes and the info item in slot 4.
		for(int i = 9; i <= 53; i++) {
			inputs.add(i);
		}
		setClickableSlots(inputs);
		setInputSlots(inputs);
		setStoreForm(true);
		standardMoverBehavior = true;
		updateDeviceHeadItem();
	}
	
	@Override
	public void postCreate(boolean loaded) {
		// The set is static and shared, so `cleanup` must run for every removed exporter or a
		// stale instance stays in it.
		exporters.add(this);
	}
	
	@Override
	public void cleanup() {
		exporters.remove(this);
	}

	@Override
	public void updateUI() {
		for(int i = 0; i <= 8; i++) {
			getInventory().setItem(i, MainMenu.createGoldPane());
		}
		ItemStack stack = TUItems.createItem(Material.REDSTONE_LAMP, MineItems.whiteBold() + "Export Information");
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Funds",funds + ""));
		lore.add(MineUtil.colon(" Price",price + ""));
		lore.add(" ");
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Collect Funds"));
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Right_Click"), "Set Price"));
		ItemStack target = null;
		// Only the first input item counts as the traded item; the market figures ignore the other
		// stacks.
		if(getInputItems().size() > 0) {
			target = getInputItems().get(0);
		}
		if(target != null) {
			// A value of -1 means no matching importer has been seen yet; it becomes 0 below when
			// nothing matched.
			double highest = -1;
			double average = 0;
			double taxAverage = 0;
			int total = 0;
			for(Importer importer : Importer.importers) {
				// Bukkit's `isSimilar` compares type and meta but ignores stack size, so importers
				// match regardless of amount.
				if(importer.getTargetItem() != null && importer.getTargetItem().isSimilar(target)) {
					if(highest == -1) {
						highest = importer.getBuyPrice() + Importer.getTax(importer, this);
					}else if(highest < importer.getBuyPrice() + Importer.getTax(importer, this)){
						highest = importer.getBuyPrice() + Importer.getTax(importer, this);
					}
					// For example, two importers buying at 10 and 12 with a tax of 1 each give
					// highest 13, average (11 + 13) / 2 = 12 and tax average 1.
					average += importer.getBuyPrice() + Importer.getTax(importer, this);
					total++;
					// Each tax is rounded to two places before it is summed, while the price
					// average is rounded only after the division.
					taxAverage += TUMaths.roundDouble(Importer.getTax(importer, this), 2);
				}
			}
			highest = TUMaths.roundDouble(highest, 2);
			// no matching importers leaves the averages at zero
			if(total > 0) {
				average = TUMaths.roundDouble(average / total, 2);
				taxAverage = TUMaths.roundDouble(taxAverage / total, 2);
			}
			if(highest == -1) {
				highest = 0;
			}
			lore.add(" ");
			lore.add(" " + MineItems.whiteBold() + "Market Information");
			lore.add(MineUtil.colon("  Highest Offer", "$" + highest + ChatColor.GRAY + " (Tax Included)"));
			lore.add(MineUtil.colon("  Average Offer", "$" + average + ChatColor.GRAY + " (Tax Included)"));
			lore.add(MineUtil.colon("  Average Tax", "$" + taxAverage));
			lore.add(MineUtil.colon("  Importers", "" + total));
		}else {
			lore.add(" ");
			lore.add(MineItems.yellowBold() + " Nothing For Sale");
		}
		// The text "None" marks the absence of a failure; any other text is shown in red.
		if(!getFailReason().equals("None")) {
			lore.add(" ");
			lore.add(" " + ChatColor.RED + getFailReason());
		}
		TUItems.addLore(stack, lore);
		getInventory().setItem(4, stack);
	}

	@Override
	public void action() {
		
	}

	@Override
	public void visualUpdate(boolean blockPresent) {
		visualIconUpdate(blockPresent, Material.DROPPER, 1);
	}

	@Override
	public void recreateInv() {
		inv = TUInventory.createInventory(MineItems.uiTitle() + deviceName, 6, deviceName);
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		if(event.getSlot() == 4) {
			if(event.isLeftClick()) {
				// Funds are paid out only when positive, and they are zeroed after the deposit so
				// they cannot be collected twice.
				if(funds > 0) {
					MineMain.getEconomy().depositPlayer(player, funds);
					MineUtil.sendMessage(player, LocaleUtil.messageText("Exporter_Collect").replace("%funds%", "" + funds));
					funds = 0;
				}
				return;
			}else if(event.isRightClick()) {
				// The local class captures `player`; `inputAction` runs later, once the player has
				// typed in chat.
				class chatInput extends ChatInput{

					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
						setIgnorePeriod(true);
					}

					@Override
					public void inputAction(String message) {
						double value = Double.valueOf(message);
						// NaN, infinite and negative values leave the old price unchanged, but the
						// confirmation message and UI refresh still happen.
						if(Double.isFinite(value) && value >= 0) {
							price = TUMaths.roundDouble(value, 2);
						}
						MineUtil.sendMessage(player, LocaleUtil.messageText("Exporter_Price").replace("%price%", "" + price));
						updateUI();
						player.openInventory(getInventory());
					}
					
				}
				chatInput input = new chatInput("Enter the new price in chat now!", false);
				input.start(player);
			}
			// Left clicks have already returned, so this closes the inventory for other clicks,
			// letting the player type; `inputAction` reopens it.
			player.closeInventory();
		}
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, Exporter.class);
		// A throwaway exporter with a null location is built only to get its device item stack.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new Exporter(null).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Iron Plate", 3));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 3));
		RecipeUtils.addDefaultRecipe(new Exporter(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
	
	private double funds;
	private double price;
	/**
	 * This flag is flipped only by operators through `onWireRightClick`.
	 */
	public boolean infiniteFunds = false;
	
	// gets and sets
	public double getFunds() {
		return funds;
	}

	public void setFunds(double funds) {
		this.funds = funds;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
	
	public static HashSet<Exporter> exporters = new HashSet<Exporter>();

	@Override
	public boolean onWireRightClick(PlayerInteractEvent event) {
		// Returning false for non-operators leaves the click unhandled and the flag untouched.
		if(event.getPlayer().isOp() == false) {
			return false;
		}
		infiniteFunds = !infiniteFunds;
		MineUtil.sendMessage(event.getPlayer(), "Infinite Funds " + infiniteFunds);
		return true;
	}
	
}
