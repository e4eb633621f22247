/*
 * A note-block device that buys power from a chosen Power Provider and stores up to 1000 units
 * locally. The player deposits economy money into the receiver and picks a provider from a
 * scrolling menu. The receiver remembers that provider as a location string and resolves it again
 * on every use. Each action tick it sizes a purchase against remaining capacity, funds, provider
 * grid power and transmission cost, then moves both power and money. It raises status flags that
 * the information item in its interface reads. When the device is removed, any unspent funds go
 * back to the player who placed it.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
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
import com.MT.xxxtrigger50xxx.PowerGrid.PowerGrid;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**.
 * Power Receiver
 *
 */
public class PowerReceiver extends Device {

	private static final long serialVersionUID = -3929309766254451315L;
	private static String classSpacedNamed = "Power Receiver";

	/**
	 * Local charge, kept between 0 and MAX_CAPACITY by addPower and consumePower.
	 */
	private int storedPower = 0;

	public PowerReceiver(Location loc) {
		super(loc);
		this.setMaterial("NOTE_BLOCK");
		this.deviceName = classSpacedNamed;

		this.setActionTimer(1);

		this.setOpenable(true);

		this.setGridRange(10);

		this.setStoreForm(false);

		this.setUseUI(true);

		setAllowPowerIndicator(true);

		updateDeviceHeadItem();

		displayLockedHorizontal = true;

		// A null location is used when building throwaway instances for item and recipe
		// registration, so no pylon is attached then.
		if (loc != null) {
			addBuiltInPylon(25);
		}
	}

	/**
	 * Money the player has deposited and not yet spent. action draws on it, and onDeviceRemove
	 * refunds the rest.
	 */
	private double loadedFunds = 0;

	@Override
	public void updateUI() {
		// Builds the lore for the single information item in slot 13. Economy-related lines appear
		// only when an economy is hooked, and provider details appear only while the stored
		// provider still resolves to a device with a grid.
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(
				" Stored Power", storedPower + "/" + 1000));

		if (MineMain.getEconomy() != null) {
			String name = getPRName();
			if (name == null) {
				name = "Not Set";
			}

			lore.add(MineUtil.colon(" Name", name));
			lore.add(MineUtil.colon(" Shift Click", "Set Name"));

			lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Find Provider"));
			lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Right_Click"), "Deposit Funds"));

			lore.add(MineUtil.colon(" Funds", "" + TUMaths.roundDouble(loadedFunds, 2)));

			if (this.provider != null) {
				if (getProvider() != null && getProvider().getGrid() != null) {
					PowerProvider p = getProvider();
					int kwPrice = (int) (p.getWattPrice() * 1000);
					lore.add(MineUtil.colon(" Watt Price",
							p.getWattPrice() + " (" + kwPrice + " kw)"));

					PowerGrid grid = p.getGrid();

					lore.add(MineUtil.colon(" Provider Power",
							TUMaths.simplifyNumber(grid.batteryPower()) + "/" + TUMaths.simplifyNumber(grid.batteryMaxCapacity())));
					lore.add(MineUtil.colon(" Power Generation",
							TUMaths.simplifyNumber(grid.getLogger().getLastGenerate()) + "/" + TUMaths.simplifyNumber(grid.getPotentialGeneration())));

					lore.add(" ");

					// The slowdown flag is set when stored power fell since the last tick. The two
					// messages tell apart a grid whose last consumption fits within its current
					// plus battery power from one that does not.
					if (providerSlowdown && !providerFailure) {
						if (grid.getLogger().getLastConsume() <= grid.getPower() + grid.batteryPower()) {
							lore.add(MineItems.greenBold() + " !! Using Grid Power");
						} else {
							lore.add(MineItems.yellowBold() + " !! Provider Not Meeting Power Demand");
						}
					}

					if (providerTransmissionFailure) {
						lore.add(MineItems.redBold() + " !! Provider Cannot Transmit Power Needed");
					}

					if (providerFailure) {
						lore.add(MineItems.redBold() + " !! No Power From Provider");
					}

					if (priceChange) {
						lore.add(MineItems.redBold() + " !! Provider Increased Price");
					}
				}
			}

			lore.add(" ");
		}

		ArrayList<String> text = MineUtil
				.wrapText("This can only be "
						+ "charged from power transmitters and power providers. "
						+ "It will only use its power if the grid is not making any"
						+ " power and the batteries on the grid are drained.", 45);

		for (String str : text) {
			lore.add(" " + ChatColor.GRAY + str);
		}

		ItemStack stack = TUItems.createItem(Material.OBSERVER,
				MineItems.whiteBold() + "Device Information", lore);
		stack = TUItems.setModelData(stack, 9531);

		Inventory inv = getInventory();

		inv.setItem(13, stack);

		ItemStack gPane = MainMenu.createGoldPane();

		// Fills slots 0 through 26 with gold panes, skipping slot 13, which holds the information
		// item.
		for (int i = 0; i <= 26; i++) {
			if (i != 13) {
				inv.setItem(i, gPane);
			}
		}
	}

	/**
	 * Watt price recorded when the provider was selected. Any later rise above it stops purchases
	 * until the provider is selected again.
	 */
	private double lastPrice = 0;

	private boolean providerSlowdown = false;
	private boolean providerFailure = false;
	private boolean providerTransmissionFailure = false;
	private boolean priceChange = false;
	/**
	 * Stored power at the previous action, compared against the current value to detect that power
	 * is draining.
	 */
	private int lastStored = storedPower;

	@Override
	public void action() {
		providerSlowdown = false;
		providerFailure = false;
		providerTransmissionFailure = false;
		priceChange = false;

		if (lastStored > storedPower) {
			providerSlowdown = true;
		}

		lastStored = storedPower;

		PowerProvider pp = getProvider();

		if (getGrid() != null) {
			if (pp != null) {
				if (pp.getGrid() != null) {
					// Returns before buying anything. Reselecting the provider in the selector
					// resets lastPrice and lifts the block.
					if (pp.getWattPrice() > lastPrice) {
						priceChange = true;
						return;
					}

					if (storedPower < MAX_CAPACITY) {
						int capacityLeft = MAX_CAPACITY - storedPower;
						// Example: storedPower 400, loadedFunds 50, price 0.1 gives capacityLeft
						// 600 and maxAfford 500, so needed starts at 500.
						int maxAfford = (int) (loadedFunds / pp.getWattPrice());

						int needed = Math.min(capacityLeft, maxAfford);

						// Do some magic to cover loss from transmission
						int simLoss = pp.getTransmissionCost(this, needed);
						// The transmission cost for the amount is added on top, but the total
						// never exceeds what the funds can buy. Continuing the example, a cost of
						// 20 gives min(520, 500) = 500.
						needed = Math.min(needed + simLoss, maxAfford);

						// A single tick buys at most a quarter of capacity, 250 units, so the
						// example's 500 becomes 250 at a price estimate of 25.
						if (needed >= MAX_CAPACITY / 4) needed = MAX_CAPACITY / 4;

						if (needed > 0) {
							double priceEsti = pp.getWattPrice() * needed;

							if (!pp.getGrid().hasPower(needed)) {
								// When the provider's grid can't cover the request, the request
								// falls back to its battery plus current power, minus the
								// transmission cost of that amount, still capped by funds.
								int remain = pp.getGrid().batteryPower()  + pp.getGrid().getPower();

								// Again, cover loss from transmission
								simLoss = pp.getTransmissionCost(this, remain);
								remain -= simLoss;

								if (remain <= 0) {
									providerTransmissionFailure = true;
									return;
								} else {
									needed = Math.min(remain, maxAfford);
									priceEsti = pp.getWattPrice() * needed;
								}
							}

							if (loadedFunds >= priceEsti) {
								// Money moves only when sendPower reports success. A failed send
								// keeps the funds and sets providerFailure.
								if (!pp.sendPower(this, needed, pp.getTransmissionCost(this, needed))) {
									providerFailure = true;
								} else {
									loadedFunds -= priceEsti;
									pp.addFunds(priceEsti);
								}
							} else {
								setFailReason(" Insufficient funds");
							}
						}
					}

					return;
				}
			}
		}
	}

	@Override
	public void onDeviceRemove() {
		if (MineMain.getEconomy() != null) {
			if (getPlacerUUID() != null) {
				OfflinePlayer op = Bukkit.getOfflinePlayer(getPlacerUUID());

				if (!op.isOnline()) {
					MineMain.getEconomy().depositPlayer(op, loadedFunds);
				} else {
					MineMain.getEconomy().depositPlayer(op.getPlayer(), loadedFunds);
				}
			}
		}
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		// Each threshold check overrides the previous one: 0 is red, 1–249 orange, 250–499 yellow,
		// 500–999 green, and 1000 lime.
		Material mat = Material.RED_CONCRETE;

		if (this.getStoredPower() > 0) {
			mat = Material.ORANGE_CONCRETE;
		}

		if (this.getStoredPower() >= 250) {
			mat = Material.YELLOW_CONCRETE;
		}

		if (this.getStoredPower() >= 500) {
			mat = Material.GREEN_CONCRETE;
		}

		if (this.getStoredPower() >= 1000) {
			mat = Material.LIME_CONCRETE;
		}

		visualIconUpdate(nearbyPlayer, mat, 1.0);
	}

	/**.
	 * Handles clicks on the device information item.
	 * @param event - event called.
	 */
	@Override
	public void onUIClick(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();

		// Only the information item reacts, and only when an economy is present. Shift-click
		// renames, left click opens the provider selector, and right click deposits money.
		if (event.getSlot() == 13) {
			if (MineMain.getEconomy() == null) {
				return;
			}
			
			if (event.isShiftClick()) {
				class chatInput extends ChatInput {
					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
					}

					@Override
					public void inputAction(String message) {
						PowerReceiver.this.setPRName(message);

						PowerReceiver.this.updateUI();
						player.openInventory(PowerReceiver.this.getInventory());
					}
				}

				final chatInput input = new chatInput(
						"Input the name for the reciever now.", false);
				
				input.start(player);
			} else {
				if (event.isLeftClick()) {
					openProviderSelect(player);
				}
				
				if (event.isRightClick()) {
					class chatInput extends ChatInput {
						public chatInput(String startMessage, boolean numbersonly) {
							super(startMessage, numbersonly);
						}

						@Override
						public void inputAction(String message) {
							// The prompt is created numbers-only. The amount is taken from the
							// player's balance only when it is positive and the balance covers it.
							int amount = Integer.valueOf(message);
							
							// Looks the player up again by UUID, since the chat reply arrives
							// after the click event.
							Player pp = Bukkit.getPlayer(player.getUniqueId());
							
							if (amount > 0 && MineMain.getEconomy().getBalance(pp) >= amount) {
								MineMain.getEconomy().withdrawPlayer(pp, amount);
								
								MineUtil.sendMessage(pp,
										LocaleUtil.messageText("PR_Input")
										.replace("%amount%", "" + amount));
								
								PowerReceiver.this.loadedFunds += amount;
							} else {
								MineUtil.sendWarning(pp,
										LocaleUtil.messageText("PR_No_Money"));
							}
							
							PowerReceiver.this.updateUI();
							pp.openInventory(PowerReceiver.this.getInventory());
						}
					}

					final chatInput input = new chatInput(LocaleUtil.messageText("PR_Input"), true);
					
					input.start(player);
				}
			}
		}
	}

	/**.
	 * Returns the PR name.
	 * @return prName
	 */
	public String getPRName() {
		return this.prName;
	}

	/**.
	 * Sets the PR name.
	 * @param name - name string.
	 */
	public void setPRName(String name) {
		this.prName = name;
	}

	private String prName;
	/**
	 * Selected provider stored as a location string, not a reference. getProvider turns it back
	 * into a device.
	 */
	private String provider;

	//Get all Power Providers within range.
	public ArrayList<PowerProvider> getPossibleProviders() {
		ArrayList<PowerProvider> providers = new ArrayList<PowerProvider>();

		// Only providers attached to a grid are returned, because the selector lore reads grid
		// values from each one.
		for (Device d : Device.getNearbyDevicesByType(this.getLocation(),
				100000000, "Power Provider")) {
			if (d.getGrid() != null) {
				PowerProvider dev = (PowerProvider) d;

				providers.add(dev);
			}
		}

		return providers;
	}

	//Gets the actual provider.
	public PowerProvider getProvider() {
		if (this.provider != null) {
			Location loc = getProviderLocation();

			if (loc != null) {
				Device device = Device.getDevice(loc);

				if (device != null) {
					if (device instanceof PowerProvider) {
						return (PowerProvider) device;
					}
				}
			}
		}

		return null;
	}

	//Gets provider from string location.
	private Location getProviderLocation() {
		return TUMaths.getStringLocation(this.provider);
	}

	/**.
	 * // How much power is needed to fill the battery
	 * @return power number.
	 */
	public int getNeededPower() {
		return 1000 - storedPower;
	}

	/**.
	 * // Gets current power stored.
	 * @return power stored.
	 */
	public int getStoredPower() {
		return storedPower;
	}

	/**.
	 * // Adds power to storage.
	 * @param amount - amount of power to add.
	 */
	public void addPower(int amount) {
		// Adds the amount, then clamps the total to MAX_CAPACITY, so any surplus is dropped.
		storedPower += amount;
		if (storedPower > MAX_CAPACITY) {
			storedPower = MAX_CAPACITY;
		}
	}

	/**.
	 * // Removes power from the storage.
	 * @param amount - amount of power to remove
	 */
	public void consumePower(int amount) {
		// Subtracts the amount, then clamps at zero, so over-consumption never makes the store
		// negative.
		storedPower -= amount;
		if (storedPower < 0) {
			storedPower = 0;
		}
	}

	// Can it fulfill the passed value?
	public boolean hasPower(int amount) {
		if (storedPower >= amount) {
			return true;
		} else {
			return false;
		}
	}

	private static final int MAX_CAPACITY;

	static {
		MAX_CAPACITY = 1000;
	}

	/**.
	 * // Device adder.
	 */
	public static void addDevice() {
		// Registers the class under its spaced name, adds its item to the guide's power category,
		// and adds an advanced crafting recipe. Each registration builds a fresh location-less
		// instance for its item.
		MinetorioListener.deviceClasses.put(classSpacedNamed,
				PowerReceiver.class);
		ItemMenu.registerDeviceStack(classSpacedNamed,
				ItemMenu.Category.POWER, (new PowerReceiver(null))
				.getDeviceStack(), false);

		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.REDSTONE_TORCH));
		ings.add(MineItems.getIndustrialItem("Iron Plate", 7));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		RecipeUtils.addDefaultRecipe(
				(new PowerReceiver(null)).getDeviceStack(), ings,
				MTRecipe.RecipeType.ADVANCED, true);
	}

	/**.
	 * // The menu used for selecting a given provider.
	 * @param player = player passed for interface createion
	 */
	public void openProviderSelect(final Player player) {
		player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);

		ItemStack pane = MainMenu.createGoldPane();

		// The provider list is snapshotted when the menu opens, so providers that appear later
		// show up only after reopening.
		final ArrayList<PowerProvider> providers = new ArrayList<PowerProvider>(getPossibleProviders());

		// Maps each item built for the menu back to its provider, so a click can find the provider
		// from the clicked item.
		final HashMap<ItemStack, PowerProvider> stacks = new HashMap<ItemStack, PowerProvider>();

		class leaderScroller extends TUInterfaceScrolling {
			public leaderScroller(String name, int rows) {
				super(name, rows);
			}

			@Override
			public ItemStack defineScrolling(int i) {
				// Returns null past the end of the list, which leaves the remaining scrolling
				// slots empty.
				if (providers.size() > i) {
					PowerProvider provider = providers.get(i);

					ArrayList<String> lore = new ArrayList<String>();

					double kwPrice = TUMaths.roundDouble(
							provider.getWattPrice() * 1000, 4);
					
					DecimalFormat df = new DecimalFormat("0.0000");
					
					String watt = df.format(provider.getWattPrice());
					
					lore.add(MineUtil.colon(" Watt Price",
							watt + " (" + kwPrice + " per kw)"));

					PowerGrid grid = provider.getGrid();

					lore.add(MineUtil.colon(" Stored Power",
							TUMaths.simplifyNumber(grid.batteryPower()) + "/" + TUMaths.simplifyNumber(grid.batteryMaxCapacity())));
					lore.add(MineUtil.colon(" Available Power", TUMaths.simplifyNumber(grid.getPower())));
					lore.add(MineUtil.colon(" Power Generation",
							TUMaths.simplifyNumber(grid.getLogger().getGenerationRate()) + "/" + TUMaths.simplifyNumber(grid.getPotentialGeneration())));
					lore.add(MineUtil.colon(" Transmission Loss",
							provider.getTransmissionLoss(PowerReceiver.this) * 100 + "%"));

					lore.add(" ");
					lore.add(ChatColor.WHITE + "  -> Click to select provider");

					ItemStack stack = TUItems.createItem(Material.PAPER,
							MineItems.whiteBold() + "Provider - " + provider.getPlacerName(), lore);
					
					stacks.put(stack, provider);

					return stack;
				}

				return null;
			}

			@Override
			public void scrollingActionClick(Player p, ItemStack item,
					InventoryClickEvent e) {

				PowerProvider provider = stacks.get(item);

				p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);

				PowerReceiver.this.updateUI();

				// Saves the provider's location and resets lastPrice to its current price, which
				// clears any price-increase block in action.
				PowerReceiver.this.provider = TUMaths
						.locationString(provider.getLocation());
				
				PowerReceiver.this.lastPrice = provider.getWattPrice();
				
				p.openInventory(PowerReceiver.this.getInventory());
			}
		}

		leaderScroller face = new leaderScroller(ChatColor.GOLD + "" + ChatColor.BOLD + "Power Provider Selector", 6);

		// The bottom row, slots 45–53, is filled with panes except 47, 49 and 51, which hold the
		// left scroller, return button and right scroller. Slots 0–44 show providers.
		for (int i = 45; i <= 53; i++) {
			if (i != 47 && i != 51 && i != 49) {
				face.addComponent(new TUIComponent(i, pane));
			}
		}

		ArrayList<Integer> scrollingSlots = new ArrayList<Integer>();

		for (int j = 0; j <= 44; j++) {
			scrollingSlots.add(j);
		}

		face.setScrollingSlots(scrollingSlots);

		final TUIComponent leftScroller = MineUtil.createLeftScroll(47);
		final TUIComponent rightScroller = MineUtil.createRightScroll(51);

		class returnButton extends TUIComponent {
			public returnButton(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
				player.openInventory(PowerReceiver.this.getInventory());
			}
		}

		TUIComponent returnButt = new returnButton(49, MainMenu.createReturnArrow());
		face.addComponent(returnButt);

		face.addComponent(leftScroller);
		face.addComponent(rightScroller);

		face.setLeftComp(leftScroller);
		face.setRightComp(rightScroller);
		face.updateScrolling();
		
		face.openInterface(player);
	}
}
