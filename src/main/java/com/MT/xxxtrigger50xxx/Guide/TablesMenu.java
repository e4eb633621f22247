/*
 * Builds an in-game chest menu for editing the shared tables map, which holds serialized item
 * strings per category. Category buttons set a CAT:<name> tag on the interface, and
 * currentCategory reads it back, so the scrolling list, the add button's lore and removals all
 * follow that tag. Adding takes two steps: the add button sets a SELECTING tag, then the next
 * click in the player's own inventory serializes that item into the current list and clears the
 * tag. Shift right click on a listed item removes its source string, and left click hands the
 * player a copy.
 */
package com.MT.xxxtrigger50xxx.Guide;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class TablesMenu 
{
	public enum Category
	{
		SIFTER, CRUSHER, RESOURCE_ZONE
	}
	
	/**
	 * Static and shared by every open menu, so edits made in one are seen by all viewers. Values
	 * come from TUItems.createStackString, and a category with no entry has no list at all, which
	 * getCatStacks treats as empty.
	 */
	public static HashMap<Category , ArrayList<String>> tables = new HashMap<>();
	public static void openTablesMenu(Player player)
	{
		TUInterfaceScrolling face = new TUInterfaceScrolling(MineItems.goldBold() + "Minetorio Tables", 6) {
			
			// Maps each stack built by defineScrolling back to the exact string it came from, so a
			// removal deletes that stored string rather than a re-serialized form of the clicked
			// item.
			private HashMap<ItemStack, String> linkedStacks = new HashMap<>();
			
			@Override
			public ItemStack defineScrolling(int i) 
			{
				// For a list of 3 entries, i = 0, 1 and 2 yield stacks and any larger i yields
				// null, leaving those slots empty.
				ArrayList<String> strStacks = getCatStacks(currentCategory());
				
				if((strStacks.size() - 1) >= i)
				{
					String strValue = strStacks.get(i);
					ItemStack stack = TUItems.createStackFromString(strValue, false);
					linkedStacks.put(stack, strValue);
					return stack;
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
				// Shift right click is not a left click, so it removes without also giving a copy;
				// shift left click still counts as a left click and gives one.
				if(event.isRightClick() && event.isShiftClick())
				{
					player.playSound(player, Sound.ENTITY_GENERIC_BURN, 1, 1);
					// ArrayList.remove drops only the first equal string, so one of several
					// duplicate entries goes per click.
					tables.get(currentCategory()).remove(linkedStacks.get(item));
					updateScrolling();
				}
				
				if(event.isLeftClick())
				{
					// A clone is given so the stack shown in the menu is left untouched.
					player.getInventory().addItem(event.getCurrentItem().clone());
				}
			}
			
			@Override
			public void playerInventoryClick(Player player, ItemStack item,
					InventoryClickEvent event) 
			{
				
				// The tag is removed first, so each press of the add button adds exactly one item.
				if(hasTag("SELECTING"))
				{
					removeTag("SELECTING");
					
					tables.get(currentCategory()).add(TUItems.createStackString(event.getCurrentItem()));
					MineUtil.sendMessage(player, "Item has been added to the " + currentCategory() + " table!");
					updateScrolling();
					// Cancelling keeps the chosen item where it is in the player's inventory; only
					// its serialized form is stored.
					event.setCancelled(true);
				}
				
			}
			
			// Returns the first category in enum order whose CAT:<name> tag is present, and SIFTER
			// when none is, so there is always a current category.
			public Category currentCategory()
			{
				for(Category cat : Category.values())
				{
					if(hasTag("CAT:" + cat.toString()))
					{
						return cat;
					}
				}
				
				return Category.SIFTER;
			}
			
			// Returns a fresh list each call, so the shared table is never handed out; an absent
			// category gives an empty list.
			public ArrayList<String> getCatStacks(Category cat)
			{
				ArrayList<String> stacks = new ArrayList<>();
				stacks.addAll(tables.getOrDefault(cat, stacks));
				return stacks;
			}
		};
		
		// Scroll arrows sit at 47 and 51 in the bottom row; the orange panes below fill every
		// other bottom slot except 49.
		TUIComponent leftScroll = MineUtil.createLeftScroll(47);
		TUIComponent rightScroll = MineUtil.createRightScroll(51);
		
		face.addComponent(leftScroll);
		face.addComponent(rightScroll);
		
		face.setLeftComp(leftScroll);
		face.setRightComp(rightScroll);
		
		//SET ALL THE PANE STUFF BELOW
		
		for(int i = 9; i < 18; i++)
		{
			// Slot 13 is skipped because the info component is placed there.
			if(i != 13)
				face.addComponent(GuideMenu.pane(Material.WHITE_STAINED_GLASS_PANE, i));
		}
		
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 45));
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 46));
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 48));
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 50));
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 52));
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 53));
		
		//ADD MORE BUTTONS HERE
		
		face.addComponent(createButton(Category.SIFTER, 3));
		face.addComponent(createButton(Category.CRUSHER, 4));
		face.addComponent(createButton(Category.RESOURCE_ZONE, 5));
		
		//RETURN ARROW
		face.addComponent(MineUtil.createReturnArrow());
		
		//INFO COMPONENT
		face.addComponent(MineUtil.createInfoComponent(13, "This menu allows you to modify tables for things in Minetorio. "
				+ "This could be for devices or even resource zones. Use shift right click at anytime to remove an item from the table."
				+ " Note that each category has vastly different options, make sure to check the add buton for each category. And use the default "
				+ "entries here as a reference to better understand this section!"));
		
		// Slots must be set before updateScrolling, which fills them through defineScrolling.
		face.setScrollingSlots(getScrollingSlots());
		face.updateScrolling();
		
		// Must be added before component 3 is clicked below, because selecting a category rewrites
		// component 18's stack.
		face.addComponent(addButton(18));
		
		// Select the first category when the menu opens
		face.getComponent(3).onLeftClick(player);
		
		face.openInterface(player);
	}
	
	/**
	 * Returns 26 slots: 19 to 26 in the third row (18 holds the add button), then 27 to 35 and 36
	 * to 44.
	 */
	private static ArrayList<Integer> getScrollingSlots()
	{
		ArrayList<Integer> slots = new ArrayList<Integer>();
		
		for(int i = 19; i <= 26; i++)
		{
			slots.add(i);
		}
		
		for(int i = 18; i <= 26; i++)
		{
			slots.add(i + 9);
		}
		
		for(int i = 18; i <= 26; i++)
		{
			slots.add(i + 18);
		}
		
		return slots;
	}
	
	/**
	 * SIFTER gets sand and CRUSHER a grindstone, while RESOURCE_ZONE keeps the grass block
	 * default; each category also gets its own custom model data value.
	 */
	private static TUIComponent createButton(Category cat, int slot)
	{
		String desc = "";
		Material mat = Material.GRASS_BLOCK;
		
		if(cat.equals(Category.SIFTER))
		{
			desc = "Recipes for the Sifter device.";
			mat = Material.SAND;
		}
		
		if(cat.equals(Category.CRUSHER))
		{
			desc = "Recipes for the Crusher device.";
			mat = Material.GRINDSTONE;
		}
		
		if(cat.equals(Category.RESOURCE_ZONE))
		{
			desc = "Resources that can be deep drill mined.";
		}
		
		ItemStack itemStack = TUItems.createItem(mat, 
				MineItems.goldBold() + cat.toString());
		
		if(cat.equals(Category.SIFTER))
		{
			itemStack = TUItems.setModelData(itemStack, 9561);
		}
		
		if(cat.equals(Category.CRUSHER))
		{
			itemStack = TUItems.setModelData(itemStack, 9562);
		}
		
		if(cat.equals(Category.RESOURCE_ZONE))
		{
			itemStack = TUItems.setModelData(itemStack, 9563);
		}
		
		ArrayList<String> lore = new ArrayList<>();
		for(String str : MineUtil.wrapText(desc, 60))
		{
			lore.add(ChatColor.WHITE + str);
		}
		
		TUItems.addLore(itemStack, lore);
		return new TUIComponent(slot, itemStack)
		{
			
			@Override
			public void onLeftClick(Player player) 
			{
				// currentCategory picks up the new tag, and other buttons drop their glow in
				// onUpdate once their own tag is missing.
				getTuface().removeTag("CAT");
				getTuface().addTag("CAT:" + cat.toString());
				
				// createItemStack pushes the glowing stack into the slot.
				setLinkedStack(TUMaths.addGlow(getLinkedStack()));
				createItemStack();
				
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
				
				//Update Add Button here
				ArrayList<String> addLore = new ArrayList<String>();
				// addLore takes the wrapped description and addLore2 the OPTIONS block of sample
				// key-lore lines; they are joined so the options follow the text.
				ArrayList<String> addLore2 = new ArrayList<String>();
				String addDesc = "";
				
				if(cat.equals(Category.SIFTER))
				{
					addDesc = "Add *key lore* to the item you want to add before adding it here. For example, adding Min: 1, Max: 3, "
							+ "will make the sifted item if chosen have an amount of 1-3. Default is used if nothing is rolled when that "
							+ "material is sifted, if there is no default and nothing is rolled then the sifted item is simply destroyed."
							+ " Material: SAND, means that if sand is sifted this item will be created or have a chance to be created when the sifter sifts"
							+ " sand. This can be any MATERIAL.";
					
					addLore2.add(" ");
					addLore2.add(MineItems.whiteBold() + "--OPTIONS--");
					addLore2.add(MineUtil.colon("Min", "1"));
					addLore2.add(MineUtil.colon("Max", "3"));
					addLore2.add(MineUtil.colon("Chance", "15"));
					addLore2.add(MineUtil.colon("Default", "true/false"));
					addLore2.add(MineUtil.colon("Material", "SAND/RED_SAND/DIRT/ETC"));
					
				}
				
				if(cat.equals(Category.CRUSHER))
				{
					addDesc = "Add *key lore* to the item you want to add before adding it here. For example, adding "
							+ "Amount Needed: 8 will make the crushed item need 8 of them to create the item added. "
							+ "Material: GRAVEL, means that if gravel is crushed this item will be created when the crusher crushes"
							+ " gravel. This can be any MATERIAL";
					
					addLore2.add(" ");
					addLore2.add(MineItems.whiteBold() + "--OPTIONS--");
					addLore2.add(MineUtil.colon("Amount Needed", "1"));
					addLore2.add(MineUtil.colon("Material", "GRAVEL/COBBLESTONE/OAK_LOG"));
					
				}
				
				
				if(cat.equals(Category.RESOURCE_ZONE))
				{
					addDesc = "Add *key lore* to the item you want to add before adding it here. For example adding Chance: 10, "
							+ "will make this have a 10% chance to show up when a user is using seismic charges to find resource "
							+ "zones. Most options are cumulative here! So having two entries of Y Level Low Bonus, will add both "
							+ "of their chance bonuses if their y level is lower then the set amount.";
					
					addLore2.add(" ");
					addLore2.add(MineItems.whiteBold() + "--OPTIONS--");
					addLore2.add(MineUtil.colon("Min", "1"));
					addLore2.add(MineUtil.colon("Max", "100000"));
					addLore2.add(MineUtil.colon("Chance", "15"));
					addLore2.add(MineUtil.colon("General Biome", "FOREST/10"));
					addLore2.add(MineUtil.colon("Temp Low Bonus", "0.25/2"));
					addLore2.add(MineUtil.colon("Temp High Bonus", "1.25/2"));
					addLore2.add(MineUtil.colon("Y Level Low Bonus", "-32/1"));
					addLore2.add(MineUtil.colon("Not Biome General", "OCEAN"));
					addLore2.add(MineUtil.colon("Warmer Then", "0.2"));
					addLore2.add(MineUtil.colon("Colder Then", "0.0"));
					addLore2.add(ChatColor.WHITE + "IS OIL");		
				}
				
				for(String str : MineUtil.wrapText(addDesc, 60))
				{
					addLore.add(ChatColor.WHITE + str);
				}
				
				addLore.addAll(addLore2);
				
				// Replaces the add button's stack in slot 18 with instructions for the selected
				// category.
				ItemStack tableStack = TUItems.createItem(Material.LIME_CONCRETE, MineItems.greenBold() + "ADD TABLE ITEM", addLore);
				getTuface().getComponent(18).setLinkedStack(tableStack);
				getTuface().getComponent(18).createItemStack();
				
				((TUInterfaceScrolling) getTuface()).updateScrolling();
			}
			
			@Override
			public void onUpdate() 
			{
				// Strips enchantments only from buttons whose category is not selected and that
				// still carry KNOCKBACK, so an unselected button is redrawn once rather than on
				// every update.
				if(!getTuface().hasTag("CAT:" + cat.toString()))
				{
					if(getLinkedStack().getItemMeta().hasEnchant(Enchantment.KNOCKBACK))
					{
						ItemStack stack = getLinkedStack();
						stack.removeEnchantments();
						setLinkedStack(stack);
						createItemStack();
					}
				}
			}
		};
	}
	
	
	/**
	 * The lore set here only shows until a category is selected, since a category click replaces
	 * the whole stack.
	 */
	private static TUIComponent addButton(int slot)
	{
		String desc = "Click this to add an item to this table! ";
		
		ItemStack itemStack = TUItems.createItem(Material.LIME_CONCRETE, 
				MineItems.greenBold() + "ADD TABLE ITEM");
		
		ArrayList<String> lore = new ArrayList<>();
		for(String str : MineUtil.wrapText(desc, 60))
		{
			lore.add(ChatColor.DARK_GRAY + str);
		}
		
		TUItems.addLore(itemStack, lore);
		return new TUIComponent(slot, itemStack)
		{
			
			@Override
			public void onLeftClick(Player player) 
			{
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
				((TUInterfaceScrolling) getTuface()).updateScrolling();
				
				// The guard keeps repeated clicks from adding the tag twice; the next click in the
				// player's inventory consumes it.
				if(!getTuface().hasTag("SELECTING"))
				{
					getTuface().addTag("SELECTING");
				}
				
				MineUtil.sendMessage(player, "Select the item from your inventory now!");
			}
		};
	}
	
	
}
