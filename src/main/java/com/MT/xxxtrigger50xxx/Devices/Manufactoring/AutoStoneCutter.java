/*
 * Runs an automatic stonecutter that turns input items into a stonecutting result chosen by the
 * player, one unit per eligible input stack per action. Clicking the information item in slot 13
 * opens a scrolling selector listing every stonecutting result of the first input item, and the
 * pick is stored as an item string in itemSTR. Each action checks grid power, output space and the
 * chosen target, then tests each input against the server's stonecutting recipes for that target
 * before consuming it. addDevice registers the device, its guide item and its crafting recipe.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.GuideMenu;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.StonecuttingRecipe;

@SuppressWarnings("removal")
public class AutoStoneCutter extends Device
{
	
	private static final long serialVersionUID = 1L;
	
	private static String classSpacedNamed = "Auto Stonecutter";
	
	public AutoStoneCutter(Location loc)
	{
		super(loc);
		this.deviceName = classSpacedNamed;
		setMaterial("STONECUTTER");
		setActionPower(2);
		setIdlePower(1);
		setActionTimer(2);
		useAutoSlots();
		setOpenable(true);
		setUseUI(true);
		setModuleSlots(3);
		setUseProdModules(false);
	}
	
	//Auto Stonecut Code
	
	@Override
	public void updateUI()
	{
		// Starts from the automatic slot layout, then puts the information item in slot 13; once a
		// target is set, the item's icon switches to the target's material.
		useAutoUI();
		
		ItemStack stack = createInfoIcon();
		
		ArrayList<String> extra = new ArrayList<String>();
		String target = "None";
		if(itemSTR != null)
		{
			ItemStack produced = TUItems.createStackFromString(itemSTR);
			target = TUMaths.capitalizeWords(produced.getType().toString().replace("_", " "));
			stack.setType(produced.getType());
		}
		extra.add(MineUtil.colon(" Target Craft", target));
		extra.add(" ");
		extra.addAll(MineUtil.wrapText(" You need to have at least 1 input that is a cuttable material to set the craft.", 45, ChatColor.WHITE, 1));

		extra.add(" ");
		extra.add(ChatColor.YELLOW + "   -> Click to set craft");
		
		TUItems.addLore(stack, extra);

		getInventory().setItem(13, stack);
	}
	
	@Override
	public void onUIClick(InventoryClickEvent event)
	{
		// Only the information slot reacts to clicks; with no input items, the player gets a
		// warning and no menu opens.
		if(event.getSlot() == 13)
		{
			if(getInputItems().size() == 0)
			{
				MineUtil.sendWarning((CommandSender)event.getWhoClicked(), "You need at least 1 stonecutting material in the input slots to do this!");
				return;
			}
			
			((Player)event.getWhoClicked()).playSound(event.getWhoClicked(), Sound.UI_BUTTON_CLICK, 1f, 1f);
			// Only the first input item is used to build the options, so a target that only a
			// later input can be cut into cannot be chosen here.
			openItemSelector((Player)event.getWhoClicked(), getStonecutterResults(getInputItems().get(0)));
		}
	}
	
	@Override
	public void action()
	{
		if(getGrid() == null) return;
		
		if(!getGrid().hasPower(getActionPower())) return;
		
		// getOutputSlot returns -1 when no output slot is free.
		if(getOutputSlot() == -1)
		{
			setFailReason("Output full");
			return;
		}
		
		if(itemSTR == null)
		{
			setFailReason("No Craft Selected");
			return;
		}
		
		// Rebuilt from the stored string on every action.
		ItemStack produced = TUItems.createStackFromString(itemSTR);
		
		// Every input stack that can be cut into the target gives up one item per action and
		// charges the action power separately, as long as getOutputSlot keeps finding a free slot;
		// with three matching stacks and room for each result, three items are used and three
		// power draws are made.
		for(ItemStack stack : getInputItems())
		{
			if(!isStonecutterIngredientFor(stack, produced))
				continue;
			
			int outSlot = getOutputSlot();
			if(outSlot == -1)
				break;
			
			setConsumingPower(true);
			getGrid().consumePower(this, getActionPower());
			
			// The logger records one unit used and one unit made before the input stack is
			// decremented.
			getGrid().getLogger().logItem(stack, -1);
			getGrid().getLogger().logItem(produced, 1);
			stack.setAmount(stack.getAmount() - 1);
			
			// Writes the produced stack into the empty output slot found for this pass; once none
			// is left, the remaining inputs wait.
			getInventory().setItem(outSlot, produced);
			
			if(MinetorioListener.isPlayerNearby1DOPT(getLocationREADONLY(), 8))
				getWorld().playSound(getLocationREADONLY(), Sound.UI_STONECUTTER_TAKE_RESULT, 0.2f, 0.8f);
		}
	}
	
	/**
	 * Asks Bukkit for the recipes that yield the target and keeps only stonecutting recipes whose
	 * result isSimilar to it. Returns true when such a recipe's input choice accepts the input
	 * item; a null argument gives false.
	 */
	public static boolean isStonecutterIngredientFor(ItemStack input, ItemStack desiredOutput)
	{
		if(input == null || desiredOutput == null)
			return false;

		// Get all recipes that produce the desired output
		for (Recipe recipe : org.bukkit.Bukkit.getRecipesFor(desiredOutput))
		{
			if (recipe instanceof StonecuttingRecipe)
			{
				StonecuttingRecipe stone = (StonecuttingRecipe) recipe;
				ItemStack result = stone.getResult();

				// Check if this recipe actually produces your desired output
				if (!result.isSimilar(desiredOutput))
					continue;

				RecipeChoice choice = stone.getInputChoice();
				if (choice != null && choice.test(input))
				{
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Walks every recipe on the server and collects the result of each stonecutting recipe whose
	 * input choice accepts the ingredient. A result is skipped when a similar item is already
	 * listed; a null ingredient gives an empty list.
	 */
	public static ArrayList<ItemStack> getStonecutterResults(ItemStack ingredient)
	{
		ArrayList<ItemStack> results = new ArrayList<>();
		
	    if (ingredient == null) return results;

	    Iterator<Recipe> it = Bukkit.recipeIterator();
	    while (it.hasNext())
	    {
	        Recipe recipe = it.next();

	        if (recipe instanceof StonecuttingRecipe)
	        {
	            StonecuttingRecipe stone = (StonecuttingRecipe) recipe;
	            RecipeChoice choice = stone.getInputChoice();

	            if (choice != null && choice.test(ingredient))
	            {
	                ItemStack result = stone.getResult();
	                
	                if(result == null) continue;
	                
	                //Add only if does not already contain
	                boolean exists = false;
	                for(ItemStack existing : results)
	                {
	                	if(existing.isSimilar(result))
	                	{
	                		exists = true;
	                		break;
	                	}
	                }
	                if(!exists)
	                	results.add(result.clone()); // clone to avoid mutation
	            }
	        }
	    }

	    return results;
	}
	
	/**
	 * Serialized string of the chosen target stack; null means no craft is selected, and action()
	 * then stops with a fail reason.
	 */
	private String itemSTR = null;
	
	/**
	 * Builds a six-row scrolling menu: slots 0 to 44 show the selectable items, and the bottom row
	 * holds left scroll at 47, return at 49 and right scroll at 51, with orange panes where no
	 * component is registered. Picking an item writes its string into this device's itemSTR and
	 * reopens the device inventory.
	 */
	public void openItemSelector(Player player, ArrayList<ItemStack> selectable)
	{
		class materialScroller extends TUInterfaceScrolling
		{
			public materialScroller(String name, int rows) { super(name, rows); }

			@Override
			public ItemStack defineScrolling(int i)
			{
				// Returns null past the end of the list: with 3 results, indexes 3 and up get
				// nothing.
				if(selectable.size()-1 >= i)
					return selectable.get(i);
				
				return null;
			}
			
			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event)
			{
				itemSTR = TUItems.createStackString(item);
				((Player)event.getWhoClicked()).playSound(event.getWhoClicked(), Sound.UI_BUTTON_CLICK, 1f, 1f);
				openDeviceInventory(player);
			}
		}
		
		materialScroller scroller = new materialScroller(MineItems.uiTitle()+"Select Item", 6);

		//45 Slots
		ArrayList<Integer> scrollingSlots = new ArrayList<Integer>();
		for(int j = 0; j <= 44; j++)
			scrollingSlots.add(j);
		scroller.setScrollingSlots(scrollingSlots);
		
		// The scroll buttons only play a click sound in their own handlers; they are also passed
		// to setLeftComp and setRightComp below.
		class leftScroll extends TUIComponent
		{
			public leftScroll(int slot, ItemStack linkStack) { super(slot, linkStack); }
			
			@Override
			public void onLeftClick(Player player) { player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f); }
		};
		
		leftScroll leftScroller = new leftScroll(47, MineUtil.getLeftScollingStack());
		
		class rightScroll extends TUIComponent
		{
			public rightScroll(int slot, ItemStack linkStack) { super(slot, linkStack); }
			
			@Override
			public void onLeftClick(Player player) { player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f); }
		};
		
		rightScroll rightScroller = new rightScroll(51, MineUtil.getRightScrollingStack());
		
		//Return Buttons
		class returnButton extends TUIComponent
		{
			public returnButton(int slot, ItemStack linkStack) { super(slot, linkStack); }
			
			@Override
			public void onLeftClick(Player player)
			{ 
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
				openDeviceInventory(player);
			}
		};
		
		returnButton returnButt = new returnButton(49, MainMenu.createReturnArrow());
		
		//Cancel/Filling Components
		for(int i = 45; i <= 53; i++)
		{
			if(scroller.getComponent(i) == null)
				scroller.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, i));
		}
		scroller.addComponent(returnButt);
		
		scroller.addComponent(leftScroller);
		scroller.addComponent(rightScroller);
		
		scroller.setLeftComp(leftScroller);
		scroller.setRightComp(rightScroller);
		
		scroller.updateScrolling();	
		scroller.openInterface(player);
	}
	
	public static void addDevice()
	{
		//Add to device list
		MinetorioListener.deviceClasses.put(classSpacedNamed, AutoStoneCutter.class);
			
		//Generate and register Item into guide
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING, new AutoStoneCutter(null).getDeviceStack(), false);
			
		//Add recipe to list
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		// The recipe takes one redstone block, one stonecutter and one iron block, and is
		// registered as a CRUDE recipe.
		ings.add(new ItemStack(Material.REDSTONE_BLOCK));
		ings.add(new ItemStack(Material.STONECUTTER));
		ings.add(new ItemStack(Material.IRON_BLOCK));
		RecipeUtils.addDefaultRecipe(new AutoStoneCutter(null).getDeviceStack(), ings, MTRecipe.RecipeType.CRUDE, true);
	}
}
