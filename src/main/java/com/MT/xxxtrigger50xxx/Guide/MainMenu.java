package com.MT.xxxtrigger50xxx.Guide;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterface;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.ConfigEditor;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Pollution.PollutionMap;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;
import com.MT.xxxtrigger50xxx.Technology.ResearchLab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The hub behind /mt and /mt menu, plus the pane and return arrow stacks every MT menu and
 * device screen uses. Every sub-menu's return arrow comes back here (MineUtil.createReturnArrow).
 */
public class MainMenu 
{
	/**
	 * Page names passed to openGuideMenu and stored as a player's last page. They are compared
	 * with equals, so case must match exactly.
	 */
	public static final String MAIN = "Main";
	public static final String ITEMS = "Items";
	public static final String GUIDE = "Guide";
	public static final String RESEARCH = "Research";
	public static final String RECIPES = "Recipes";
	public static final String MAP = "Map";
	public static final String SHARING = "Sharing";
	
	// The menu each player opened last, so a bare /mt ("Last") reopens it. Kept only while the
	// server runs.
	private static HashMap<UUID, String> lastPage = new HashMap<>();
	
	/**
	 * Opens a page of the main menu.
	 * 
	 * @param page "Main" or null for the hub itself, "Last" for the menu the player opened last
	 * (the hub if there is none), or one of the page names above
	 */
	public static void openGuideMenu(Player player, String page)
	{
		if(page == null)
		{
			page = MAIN;
		}
		
		// Resolved after the null check, so a null page never reaches the lookup. A player with no
		// stored page gets the hub.
		if(page.equals("Last"))
		{
			page = lastPage.getOrDefault(player.getUniqueId(), MAIN);
		}
		
		// Items, Guide and Research do not record a last page here. Any name not listed below
		// falls through to the hub.
		if(page.equals(ITEMS))
		{
			ItemMenu.openItemMenu(player);
		}
		else if(page.equals(GUIDE))
		{
			GuideMenu.openGuideMenu(player, true);
		}
		else if(page.equals(RESEARCH))
		{
			ResearchLab.openResearchSelect(player, null);
		}
		else if(page.equals(RECIPES))
		{
			// Recorded before the viewer opens, so a bare /mt reopens the recipes even if the
			// viewer is left another way.
			setLastPage(player, RECIPES);
			RecipeUtils.openRecipeViewer(player, MTRecipe.RecipeType.NONE, "Main Menu", null, false);
		}
		else if(page.equals(MAP))
		{
			setLastPage(player, MAP);
			PollutionMap.openPollutionMap(player);
		}
		else if(page.equals(SHARING))
		{
			// The sharing menu has no return arrow, so a bare /mt brings the hub back after it.
			setLastPage(player, MAIN);
			PlayerData.openFactorySharing(player);
		}
		else
		{
			openMainPage(player);
		}
	}
	
	/**
	 * Records the menu a bare /mt reopens for this player.
	 */
	public static void setLastPage(Player player, String page)
	{
		lastPage.put(player.getUniqueId(), page);
	}
	
	private static void openMainPage(Player player)
	{
		setLastPage(player, MAIN);
		
		// Six rows give slots 0 to 53.
		TUInterface face = new TUInterface(MineItems.goldBold() + "MT", 6);
		
		// Slot 0 fills the top row (0 to 8) and slot 45 fills the bottom row (45 to 53).
		fillRowWithGoldPanes(face, 0);
		fillRowWithGoldPanes(face, 45);
		
		// The page buttons sit at 20, 22 and 24 in the third row and at 29, 31 and 33 in the
		// fourth.
		face.addComponent(pageButton(20, Material.CHEST, ITEMS, "Item Menu",
				"Every MT device and item, sorted by category."));
		face.addComponent(pageButton(22, Material.BOOK, GUIDE, "Guide",
				"Pages that explain how MT works."));
		face.addComponent(pageButton(24, Material.BREWING_STAND, RESEARCH, "Research",
				"The technologies, what they cost and what they unlock."));
		face.addComponent(pageButton(29, Material.CRAFTING_TABLE, RECIPES, "Recipes",
				"Every recipe the assemblers can make."));
		face.addComponent(pageButton(31, Material.COMPASS, MAP, "Pollution Map",
				"The pollution of the super chunks around you."));
		face.addComponent(pageButton(33, Material.PLAYER_HEAD, SHARING, "Factory Sharing",
				"Share your devices with other players."));
		
		// Checked when the menu is built: a player who is not an operator then gets no buttons at
		// 38 and 42.
		if(player.isOp())
		{
			face.addComponent(opButton(38, Material.COMPARATOR, "Config Editor", "Change the config in game.", false));
			face.addComponent(opButton(42, Material.GRINDSTONE, "MT Tables", "Change the sifter, crusher and resource zone tables.", true));
		}
		
		// Slot 49 is the middle of the bottom pane row filled above.
		face.addComponent(MineUtil.createInfoComponent(49, "This is the main menu of MT. Use /mt to come back to the last menu you opened"
				+ " and /mt commands for a list of commands."));
		
		face.openInterface(player);
	}
	
	private static TUIComponent pageButton(int slot, Material mat, String page, String name, String desc)
	{
		// Descriptions are wrapped at 40 characters a line.
		ItemStack itemStack = TUItems.createItem(mat, MineItems.goldBold() + name, 
				MineUtil.wrapText(desc, 40, ChatColor.WHITE, 1));
		
		return new TUIComponent(slot, itemStack)
		{
			@Override
			public void onLeftClick(Player player) 
			{
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1F, 1F);
				// Goes back through openGuideMenu, so the page's own last-page rule applies to
				// button clicks too.
				openGuideMenu(player, page);
			}
		};
	}
	
	private static TUIComponent opButton(int slot, Material mat, String name, String desc, boolean tables)
	{
		ItemStack itemStack = TUItems.createItem(mat, MineItems.redBold() + name, 
				MineUtil.wrapText(desc + " Operators only.", 40, ChatColor.WHITE, 1));
		
		return new TUIComponent(slot, itemStack)
		{
			@Override
			public void onLeftClick(Player player) 
			{
				// Checked again on click, as an operator may lose the status while the menu is open.
				if(!player.isOp())
				{
					return;
				}
				
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1F, 1F);
				
				if(tables)
				{
					TablesMenu.openTablesMenu(player);
				}
				else
				{
					ConfigEditor.openConfigEditor(player);
				}
			}
		};
	}
	
	/**
	 * Adds a gold pane component to each of the 9 slots from firstSlot on.
	 */
	public static void fillRowWithGoldPanes(TUInterface face, int firstSlot)
	{
		// firstSlot should start a row: 45 fills 45 to 53. Any other value runs into the next row.
		for(int i = firstSlot; i < firstSlot + 9; i++)
		{
			face.addComponent(new TUIComponent(i, createGoldPane()));
		}
	}
	
	/**
	 * The frame of a scrolling menu: scroll arrows at 47 and 51, gold panes in paneSlots and the
	 * scrolling slots from firstScrollingSlot to 44.
	 */
	public static void addScrollFrame(TUInterfaceScrolling face, int firstScrollingSlot, int... paneSlots)
	{
		// 47 and 51 are on the bottom row of a six-row screen, two slots either side of the middle
		// slot 49.
		TUIComponent left = MineUtil.createLeftScroll(47);
		TUIComponent right = MineUtil.createRightScroll(51);
		face.addComponent(left);
		face.addComponent(right);
		face.setLeftComp(left);
		face.setRightComp(right);
		for(int i : paneSlots)
		{
			face.addComponent(new TUIComponent(i, createGoldPane()));
		}
		ArrayList<Integer> slots = new ArrayList<Integer>();
		// 44 is the last slot of the fifth row. For example, firstScrollingSlot 9 gives the 36
		// slots 9 to 44.
		for(int i = firstScrollingSlot; i <= 44; i++)
		{
			slots.add(i);
		}
		face.setScrollingSlots(slots);
	}
	
	// Each call builds a new stack, so callers may put one stack into many slots or change it.
	
	public static ItemStack createGoldPane()
	{
		// The display name is a single space, so the pane shows no material name.
		return TUItems.createItem(Material.ORANGE_STAINED_GLASS_PANE, " ");
	}
	
	public static ItemStack createWhitePane()
	{
		return TUItems.createItem(Material.WHITE_STAINED_GLASS_PANE, " ");
	}
	
	public static ItemStack createYellowPane()
	{
		return TUItems.createItem(Material.YELLOW_STAINED_GLASS_PANE, " ");
	}
	
	public static ItemStack createReturnArrow()
	{
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(ChatColor.WHITE + " Back to the previous menu.");
		return TUItems.createItem(Material.ARROW, MineItems.goldBold() + "Return", lore);
	}
}
