/*
 * Strikes one adult animal per action once enough adults of its type are nearby, using the first
 * sword found in the inventory. It counts adults per entity type within a cube of range 5, using
 * stack sizes when RoseStacker is active, and when a type's running count reaches
 * MineMain.butcherAmount it deals 100 damage to that entity, wears the sword and stops. A looting
 * level on the sword is attached to the animal as metadata under MT-AutoButcher. Fail reasons
 * report a missing sword, no adult animals, or too few adults.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.PluginSupport.RoseStackerSupport;

import dev.rosewood.rosestacker.stack.StackedEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

public class AutoButcher extends Device
{

	private static final long serialVersionUID = 7571974070728037018L;

	public AutoButcher(Location loc)
	{
		super(loc);
		
		//Base params
		setMaterial("NETHER_BRICK_SLAB");
		deviceName = "Auto Butcher";
		setActionTimer(5);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(5);
		useAutoSlots();
		setPollutionGen(1);
		
		//Module slots
		setModuleSlots(3);
		setUseProdModules(false);
		
		//Renders
		displayYScaleShift = -1;
		updateDeviceHeadItem();
		displayRotationOffset -= 90;
		
	}
	
	public void updateUI()
	{
		useAutoUI();
	}
	
	@Override
	public void visualUpdate(boolean activeAction)
	{
		//Icon update
		visualIconUpdate(activeAction, Material.GOLDEN_SWORD, 0.5);	
	}
	
	private transient Item item = null;
		
	@Override
	public void cleanup()
	{
		if(item != null)
		{
			item.remove();
		}
	}
	
	@Override
	public void action()
	{		
		if(isPowered())
		{
			boolean playSound = false;
			
			if(!isChunkLoaded()) return;
		
			//Query if there is a sword
			ArrayList<ItemStack> swords = new ArrayList<ItemStack>();
			// The whole inventory is scanned, not only input slots, so a sword in any slot counts.
			for(ItemStack stack : this.getInventory())
			{
				if(TUItems.isValid(stack))
				{
					if(stack.getType().toString().contains("SWORD")) swords.add(stack);
				}	
			}
			
			if(swords.size() > 0)
			{
				// Computed once per action and reused for both particles and sound.
				boolean nearby = TUMaths.isPlayerNearby(this.getLocation(), MineMain.nearDistance);
				HashMap<EntityType, Integer> byTypes = new HashMap<EntityType, Integer>();

				boolean killedAnimal = false;
				for(Entity entity : MineUtil.getEntitiesInCubeRange(this.getLocation(), 5))
				{
					if(entity instanceof Ageable)
					{
						Ageable ageable = (Ageable) entity;
						if(ageable.isAdult())
						{
							if(entity instanceof Animals)
							{
								if(MineMain.usingRoseStacker)
								{
									// A stack counts as its full size, so with butcherAmount 3 a
									// single stack of five cows qualifies at once and that stack
									// entity is struck.
									int size = 1;
									StackedEntity sent = RoseStackerSupport.getAPI().getStackedEntity(ageable);
									if(sent != null) size = sent.getStackSize();

									if(!byTypes.containsKey(entity.getType()))
									{
										byTypes.put(entity.getType(), size);
									}
									else
									{
										byTypes.put(entity.getType(), (byTypes.get(entity.getType()) + size));
									}
								}
								else
								{
									if(!byTypes.containsKey(entity.getType()))
									{
										byTypes.put(entity.getType(), 1);
									}
									else
									{
										byTypes.put(entity.getType(), byTypes.get(entity.getType()) + 1);
									}
								}
								
								// The check uses the running count, so with butcherAmount 3 and
								// loose cows, the third adult cow scanned is the one struck.
								if(byTypes.get(entity.getType()) >= MineMain.butcherAmount)
								{
									// Only the first sword found is ever used for looting and
									// wear.
									int lootingLevel = swords.get(0).getEnchantmentLevel(Enchantment.LOOTING);
									if(lootingLevel > 0)
									{
										ageable.setMetadata("MT-AutoButcher", new FixedMetadataValue(MineMain.getPlugin(), lootingLevel));
									}
									ageable.damage(100);
									MineUtil.damageItemStack(swords.get(0), getLocation(), getInventory());
									killedAnimal = true;
									playSound = true;
									if(nearby) MineUtil.spawnParticleLine(TUMaths.centerLocation(this.getLocation(), 0.8), ageable.getEyeLocation(), MineMain.version.getDrippingLavaParticle(), 1, 0.5);
									// Stops at the first strike, so one animal per action.
									break;
								}											
							}
						}							
					}
				}
				// An empty map means no adult Animals were in range at all.
				if(byTypes.size() == 0) setFailReason("No killable animals");
				if(byTypes.size() > 0 && !killedAnimal) setFailReason("Need " + MineMain.butcherAmount + " adults nearby");
				// The sound plays only if an animal was struck and a player was near at the start
				// of the action.
				if(playSound && nearby)
				{				
					this.getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1);
				}
			}
			else
			{
				this.spawnInactiveParticles();
				this.setFailReason("Missing sword");
			}
		}	
	}

}
