/*
 * Static helpers that move a device's stored liquid into pipe networks and turn spilled liquid
 * into chunk pollution. Both move methods skip junction pipes and pipes without a network. A
 * network is accepted only if it has no liquid type yet or already carries the same liquid.
 * Whatever addLiquid returns is written back as the device's new stored amount. hasBeenScanned
 * checks for a chunk-level persistent marker.
 */
package com.MT.xxxtrigger50xxx.Devices.Liquids;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Pipes.Pipe;
import com.MT.xxxtrigger50xxx.Devices.Pipes.PipeJunction;
import com.MT.xxxtrigger50xxx.Devices.Pipes.PipeManager;
import com.MT.xxxtrigger50xxx.Devices.Pipes.PipeNetwork;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;

public class LiquidUtil {

	
	/**
	 * Key of the chunk persistent-data flag; only its presence is checked, never its value.
	 */
	private static NamespacedKey oilKey = new NamespacedKey(MineMain.getPlugin(), "OilChunk");
	
	public static boolean hasBeenScanned(Chunk chunk) {
		
		return chunk.getPersistentDataContainer().has(oilKey);
		
	}
	
	public static boolean moveLiquids(Device device, Device.LiquidType targetLiquid) {
		
		boolean movedAnything = false;
		
		for(Pipe pipe : PipeManager.getAdjacentPipes(device.getLocation())) {
			if(pipe == null) {continue;}
			if(pipe instanceof PipeJunction) {continue;}
			if(pipe.getPipeNetwork() == null) {continue;}
			PipeNetwork network = pipe.getPipeNetwork();
			
			// A network with no liquid type accepts any liquid, while a typed network accepts only
			// the same one; either way it must report free space.
			if((network.getLiquidType() == null || (network.getLiquidType()!=null && network.getLiquidType().equals(targetLiquid))) && (network.getFreeSpace() > 0)) {
				
				// Stops once the device is empty, so the remaining adjacent pipes are not visited.
				if(device.getStoredLiquid(targetLiquid) <= 0) {
					break;
				}
				int amountToAdd = device.getStoredLiquid(targetLiquid);
				// The result of addLiquid becomes the stored amount, so it is taken as the part
				// the network could not hold. The next adjacent network is offered only that
				// remainder.
				device.setStoredLiquid(targetLiquid, network.addLiquid(targetLiquid, amountToAdd));
				
				movedAnything = true;
			}
		}
		
		return movedAnything;
	}
	
	/**
	 * Uses the same acceptance rules as moveLiquids, applied to the single pipe at the given
	 * location. Returns false when there is no usable pipe, the network is full or the device is
	 * empty.
	 */
	public static boolean moveLiquid(Device device, Device.LiquidType targetLiquid, Location toPossiblePipe) {
		
		boolean movedAnything = false;
		Pipe pipe = PipeManager.getPipe(toPossiblePipe);
		if(pipe == null) {return movedAnything;}
		if(pipe instanceof PipeJunction) {return movedAnything;}
		if(pipe.getPipeNetwork() == null) {return movedAnything;}
		PipeNetwork network = pipe.getPipeNetwork();
		
		if((network.getLiquidType() == null || (network.getLiquidType()!=null && network.getLiquidType().equals(targetLiquid)))) {
			
			if(network.getFreeSpace() <= 0) {
				return false;
			}
			
			if(device.getStoredLiquid(targetLiquid) <= 0) {
				return false;
			}
			int amountToAdd = device.getStoredLiquid(targetLiquid);
			device.setStoredLiquid(targetLiquid, network.addLiquid(targetLiquid, amountToAdd));
			movedAnything = true;
		}
		
		
		return movedAnything;
	}
	
	public static void spillLiquidIntoWorld(Location location, Device.LiquidType type, int amount) {
		SuperChunk sc = SuperChunk.getSuperChunk(location);
		
		if(type.equals(Device.LiquidType.WASTE_WATER)) {
			
			// Waste water gives one pollution per 100 units, truncated: 250 gives 2, and anything
			// under 100 gives 0.
			int asPollution = (int)(amount/100.0);
			
			sc.addPollution(asPollution);
			
			
		}else {
			// Other liquids, water included, give one per 1000 units with a floor of 1. The result
			// is tripled for oil and sulfuric acid and doubled for heavy oil, light oil and
			// lubricant. For example, 2500 oil gives 2, then 6.
			int pollutionValue = (int)(amount/1000.0);
			if(pollutionValue < 1) {pollutionValue = 1;}
			if(type.equals(Device.LiquidType.OIL) || type.equals(Device.LiquidType.SULFURIC_ACID)) {
				pollutionValue*=3;
			}
			if(type.equals(Device.LiquidType.HEAVYOIL) || type.equals(Device.LiquidType.LIGHTOIL) || type.equals(Device.LiquidType.LUBRICANT)) {
				pollutionValue*=2;
			}
			sc.addPollution(pollutionValue);
		}
		
	}
	
	
	
}
