/*
 * Runs a powered block that pays for one technology item by item and unlocks it for the block's
 * owner, and also builds the menu used to pick that technology. Each action() call passes a fixed
 * series of gates: global switch, selection, owner, tech still defined, not yet finished,
 * prerequisites, power. Only then does it move items from the input rows into the progress map.
 * The research and progress fields are the shared state, and only setResearch and completeResearch
 * empty the map. The static helpers isResearched, hasNeededTechs and techState serve both the lab
 * and the menu, so the menu's ordering, icons and click checks agree with what the lab will
 * accept.
 */
package com.MT.xxxtrigger50xxx.Technology;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Researches one technology for the player who placed it. Each action it takes one of every
 * price item (science packs or vanilla items, TechTree.getRequirementStacks) that the research
 * still needs from its inputs, and once the whole price is paid the technology is unlocked for
 * its owner. The research is picked in the research menu (/mt research shows the same menu
 * without a lab). While technology progression is off (always the case while MineMain.isFree
 * holds) every technology counts as owned and the lab does nothing.
 */
public class ResearchLab extends Device {

	private static final long serialVersionUID = 4581925736021473926L;

	private static String classSpacedNamed = "Research Lab";
	
	// Slot of the button that opens the research menu, and of the current research icon.
	private static final int selectSlot = 11;
	private static final int researchSlot = 15;

	// The technology being researched, null for none.
	private String research = null;
	// Index in the research's price list -> items already delivered.
	private HashMap<Integer, Integer> progress = new HashMap<Integer, Integer>();
	
	public ResearchLab(Location loc) {
		super(loc);
		deviceName = classSpacedNamed;
		setMaterial("ENCHANTING_TABLE");
		setActionTimer(2);
		setGridRange(5);
		setNeedsPower(true);
		setIdlePower(1);
		setActionPower(4);
		setUseUI(true);
		setRefreshInv(true);
		
		// Science packs go into the top and bottom rows; the middle row is the screen.
		ArrayList<Integer> slots = new ArrayList<Integer>();
		// Adds slots 0–8 and 18–26, which is 18 slots in all. The button slots 11 and 15 fall in
		// the untouched range 9–17, so they never overlap an input.
		for(int i = 0; i < 9; i++) {
			slots.add(i);
			slots.add(18 + i);
		}
		// Each setter gets its own ArrayList copy, so the input and clickable lists are never the
		// same object.
		setInputSlots(new ArrayList<Integer>(slots));
		setClickableSlots(new ArrayList<Integer>(slots));
		
		updateDeviceHeadItem();
	}
	
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, ResearchLab.class);
		// A lab built with a null location exists here only to produce the device stack for
		// registration and for the recipe result.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING, new ResearchLab(null).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(mtItemOr("Electronic Circuit", 10, Material.REDSTONE));
		ings.add(mtItemOr("Iron Gear Wheel", 10, Material.IRON_INGOT));
		ings.add(new ItemStack(Material.GLASS, 4));
		RecipeUtils.addDefaultRecipe(new ResearchLab(null).getDeviceStack(), ings, MTRecipe.RecipeType.CRUDE, false);
	}
	
	// The item from items.yml, or the vanilla material when items.yml no longer has it.
	private static ItemStack mtItemOr(String name, int amount, Material fallback) {
		// A null result from getIndustrialItem is what triggers the vanilla fallback.
		ItemStack stack = MineItems.getIndustrialItem(name, amount);
		if(stack == null) {
			stack = new ItemStack(fallback, amount);
		}
		return stack;
	}
	
	public String getResearch() {
		return research;
	}
	
	/**
	 * Switching to another technology drops what was delivered for the previous one.
	 */
	public void setResearch(String tech) {
		// Reselecting the current technology keeps its progress. For example, with research "A"
		// and progress {0:3}, setResearch("A") leaves {0:3}, while setResearch("B") or
		// setResearch(null) leaves {}.
		if(tech == null || !tech.equals(research)) {
			getProgress().clear();
		}
		research = tech;
	}
	
	// Labs saved before the field existed load it as null.
	private HashMap<Integer, Integer> getProgress() {
		if(progress == null) {
			progress = new HashMap<Integer, Integer>();
		}
		return progress;
	}
	
	@Override
	public void action() {
		// The cheap checks that need no items come first, and the power check comes last, just
		// before any item is taken.
		if(!MineMain.useTechnology) {
			setFailReason("Technology progression is off");
			return;
		}
		
		if(research == null) {
			setFailReason("No research selected");
			spawnInactiveParticles();
			return;
		}
		
		PlayerData pd = getPlayerData();
		if(pd == null) {
			setFailReason("No owner");
			return;
		}
		
		if(!TechTree.getAllTechs().contains(research)) {
			// The technology was removed from tech.yml.
			setResearch(null);
			setFailReason("No research selected");
			return;
		}
		
		// For a repeatable technology this is only true at its last level, so lower levels keep
		// researching.
		if(isResearched(pd, research)) {
			setResearch(null);
			setFailReason("Research complete");
			return;
		}
		
		if(!hasNeededTechs(pd, research)) {
			setFailReason("Missing required technology");
			return;
		}
		
		if(!getGrid().hasPower(getActionPower())) {
			setFailReason("Not Enough Power");
			return;
		}
		
		// The price is recomputed for the owner on every action. Progress is keyed by position in
		// this list, so it assumes the list keeps the same order between actions.
		ArrayList<ItemStack> price = TechTree.getRequirementStacks(research, pd);
		boolean delivered = false;
		
		// Each unfinished entry receives at most one item per action. For example, with price [P
		// x10, Q x5] and progress {0:10, 1:2}, entry 0 is skipped, one Q is taken and progress
		// becomes {0:10, 1:3}.
		for(int i = 0; i < price.size(); i++) {
			ItemStack needed = price.get(i);
			int have = getProgress().getOrDefault(i, 0);
			
			if(have >= needed.getAmount()) {
				continue;
			}
			
			// Only the first matching input stack gives up an item, and the break then stops the
			// scan for that entry.
			for(ItemStack input : getInputItems()) {
				if(isSameItem(input, needed)) {
					input.setAmount(input.getAmount() - 1);
					logItem(input, -1);
					getProgress().put(i, have + 1);
					delivered = true;
					break;
				}
			}
		}
		
		// Power is charged once per action, however many entries received an item in it.
		if(delivered) {
			getGrid().consumePower(this, getActionPower());
			setConsumingPower(true);
			setFailReason("None");
		}
		else if(!isPricePaid(price)) {
			setFailReason("Missing research items");
			spawnInactiveParticles();
		}
		
		// Checking again after delivery lets the last item complete the research in the same
		// action. An empty price list counts as paid, so such a technology completes without
		// taking any item.
		if(isPricePaid(price)) {
			completeResearch(pd);
		}
	}
	
	/**
	 * True when every index has reached its amount. An empty list gives true.
	 */
	private boolean isPricePaid(ArrayList<ItemStack> price) {
		for(int i = 0; i < price.size(); i++) {
			if(getProgress().getOrDefault(i, 0) < price.get(i).getAmount()) {
				return false;
			}
		}
		return true;
	}
	
	private void completeResearch(PlayerData pd) {
		String done = research;
		// Progress is cleared before unlocking, so the next level of a repeatable technology
		// starts from zero.
		getProgress().clear();
		pd.unlockTech(done);
		
		if(TUMaths.isPlayerNearby(getLocation(), MineMain.nearDistance)) {
			getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1, 1f);
		}
		
		// A repeatable technology keeps going until its last level.
		if(isResearched(pd, done)) {
			// Assigned directly rather than through setResearch because progress is already empty.
			research = null;
			setFailReason("Research complete");
		}
	}
	
	/**
	 * Science packs and other MT items match by their item key, vanilla price items by
	 * material (plain items only).
	 */
	private static boolean isSameItem(ItemStack input, ItemStack needed) {
		// An input carrying an MT key never matches a vanilla requirement. For example, an MT item
		// made of redstone does not pay for plain redstone.
		String neededKey = MineItems.getMTItemKey(needed);
		if(neededKey != null) {
			return neededKey.equals(MineItems.getMTItemKey(input));
		}
		return input.getType().equals(needed.getType()) && !MineItems.isMinetorioItem(input);
	}
	
	@Override
	public void updateUI() {
		// The two buttons are placed after useAutoUI, so they are what ends up in slots 11 and 15.
		useAutoUI();
		Inventory inventory = getInventory();
		
		ArrayList<String> lore = new ArrayList<String>();
		lore.addAll(MineUtil.wrapText("Opens the research menu, where you pick what this lab researches.", 40, ChatColor.WHITE, 1));
		inventory.setItem(selectSlot, TUItems.createItem(Material.BOOK, MineItems.goldBold() + "Select Research", lore));
		inventory.setItem(researchSlot, createResearchIcon());
	}
	
	private ItemStack createResearchIcon() {
		if(research == null) {
			return TUItems.createItem(Material.PAPER, MineItems.goldBold() + "No Research", 
					MineUtil.wrapText("Pick a technology with the Select Research button.", 40, ChatColor.WHITE, 1));
		}
		
		ItemStack icon = TUItems.createItem(Material.ENCHANTED_BOOK, MineItems.goldBold() + research);
		TUItems.addLore(icon, progressLore());
		return icon;
	}
	
	private ArrayList<String> progressLore() {
		ArrayList<String> lore = new ArrayList<String>();
		PlayerData pd = getPlayerData();
		
		// Uses the same guards as action(), and returns an empty list so the icon simply shows no
		// progress lines.
		if(research == null || pd == null || !TechTree.getAllTechs().contains(research)) {
			return lore;
		}
		
		ArrayList<ItemStack> price = TechTree.getRequirementStacks(research, pd);
		for(int i = 0; i < price.size(); i++) {
			// Each line shows delivered and required counts, for example 3/10 when index i has 3
			// of 10.
			lore.add(MineUtil.colon(" " + TUItems.getItemName(price.get(i)), getProgress().getOrDefault(i, 0) + "/" + price.get(i).getAmount()));
		}
		
		return lore;
	}
	
	@Override
	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Research", research == null ? "None" : research));
		lore.addAll(progressLore());
		return lore;
	}
	
	@Override
	public void onUIClick(InventoryClickEvent event) {
		if(event.getSlot() == selectSlot && event.getWhoClicked() instanceof Player) {
			// Cancelling the click keeps the button item from being taken. Clicks on other slots
			// are not handled here.
			event.setCancelled(true);
			Player player = (Player) event.getWhoClicked();
			player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
			openResearchSelect(player, this);
		}
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.BOOK, 0.5);
	}
	
	//
	// Technology state of a player.
	//
	
	// Owned, and for a repeatable technology also at its last level (a max of 0 has no limit).
	private static boolean isResearched(PlayerData pd, String tech) {
		// An example with max 3: a stored level of 2 counts as 3 completions, so 3 >= 3 and the
		// technology is done. A technology that hasTech reports but that is absent from
		// getUnlockedTechs counts 0 times.
		if(!pd.hasTech(tech)) {
			return false;
		}
		if(!TechTree.isRepeatable(tech)) {
			return true;
		}
		int max = TechTree.getMaxRepeats(tech);
		// With no limit, a repeatable technology is never finished, so a lab can keep researching
		// it.
		if(max <= 0) {
			return false;
		}
		int times = pd.getUnlockedTechs().contains(tech) ? pd.getRepeatableTechLevel(tech) + 1 : 0;
		return times >= max;
	}
	
	private static boolean hasNeededTechs(PlayerData pd, String tech) {
		// A technology with no requirements passes.
		for(String needed : TechTree.getTechRequirements(tech)) {
			if(!pd.hasTech(needed)) {
				return false;
			}
		}
		return true;
	}
	
	private static boolean hasTechPermission(Player player, String tech) {
		String perm = TechTree.techPermission.get(tech);
		// A null entry or "None" means no permission is needed.
		return perm == null || perm.equals("None") || player.hasPermission(perm);
	}
	
	// 0 researchable, 1 locked, 2 researched; the research menu lists them in this order.
	private static int techState(Player player, PlayerData pd, String tech) {
		// Researched is checked first, so a finished technology shows as state 2 even when the
		// viewer lacks its permission.
		if(isResearched(pd, tech)) {
			return 2;
		}
		if(hasNeededTechs(pd, tech) && hasTechPermission(player, tech)) {
			return 0;
		}
		return 1;
	}
	
	//
	// The research menu.
	//
	
	/**
	 * Lists every technology with its description, price, required technologies and unlocked
	 * devices. Opened from a lab, clicking a technology sets that lab's research; opened by
	 * /mt research (lab null) it only shows the tree.
	 */
	public static void openResearchSelect(Player player, ResearchLab lab) {
		// Only the standalone menu records itself as the player's last main menu page.
		if(lab == null) {
			MainMenu.setLastPage(player, MainMenu.RESEARCH);
		}
		
		// A lab researches for its owner, so its menu shows the owner's progress.
		PlayerData pd = lab != null ? lab.getPlayerData() : null;
		// A lab without an owner falls back to the viewing player's own data.
		if(pd == null) {
			pd = PlayerData.getOrCreatePlayerData(player);
		}
		// pd is reassigned above, so it is not effectively final. This final copy is what the
		// lambda and the anonymous class capture.
		final PlayerData viewed = pd;
		
		ArrayList<String> techs = TechTree.getAllTechs();
		// Sorts by state, giving researchable, then locked, then researched, with names compared
		// alphabetically within each group.
		techs.sort((a, b) -> {
			int byState = Integer.compare(techState(player, viewed, a), techState(player, viewed, b));
			return byState != 0 ? byState : a.compareTo(b);
		});
		
		TUInterfaceScrolling face = new TUInterfaceScrolling(MineItems.goldBold() + "Research", 6) {
			
			@Override
			public ItemStack defineScrolling(int i) {
				// Slots past the last technology stay empty.
				if(i < techs.size()) {
					return createTechIcon(player, viewed, techs.get(i), lab);
				}
				return null;
			}
			
			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				// Turns the clicked slot into a list index. For example, with a page size of 28,
				// the third scrolling slot on page 2 gives 2*28+2 = 58. The bounds check drops
				// clicks past the end of the list.
				int index = getPage() * getPageSize() + getScrollingSlots().indexOf(event.getSlot());
				if(index < 0 || index >= techs.size()) {
					return;
				}
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
				selectTech(player, viewed, techs.get(index), lab);
			}
		};
		
		MainMenu.addScrollFrame(face, 0, 45, 46, 48, 50, 52);
		
		if(lab == null) {
			face.addComponent(MineUtil.createReturnArrow());
		}
		else {
			// From a lab the arrow leads back to the lab's screen.
			face.addComponent(new TUIComponent(49, MainMenu.createReturnArrow()) {
				@Override
				public void onLeftClick(Player player) {
					player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
					lab.openDeviceInventory(player);
				}
			});
		}
		
		String info;
		// The disabled-progression text takes priority over both the lab and standalone texts.
		if(!MineMain.useTechnology) {
			info = "Technology progression is turned off on this server, so every technology is already unlocked.";
		}
		else if(lab == null) {
			info = "Every technology, what it costs and what it unlocks. Technologies are researched in a Research Lab:"
					+ " place one, pick a technology in it and feed it the items the technology costs.";
		}
		else {
			info = "Click a technology to research it in this lab. Switching to another technology loses the items already put into the current one.";
		}
		face.addComponent(MineUtil.createInfoComponent(53, info));
		// Fills the scrolling slots from defineScrolling before the menu is shown.
		face.updateScrolling();
		face.openInterface(player);
	}
	
	private static ItemStack createTechIcon(Player player, PlayerData pd, String tech, ResearchLab lab) {
		int state = techState(player, pd, tech);
		// State 2 uses an enchanted book, state 0 a book and state 1 paper, matching techState's
		// codes.
		Material mat = state == 2 ? Material.ENCHANTED_BOOK : state == 0 ? Material.BOOK : Material.PAPER;
		ItemStack icon = TUItems.createItem(mat, MineItems.goldBold() + tech);
		
		ArrayList<String> lore = new ArrayList<String>();
		String desc = TechTree.getTechDesc(tech);
		if(desc != null) {
			lore.addAll(MineUtil.wrapText(desc, 40, ChatColor.WHITE, 1));
		}
		
		lore.add(" ");
		lore.add(MineItems.whiteBold() + " Cost");
		// The cost comes from the same call action() uses, with the viewed player's data, so the
		// listed amounts match what the lab will ask for.
		for(ItemStack stack : TechTree.getRequirementStacks(tech, pd)) {
			lore.add(ChatColor.GRAY + "  " + TUItems.getItemName(stack) + " x" + stack.getAmount());
		}
		
		ArrayList<String> needed = TechTree.getTechRequirements(tech);
		if(needed.size() > 0) {
			lore.add(MineItems.whiteBold() + " Required Technology");
			for(String req : needed) {
				lore.add("  " + (pd.hasTech(req) ? MineItems.checkMark : MineItems.xMark) + ChatColor.GRAY + " " + req);
			}
		}
		
		ArrayList<String> unlocks = TechTree.getTechDevices(tech);
		if(unlocks.size() > 0) {
			lore.add(MineItems.whiteBold() + " Unlocks");
			for(String unlock : unlocks) {
				lore.add(ChatColor.GRAY + "  " + unlock);
			}
		}
		
		if(TechTree.isRepeatable(tech)) {
			int max = TechTree.getMaxRepeats(tech);
			lore.add(MineUtil.colon(" Repeatable", max > 0 ? max + " times" : "without limit"));
			if(pd.getUnlockedTechs().contains(tech)) {
				// The level is shown as the stored value plus one, the same count isResearched
				// compares against the maximum.
				lore.add(MineUtil.colon(" Level", (pd.getRepeatableTechLevel(tech) + 1) + ""));
			}
		}
		
		lore.add(" ");
		if(state == 2) {
			lore.add(ChatColor.GREEN + " Researched");
		}
		else if(state == 0) {
			lore.add(ChatColor.YELLOW + " Can be researched");
		}
		else {
			lore.add(ChatColor.RED + " Locked");
			// The permission text appears only when the lock comes from a missing permission
			// rather than missing prerequisites.
			if(!hasTechPermission(player, tech)) {
				String permText = TechTree.techPermMissing.get(tech);
				if(permText != null && permText.length() > 0) {
					lore.addAll(MineUtil.wrapText(permText, 40, ChatColor.RED, 1));
				}
			}
		}
		
		// Highlights the technology this lab is already working on, so a click on it keeps the
		// current progress.
		if(lab != null && tech.equals(lab.getResearch())) {
			lore.add(ChatColor.GOLD + " Being researched in this lab");
			icon = TUMaths.addGlow(icon);
		}
		
		TUItems.addLore(icon, lore);
		return icon;
	}
	
	private static void selectTech(Player player, PlayerData pd, String tech, ResearchLab lab) {
		if(!MineMain.useTechnology) {
			MineUtil.sendWarning(player, "Technology progression is turned off on this server, every technology is already unlocked.");
			return;
		}
		
		// State is judged on the viewed data, which is the lab owner's when a lab is open, while
		// the permission check uses the clicking player.
		int state = techState(player, pd, tech);
		
		if(state == 2) {
			MineUtil.sendWarning(player, tech + " has already been researched.");
			return;
		}
		
		if(state == 1) {
			if(!hasTechPermission(player, tech)) {
				String permText = TechTree.techPermMissing.get(tech);
				MineUtil.sendWarning(player, permText != null && permText.length() > 0 ? permText : "You do not have permission to research " + tech + ".");
			}
			else {
				MineUtil.sendWarning(player, "Research the required technologies of " + tech + " first.");
			}
			return;
		}
		
		if(lab == null) {
			MineUtil.sendMessage(player, "Place a Research Lab and pick " + tech + " in it to research it.");
			return;
		}
		
		// The lab may have been removed while the menu stayed open. Closing the inventory ends the
		// session without changing anything.
		if(lab.isRemoved()) {
			player.closeInventory();
			return;
		}
		
		if(!lab.isAuthorized(player)) {
			MineUtil.sendWarning(player, "You cannot change the research of this lab.");
			return;
		}
		
		// Picking the current technology again keeps its progress, and any other choice clears it.
		// The lab screen is reopened so the new research icon is shown.
		lab.setResearch(tech);
		MineUtil.sendMessage(player, "This lab now researches " + tech + ".");
		lab.openDeviceInventory(player);
	}
}
