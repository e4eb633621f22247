/*
 * Turns a chosen shaped crafting recipe into an automatic process. A click on slot 22 with an item
 * stores that item and looks up its first shaped server recipe, and each action then checks power,
 * output room and ingredients before crafting one result. getNeeds counts how many recipe cells
 * each choice fills, and take runs twice: first on cloned input stacks as a dry run, then on the
 * live stacks, so a craft takes everything it needs or nothing. Only targetString is kept through
 * saving; target and recipe are transient, getTarget and getRecipe rebuild them on demand, and
 * onUIClick sets or clears all three together.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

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
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;

/**
 * Crafts the server's crafting recipes automatically. The target is picked by clicking slot 22
 * with the wanted item; ingredients go in the 3x3 grid on the left (0-2, 9-11, 18-20) in any
 * order, results come out on the right (15-17). The name contains "Crafter", which is what makes
 * movers use those slots.
 */
public class Crafter2 extends Device{

	private static String classSpacedNamed = "Auto Crafter";
	
	private static final long serialVersionUID = 7571974070728037993L;
	
	/**
	 * The target item as a stack string; the recipe is looked up again after a load.
	 */
	private String targetString;
	/**
	 * Rebuilt from targetString by getTarget after a load; null while no recipe is chosen.
	 */
	private transient ItemStack target;
	/**
	 * Cached by getRecipe from the server's recipes; null after a load until it is first asked
	 * for.
	 */
	private transient ShapedRecipe recipe;
	
	public Crafter2(Location loc) {
		super(loc);
		
		setMaterial("CRAFTING_TABLE");
		deviceName = classSpacedNamed;
		setActionTimer(2);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		// Action power is checked before crafting but charged only once a craft has gone through.
		setActionPower(3);
		
		ArrayList<Integer> inputSlots = new ArrayList<Integer>();
		// Input slots are the left three columns of the 3-row UI: 0,1,2 then 9,10,11 then
		// 18,19,20.
		for(int i=0; i<=2; i++) {
			inputSlots.add(i);
			inputSlots.add(i+9);
			inputSlots.add(i+18);
		}
		setInputSlots(inputSlots);
		
		ArrayList<Integer> outputSlots = new ArrayList<Integer>();
		outputSlots.add(15);
		outputSlots.add(16);
		outputSlots.add(17);
		setOutputSlots(outputSlots);
		
		ArrayList<Integer> allSlots = new ArrayList<>();
		allSlots.addAll(inputSlots);
		allSlots.addAll(outputSlots);
		// Only the input and output slots are listed as clickable; the filler panes, the info icon
		// in slot 4 and the target in slot 22 are not.
		setClickableSlots(allSlots);
		setPollutionGen(2);
		
		updateDeviceHeadItem();
		displayRotationOffset = 180;
	}
	
	@Override
	public int getGridScore() {
		return 3;
	}
	
	@Override
	public void recreateInv() {
		inv = TUInventory.createInventory(ChatColor.GOLD+""+ChatColor.BOLD+"Crafter", 3, classSpacedNamed);
	}
	
	@Override
	public void updateUI(){
		Inventory inv = getInventory();
			
		// place filler
		ItemStack pane = MainMenu.createWhitePane();
		inv.setItem(3, pane);
		inv.setItem(5, pane);
		inv.setItem(12, pane);
		inv.setItem(13, pane);
		inv.setItem(14, pane);
		inv.setItem(21, pane);
		inv.setItem(23, pane);
		
		pane = MainMenu.createYellowPane();
		inv.setItem(6, pane);
		inv.setItem(7, pane);
		inv.setItem(8, pane);
		inv.setItem(24, pane);
		inv.setItem(25, pane);
		inv.setItem(26, pane);
		
		ItemStack targetCraft = TUItems.createItem(Material.BARRIER, ChatColor.RED+""+ChatColor.BOLD+"No Recipe Selected", TUItems.basicLore(MineUtil.colon(" Click With Item","Set Recipe")));
		ShapedRecipe recipe = getRecipe();
		// Slot 22 shows the recipe's result with a change hint once a recipe is chosen, otherwise
		// the barrier placeholder.
		if(recipe != null) {
			targetCraft = recipe.getResult();
			TUItems.addLore(targetCraft, ChatColor.GOLD+" Click: "+ChatColor.WHITE+"Change Recipe");
		}else {
			TUItems.setModelData(targetCraft, 9522);
		}
		inv.setItem(22, targetCraft);
		
		ArrayList<String> lore = new ArrayList<String>();
		if(recipe != null) {
			lore.add(" " + MineItems.whiteBold() + "Ingredients");
			// Each ingredient line shows the choice's item and the number of grid cells it fills,
			// e.g. 4 for a 2x2 recipe made of one item.
			LinkedHashMap<RecipeChoice, Integer> needs = getNeeds(recipe);
			for(RecipeChoice choice : needs.keySet()) {
				ItemStack shown = choice.getItemStack();
				lore.add(MineUtil.colon("  " + MineUtil.formatMaterialName(shown.getType()), "" + needs.get(choice)));
			}
		}else {
			lore.add(ChatColor.RED+" No Recipe Selected");
		}
		if(getFailReason() != null && !getFailReason().equals("None")) {
			lore.add(" ");
			lore.add(" " + ChatColor.RED + getFailReason());
		}
		ItemStack infoStack = TUItems.createItem(Material.CRAFTING_TABLE, MineItems.whiteBold()+"Device Information", lore);
		infoStack = TUItems.setModelData(infoStack, 9525);
		inv.setItem(4, infoStack);
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdateAssembler(nearbyPlayer, getTarget());
	}
	
	@Override
	public void action() {
		// Each check stops the action with its own fail reason; on any of them no power is charged
		// and no items move.
		if(getGrid() == null || !getGrid().hasPower(getActionPower())) {
			setFailReason("Need Power");
			return;
		}
		ShapedRecipe recipe = getRecipe();
		if(recipe == null) {
			setFailReason("No Recipe Selected");
			return;
		}
		ItemStack result = recipe.getResult();
		if(!hasRoomFor(result)) {
			setFailReason("Output Full");
			return;
		}
		
		// Every requirement is matched against copies first, so a failed check takes nothing.
		LinkedHashMap<RecipeChoice, Integer> needs = getNeeds(recipe);
		// The dry run works on clones, and take lowers amounts as it goes, so an item that could
		// satisfy two different choices is counted only once across them.
		ArrayList<ItemStack> pool = getInputItemsAsClones();
		for(RecipeChoice choice : needs.keySet()) {
			if(take(pool, choice, needs.get(choice)) > 0) {
				setFailReason("Missing Ingredients");
				return;
			}
		}
		// Reached only when every dry-run count came back 0, so the same take calls on the live
		// stacks remove the full amounts.
		ArrayList<ItemStack> live = getInputItems();
		for(RecipeChoice choice : needs.keySet()) {
			take(live, choice, needs.get(choice));
		}
		
		addResult(result);
		
		if(getGrid().getLogger() != null) {
			getGrid().getLogger().logItem(result, result.getAmount());
		}
		// Power is charged only here, after the ingredients are gone and the result is placed.
		getGrid().consumePower(this, getActionPower());
		setConsumingPower(true);
		setFailReason("None");
		
		if(MinetorioListener.isPlayerNearby1DOPT(getLocationREADONLY(), 16)) {
			getLocationREADONLY().getWorld().playSound(getLocationREADONLY(), Sound.ENTITY_SHEEP_SHEAR, 0.2f, 1f);
		}
	}
	
	/**
	 * Takes up to amount matching items from the stacks, in place; returns how many were missing.
	 */
	private static int take(ArrayList<ItemStack> stacks, RecipeChoice choice, int amount) {
		// Empty or non-matching stacks are skipped. Asked for 4 with matching stacks of 3 and 5,
		// it takes 3 then 1 and returns 0; with only a stack of 2 it empties it and returns 2.
		int left = amount;
		for(ItemStack stack : stacks) {
			if(left <= 0) {
				break;
			}
			if(stack.getAmount() <= 0 || !choice.test(stack)) {
				continue;
			}
			int used = Math.min(left, stack.getAmount());
			stack.setAmount(stack.getAmount() - used);
			left -= used;
		}
		return left;
	}
	
	private boolean hasRoomFor(ItemStack result) {
		// Any slot other than -1 counts as room; otherwise the result must fit onto a similar
		// output stack, e.g. 60 + 4 fits a stack of 64 but 62 + 4 does not.
		if(getOutputSlot() != -1) {
			return true;
		}
		for(ItemStack out : getOutputItems()) {
			if(out.isSimilar(result) && out.getAmount() + result.getAmount() <= out.getMaxStackSize()) {
				return true;
			}
		}
		return false;
	}
	
	private void addResult(ItemStack result) {
		// Merges into the first similar stack with space, and only then uses getOutputSlot,
		// mirroring the two cases of hasRoomFor.
		for(ItemStack out : getOutputItems()) {
			if(out.isSimilar(result) && out.getAmount() + result.getAmount() <= out.getMaxStackSize()) {
				out.setAmount(out.getAmount() + result.getAmount());
				return;
			}
		}
		getInventory().setItem(getOutputSlot(), result);
	}
	
	/**
	 * How many grid cells of the recipe each ingredient fills.
	 */
	private static LinkedHashMap<RecipeChoice, Integer> getNeeds(ShapedRecipe recipe) {
		Map<Character, RecipeChoice> choices = recipe.getChoiceMap();
		LinkedHashMap<RecipeChoice, Integer> needs = new LinkedHashMap<RecipeChoice, Integer>();
		for(String row : recipe.getShape()) {
			for(char c : row.toCharArray()) {
				RecipeChoice choice = choices.get(c);
				if(choice == null) {
					continue;
				}
				needs.put(choice, needs.getOrDefault(choice, 0) + 1);
			}
		}
		return needs;
	}
	
	/**
	 * The first shaped server recipe for the target item, or null.
	 */
	public ShapedRecipe getRecipe() {
		// The lookup runs only when nothing is cached, so once after a load or after the target
		// changes.
		if(recipe == null && getTarget() != null) {
			recipe = findRecipe(getTarget());
		}
		return recipe;
	}
	
	public ItemStack getTarget() {
		if(target == null && targetString != null) {
			target = TUItems.createStackFromString(targetString);
		}
		return target;
	}
	
	private static ShapedRecipe findRecipe(ItemStack item) {
		// A one-item clone is used for the lookup, leaving the passed stack unchanged.
		ItemStack single = item.clone();
		single.setAmount(1);
		// The returned list is iterated as a copy. Shapeless and other recipe types are passed
		// over, so an item that has only a shapeless recipe counts as having none.
		for(Recipe found : new ArrayList<Recipe>(Bukkit.getRecipesFor(single))) {
			if(found instanceof ShapedRecipe) {
				return (ShapedRecipe) found;
			}
		}
		return null;
	}
	
	/**
	 * Whether the recipe makes or uses an item of this plug-in ("Autocrafter Disable Custom
	 * Items").
	 */
	private static boolean usesCustomItems(ShapedRecipe recipe) {
		if(MineItems.isMinetorioItem(recipe.getResult())) {
			return true;
		}
		for(RecipeChoice choice : recipe.getChoiceMap().values()) {
			// Null choices are skipped; every other choice is judged by its getItemStack.
			if(choice != null && MineItems.isMinetorioItem(choice.getItemStack())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * With "Device Autocrafting Permissions" set, a player needs one of them to pick a recipe.
	 */
	private static boolean mayPickRecipe(Player player) {
		// A missing list, an empty list or operator status allows picking; otherwise any single
		// listed permission is enough.
		if(MineMain.autoCrafterPermissions == null || MineMain.autoCrafterPermissions.isEmpty() || player.isOp()) {
			return true;
		}
		for(String perm : MineMain.autoCrafterPermissions) {
			if(player.hasPermission(perm)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onUIClick(InventoryClickEvent event) {
		// Clicks on any other slot do nothing here.
		if(event.getSlot() != 22) {
			return;
		}
		Player player = (Player) event.getWhoClicked();
		ItemStack cursor = event.getCursor();
		// An empty cursor clears the selection before any permission check, so anyone can unset a
		// recipe.
		if(!TUItems.isValid(cursor)) {
			targetString = null;
			target = null;
			recipe = null;
			player.playSound(player, Sound.UI_BUTTON_CLICK, 1f, 1f);
			updateUI();
			return;
		}
		if(!mayPickRecipe(player)) {
			MineUtil.sendMessage(player, ChatColor.RED + "You do not have permission to set autocrafting recipes.");
			return;
		}
		ShapedRecipe found = findRecipe(cursor);
		if(found == null) {
			MineUtil.sendMessage(player, ChatColor.RED + "There is no crafting recipe for that item.");
			return;
		}
		// This block only applies while the config flag is on, and it judges the found recipe's
		// result and ingredients, not just the clicked item.
		if(MineMain.autocrafterDisableCustomCrafts && usesCustomItems(found)) {
			MineUtil.sendMessage(player, ChatColor.RED + "That item cannot be autocrafted.");
			return;
		}
		// The target is stored as a one-item copy, so the player's cursor is not changed and the
		// saved string does not carry the stack size.
		ItemStack picked = cursor.clone();
		picked.setAmount(1);
		target = picked;
		targetString = TUItems.createStackString(picked);
		recipe = found;
		player.playSound(player, Sound.UI_BUTTON_CLICK, 1f, 1f);
		updateUI();
	}
	
	public static void addDevice() {
		// Maps the display name to this class in deviceClasses.
		MinetorioListener.deviceClasses.put(classSpacedNamed, Crafter2.class);
		
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING, (new Crafter2(null)).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<>();
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 3));
		ings.add(MineItems.getIndustrialItem("Iron Gear Wheel", 5));
		ings.add(new ItemStack(Material.CRAFTING_TABLE, 1));
		RecipeUtils.addDefaultRecipe(new Crafter2(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
	
}
