/*
 * Draws and tracks the display entities that dress a pipe block. Most blocks get a copper-grate
 * body shaped by how many wall sides connect, plus an inner block coloured by the liquid it
 * carries. Polished blocks instead get copper trapdoor panels on faces that touch air. Each
 * instance registers itself in a static set and tags its block with "MT-Pipe" metadata so isPipe
 * can recognise it. decorTick is the per-tick entry: it records the liquid type, then spawns
 * displays and runs occlusion while MinetorioListener reports a player within pipeRender, and
 * removes them otherwise.
 */
package com.MT.xxxtrigger50xxx.Devices.Pipes;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Belts.Lift2;
import com.MT.xxxtrigger50xxx.Devices.Belts.Lift2.LiftEntityType;
import com.MT.xxxtrigger50xxx.Devices.Device.LiquidType;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PlayerData;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.TrapDoor;
import org.bukkit.block.data.type.Wall;
import org.bukkit.block.data.type.Wall.Height;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Display.Brightness;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Transformation;

public class DecorPipe {
	
	/**
	 * Every live pipe; an entry stays until removePipe runs, which lets removeAll reach each one.
	 */
	private static HashSet<DecorPipe> allPipes = new HashSet<DecorPipe>();
	
	/**
	 * Copper-grate body; it stays null for polished blocks, which use cube instead.
	 */
	private Display pipeDisplay;
	/**
	 * Inner liquid block spawned inside pipeDisplay; it is null while type is null or no body
	 * exists.
	 */
	private Display liquidDisplay;
	/**
	 * Trapdoor panels for polished blocks; empty until addCopperDoors spawns at least one.
	 */
	private ArrayList<Display> cube = new ArrayList<Display>();
	/**
	 * Taken from loc at construction; setLoc does not change it.
	 */
	private Block block;
	
	private Location loc;
	/**
	 * Null means nothing is carried, so no liquid display is spawned.
	 */
	private LiquidType type;
	
	/**
	 * The set entry and the metadata holding this instance are both undone by removePipe; no
	 * display entities are spawned here, only later by spawnDecor.
	 */
	public DecorPipe(Location loc) {
		allPipes.add(this);
		this.block = loc.getBlock();
		setLoc(loc);
		this.block.setMetadata("MT-Pipe", new FixedMetadataValue(MineMain.getPlugin(), this));
	}
	
	/**
	 * Reverses the constructor, then removes every display entity, so isPipe no longer reports the
	 * block.
	 */
	public void removePipe() {
		this.block.removeMetadata("MT-Pipe", MineMain.getPlugin());
		allPipes.remove(this);
		this.removeDecor();
	}
	
	/**
	 * Meant to be called repeatedly: existing entities are kept, missing ones are spawned, and the
	 * liquid material is refreshed on each call.
	 */
	public void spawnDecor() {
		if(pipeDisplay == null) {
			// Block type names containing POLISHED get panels instead of a body; the early return
			// also skips the liquid, since pipeDisplay stays null.
			if(block.getType().toString().contains("POLISHED")) {
				// Prevents stacking panels on repeat calls; if addCopperDoors finds no air face
				// and returns nothing, this stays true and the check reruns on the next call.
				if(cube.size() == 0) {
					cube.addAll(addCopperDoors(block.getLocation()));
				}
				return;
			}else {
				// A non-polished pipe block must carry Wall data; each side whose height is not
				// NONE counts as a connection.
				Wall w = (Wall) block.getBlockData();
				int dirCount = 0;
				if(!w.getHeight(BlockFace.NORTH).equals(Height.NONE)) dirCount++;
				if(!w.getHeight(BlockFace.EAST).equals(Height.NONE)) dirCount++;
				if(!w.getHeight(BlockFace.SOUTH).equals(Height.NONE)) dirCount++;
				if(!w.getHeight(BlockFace.WEST).equals(Height.NONE)) dirCount++;

				// Example: walls linked east and west give dirCount 2 and a horizontal grate; a
				// lone post gives 0 and a vertical one; 1, 3 or 4 sides give a full cube.
				if(dirCount == 0) pipeDisplay = verticalPipe(block);
				if(dirCount == 1) pipeDisplay = pipeCube(block);
				if(dirCount == 2) pipeDisplay = horizonalPipe(block);
				if(dirCount >= 3) pipeDisplay = pipeCube(block);
			}
		}

		// The liquid copies the body's position and transformation so that it sits just inside the
		// body.
		if(pipeDisplay != null && liquidDisplay == null && type != null) {
			liquidDisplay = spawnLiquid(pipeDisplay.getLocation(), pipeDisplay.getTransformation(), type);
		}
		
		// Resetting the material on each call shows a changed liquid type without respawning the
		// entity.
		if(liquidDisplay != null && type != null) ((BlockDisplay) liquidDisplay).setBlock(getLiquidMaterial(type).createBlockData());
	}
	
	/**
	 * Each part is nulled or cleared after removal, so spawnDecor rebuilds it on its next call.
	 */
	public void removeDecor() {
		if(pipeDisplay != null) {
			pipeDisplay.remove();
			pipeDisplay = null;
		}
		
		removeLiquidDisplay();
		
		if(cube.size() > 0) {
			ArrayList<Display> temp = new ArrayList<Display>(cube);
			for(Display d : temp) d.remove();
			cube.clear();
		}
	}
	
	public void removeLiquidDisplay() {
		if(liquidDisplay != null) {
			liquidDisplay.remove();
			liquidDisplay = null;
		}
	}
	
	
	/**
	 * True while the block carries the "MT-Pipe" metadata, which the constructor sets and
	 * removePipe clears.
	 */
	public static boolean isPipe(Block b) {
		return b.hasMetadata("MT-Pipe");
	}
	
	/**
	 * Builds a grate 0.7 wide and 0.8 tall along the connected axis. Example: for an east-west
	 * run, the z offset .15 plus the z scale .7 spans .15 to .85 and centres the pipe. North or
	 * south moves the offset and the narrow scale onto x. UP, DOWN or SELF from getConnectedFace
	 * fall into the east-west branch.
	 */
	private static Display horizonalPipe(Block b) {
		BlockFace dir = getConnectedFace(b);
		
		Location dirMod = b.getLocation().add(0,.04,.15);
		if(dir.equals(BlockFace.NORTH) || dir.equals(BlockFace.SOUTH)) {
			dirMod = b.getLocation().add(.15,.04,0);
		}
		
		BlockDisplay d = b.getWorld().spawn(dirMod, BlockDisplay.class);
		MineUtil.setDisposableEntity(d);
		d.setBlock(Material.COPPER_GRATE.createBlockData());
		Transformation r = d.getTransformation();
		
		if(dir.equals(BlockFace.NORTH) || dir.equals(BlockFace.SOUTH)) {
			r.getScale().set(.7,.8,1);
		}else {
			r.getScale().set(1,.8,.7);
		}
		d.setTransformation(r);

		return d;
	}
	
	/**
	 * Centred 0.6 by 0.6 column: the .2 offset plus the .6 scale spans .2 to .8 on x and z, and
	 * the 1.001 height reaches just past the block's top.
	 */
	private static Display verticalPipe(Block b) {
		Location dirMod = b.getLocation().add(.2,0,.2);
		BlockDisplay d = b.getWorld().spawn(dirMod, BlockDisplay.class);
		MineUtil.setDisposableEntity(d);
		d.setBlock(Material.COPPER_GRATE.createBlockData());
		Transformation r = d.getTransformation();
		r.getScale().set(.6,1.001,.6);
		d.setTransformation(r);

		d.setBrightness(new Brightness(15, 15));

		return d;
	}
	
	/**
	 * Full-block grate, also 1.001 tall.
	 */
	private static Display pipeCube(Block b) {
		Location dirMod = b.getLocation().add(0,0,0);	
		BlockDisplay d = b.getWorld().spawn(dirMod, BlockDisplay.class);
		MineUtil.setDisposableEntity(d);
		d.setBlock(Material.COPPER_GRATE.createBlockData());
		Transformation r = d.getTransformation();
		r.getScale().set(1,1.001,1);
		d.setTransformation(r);

		return d;
	}
	
	/**
	 * Shrinks the body's scale by 2% and nudges the origin .001 on each axis so the liquid lies
	 * inside the grate. Example: a vertical pipe's .6 width becomes .588 and spans .201 to .789,
	 * inside the .2 to .8 grate. The loc and r arguments are modified in place.
	 */
	private static Display spawnLiquid(Location loc, Transformation r, LiquidType type) {
		if(type == null) return null;
		
		loc.add(.001,.001,.001);
		
		BlockDisplay d = loc.getWorld().spawn(loc, BlockDisplay.class);
		MineUtil.setDisposableEntity(d);
		d.setBlock(getLiquidMaterial(type).createBlockData());
		r.getScale().set(r.getScale().x * .98f,r.getScale().y * .98f,r.getScale().z * .98f);
		d.setTransformation(r);

		return d;
	}
	
	/**
	 * Maps each listed liquid to a display material; any type not listed falls back to
	 * LAPIS_BLOCK.
	 */
	private static Material getLiquidMaterial(LiquidType type) {
		Material liquidMat = Material.LAPIS_BLOCK;				
		if(type.equals(LiquidType.OIL)) liquidMat = Material.COAL_BLOCK;
		if(type.equals(LiquidType.HEAVYOIL)) liquidMat = Material.ORANGE_CONCRETE;
		if(type.equals(LiquidType.LIGHTOIL)) liquidMat = Material.YELLOW_CONCRETE;
		if(type.equals(LiquidType.PETROL)) liquidMat = Material.LIGHT_GRAY_CONCRETE;

		if(type.equals(LiquidType.LUBRICANT)) liquidMat = Material.LIME_CONCRETE;
		if(type.equals(LiquidType.STEAM)) liquidMat = Material.LIGHT_GRAY_WOOL;
		if(type.equals(LiquidType.SULFURIC_ACID)) liquidMat = Material.WET_SPONGE;
		if(type.equals(LiquidType.WASTE_WATER)) liquidMat = Material.GREEN_CONCRETE;
		
		return liquidMat;
	}
	
	
	/**
	 * Returns the direction of the first of the six neighbours whose type name matches this
	 * block's after POLISHED_ and _WALL are dropped. POLISHED_BLACKSTONE_WALL and BLACKSTONE_WALL
	 * both reduce to BLACKSTONE, so they count as connected. Neighbours are checked in the order
	 * TUMaths.getNearbyBlocks6Sided gives, so a vertical match can return UP or DOWN. Returns
	 * NORTH when no neighbour matches.
	 */
	public static BlockFace getConnectedFace(Block pipeBlock) {
		String dirString = pipeBlock.getType().toString().replace("POLISHED_", "").replace("_WALL", "");
		ArrayList<Block> adj = TUMaths.getNearbyBlocks6Sided(pipeBlock);
		for(Block nearbyBlock : adj) {
			String adjDirString = nearbyBlock.getType().toString().replace("POLISHED_", "").replace("_WALL", "");
			if(adjDirString.equals(dirString)) return getCardinalDirection(pipeBlock, nearbyBlock);
		}
		return BlockFace.NORTH;
	}
	
    /**
     * Computes the cardinal direction from first to second on the horizontal plane.
     * Returns UP if first is above second and DOWN if it is below.
     * On a tie between the X and Z axes the Z axis (S/N) wins; SELF if both blocks share X and Z.
     * @param first The first block
     * @param second The second block
     * @return The cardinal direction
     */
    public static BlockFace getCardinalDirection(Block first, Block second) {
        if (first.getY() > second.getY()) {
            return BlockFace.UP;
        } else if (first.getY() < second.getY()) {
            return BlockFace.DOWN;
        }

        int dx = second.getX() - first.getX();
        int dz = second.getZ() - first.getZ();
        // Example: from (0,0,0) to (3,0,-1), dx 3 beats dz 1 and gives EAST; to (2,0,-2), the tie
        // goes to Z and gives NORTH.
        if (Math.abs(dx) > Math.abs(dz)) { // X > Z
            if (dx > 0) {
                return BlockFace.EAST;
            } else {
                return BlockFace.WEST;
            }
        } else if (Math.abs(dz) > 0) { // Z >= X
            if (dz > 0) {
                return BlockFace.SOUTH;
            } else {
                return BlockFace.NORTH;
            }
        } else {
            return BlockFace.SELF;
        }
    }
	
    /**
     * Spawns a 0.9-scaled, full-brightness copper trapdoor on each of the six faces whose
     * neighbour is air; faces touching any other block get nothing. Returns only the panels
     * spawned, which may be none.
     */
    private static ArrayList<Display> addCopperDoors(Location blockLoc){
		ArrayList<Display> c = new ArrayList<Display>();
		
		// Top and bottom panels use closed trapdoor data laid flat, at y .85 and just below the
		// block floor.
		if(blockLoc.getBlock().getRelative(BlockFace.UP).getType().isAir()) {
			BlockDisplay topHat = blockLoc.getWorld().spawn(blockLoc.clone().add(.05, .85, .05), BlockDisplay.class);
			topHat.setBrightness(new Brightness(15, 15));
			MineUtil.setDisposableEntity(topHat);

			topHat.setBlock(Material.COPPER_TRAPDOOR.createBlockData());
			Transformation trans = topHat.getTransformation();
			trans.getScale().set(.9);
			topHat.setTransformation(trans);
			c.add(topHat);
		}
		
		if(blockLoc.getBlock().getRelative(BlockFace.DOWN).getType().isAir()) {
			BlockDisplay bottomHat = blockLoc.getWorld().spawn(blockLoc.clone().add(.05, -.015, .05), BlockDisplay.class);
			bottomHat.setBrightness(new Brightness(15, 15));
			MineUtil.setDisposableEntity(bottomHat);

			bottomHat.setBlock(Material.COPPER_TRAPDOOR.createBlockData());
			Transformation btrans = bottomHat.getTransformation();
			btrans.getScale().set(.9);
			bottomHat.setTransformation(btrans);
			c.add(bottomHat);
		}
		
		// The side panels share one open-trapdoor data object. Its facing is set just before the
		// east and west panels are built, while the north and south panels keep the facing
		// createBlockData gives.
		BlockData data = Material.COPPER_TRAPDOOR.createBlockData();
		TrapDoor door = (TrapDoor) data;
		door.setOpen(true);
		
		if(blockLoc.getBlock().getRelative(BlockFace.NORTH).getType().isAir()) {
			BlockDisplay northWall = blockLoc.getWorld().spawn(blockLoc.clone().add(.05, .05, -.75), BlockDisplay.class);
			northWall.setBrightness(new Brightness(15, 15));
			MineUtil.setDisposableEntity(northWall);

			northWall.setBlock(door);
			Transformation ntrans = northWall.getTransformation();
			ntrans.getScale().set(.9);
			northWall.setTransformation(ntrans);
			c.add(northWall);
		}	
		
		if(blockLoc.getBlock().getRelative(BlockFace.SOUTH).getType().isAir()) {
			BlockDisplay southWall = blockLoc.getWorld().spawn(blockLoc.clone().add(.05, .05, .12), BlockDisplay.class);
			southWall.setBrightness(new Brightness(15, 15));
			MineUtil.setDisposableEntity(southWall);

			southWall.setBlock(door);
			Transformation strans = southWall.getTransformation();
			strans.getScale().set(.9);
			southWall.setTransformation(strans);
			c.add(southWall);
		}
		
		door.setFacing(BlockFace.EAST);
		if(blockLoc.getBlock().getRelative(BlockFace.EAST).getType().isAir()) {
			BlockDisplay eastWall = blockLoc.getWorld().spawn(blockLoc.clone().add(.85, .05, .05), BlockDisplay.class);
			eastWall.setBrightness(new Brightness(15, 15));
			MineUtil.setDisposableEntity(eastWall);

			eastWall.setBlock(door);
			Transformation etrans = eastWall.getTransformation();
			etrans.getScale().set(.9);
			eastWall.setTransformation(etrans);
			c.add(eastWall);
		}
		
		door.setFacing(BlockFace.WEST);
		if(blockLoc.getBlock().getRelative(BlockFace.WEST).getType().isAir()) {
			BlockDisplay westWall = blockLoc.getWorld().spawn(blockLoc.clone().add(-.75, .05, .05), BlockDisplay.class);
			westWall.setBrightness(new Brightness(15, 15));
			MineUtil.setDisposableEntity(westWall);

			westWall.setBlock(door);
			Transformation wtrans = westWall.getTransformation();
			wtrans.getScale().set(.9);
			westWall.setTransformation(wtrans);
			c.add(westWall);
		}
		
		return c;
	}
    
    /**
     * Radius for the nearby-player check; half of it, 32, is the occlusion distance.
     */
    private static int pipeRender = 64;
    
    /**
     * Stores the type first so spawnDecor uses it. Displays are removed when no player is near, so
     * they are rebuilt from scratch when a player comes back.
     */
    public void decorTick(LiquidType currentType) {
    	setType(currentType);
    	if(MinetorioListener.isPlayerNearby2DOPT(getLoc(), pipeRender)) {
        	spawnDecor();
        	pipeOccluding();
    	}else {
    		removeDecor();
    	}
    }
    
    
    private void pipeOccluding() {
    	// Occlusion runs only when Lift2 uses the DISPLAY entity type, and it covers only the body
    	// and the liquid; trapdoor panels are never passed.
    	if(!Lift2.liftType.equals(LiftEntityType.DISPLAY)) return;
    	
    	if(pipeDisplay == null && liquidDisplay == null) return;
    	
    	Player[] worldPlayers = MinetorioListener.currentPlayersByWorld.get(getLoc().getWorld());
    	if(worldPlayers == null) return;
    	
    	Location optLoc = getLoc();
    	for(Player p : worldPlayers) {
    		// A player is included when the opt-in setting is off, or when it is on and that
    		// player has enabled occlusion.
    		if(!MineMain.optInOcclusion || PlayerData.getPlayerData(p.getUniqueId().toString()).usingOcclusion()) {
				if(pipeDisplay != null) MineUtil.displayOccluding(p, optLoc, pipeDisplay, pipeRender/2);
				if(liquidDisplay != null) MineUtil.displayOccluding(p, optLoc, liquidDisplay, pipeRender/2);
    		}
    	}
    	
    }
	
	/**
	 * Iterates over a copy because removePipe removes each pipe from allPipes, which would
	 * otherwise change the set during the loop.
	 */
	public static void removeAll() {
		ArrayList<DecorPipe> d = new ArrayList<DecorPipe>(allPipes);
		for(DecorPipe p : d) p.removePipe();
	}

	public Location getLoc() {
		return loc;
	}

	public void setLoc(Location loc) {
		this.loc = loc;
	}

	/**
	 * Takes effect on the next spawnDecor call; no display is changed here.
	 */
	public void setType(LiquidType type) {
		this.type = type;
	}

}
