/*
 * Holds all PlayerData in one saved set, with the static db pointing to the live instance, which
 * both the constructor and onCreate assign. enablePlayerDataBase creates the database when none
 * exists yet. It moves each version 0 PlayerData into it and deletes that entry's own file. It
 * then calls onCreate(false) on every saved entry and logs the count.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUMaths;

import java.util.HashSet;

import org.bukkit.ChatColor;

public class PlayerDataBase extends Saveable {
	
	public static PlayerDataBase db = null;
	private static final long serialVersionUID = 751281453986394803L;
	public PlayerDataBase() {
		super("Player Data DB", "Player Database");
		db = this;
	}
	@Override
	public void onCreate(boolean newFile) {
		db = this;
	}
	public HashSet<PlayerData> saved = new HashSet<>();
	
	public void addData(PlayerData sc) {
		saved.add(sc);
	}
	/**
	 * Load all player data
	 */
	public static void enablePlayerDataBase() {
		if(db == null) {
			// The constructor assigns db, which the db.addData calls below rely on.
			new PlayerDataBase();
			// Move version 0 player data files into the database
			for(PlayerData pd : PlayerData.getAllData()) {
				if(pd.version == 0) {
					pd.version = 1;
					pd.setSave(false);
					pd.getFile().delete();
					db.addData(pd);
				}
			}
		}
		db.loadData();
	}
	/**
	 * Load the player data database and player data
	 */
	public void loadData() {
		for(PlayerData pd : saved) {
			pd.onCreate(false);
		}
		TUMaths.dm(MineMain.getBanner()+ChatColor.WHITE+PlayerData.getAllData().size()+" Player Data files loaded!");
	}

}
