/*
 * Runs a fuel-burning generator whose state lives in a transient Bukkit furnace block state that
 * is rebuilt on demand. Each action creates the furnace if needed, burns fuel through fuelBurn,
 * adds power to the grid while burn time is positive, and refreshes the status item shown in the
 * furnace's smelting slot. The inventory players open is the furnace's own, and slot 1 is the only
 * clickable input. cleanup copies the fuel stack and burn time into fields that createFurnace
 * reads back, and visualUpdate copies the burn time onto the real block so that it shows as lit.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Furnace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class CombustionGenerator extends Device
{
	private static final long serialVersionUID = -3929409797254451315L;

	/**
	 * Block state of the real world block, fetched when first needed and dropped once no player is
	 * within distance 32.
	 */
	private transient Furnace visualFurnace;
	private transient Furnace furnace;
	/**
	 * Holds a serialized copy of the fuel stack from cleanup until the next createFurnace, which
	 * restores it and then clears it.
	 */
	private String fuelString;
	
	public CombustionGenerator(Location loc)
	{
		super(loc);
		setMaterial("FURNACE");
		deviceName = "Combustion Generator";
		setActionTimer(1);
		setOpenable(true);
		setGridRange(10);
		setStoreForm(false);
		setPowerGen(15);
		this.setUseUI(true);
		setOpenable(true);
		// Slot 1 of a furnace inventory is the fuel slot, so it is the only slot players can fill.
		ArrayList<Integer>slots = new ArrayList<Integer>();
		slots.add(1);
		this.setClickableSlots(slots);
		this.setInputSlots(slots);
		this.setPollutionGen(10);
		this.updateDeviceHeadItem();
		this.displayRotationOffset=-90;
	}
	
	@Override
	public int getGridScore()
	{
		return 3;
	}
	
	@Override
	public void updateUI()
	{}
	
	@Override
	public void cleanup()
	{
		if (this.getFurnace() != null)
		{
			if (this.getFurnace().getInventory().getSmelting() != null)
			{
				// Fuel is saved only when the smelting slot holds something; the burn time is
				// saved either way.
				fuelString = TUItems.createStackString(this.getFurnace().getInventory().getFuel());
			}	
			lastFuel = this.getFurnace().getBurnTime();
		}
	}
	
	@Override
	public void action()
	{
		if (furnace == null) createFurnace(materialType); // the furnace is transient and is recreated after loading
		if (getGrid() != null)
		{
			fuelBurn();
			if (furnace.getBurnTime() > 0)
			{
				this.getGrid().addPower(this,getPowerGen());
				setProducingPower(true);
			}
			else
				setProducingPower(false);
			if (lastFuel > 0) lastFuel--;
			this.visualUpdate(this.closestPlayerDistance<=MineMain.distantDistance);
		}
		// The status item is rebuilt each action while a player is within distance 32, even when
		// there is no grid.
		if (closestPlayerDistance <= 32)
			furnace.getInventory().setSmelting(this.getNewSmeltStack());
	}
	
	private void fuelBurn()
	{
		// A new fuel item is taken only once burn time reaches zero; otherwise the remaining time
		// drops by one per action.
		if (furnace.getBurnTime() <= 0)
		{
			ItemStack vFuel = furnace.getInventory().getFuel();
			
			// Empty buckets are skipped, so the bucket left after burning lava is never burned
			// again.
			if (TUItems.isValid(vFuel) && vFuel.getAmount() > 0 && vFuel.getType().equals(Material.BUCKET)==false)
			{
				// Burn time is twice the burnSeconds value; for example, a fuel worth 10 gives 20,
				// which powers the current action and the next 19.
				furnace.setBurnTime((short)(MineUtil.burnSeconds(vFuel.getType())*2)); // burn double
				// a lava bucket is emptied instead of consumed
				if(vFuel.getType().equals(Material.LAVA_BUCKET)==false)
				{
					logItem(vFuel,-1);
					vFuel.setAmount(vFuel.getAmount()-1);
				}					
				else
					vFuel.setType(Material.BUCKET);
			}
		}
		else 
		{
			furnace.setBurnTime((short)(furnace.getBurnTime()-1));
			// lastFuel follows the furnace burn time so that cleanup can save it.
			lastFuel = furnace.getBurnTime();
		}		
	}
	
	@Override
	public void openDeviceInventory(Player player)
	{
		// Nothing opens until the first action or getInventory call has created the furnace.
		if (furnace!=null)
			player.openInventory(furnace.getInventory());
	}
	
	@Override
	public Inventory getInventory()
	{
		if (furnace == null) this.createFurnace(materialType);
		return getFurnace().getInventory();
	}
	
	@Override
	public void visualUpdate(boolean nearby)
	{
		if (nearby)
		{
			// do the transient furnace visual update
			if (furnace==null) return;
			if (this.closestPlayerDistance<=32)
			{
				// getState returns a snapshot, so update() is needed to push the burn time to the
				// world block.
				if (visualFurnace == null) visualFurnace = (Furnace)getLocation().getBlock().getState();
				visualFurnace.setBurnTime(furnace.getBurnTime());
				visualFurnace.update();
				
			}
			else
			{
				visualFurnace = null;
			}
		}
	}
	
	private short lastFuel = 0;
	
	public void createFurnace(Material furnaceType)
	{
		// The furnace is a standalone block state made from block data rather than the world
		// block, so it exists only in memory; the saved burn time and fuel are restored into it.
		furnace = (Furnace)Bukkit.createBlockData(furnaceType).createBlockState();
		furnace.setCustomName(MineItems.whiteBold()+deviceName);
		furnace.setCookTimeTotal(10);
		furnace.setBurnTime(lastFuel);

		if (fuelString!=null)
		{
			furnace.getInventory().setFuel(TUItems.createStackFromString(fuelString));
		}
		
		fuelString = null;
		furnace.getInventory().setSmelting(this.getNewSmeltStack());
	}
	
	public Furnace getFurnace() {return furnace;}
	
	/**
	 * Shows the green "Producing Power" item only when the device is ON and burn time is positive;
	 * otherwise it shows red, with "Turned Off" overriding "No Fuel" and the powered state added
	 * to the lore.
	 */
	private ItemStack getNewSmeltStack()
	{
		Material mat = Material.GREEN_CONCRETE;
		String displayName = ChatColor.GREEN+""+ChatColor.BOLD+"Producing Power";
		int modelID = 9536;
		boolean isOn = this.getPoweredState().equals(PoweredState.ON);
		if (furnace.getBurnTime() <= 0 || isOn==false)
		{
			String name = ChatColor.RED+""+ChatColor.BOLD+"No Fuel";
			if (isOn==false) name = ChatColor.RED+""+ChatColor.BOLD+"Turned Off";
			displayName = name;
			mat = Material.RED_CONCRETE;
			modelID = 9535;
		}
		ArrayList<String>lore = TUItems.basicLore(MineUtil.colon(" Burn Time", furnace.getBurnTime()+"s"));
		ItemStack stack = TUItems.setModelData(TUItems.createItem(mat, displayName, lore), modelID);
		if (isOn==false)
		{
			TUItems.addLore(stack, ChatColor.RED+" - "+getPoweredStateString());
		}
		return stack;
	}
	
	
}
