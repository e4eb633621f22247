package com.MT.xxxtrigger50xxx.Guide;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The /mt items menu and the registry behind it: every device item (registered by name through
 * registerDeviceStack) and every industrial item from items.yml (added by populateItemCategorys),
 * each under one category.
 */
public class ItemMenu 
{
	/**
	 * Declaration order sets the button order, the getAllItems order and the fallback (the first,
	 * POWER). The constant name forms the "CAT:" tag.
	 */
	public enum Category
	{
		POWER(Material.REDSTONE_BLOCK, "Generators, batteries, pylons and everything else for your power grid."),
		MANUFACTORING(Material.CRAFTING_TABLE, "Assemblers, furnaces and other devices that make items."),
		LOGISTICS(Material.CHEST, "Devices that move items and players around your factory."),
		AUTOMATION(Material.HOPPER, "Devices that farm, gather and do work in the world for you."),
		DEFENSE(Material.IRON_SWORD, "Turrets and other devices that protect your factory from biters."),
		ITEMS(Material.IRON_INGOT, "Plates, circuits, science packs and the other MT items.");
		
		// The icon and text of the category's button in the item menu.
		private final Material icon;
		private final String desc;
		
		Category(Material icon, String desc)
		{
			this.icon = icon;
			this.desc = desc;
		}
	}
	
	// Category -> entry name -> stack, in registration order. A name is listed in one category
	// only.
	private static HashMap<Category, LinkedHashMap<String, ItemStack>> categoryStacks = new HashMap<>();
	// Entries registered with the highlight flag; they glow in the menu.
	private static HashSet<String> highlighted = new HashSet<>();
	
	/**
	 * Lists a device's item under its name, so it shows in the item menu, in getAllItems() and
	 * for /mt give. Registering a name again replaces its entry. This may run at any time, also
	 * after populateItemCategorys (MTAPI.addCustomDeviceClass).
	 * 
	 * @param highlight the entry glows in the item menu
	 */
	public static void registerDeviceStack(String deviceName, Category category, ItemStack deviceStack, boolean highlight)
	{
		// Nulls and AIR stacks are ignored, so the maps never hold them.
		if(deviceName == null || category == null || deviceStack == null || deviceStack.getType().equals(Material.AIR))
		{
			return;
		}
		
		// The stack is stored as a copy, so ensureName and later changes by the caller stay apart.
		ItemStack stack = deviceStack.clone();
		ensureName(stack, deviceName);
		
		// The name is removed from every category, ITEMS included, so a device that moves category
		// or shares an item's name is listed once.
		for(LinkedHashMap<String, ItemStack> stacks : categoryStacks.values())
		{
			stacks.remove(deviceName);
		}
		
		getCategory(category).put(deviceName, stack);
		
		if(highlight)
		{
			// The highlight flag follows the latest registration of the name.
			highlighted.add(deviceName);
		}
		else
		{
			highlighted.remove(deviceName);
		}
	}
	
	/**
	 * Fills the ITEMS category with the industrial items, after the devices have registered.
	 * Running it again refreshes the list, so items changed in items.yml show up.
	 */
	public static void populateItemCategorys()
	{
		LinkedHashMap<String, ItemStack> items = getCategory(Category.ITEMS);
		// Only ITEMS is cleared; device entries stay.
		items.clear();
		
		for(String name : MineItems.getIndustrialItemNames())
		{
			ItemStack stack = MineItems.getIndustrialItem(name);
			
			if(stack == null || stack.getType().equals(Material.AIR))
			{
				continue;
			}
			
			// A device registered under the same name keeps its own entry.
			if(isDeviceEntry(name))
			{
				continue;
			}
			
			ensureName(stack, name);
			items.put(name, stack);
		}
	}
	
	/**
	 * Copies of every listed stack, devices first by category, then the industrial items. Each
	 * has a display name; callers may change the copies (/mt give sets the amount).
	 */
	public static ArrayList<ItemStack> getAllItems()
	{
		ArrayList<ItemStack> all = new ArrayList<>();
		
		for(Category cat : Category.values())
		{
			for(ItemStack stack : getCategory(cat).values())
			{
				all.add(stack.clone());
			}
		}
		
		return all;
	}
	
	public static void openItemMenu(Player player)
	{
		MainMenu.setLastPage(player, MainMenu.ITEMS);
		
		TUInterfaceScrolling face = new TUInterfaceScrolling(MineItems.goldBold() + "MT Items", 6) {
			
			@Override
			public ItemStack defineScrolling(int i) 
			{
				ArrayList<String> names = getCatNames(currentCategory());
				
				if(i < names.size())
				{
					return createMenuStack(currentCategory(), names.get(i));
				}
				else
				{
					return null;
				}
			}
			
			@Override
			public void scrollingActionClick(Player player, ItemStack item,
					InventoryClickEvent event) 
			{
				// For example, if the page size were 27, the third scrolling slot on page 1 gives
				// 1 * 27 + 2 = 29.
				int index = getPage() * getPageSize() + getScrollingSlots().indexOf(event.getSlot());
				// The names are read in the same order as in defineScrolling, so the index matches
				// the item shown.
				ArrayList<String> names = getCatNames(currentCategory());
				
				if(index < 0 || index >= names.size())
				{
					return;
				}
				
				String name = names.get(index);
				// The entry may have been replaced or removed since the page was drawn.
				ItemStack stored = getCategory(currentCategory()).get(name);
				
				if(stored == null)
				{
					return;
				}
				
				if(player.isOp())
				{
					// The stored stack is handed out as a copy, never the menu's own stack. A
					// shift click gives a full stack.
					ItemStack given = stored.clone();
					
					if(event.isShiftClick())
					{
						// Shift click gives a stack of the item's maximum size, for example 64.
						given.setAmount(given.getMaxStackSize());
					}
					
					// Whatever does not fit is returned by addItem and not given.
					player.getInventory().addItem(given);
					player.playSound(player.getLocation(), Sound.BLOCK_LAVA_POP, 0.5F, 1F);
				}
				else
				{
					// Players cannot take items, they are shown how to make them instead.
					player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1F, 1F);
					RecipeUtils.openRecipeViewer(player, MTRecipe.RecipeType.NONE, "Main Menu", 
							ChatColor.stripColor(stored.getItemMeta().getDisplayName()), false);
				}
			}
			
			// If no category tag is set, this falls back to POWER.
			public Category currentCategory()
			{
				for(Category cat : Category.values())
				{
					if(hasTag("CAT:" + cat.toString()))
					{
						return cat;
					}
				}
				
				// POWER is the first category and the button clicked on open.
				return Category.POWER;
			}
		};
		
		MainMenu.addScrollFrame(face, 18, 45, 46, 48, 50, 52, 53);
		
		for(int i = 9; i < 18; i++)
		{
			if(i != 13)
				face.addComponent(GuideMenu.pane(Material.WHITE_STAINED_GLASS_PANE, i));
		}
		
		// One button per category, centred in the top row.
		int slot = 1;
		for(Category cat : Category.values())
		{
			face.addComponent(createButton(cat, slot));
			slot++;
		}
		
		face.addComponent(MineUtil.createReturnArrow());
		
		String info = "Every MT device and item, sorted by category. Pick a category at the top.";
		if(player.isOp())
		{
			info += " Click an item to take one, shift click to take a full stack.";
		}
		else
		{
			info += " Click an item to see the recipes that make it.";
		}
		face.addComponent(MineUtil.createInfoComponent(13, info));
		
		// Select the first category when the menu opens
		face.getComponent(1).onLeftClick(player);
		
		face.openInterface(player);
	}
	
	private static TUIComponent createButton(Category cat, int slot)
	{
		// The button name comes from the constant name in lower case with capitalised words, so
		// POWER shows as Power.
		ItemStack itemStack = TUItems.createItem(cat.icon, MineItems.goldBold() + TUMaths.capitalizeWords(cat.toString().toLowerCase()));
		
		ArrayList<String> lore = new ArrayList<>();
		for(String str : MineUtil.wrapText(cat.desc, 40))
		{
			lore.add(ChatColor.WHITE + " " + str);
		}
		
		TUItems.addLore(itemStack, lore);
		// The tag name is the constant name, matching the "CAT:" check in currentCategory.
		return GuideMenu.createButton(cat.toString(), slot, itemStack);
	}
	
	private static ItemStack createMenuStack(Category cat, String name)
	{
		ItemStack stored = getCategory(cat).get(name);
		
		if(stored == null)
		{
			return null;
		}
		
		ItemStack stack = stored.clone();
		
		if(highlighted.contains(name))
		{
			// The glow is added to the copy only, never to the stored stack.
			stack = TUMaths.addGlow(stack);
		}
		
		return stack;
	}
	
	private static boolean isDeviceEntry(String name)
	{
		for(Category cat : Category.values())
		{
			// ITEMS is excluded, so an industrial item never counts as a device entry.
			if(!cat.equals(Category.ITEMS) && getCategory(cat).containsKey(name))
			{
				return true;
			}
		}
		
		return false;
	}
	
	// A copy of the names, so a registration while the menu is open cannot break the loop.
	private static ArrayList<String> getCatNames(Category cat)
	{
		return new ArrayList<>(getCategory(cat).keySet());
	}
	
	private static LinkedHashMap<String, ItemStack> getCategory(Category cat)
	{
		LinkedHashMap<String, ItemStack> stacks = categoryStacks.get(cat);
		
		if(stacks == null)
		{
			stacks = new LinkedHashMap<>();
			// The map is created on first use, so getCategory never returns null.
			categoryStacks.put(cat, stacks);
		}
		
		return stacks;
	}
	
	/**
	 * /mt give and tab completion find items by display name, so every listed stack gets one.
	 */
	private static void ensureName(ItemStack stack, String name)
	{
		ItemMeta meta = stack.getItemMeta();
		
		// A name already set is kept; only unnamed stacks get the white bold entry name.
		if(meta != null && !meta.hasDisplayName())
		{
			meta.setDisplayName(MineItems.whiteBold() + name);
			stack.setItemMeta(meta);
		}
	}
}
