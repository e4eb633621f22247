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
import org.bukkit.inventory.ItemStack;

/**
 * Import device, the buying side of the Exporter: it pays for its target item out of its funds
 * and takes one item per action from the cheapest exporter whose price, plus the import tax, fits
 * its buy price. Bought goods go to the five lower rows, where movers can take them.
 */
public class Importer extends Device{

	/**
	 * Serialized importers are matched by this id, so changing it breaks loading saved importers.
	 */
	private static final long serialVersionUID = -6427205880219384571L;
	private static String classSpacedNamed = "Importer";
	
	/**
	 * Blocks of distance per 1 of tax ("Import Tax Distance"); 0 charges no distance tax.
	 */
	public static int taxDistanceAmount = 0;
	/**
	 * Tax added to every item bought ("Import Flat Tax").
	 */
	public static double flatTax = 0.0;
	
	public static HashSet<Importer> importers = new HashSet<Importer>();
	
	public Importer(Location loc) {
		super(loc);
		setMaterial("LECTERN");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(5);
		// Slots 9 to 53 hold the bought goods; row 0 to 8 is the header built in updateUI.
		ArrayList<Integer> outputs = new ArrayList<Integer>();
		// Slots 9 to 53 give 45 output slots, the five lower rows.
		for(int i = 9; i <= 53; i++) {
			outputs.add(i);
		}
		ArrayList<Integer> clickable = new ArrayList<Integer>(outputs);
		// Slot 2, the target icon, is clickable as well, so a held item can be dropped on it.
		clickable.add(2);
		setClickableSlots(clickable);
		setOutputSlots(outputs);
		setStoreForm(true);
		standardMoverBehavior = true;
		updateDeviceHeadItem();
	}
	
	@Override
	public void postCreate(boolean loaded) {
		// This runs on every postCreate. Repeated adds leave one entry, and cleanup takes the
		// importer out again.
		importers.add(this);
	}
	
	@Override
	public void cleanup() {
		importers.remove(this);
	}

	@Override
	public void updateUI() {
		for(int i = 0; i <= 8; i++) {
			getInventory().setItem(i, MainMenu.createGoldPane());
		}
		
		// Slot 2 shows the target item; clicking it with an item sets the target, with an empty
		// hand clears it.
		ItemStack targetItem = getTargetItem();
		ItemStack targetIcon = null;
		if(targetItem != null) {
			targetIcon = targetItem.clone();
			targetIcon.setAmount(1);
			TUItems.addLore(targetIcon, ChatColor.GOLD + " Click: " + ChatColor.WHITE + "Change Target Item");
		}else {
			targetIcon = TUItems.createItem(Material.BARRIER, ChatColor.RED + "" + ChatColor.BOLD + "No Target Item", TUItems.basicLore(MineUtil.colon(" Click With Item", "Set Target Item")));
		}
		getInventory().setItem(2, targetIcon);
		
		ItemStack stack = TUItems.createItem(Material.REDSTONE_LAMP, MineItems.whiteBold() + "Import Information");
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Funds", funds + ""));
		lore.add(MineUtil.colon(" Buy Price", buyPrice + ""));
		lore.add(" ");
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Collect Funds"));
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Right_Click"), "Set Buy Price"));
		lore.add(MineUtil.colon(" Shift Click", "Deposit Funds"));
		if(targetItem != null) {
			// The cheapest matching exporter, tax included, as the importer would pay it.
			double lowest = -1;
			int total = 0;
			for(Exporter exporter : Exporter.exporters) {
				if(sells(exporter)) {
					double cost = exporter.getPrice() + getTax(this, exporter);
					if(lowest == -1 || cost < lowest) {
						lowest = cost;
					}
					total++;
				}
			}
			lore.add(" ");
			lore.add(" " + MineItems.whiteBold() + "Market Information");
			if(total > 0) {
				lore.add(MineUtil.colon("  Lowest Price", "$" + TUMaths.roundDouble(lowest, 2) + ChatColor.GRAY + " (Tax Included)"));
			}
			lore.add(MineUtil.colon("  Exporters", "" + total));
		}
		if(!getFailReason().equals("None")) {
			lore.add(" ");
			lore.add(" " + ChatColor.RED + getFailReason());
		}
		TUItems.addLore(stack, lore);
		getInventory().setItem(4, stack);
	}
	
	/**
	 * Whether the exporter is live, in stock and offers the target item (its first stored item,
	 * as the exporter's own market information uses).
	 */
	private boolean sells(Exporter exporter) {
		ItemStack targetItem = getTargetItem();
		// Removed exporters and importers with no target never match.
		if(exporter.isRemoved() || targetItem == null) {
			return false;
		}
		ArrayList<ItemStack> goods = exporter.getInputItems();
		// Only the exporter's first stored item is compared. A target item in a later input slot
		// does not count.
		return goods.size() > 0 && goods.get(0).isSimilar(targetItem);
	}

	@Override
	public void action() {
		if(getGrid() == null) {
			return;
		}
		ItemStack targetItem = getTargetItem();
		if(targetItem == null) {
			setFailReason("No target item");
			return;
		}
		// Buying needs either an empty output slot or a similar stack below its maximum size. This
		// is the same room addToStorage uses.
		if(getOutputSlot() == -1 && !hasRoomFor(targetItem)) {
			setFailReason("Storage full");
			return;
		}
		// The cheapest exporter in stock whose price plus tax is within the buy price.
		Exporter seller = null;
		double sellerCost = 0;
		for(Exporter exporter : Exporter.exporters) {
			if(!sells(exporter)) {
				continue;
			}
			double cost = exporter.getPrice() + getTax(this, exporter);
			// The comparison is strict, so among exporters with equal cost the first in HashSet
			// order wins.
			if(cost <= buyPrice && (seller == null || cost < sellerCost)) {
				seller = exporter;
				sellerCost = cost;
			}
		}
		if(seller == null) {
			setFailReason("No exporter at this price");
			return;
		}
		// Funds must cover the full cost, price plus tax, and not just the exporter's price.
		if(funds < sellerCost) {
			setFailReason("Not enough funds");
			return;
		}
		// Power is checked last, after every price and funds check. Nothing is paid or moved until
		// all checks pass.
		if(!getGrid().hasPower(getActionPower())) {
			setFailReason("Need Power");
			return;
		}
		
		ItemStack bought = seller.getInputItems().get(0);
		ItemStack single = bought.clone();
		single.setAmount(1);
		// An exporter with infinite funds is an admin shop: its goods are not used up and it
		// collects nothing.
		if(!seller.infiniteFunds) {
			bought.setAmount(bought.getAmount() - 1);
			// The seller gets only its own price, rounded to cents. For example, with price 2.50
			// and tax 0.75, the seller gains 2.50 and the importer pays 3.25.
			seller.setFunds(TUMaths.roundDouble(seller.getFunds() + seller.getPrice(), 2));
			seller.logItem(single, -1);
		}
		// The tax part of the cost leaves the economy.
		funds = TUMaths.roundDouble(funds - sellerCost, 2);
		// One item goes into the first similar stack with room, otherwise into an empty output
		// slot. The room check above makes one of these available.
		addToStorage(single);
		logItem(single, 1);
		
		getGrid().consumePower(this, getActionPower());
		setConsumingPower(true);
		setFailReason("None");
	}
	
	private boolean hasRoomFor(ItemStack stack) {
		for(ItemStack out : getOutputItems()) {
			if(out.isSimilar(stack) && out.getAmount() < out.getMaxStackSize()) {
				return true;
			}
		}
		return false;
	}
	
	private void addToStorage(ItemStack single) {
		for(ItemStack out : getOutputItems()) {
			if(out.isSimilar(single) && out.getAmount() < out.getMaxStackSize()) {
				out.setAmount(out.getAmount() + 1);
				return;
			}
		}
		int slot = getOutputSlot();
		if(slot != -1) {
			getInventory().setItem(slot, single);
		}
	}
	
	/**
	 * The tax on one item bought by the importer from the exporter: the flat tax plus 1 for every
	 * taxDistanceAmount blocks between them. Exporters in another world count as 1000 blocks
	 * away.
	 */
	public static double getTax(Importer importer, Exporter exporter) {
		// For example, flat tax 1 with taxDistanceAmount 50 and 125 blocks apart gives 1 + 125 /
		// 50 = 3.5. The result is not rounded here.
		double tax = flatTax;
		if(taxDistanceAmount > 0) {
			Location a = importer.getLocationREADONLY();
			Location b = exporter.getLocationREADONLY();
			// The 1000 also applies when either location or world is missing.
			double distance = 1000;
			if(a != null && b != null && a.getWorld() != null && a.getWorld().equals(b.getWorld())) {
				distance = a.distance(b);
			}
			// The distance is a double, so the tax grows smoothly with distance instead of in
			// whole steps.
			tax += distance / taxDistanceAmount;
		}
		return tax;
	}

	@Override
	public void visualUpdate(boolean blockPresent) {
		visualIconUpdate(blockPresent, Material.HOPPER, 1);
	}

	@Override
	public void recreateInv() {
		inv = TUInventory.createInventory(MineItems.uiTitle() + deviceName, 6, deviceName);
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		if(event.getSlot() == 2) {
			// The click only picks the item; the cursor stack is left with the player.
			event.setCancelled(true);
			ItemStack cursor = event.getCursor();
			if(TUItems.isValid(cursor)) {
				ItemStack target = cursor.clone();
				// The target is stored as a single item, so the saved string and the icon always
				// show an amount of 1.
				target.setAmount(1);
				setTargetItem(target);
			}else {
				setTargetItem(null);
			}
			updateUI();
			return;
		}
		if(event.getSlot() == 4) {
			event.setCancelled(true);
			if(event.isShiftClick()) {
				startInput(player, true);
			}else if(event.isLeftClick()) {
				// Funds are paid back in full and zeroed; an empty balance sends no message.
				if(funds > 0) {
					MineMain.getEconomy().depositPlayer(player, funds);
					MineUtil.sendMessage(player, ChatColor.GREEN + "Collected $" + funds + " from the importer.");
					funds = 0;
					updateUI();
				}
				return;
			}else if(event.isRightClick()) {
				startInput(player, false);
			}
			// Closing the inventory lets the player type in chat; the input handler reopens it
			// afterwards.
			player.closeInventory();
		}
	}
	
	/**
	 * Asks in chat for an amount to deposit (taken from the player's balance) or for the new buy
	 * price.
	 */
	private void startInput(Player player, boolean deposit) {
		class chatInput extends ChatInput{

			public chatInput(String startMessage, boolean numbersonly) {
				super(startMessage, numbersonly);
				setIgnorePeriod(true);
			}

			@Override
			public void inputAction(String message) {
				// Text that Double.valueOf cannot parse throws NumberFormatException here, before
				// any balance, funds or price change.
				double value = Double.valueOf(message);
				// Negative, infinite or NaN entries change nothing.
				if(Double.isFinite(value) && value >= 0) {
					// The value is rounded to 2 places before use, so the amount withdrawn from
					// the player equals the amount added to funds.
					value = TUMaths.roundDouble(value, 2);
					if(deposit) {
						// A deposit goes through only if the player's balance covers it. Otherwise
						// nothing is withdrawn or added.
						if(MineMain.getEconomy().has(player, value)) {
							MineMain.getEconomy().withdrawPlayer(player, value);
							funds = TUMaths.roundDouble(funds + value, 2);
							MineUtil.sendMessage(player, ChatColor.GREEN + "Deposited $" + value + " into the importer.");
						}else {
							MineUtil.sendMessage(player, ChatColor.RED + "You do not have $" + value + ".");
						}
					}else {
						buyPrice = value;
					}
				}
				// The price message is sent even for a refused entry, so the player sees the price
				// that still stands.
				if(!deposit) {
					MineUtil.sendMessage(player, ChatColor.YELLOW + "Buy price set to $" + buyPrice + ".");
				}
				updateUI();
				player.openInventory(getInventory());
			}
			
		}
		chatInput input = new chatInput(deposit ? "Enter the amount to deposit in chat now!" : "Enter the new buy price in chat now!", false);
		input.start(player);
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, Importer.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new Importer(null).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Iron Plate", 3));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 3));
		RecipeUtils.addDefaultRecipe(new Importer(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
	
	/**
	 * funds and buyPrice start at 0, so a new importer buys only from exporters whose price plus
	 * tax is 0 until a price is set.
	 */
	private double funds;
	private double buyPrice;
	private String targetItemString;
	private transient ItemStack targetItem;
	
	// gets and sets
	/**
	 * The item this importer buys, or null. It is saved as a stack string and rebuilt on first
	 * use after a load.
	 */
	public ItemStack getTargetItem() {
		// The stack is transient and rebuilt from the saved string on first use. A null string
		// keeps the target null.
		if(targetItem == null && targetItemString != null) {
			targetItem = TUItems.createStackFromString(targetItemString);
		}
		return targetItem;
	}

	public void setTargetItem(ItemStack targetItem) {
		this.targetItem = targetItem;
		// The stack and its saved string are set together. Passing null clears both.
		this.targetItemString = targetItem == null ? null : TUItems.createStackString(targetItem);
	}

	public double getBuyPrice() {
		return buyPrice;
	}

	public double getFunds() {
		return funds;
	}

	public void setFunds(double funds) {
		this.funds = funds;
	}
	
}
