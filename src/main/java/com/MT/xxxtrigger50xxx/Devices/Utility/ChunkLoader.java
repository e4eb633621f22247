/*
 * Keeps a square of chunks around the device loaded by putting plugin chunk tickets on them while
 * its grid can supply 5 power per chunk. Clicking slot 13 changes the radius. Each change rebuilds
 * the chunk set and releases this device's tickets, and the new tickets are added on the next
 * powered action. A static per-chunk holder count is shared by every ChunkLoader, so a chunk
 * covered by several loaders keeps its plugin ticket until the last of them releases it. Losing
 * power releases all of this device's tickets.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ChunkLoader extends Device {

	private static final long serialVersionUID = -3929409111254171123L;
	
	private static String classSpacedNamed = "Chunk Loader";

	public ChunkLoader(Location loc) {
		super(loc);
		setMaterial("WAXED_COPPER_BULB");
		this.deviceName = classSpacedNamed;
		this.setActionTimer(1);
		this.setOpenable(true);
		this.setStoreForm(false);
		this.setIdlePower(1);
		this.setActionPower(0);
		this.setUseUI(true);
		updateDeviceHeadItem();
		displayRotationOffset += 90;
		
	}

	@Override
	public int getGridScore() {
		return 3;
	}
	
	/**
	 * The side length is 2 × radius − 1. For example, radius 3 covers 5×5 = 25 chunks and needs
	 * 125 power.
	 */
	private int radius = 0; //0 loads nothing, 1 is the device's own chunk, 2 is a 3 by 3
	
	@Override
	public void updateUI() {
		ArrayList<String> lore = new ArrayList<String>();
		// The side length is recovered from the chunk count. For example, 9 chunks show as 3x3.
		int range = (int) Math.sqrt(chunks.size());
		lore.add(MineUtil.colon(" Chunk Radius", range+"x"+range));
		lore.add(MineUtil.colon(" Power Needed", powerNeeded()+""));
		lore.add(MineUtil.colon(" Total Chunks", chunks.size()+""));
		lore.add(" ");
		lore.add(MineUtil.colon(" "+LocaleUtil.uiText("General_Left_Click"), "Increase Radius"));
		lore.add(MineUtil.colon(" "+LocaleUtil.uiText("General_Right_Click"), "Decrease Radius"));
		if(getFailReason() != null && !getFailReason().equals("None")) {
			lore.add(" ");
			lore.add(" "+ChatColor.RED+this.getFailReason());
		}
		
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.goldBold()+"Power Usage", lore);
		Inventory inv = getInventory();
		inv.setItem(13, powerStack);
		
		ItemStack gPane = MainMenu.createGoldPane();
		// Slot 13 is skipped so the power icon set above is not covered.
		for(int i = 0; i<=26; i++) {
			if(i == 13) {
				continue;
			}
			inv.setItem(i, gPane);
		}
	}
	
	private int powerNeeded() {
		// Radius 0 gives an empty set, so no power is needed.
		return chunks.size() * 5;
	}
	
	public void visualUpdate(boolean nearbyPlayer) {
		this.visualIconUpdate(nearbyPlayer, Material.GRASS_BLOCK, 1);
	}
	
	/**
	 * Transient, so it is false after load, and the tickets get added again on the first powered
	 * action.
	 */
	private transient boolean ticketsAdded = false;
	
	@Override
	public void action() {
		// chunks is transient and null after load, so the set is rebuilt from the saved radius.
		if(chunks == null) {
			this.rebuildChunks();
			ticketsAdded = false;
		}
		if(getGrid() == null) {
			return;
		}
		
		int powerNeeded = powerNeeded();
		//check for available power
		if(!getGrid().hasPower(powerNeeded)) {
			//end without power
			releaseTickets();
			this.ticketsAdded = false;
			return;
		}
		
		// Tickets are added once per chunk set. The flag is reset by rebuildChunks() and by power
		// loss.
		if(!ticketsAdded) {
			for(Chunk chunk : chunks) {
				// The call returns true only when this plugin did not already hold a ticket on the
				// chunk. Chunks already ticketed by another chunk loader are shared through a holder
				// count. Chunks ticketed elsewhere by the plugin are not tracked, so this device
				// never releases them.
				Integer holders = ticketHolders.get(chunk);
				if(holders != null) {
					ticketHolders.put(chunk, holders + 1);
					taggedChunks.add(chunk);
				} else if(chunk.addPluginChunkTicket(MineMain.getPlugin())) {
					ticketHolders.put(chunk, 1);
					taggedChunks.add(chunk);
				}
			}
			ticketsAdded = true;
		}
		
		// Action power follows the current chunk count, so grid accounting matches what is
		// consumed.
		setActionPower(powerNeeded);
		getGrid().consumePower(this, powerNeeded);
		this.setConsumingPower(true);
		
	}
	
	private transient HashSet<Chunk> chunks = new HashSet<Chunk>();
	/**
	 * Only the chunks this device counted itself as a holder of. Only these are released.
	 */
	private transient HashSet<Chunk> taggedChunks = new HashSet<Chunk>();
	/**
	 * Static, so it is shared across all instances and not saved. It maps each ticketed chunk to
	 * the number of loaders relying on it.
	 */
	private static final HashMap<Chunk, Integer> ticketHolders = new HashMap<Chunk, Integer>();
	
	/**
	 * Each tagged chunk's count drops by one. The ticket itself is removed only when this device
	 * was the last holder, or when the chunk has no entry.
	 */
	private void releaseTickets() {
		for(Chunk chunk : taggedChunks) {
			Integer holders = ticketHolders.get(chunk);
			if(holders == null || holders <= 1) {
				ticketHolders.remove(chunk);
				chunk.removePluginChunkTicket(MineMain.getPlugin());
			} else {
				ticketHolders.put(chunk, holders - 1);
			}
		}
		taggedChunks.clear();
	}
	
	private void rebuildChunks() {
		if(chunks == null) {
			chunks = new HashSet<Chunk>();
		}
		
		if(taggedChunks == null) {
			taggedChunks = new HashSet<Chunk>();
		}
		
		// Old tickets must be released before the set is replaced, or they would no longer be
		// tracked by this device.
		if(taggedChunks.size() > 0) {
			releaseTickets();
		}
		
		chunks.clear();
		taggedChunks.clear();
		//the new chunk set must get its tickets on the next powered action
		ticketsAdded = false;
		
		// r is the half-width. Radius 2 gives r = 1, so x and z run from the centre −1 to +1: 9
		// chunks.
		int r = this.radius - 1;
		
		if(r == -1) {
			return;
		}
		
		Chunk chunk = getLocation().getChunk();
		World world = chunk.getWorld();
		
		if(r == 0) {
			chunks.add(world.getChunkAt(chunk.getX(), chunk.getZ()));
			return;
		}
		
		
		for(int x = chunk.getX() - r; x <= chunk.getX() + r; x++) {
			for(int z = chunk.getZ() - r; z <= chunk.getZ() + r; z++) {
				chunks.add(world.getChunkAt(x, z));
			}
		}
		
	}
	
	@Override
	public void onDeviceRemove() {
		// taggedChunks is null only on a loaded device that never ran action(), and in that case
		// it holds no tickets.
		if(taggedChunks != null) {
			releaseTickets();
		} else {
			return;
		}
	}
	
	@Override
	public void onUIClick(InventoryClickEvent event) {
		if(event.getSlot() == 13) {
			if(event.isLeftClick()) {
				// Any player is capped at 10, and non-operators are further capped at
				// MineMain.maxChunkLoaderRadius.
				radius ++;
				if(radius > 10) {
					radius = 10;
				}
				if(!event.getWhoClicked().isOp()) {
					if(radius > MineMain.maxChunkLoaderRadius) {
						radius = MineMain.maxChunkLoaderRadius;
					}
				}
				
				
			}
			if(event.isRightClick()) {
				radius --;
				if(radius < 0) {
					radius = 0;
				}
			}
			// Any click on slot 13 releases the current tickets immediately. The chunks stay
			// unticketed until the next powered action adds tickets again.
			rebuildChunks();
			updateUI();
		}
	}

	//add devices
	public static void addDevice() {
		//register with top for checking
		MinetorioListener.deviceClasses.put(classSpacedNamed, ChunkLoader.class);
		//register with item menu for listing by category
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, new ChunkLoader(null).getDeviceStack(), false);
		
		//add recipe
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.BLACKSTONE, 3));
		ings.add(new ItemStack(Material.QUARTZ_BLOCK, 4));
		ings.add(new ItemStack(Material.OBSIDIAN, 2));
		RecipeUtils.addDefaultRecipe(new ChunkLoader(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}

}
