/*
 * Keeps every saved super chunk in one persisted set, reached through the static db field.
 * enableSuperChunkDB creates the database if there is none, moves version-0 chunks into it, and
 * then calls onCreate(false) on each stored chunk. About one second (20 ticks) later it checks the
 * nests of all super chunks.
 */
package com.MT.xxxtrigger50xxx.Pollution;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class SuperChunkDataBase extends Saveable{

	public static SuperChunkDataBase db;
	private static final long serialVersionUID = 751281453986394803L;
	
	public HashSet<SuperChunk> saved = new HashSet<SuperChunk>();
	
	public SuperChunkDataBase() {
		super("Super Chunk DB","Super Chunk Database");
		db = this;
	}
	
	public void onCreate(boolean isFirstTime) {
		db = this;
	}
	
	public void addSuperChunk(SuperChunk sc) {
		saved.add(sc);
	}
	
	public static void enableSuperChunkDB() {
		if(db==null) {
			new SuperChunkDataBase();
			//Move version 0 super chunks from their own files into the database
			for(SuperChunk sc: SuperChunk.getAllSuperChunks()) {
				// Migration marks the chunk as version 1, turns off its own saving and deletes its
				// file, so from then on it is kept only in the database.
				if(sc.chunkVersion==0) {
					sc.chunkVersion = 1;
					sc.setSave(false);
					sc.getFile().delete();
					db.addSuperChunk(sc);
				}
			}
		}
		// Runs whether or not the database was just created.
		db.loadSuperChunks();
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
			public void run() {
				//Verify nests exist
				for(SuperChunk sc: SuperChunk.getAllSuperChunks()) {
					sc.validateNests();
				}
			}
		}, 20l);
	}
	
	public void loadSuperChunks() {
		for(SuperChunk sc: saved) {
			sc.onCreate(false);
		}
		TUMaths.dm(MineMain.getBanner()+ChatColor.WHITE+ SuperChunk.getAllSuperChunks().size()+" Super Chunk Data files loaded!");
	}
	
}
