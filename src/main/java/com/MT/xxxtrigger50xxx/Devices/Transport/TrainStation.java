package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * Cargo station for chest minecarts. Rows 0 and 1 are the header, rows 2 to 5 (slots 18 to 53)
 * the cargo, which movers can both fill and empty. Each action it loads cargo into, or unloads it
 * from, the chest minecarts next to it. With "Allow Train Catching" a passing cart is held at the
 * station until there is nothing more to move, then sent on at its old speed.
 */
public class TrainStation extends Device{

	private static final long serialVersionUID = 2215791046531870124L;
	private static String classSpacedNamed = "Train Station";
	
	/**
	 * "Virtual Train Connections".
	 */
	public static boolean allowVirtualConnections = true;
	
	/**
	 * Items moved per action, across all carts.
	 */
	public static int itemsPerAction = 64;
	
	private boolean loading = true;
	/**
	 * Carts held by this station and the velocity they had when caught.
	 */
	private transient HashMap<UUID, Vector> caughtCarts;
	
	public TrainStation(Location loc) {
		super(loc);
		setMaterial("CHISELED_STONE_BRICKS");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(2);
		ArrayList<Integer> cargo = new ArrayList<Integer>();
		// Slots 18 to 53 give 36 cargo slots, the bottom four rows of the six-row inventory.
		for(int i = 18; i <= 53; i++) {
			cargo.add(i);
		}
		setClickableSlots(cargo);
		// Each list gets its own copy, so later changes to one slot list do not alter the others.
		setInputSlots(new ArrayList<Integer>(cargo));
		setOutputSlots(new ArrayList<Integer>(cargo));
		setStoreForm(true);
		updateDeviceHeadItem();
	}

	@Override
	public void recreateInv() {
		inv = TUInventory.createInventory(MineItems.uiTitle() + deviceName, 6, deviceName);
	}

	@Override
	public void updateUI() {
		Inventory inv = getInventory();
		// Slots 0 to 17, the two header rows, are refilled with panes on every update.
		for(int i = 0; i <= 17; i++) {
			inv.setItem(i, MainMenu.createGoldPane());
		}
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Mode", loading ? "Loading Carts" : "Unloading Carts"));
		lore.add(MineUtil.colon(" Carts Held", "" + (caughtCarts == null ? 0 : caughtCarts.size())));
		lore.add(" ");
		lore.add(MineUtil.colon(" Click", "Switch Mode"));
		if(!getFailReason().equals("None")) {
			lore.add(" ");
			lore.add(" " + ChatColor.RED + getFailReason());
		}
		ItemStack stack = TUItems.createItem(loading ? Material.CHEST_MINECART : Material.MINECART, MineItems.whiteBold() + "Station Information", lore);
		inv.setItem(4, stack);
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		if(event.getSlot() == 4) {
			// Each click on the info icon flips between loading and unloading.
			loading = !loading;
			Player player = (Player) event.getWhoClicked();
			player.playSound(player, Sound.UI_BUTTON_CLICK, 1f, 1f);
			updateUI();
		}
	}

	@Override
	public void action() {
		if(getGrid() == null) {
			return;
		}
		// The map is transient, so after a load it starts empty here. Velocities stored before the
		// load are not kept.
		if(caughtCarts == null) {
			caughtCarts = new HashMap<UUID, Vector>();
		}
		Location center = getLocationREADONLY().clone().add(0.5, 0.5, 0.5);
		ArrayList<StorageMinecart> carts = new ArrayList<StorageMinecart>();
		// Carts within 1.5 blocks of the block centre on each axis count as at the station.
		for(Entity ent : center.getWorld().getNearbyEntities(center, 1.5, 1.5, 1.5)) {
			if(ent instanceof StorageMinecart) {
				carts.add((StorageMinecart) ent);
			}
		}
		// Carts that left (or were removed) are forgotten.
		ArrayList<UUID> present = new ArrayList<UUID>();
		for(StorageMinecart cart : carts) {
			present.add(cart.getUniqueId());
		}
		// Caught carts that are no longer in range are dropped, whether they left or were removed.
		caughtCarts.keySet().retainAll(present);
		
		if(carts.isEmpty()) {
			setFailReason("No cart at the station");
			return;
		}
		
		// The budget is shared by all carts. For example, if the first cart takes 50 of 64 items,
		// the next can take at most 14.
		int budget = itemsPerAction;
		for(StorageMinecart cart : carts) {
			int moved = 0;
			// Power is checked for each cart but paid once per action below, however many carts
			// moved items.
			boolean tried = budget > 0 && getGrid().hasPower(getActionPower());
			if(tried) {
				if(loading) {
					// Loading reads only the station's input slots. Unloading reads every cart
					// slot, and place() writes into the output slots.
					moved = transfer(getInventory(), getInSlots(), cart.getInventory(), budget);
				}else {
					moved = transfer(cart.getInventory(), null, getInventory(), budget);
				}
			}
			budget -= moved;
			if(moved > 0) {
				// A cart is caught only while MineMain.allowTrainTeleports is set. The velocity
				// kept is the one from the first catch, not from later actions.
				if(MineMain.allowTrainTeleports && !caughtCarts.containsKey(cart.getUniqueId())) {
					caughtCarts.put(cart.getUniqueId(), cart.getVelocity().clone());
				}
				if(caughtCarts.containsKey(cart.getUniqueId())) {
					// A held cart is stopped again on every action that moves items.
					cart.setVelocity(new Vector(0, 0, 0));
				}
			}else if(tried && caughtCarts.containsKey(cart.getUniqueId())) {
				// Nothing more to move: the cart goes on at the speed it came in with.
				cart.setVelocity(caughtCarts.remove(cart.getUniqueId()));
			}
		}
		// A budget below 64 means at least one item moved this action.
		if(budget < itemsPerAction) {
			getGrid().consumePower(this, getActionPower());
			setConsumingPower(true);
			setFailReason("None");
		}else {
			setFailReason(loading ? "Nothing to load" : "Nothing to unload");
		}
	}
	
	/**
	 * Moves up to max items from the given slots of one inventory (all slots when slots is null)
	 * into the other, stacking onto similar stacks first. Returns how many moved. Into the station
	 * only the cargo slots are used.
	 */
	private int transfer(Inventory from, ArrayList<Integer> fromSlots, Inventory to, int max) {
		int moved = 0;
		int size = from.getSize();
		// The loop stops as soon as max items have moved, even partway through the slots.
		for(int slot = 0; slot < size && moved < max; slot++) {
			if(fromSlots != null && !fromSlots.contains(slot)) {
				continue;
			}
			ItemStack stack = from.getItem(slot);
			if(!TUItems.isValid(stack)) {
				continue;
			}
			int want = Math.min(stack.getAmount(), max - moved);
			// place() can move fewer items than asked when the target fills. The rest stay in the
			// source slot.
			int placed = place(to, stack, want);
			if(placed > 0) {
				stack.setAmount(stack.getAmount() - placed);
				// A slot emptied by the move is set to null rather than left holding a zero-amount
				// stack.
				from.setItem(slot, stack.getAmount() <= 0 ? null : stack);
				moved += placed;
			}
		}
		return moved;
	}
	
	private int place(Inventory to, ItemStack stack, int amount) {
		ArrayList<Integer> slots = new ArrayList<Integer>();
		// This is an identity check. Only the station's own inventory is limited to its output
		// slots; any cart inventory uses every slot.
		if(to == getInventory()) {
			slots.addAll(getOutSlots());
		}else {
			for(int i = 0; i < to.getSize(); i++) {
				slots.add(i);
			}
		}
		int left = amount;
		// Similar stacks first, then empty slots.
		for(int slot : slots) {
			ItemStack in = to.getItem(slot);
			if(TUItems.isValid(in) && in.isSimilar(stack) && in.getAmount() < in.getMaxStackSize()) {
				int add = Math.min(left, in.getMaxStackSize() - in.getAmount());
				in.setAmount(in.getAmount() + add);
				to.setItem(slot, in);
				left -= add;
				if(left <= 0) return amount;
			}
		}
		for(int slot : slots) {
			ItemStack in = to.getItem(slot);
			if(!TUItems.isValid(in)) {
				ItemStack put = stack.clone();
				// An empty slot takes at most one full stack, and the loop carries on to the next
				// empty slot for the rest.
				int add = Math.min(left, put.getMaxStackSize());
				put.setAmount(add);
				to.setItem(slot, put);
				left -= add;
				if(left <= 0) return amount;
			}
		}
		// The count returned is what actually fit. It is less than amount only when the target ran
		// out of room.
		return amount - left;
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.CHEST_MINECART, 1);
	}

	/**
	 * Registered by MinetorioListener.registerDevices, which calls this for the recipe.
	 */
	public static void addRecipe() {
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Iron Plate", 4));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 2));
		ings.add(new ItemStack(Material.CHEST_MINECART, 1));
		ings.add(new ItemStack(Material.RAIL, 4));
		RecipeUtils.addDefaultRecipe(new TrainStation(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}

}
