/*
 * Packs matching items into crate items and unpacks crates back into their contents. Slots 0–17
 * are inputs and 27–44 are outputs, with a gold-pane row between them that holds the toggle icon
 * at 22. Each action groups the inputs by identical type and meta and packs the first group that
 * reaches MineMain.crateSize into one crate. Only if no crate was made does it unpack a single
 * crate, and power is consumed only when one of these happened. A crate stores its serialized
 * contents and pack size in persistent data, and its nesting tier is written as a roman-numeral
 * suffix in its display name.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.RomanNumeral;
import com.MT.triggersUtility.SkullCreator;
import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class CrateManager extends Device{
	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Crate Manager";
	
	/**
	 * When false, crates in the input are unpacked; when true, crates are packed into higher-tier
	 * crates and never unpacked.
	 */
	private boolean crateCrates = false;
	
	public CrateManager(Location loc) {
		super(loc);

		deviceName = classSpacedNamed;
		
		setMaterial("LOOM");
		setActionPower(2);
		setIdlePower(1);
		setActionTimer(1);
		customSlots();
		setOpenable(true);
		setUseUI(true);
		updateDeviceHeadItem();	
	}
	
	/**
	 * Guards a one-time layout change, so the slot reset and the cleanup task run only once per
	 * device instance.
	 */
	private boolean newCrateUpdate = false;
	
	@Override
	public void postCreate(boolean isFirstTime) {
		if (newCrateUpdate) {
			return;
		}
		
		newCrateUpdate = true;
		customSlots();
		// After a 100-tick delay, the task removes orange panes and redstone lamps left in row
		// 9–17, which has now become input space.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
			 
            public void run() {
            	// clear leftover UI items from the old input layout
            	for (int i=9; i < 18;i++) {
            		ItemStack stack = getInventory().getItem(i);
            		
            		if (stack != null && (stack.getType().equals(Material.ORANGE_STAINED_GLASS_PANE) ||
            				stack.getType().equals(Material.REDSTONE_LAMP))) {
            			// Setting the amount to 0 empties the slot's stack in place instead of
            			// replacing it.
            			stack.setAmount(0);
            		}
            	}
            }
		}, 100L);
	}
	
	/**
	 * There are 18 input slots (0–17) and 18 output slots (27–44). Row 18–26 is left out of the
	 * clickable slots because updateUI fills it with panes and the toggle.
	 */
	public void customSlots() {
		ArrayList<Integer> slots = new ArrayList<Integer>();
		ArrayList<Integer> inputs = new ArrayList<Integer>();

		for (int i=0;i<=17;i++) {
			slots.add(i);
			inputs.add(i);
		}
		
		ArrayList<Integer> outputs = new ArrayList<Integer>();

		for (int i=27;i<=44;i++) {
			outputs.add(i);
			slots.add(i);
		}
		
		setClickableSlots(slots);
		setOutputSlots(outputs);
		setInputSlots(inputs);
		
		standardMoverBehavior = true;
	}
	@Override
	public void recreateInv() {
		// Five rows give 45 slots, which matches the 0–44 layout used by customSlots.
		inv = TUInventory.createInventory(MineItems.whiteBold() + deviceName, 5, deviceName);
	}
	
	@Override
	public void updateUI() {
		// goldPane is transient, so it is rebuilt lazily whenever it is null.
		if (goldPane == null) {
			goldPane = MainMenu.createGoldPane();
		}
		
		for (int i = 18; i <= 26;i++) {
			getInventory().setItem(i, goldPane);
		}
		getInventory().setItem(22, createInfoIcon());
	}
	
	@Override
	public void action() {
		if (getGrid() == null) {
			return;
		}
		
		if (!getGrid().hasPower(getActionPower())) {
			setFailReason("Need more power");
			return;
		}
		
		if (getOutputSlot() == -1) {
			setFailReason("No output space");
			return;
		}
		
		boolean madeCrate = false;
		boolean unpackedCrate = false;
		
		//group inputs by item type
		List<List<ItemStack>> groups = new ArrayList<>();
		
		//separate items by output type
		for (ItemStack stack : getInputItems()) {
			if (stack == null || stack.getAmount() <= 0) {continue;}
			
			boolean isCrate = stack.getItemMeta().getPersistentDataContainer().has(crateKey);
			
			if (isCrate && !crateCrates) {continue;}
			
			if (isCrate) {
				// Depth is the crate's roman tier plus one. A plain "X Crate" gives getCrateDepth
				// −1 and depth 0, while "X Crate I" gives depth 2, which must not exceed
				// crateDepthMax.
				int newDepth = getCrateDepth(stack) + 1;
				
				if (newDepth > MineMain.crateDepthMax) {
					continue;
				}
			}
			
			boolean added = false;
			
			// Each group is keyed by its first member and found by a linear search with
			// itemsMatch.
			for (List<ItemStack> group : groups) {
				if (itemsMatch(group.get(0), stack)) {
					group.add(stack);
					added = true;
					break;
				}
			}
		    if (!added) {
		    	List<ItemStack> newGroup = new ArrayList<>();
		    	newGroup.add(stack);
		    	groups.add(newGroup);
		    }
		}
		
		//create crates
		for (List<ItemStack> group : groups) {
			int total = 0;
			for (ItemStack s : group) {
				total += s.getAmount();
			}
			// Items are removed across the group in order. For example, if crateSize were 9 and
			// the stacks held 5 and 6 (total 11), the first would drop to 0 and the second to 2.
			if (total < MineMain.crateSize) {
				continue;
			}
			ItemStack crate = createCrateStack(group.get(0));
			int toRemove = MineMain.crateSize;
			for (ItemStack s : group) {
				if (toRemove <= 0) break;
		        int remove = Math.min(s.getAmount(), toRemove);
		        s.setAmount(s.getAmount() - remove);
		        toRemove -= remove;
		    }
			madeCrate = true;
			getInventory().setItem(getOutputSlot(), crate);
			// The break limits each action to at most one crate.
			break;
		}
		
		//unpack crates if none could be made
		if (!madeCrate) {
			for (ItemStack stack : getInputItems()) {
		        if (stack == null || stack.getAmount() <= 0) continue;

		        boolean isCrate = stack.getItemMeta().getPersistentDataContainer().has(crateKey);
		        if (!isCrate || crateCrates) continue;

		        ItemStack unpacked = createStackFromCrate(stack);
		        int unpackAmount = unpacked.getAmount();

		        // A crate whose contents do not fit is skipped, and the next crate in the input is
		        // tried.
		        if (!hasFreeOutputSlots(unpacked, unpackAmount)) continue;

		        unpackedCrate = true;
		        placeIntoOutputSlots(unpacked, unpackAmount);
		        // Only one crate is consumed per action, even from a stack of several.
		        stack.setAmount(stack.getAmount() - 1); // consume one crate

		        break;
		    }

		}
		
		if (madeCrate || unpackedCrate) {
			setActionPower(getActionPower());
			getGrid().consumePower(this, getActionPower());
			setConsumingPower(true);
			
			if (MinetorioListener.isPlayerNearby1DOPT(getLocationREADONLY(),8)) {
				Sound sound = madeCrate ? Sound.BLOCK_BARREL_CLOSE : Sound.BLOCK_BARREL_OPEN;
				getLocationREADONLY().getWorld().playSound(getLocationREADONLY(), sound,0.4f,1.0f);
			}
		}
	}
	
	/**
	 * Returns 0 for items that are not crates and −1 for a plain crate, because its last word
	 * "Crate" is not a numeral. Otherwise it returns the numeral's value, so "Iron Plate Crate II"
	 * gives 2.
	 */
	public static int getCrateDepth(ItemStack stack) {
	    if (stack == null || !stack.hasItemMeta()) return 0;

	    ItemMeta meta = stack.getItemMeta();
	    if (!meta.hasDisplayName()) return 0;

	    String name = ChatColor.stripColor(meta.getDisplayName());
	    if (!name.contains("Crate")) return 0; // not crate

	    // Extract roman suffix, if any
	    String[] parts = name.split(" ");
	    if (parts.length == 0) return -1;

	    String roman = parts[parts.length - 1];

	   return romanToInt(roman);
	}
	/**
	 * Meta is compared in full, so display name, lore and persistent data must all be equal. Two
	 * items of the same type with no meta both count as a match.
	 */
	private boolean itemsMatch(ItemStack a, ItemStack b) {
	    if (a == null || b == null) return false;
	    if (a.getType() != b.getType()) return false;

	    ItemMeta ma = a.getItemMeta();
	    ItemMeta mb = b.getItemMeta();

	    if (ma == null && mb == null) return true;
	    if (ma == null || mb == null) return false;

	    // compare the full item meta
	    return ma.equals(mb);
	}
	
	/**
	 * Unstackable items need one empty slot per item. Stackable items need only one empty slot,
	 * because placeIntoOutputSlots puts the whole amount into a single slot.
	 */
	private boolean hasFreeOutputSlots(ItemStack item, int amount) {
	    if (item == null || amount <= 0) return false;

	    int maxStack = item.getMaxStackSize();

	    if (maxStack == 1) {
	        int free = 0;
	        for (int slot : getOutSlots()) {
	            ItemStack current = getInventory().getItem(slot);
	            if (current == null || current.getType().isAir()) {
	                free++;
	            }
	            if (free >= amount) return true;
	        }
	        return false;
	    } else {
	        // must have at least one empty slot
	        for (int slot : getOutSlots()) {
	            ItemStack current = getInventory().getItem(slot);
	            if (current == null || current.getType().isAir()) {
	                return true;
	            }
	        }
	        return false;
	    }
	}
	
	/**
	 * Follows the same two cases as hasFreeOutputSlots, so a placement made after a true check
	 * finds the empty slots it counted.
	 */
	private void placeIntoOutputSlots(ItemStack item, int amount) {
	    if (item == null || amount <= 0) return;

	    int maxStack = item.getMaxStackSize();

	    if (maxStack == 1) {
	        int remaining = amount;

	        for (int slot : getOutSlots()) {
	            if (remaining <= 0) break;

	            ItemStack current = getInventory().getItem(slot);
	            if (current != null && !current.getType().isAir()) continue;

	            ItemStack copy = item.clone();
	            copy.setAmount(1);

	            getInventory().setItem(slot, copy);
	            remaining--;
	        }

	    } else {
	        // stackable: place the whole unpacked stack into the first empty slot
	        for (int slot : getOutSlots()) {
	            ItemStack current = getInventory().getItem(slot);
	            if (current == null || current.getType().isAir()) {
	            	ItemStack copy = item.clone();
	                copy.setAmount(amount);
	                getInventory().setItem(slot, copy);
	                break;
	            }
	        }
	    }
	}
	
	private transient ItemStack goldPane;
	
	@Override
	public void onUIClick(InventoryClickEvent event) {
	
		if (event.getSlot() == 22) {
			crateCrates = !crateCrates;
			
			((Player)event.getWhoClicked()).playSound(event.getWhoClicked(), Sound.UI_BUTTON_CLICK,1.0f,1.0f);
			updateUI();
		}
	}
	
	@Override
	public ArrayList<String> extraInfoLore(){
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Crate Crates",new StringBuilder().append(crateCrates).append(" ").toString()));
	

		lore.add(" ");
		lore.add(ChatColor.YELLOW + " -> Click to toggle");
		
		return lore;
	}
	
	/**
	 * crateKey holds the serialized contents string and also marks a stack as a crate;
	 * crateSizeKey holds the number of items packed.
	 */
	public static NamespacedKey crateKey = new NamespacedKey(MineMain.getPlugin(), "MTCrateKey");
	public static NamespacedKey crateSizeKey = new NamespacedKey(MineMain.getPlugin(), "MTCrateSize");
	
	/**
	 * The head item is built once and cloned for every new crate.
	 */
	private static ItemStack baseCrateStack = 
			SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZmQ3NjFjYzE2NTYyYzg4ZDJmYmU0MGFkMzg1MDJiYzNiNGE4Nzg1OTg4N2RiYzM1ZjI3MmUzMGQ4MDcwZWVlYyJ9fX0=").clone();

	/**
	 * Works on a clone of fromStack, so the caller's stack keeps its amount. The name suffix
	 * advances as follows: "Iron Plate" becomes "Iron Plate Crate", "Iron Plate Crate" becomes
	 * "Iron Plate Crate I", and "Iron Plate Crate I" becomes "Iron Plate Crate II".
	 */
	public static ItemStack createCrateStack(ItemStack fromStack) {
		fromStack = fromStack.clone();
		
		//failsafe
		if (fromStack.getType().equals(Material.POTION)) {
			// A Science Pack potion is stored as dirt named with its item key and tagged with
			// "MTInternal" lore. createStackFromCrate detects this marker and rebuilds the item
			// with getIndustrialItem.
			String pdc = MineItems.getMTItemKey(fromStack);
			if (pdc.contains("Science Pack")) {
				fromStack = TUItems.createItem(Material.DIRT, pdc, TUItems.basicLore("MTInternal"));
			}
		}
		
		fromStack.setAmount(MineMain.crateSize);

		ItemStack stack = baseCrateStack.clone();
		ItemMeta im = stack.getItemMeta();

		im.getPersistentDataContainer().set(crateKey, PersistentDataType.STRING, TUItems.createStackString(fromStack));
		im.getPersistentDataContainer().set(crateSizeKey, PersistentDataType.INTEGER, MineMain.crateSize);
		
		String itemName = TUItems.getItemName(fromStack); //add crate to end
		
		if (itemName.contains(" Crate")) {
			if (itemName.contains(" Crate ")) {
				int val = RomanNumeral.valueOf(itemName.split(" Crate ")[1]) + 1;
				itemName = itemName.split(" Crate ")[0] + " Crate " + RomanNumeral.convertToRoman(val);
			}else {
				itemName += " I";
			}
		}else {
			itemName += " Crate";
		}
		
	
		
		im.setDisplayName(MineItems.goldBold() + itemName);
		im.getPersistentDataContainer().set(MineItems.isMinetorioItemKey, PersistentDataType.STRING, "MT_IS_MINETORIO_ITEM");
		stack.setItemMeta(im);
		
		ArrayList<String> lore = new ArrayList<String>();

		// The lore shows the name up to " Crate" together with getTotal's count, which is read
		// back from the display name set just above.
		String baseName = TUItems.getItemName(fromStack);
		
		if (baseName.contains(" Crate")) {
			baseName = baseName.split(" Crate")[0];
		}
		lore.add(ChatColor.WHITE + " " + baseName + " x" + getTotal(stack));
		lore.add(" ");
		
		lore.addAll(MineUtil.wrapText(" Can be unpacked by placing on the ground, or by placing inside a Crate Manager!", 45, ChatColor.WHITE, 1));
		im = stack.getItemMeta();
		im.setLore(lore);
		stack.setItemMeta(im);
		
		return stack;
	}
	
	/**
	 * The total is size raised to (tier + 1), multiplied by the stack amount. A plain "Iron Plate
	 * Crate" returns tier −1 and so just the size. With a size of 9, "Iron Plate Crate I" gives 9²
	 * = 81 per crate, so a stack of two gives 162.
	 */
	public static long getTotal(ItemStack stack) {
	    if (stack == null || !stack.hasItemMeta()) return MineMain.crateSize;

	    ItemMeta meta = stack.getItemMeta();
	    if (!meta.hasDisplayName()) return MineMain.crateSize;

	    String name = ChatColor.stripColor(meta.getDisplayName());
	    
	    int size = getStoredCrateSize(stack);
	    
	    int tier = extractRomanTier(name) + 1;

	    if (tier <= 0) return size; // plain crate

	    long wheatPerItem = (long)Math.pow(size, tier);

	    return wheatPerItem * stack.getAmount();
	}

	
	private static int extractRomanTier(String name) {
	    // A name with no space returns tier 1, so getTotal counts it as size².
	    if (!name.contains(" ")) return 1;

	    String[] parts = name.split(" ");
	    String last = parts[parts.length - 1];

	    return romanToInt(last);
	}

	private static int romanToInt(String roman) {
	    return switch (roman) {
	        case "I" -> 1;
	        case "II" -> 2;
	        case "III" -> 3;
	        case "IV" -> 4;
	        case "V" -> 5;
	        case "VI" -> 6;
	        case "VII" -> 7;
	        case "VIII" -> 8;
	        case "IX" -> 9;
	        case "X" -> 10;
	        default -> -1; // not a roman numeral
	    };
	}
	
	/**
	 * The serialized contents are restored, and their amount is then set from the stored crate
	 * size.
	 */
	public static ItemStack createStackFromCrate(ItemStack crate) {
		ItemMeta im = crate.getItemMeta();
		ItemStack stack = TUItems.createStackFromString(im.getPersistentDataContainer().get(crateKey, PersistentDataType.STRING));
		
		if (stack.getType() == Material.DIRT && TUItems.hasLoreLineNoColor(stack, "MTInternal")) { //failsafe
			stack = MineItems.getIndustrialItem(TUItems.getItemName(stack));
		}
		int size = getStoredCrateSize(crate);
		stack.setAmount(size);
		return stack;
	}
	/**
	 * A stack with no meta falls back to MineMain.crateSize; meta without the size key falls back
	 * to 9.
	 */
	public static int getStoredCrateSize(ItemStack stack) {
	    if (stack == null || !stack.hasItemMeta()) return MineMain.crateSize;

	    ItemMeta meta = stack.getItemMeta();
	    Integer stored = meta.getPersistentDataContainer().get(
	            crateSizeKey,
	            PersistentDataType.INTEGER
	    );

	    return stored != null ? stored : 9;
	}
	
	/**
	 * Registers the device class, its Logistics menu entry, and a basic recipe of three Iron
	 * Plates and one Electronic Circuit.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, CrateManager.class);
		
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new CrateManager(null).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Iron Plate",3));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit",1));
		RecipeUtils.addDefaultRecipe(new CrateManager(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
}
