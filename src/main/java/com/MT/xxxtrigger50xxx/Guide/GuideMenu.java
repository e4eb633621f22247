package com.MT.xxxtrigger50xxx.Guide;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The /mt guide menu, built from guide.yml: one button per category in the top row, and the
 * category's pages listed below it. A page's text is its item's lore, and clicking the page
 * sends the text to chat.
 */
public class GuideMenu 
{
	// Category name -> its button, in file order.
	private static LinkedHashMap<String, ItemStack> categoryIcons = new LinkedHashMap<>();
	// Category name -> its page stacks, in file order.
	private static LinkedHashMap<String, ArrayList<ItemStack>> categoryPages = new LinkedHashMap<>();
	// Page stacks -> title and text, for the chat message on click.
	private static LinkedHashMap<String, String> pageTexts = new LinkedHashMap<>();
	
	// The top row holds the category buttons, so no more than 9 are shown.
	private static final int maxCategories = 9;
	
	/**
	 * Reads guide.yml from the plugin folder. A missing or empty file leaves the guide empty.
	 * Runs on enable, before any device is registered, so it reads nothing but the file.
	 * 
	 * Categories:
	 *   Getting Started:          # category name, shown on its button
	 *     Material: PAPER         # button icon, PAPER if missing or unknown
	 *     Description: "..."      # button lore
	 *     Pages:
	 *       Your First Device:    # page title
	 *         Material: FURNACE   # page icon
	 *         Text: "..."         # page text
	 */
	public static void populateGuideCategorys()
	{
		// The maps are cleared first, so running this again drops categories and pages no longer
		// in the file.
		categoryIcons.clear();
		categoryPages.clear();
		pageTexts.clear();
		
		File file = new File(MineMain.getPlugin().getDataFolder(), "guide.yml");
		
		if(!file.exists())
		{
			// With no file, the cleared maps stay empty and the menu shows its empty-guide note.
			return;
		}
		
		FileConfiguration config = YamlConfiguration.loadConfiguration(file);
		ConfigurationSection categories = config.getConfigurationSection("Categories");
		
		if(categories == null)
		{
			return;
		}
		
		// Only direct children are read, in file order, and that order becomes the button order.
		for(String catName : categories.getKeys(false))
		{
			ConfigurationSection cat = categories.getConfigurationSection(catName);
			
			// A key with a plain value instead of a section is skipped and does not count toward
			// the limit.
			if(cat == null)
			{
				continue;
			}
			
			// The check comes before adding, so the first 9 categories are kept and the tenth
			// triggers the message.
			if(categoryIcons.size() >= maxCategories)
			{
				TUMaths.dm(MineMain.getBanner() + ChatColor.YELLOW + "guide.yml has more than " + maxCategories 
						+ " categories, " + catName + " and later ones are not shown.");
				break;
			}
			
			ItemStack icon = TUItems.createItem(readMaterial(cat.getString("Material")), MineItems.goldBold() + catName);
			String desc = cat.getString("Description");
			
			if(desc != null)
			{
				TUItems.addLore(icon, MineUtil.wrapText(translate(desc), 40, ChatColor.WHITE, 1));
			}
			
			ArrayList<ItemStack> pages = new ArrayList<>();
			ConfigurationSection pageSection = cat.getConfigurationSection("Pages");
			
			if(pageSection != null)
			{
				for(String pageName : pageSection.getKeys(false))
				{
					ConfigurationSection page = pageSection.getConfigurationSection(pageName);
					
					if(page == null)
					{
						continue;
					}
					
					// A missing Text becomes an empty string, so neither wrapText nor pageTexts
					// gets null.
					String text = translate(page.getString("Text", ""));
					ItemStack pageStack = TUItems.createItem(readMaterial(page.getString("Material")), MineItems.goldBold() + pageName,
							MineUtil.wrapText(text, 40, ChatColor.WHITE, 1));
					
					pages.add(pageStack);
					// The key is category/page, so two categories can each have a page with the
					// same title.
					pageTexts.put(catName + "/" + pageName, text);
				}
			}
			
			// A category without a Pages section still gets a button, with an empty page list.
			categoryIcons.put(catName, icon);
			categoryPages.put(catName, pages);
		}
	}
	
	private static Material readMaterial(String name)
	{
		// A null name gives PAPER instead of calling matchMaterial.
		Material mat = name == null ? null : Material.matchMaterial(name);
		
		// Air cannot be shown in a menu.
		if(mat == null || mat.isAir())
		{
			mat = Material.PAPER;
		}
		
		return mat;
	}
	
	private static String translate(String text)
	{
		// '&' codes in guide.yml become colour codes.
		return ChatColor.translateAlternateColorCodes('&', text);
	}
	
	/**
	 * A blank-named pane of the given material at the slot, with no click action.
	 */
	public static TUIComponent pane(Material paneMaterial, int slot)
	{
		return new TUIComponent(slot, TUItems.createItem(paneMaterial, " "));
	}
	
	/**
	 * @param remember when true a bare /mt reopens the guide
	 */
	public static void openGuideMenu(Player player, boolean remember)
	{
		if(remember)
		{
			MainMenu.setLastPage(player, MainMenu.GUIDE);
		}
		
		// The button list is fixed when the menu opens, but pages are read from the maps on each
		// scroll update.
		ArrayList<String> catNames = new ArrayList<>(categoryIcons.keySet());
		
		TUInterfaceScrolling face = new TUInterfaceScrolling(MineItems.goldBold() + "MT Guide", 6) {
			
			@Override
			public ItemStack defineScrolling(int i) 
			{
				// With an empty guide currentCategory is null, and the lookup falls back to an
				// empty list.
				ArrayList<ItemStack> pages = categoryPages.getOrDefault(currentCategory(), new ArrayList<>());
				
				if(i < pages.size())
				{
					// A copy is returned, so the menu never changes the stored page stack.
					return pages.get(i).clone();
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
				// This works only because the item name is the page title plus colour codes, as
				// built in populateGuideCategorys.
				String pageName = ChatColor.stripColor(TUItems.getItemName(item));
				String text = pageTexts.get(currentCategory() + "/" + pageName);
				
				if(text == null)
				{
					return;
				}
				
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
				player.sendMessage("");
				player.sendMessage(MineItems.goldBold() + pageName);
				player.sendMessage(ChatColor.WHITE + text);
			}
			
			// If no category tag is set, this falls back to the first category.
			public String currentCategory()
			{
				for(String cat : catNames)
				{
					// The first category whose tag is set wins, so only one CAT: tag should be
					// present.
					if(hasTag("CAT:" + cat))
					{
						return cat;
					}
				}
				
				return catNames.isEmpty() ? null : catNames.get(0);
			}
		};
		
		MainMenu.addScrollFrame(face, 18, 45, 46, 48, 50, 52, 53);
		
		// Slot 13 in this row is left free for the info component.
		for(int i = 9; i < 18; i++)
		{
			if(i != 13)
				face.addComponent(pane(Material.WHITE_STAINED_GLASS_PANE, i));
		}
		
		// The buttons are centred in the top row.
		int slot = 4 - (catNames.size() / 2);
		for(String cat : catNames)
		{
			face.addComponent(createButton(cat, slot, categoryIcons.get(cat).clone()));
			slot++;
		}
		
		face.addComponent(MineUtil.createReturnArrow());
		
		if(catNames.isEmpty())
		{
			face.addComponent(MineUtil.createInfoComponent(13, "The guide is empty. Server owners can write it in guide.yml."));
		}
		else
		{
			face.addComponent(MineUtil.createInfoComponent(13, "Pick a category at the top, then hover over a page to read it."
					+ " Click a page to send its text to chat."));
		}
		
		face.updateScrolling();
		
		if(!catNames.isEmpty())
		{
			// Select the first category when the menu opens
			face.getComponent(4 - (catNames.size() / 2)).onLeftClick(player);
		}
		
		face.openInterface(player);
	}
	
	/**
	 * A category button of a scrolling menu; the active category lives only in the interface tag
	 * "CAT:<name>". Also used by the item menu.
	 */
	static TUIComponent createButton(String cat, int slot, ItemStack icon)
	{
		return new TUIComponent(slot, icon)
		{
			@Override
			public void onLeftClick(Player player) 
			{
				// Any earlier category tag is removed before the new one is set, because
				// currentCategory takes the first match.
				getTuface().removeTag("CAT");
				getTuface().addTag("CAT:" + cat);
				
				// The clicked button glows, and onUpdate removes the glow from the others.
				setLinkedStack(TUMaths.addGlow(getLinkedStack()));
				createItemStack();
				
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
				
				// The cast holds because both the guide and the item menu build a
				// TUInterfaceScrolling.
				TUInterfaceScrolling scrolling = (TUInterfaceScrolling) getTuface();
				// A new category starts on its first page.
				scrolling.setPage(0);
				scrolling.updateScrolling();
			}
			
			@Override
			public void onUpdate() 
			{
				// Inactive buttons lose their glow.
				if(!getTuface().hasTag("CAT:" + cat))
				{
					// A glow is recognised only by the KNOCKBACK enchantment.
					if(getLinkedStack().getItemMeta().hasEnchant(Enchantment.KNOCKBACK))
					{
						ItemStack stack = getLinkedStack();
						// This removes every enchantment on the button stack, not just the glow.
						stack.removeEnchantments();
						setLinkedStack(stack);
						createItemStack();
					}
				}
			}
		};
	}
}
