/*
 * Persists objects to disk with Java serialization and keeps a static registry of every live
 * instance, grouped by runtime class name. Both construction and load call register, which adds
 * the instance to savedTypes and fires onCreate. save writes the whole object to Server
 * Data/Saved/<dataFolder>/<fileName>.yml under the plugin's data folder. enable must set the
 * static plugin before any save, load or path method runs, because they all read it. loadAll walks
 * the saved folders recursively and deletes files it cannot read; saveAll, delayedSaveAll and
 * disableAll iterate over copies of the registry.
 */
package com.MT.triggersUtility;

import com.MT.xxxtrigger50xxx.MineMain;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

public abstract class Saveable implements Serializable {

	/**
	 * Registry key: the runtime class name, so each subclass gets its own list. It is an instance
	 * field, so it is serialized along with the object.
	 */
	private String type = getClass().getName();
	private String dataFolder;
	private String fileName;
	/**
	 * save lets saveAll write the object, delete makes saveAll remove the file afterwards, and
	 * loadOnStart decides whether startup loading registers the object.
	 */
	private boolean save, delete, loadOnStart;
	
	/**
	 * register runs first, so onCreate(true) sees dataFolder and fileName still null and the flags
	 * still false.
	 */
	public Saveable(final String dataFolderName, final String fileName) {
		this.register(true);
		this.dataFolder = dataFolderName;
		// A null name becomes a random UUID string, which gives each such object its own file.
		if (fileName == null) {
			this.fileName = UUID.randomUUID().toString();	
		} else {
			this.fileName = fileName;
		}
		
		save = true;
		delete = false;
		setLoadOnStart(true);
	}
	
	public void save() {
		// onSave runs before serialization, so a subclass can update its fields first.
		onSave();
		String fileName = this.getFileName() + ".yml";
		String fileLocation = "Server Data/Saved/" + dataFolder + "/" + fileName;
		File file = new File(plugin.getDataFolder() +File.separator+fileLocation);
		file.getParentFile().mkdirs();
		
		try {
			// Writes the entire object graph. A non-serializable field raises
			// NotSerializableException, an IOException that is caught and printed, not thrown.
			ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file));
			os.writeObject(this);			
			os.close();
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
	
	public void onSave() {}
	
	public void  onDisable() {}
	
	/**
	 * Each type's list is created on first use. ArrayList allows duplicates, so registering the
	 * same instance twice lists it twice.
	 */
	public void register(final boolean isFirstTime) {
		if (!savedTypes.containsKey(type)) {
			savedTypes.put(type, new ArrayList<Saveable>());
		}
		
		savedTypes.get(type).add(this);
		
	    this.onCreate(isFirstTime);
	}
	
	public void remove() {

		if (!savedTypes.containsKey(type)) {
			savedTypes.put(type, new ArrayList<Saveable>());
		}
		
		// Removes only the first matching entry; matching uses equals.
		savedTypes.get(type).remove(this);
	    
	}
	
	public boolean isSave() {
		return save;
	}

	public void setSave(final boolean save) {
		this.save = save;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(final boolean delete) {
		this.delete = delete;
	}
	
	public abstract void onCreate(boolean isFirstTime);

	/**
	 * A fixed id keeps existing files readable after compatible class changes.
	 */
	private static final long serialVersionUID = -4312014567094463973L;
	
	//
	// Static version.
	//
	private static HashMap<String, ArrayList<Saveable>> savedTypes = new HashMap<String, ArrayList<Saveable>>();
	public static Plugin plugin;

	private static long mbSize = 0;
	/**
	 * The size total only accumulates while this is set.
	 */
	private static boolean trackingSize = false;
	public static Saveable load(final File file, final boolean isStartup) {
		if (trackingSize) {
			// The size is floored: a 1.9 MB file counts as 1, and only files of 2 MB or more are
			// logged.
			final long mb = (long) Math.floor(file.length() / 1024.0 / 1024.0);
			mbSize += mb;
			if (mb > 1) {
				TUMaths.dm("FileSize is: " + mb + "mb for" + file.getName() + " All Saveables Total Size: " + mbSize);
			}
		}

		ObjectInputStream is = null;
		FileInputStream fis = null;
		
		Saveable saveable = null;
		try {
			fis = new FileInputStream(file);
			is = new ObjectInputStream(fis);
			final Object object = is.readObject();
			is.close();
			fis.close();
			
			saveable = (Saveable) object;
			// At startup, objects with loadOnStart off are not registered but are still returned,
			// so scanDirectory counts them as loaded.
			if (isStartup) {
				if (saveable.isLoadOnStart() == true) {
					saveable.register(false);	
				}
			} else {
				saveable.register(false);	
			}
			
			return saveable;	
		} catch (final EOFException e) {
			TUMaths.dm("Critical Error loading 0, removing this file. " + file.getPath(), ChatColor.RED);
			Saveable.removePlacedDevice(file.getPath());
			file.delete();
			return null;			
		} catch (final FileNotFoundException e) {
			TUMaths.dm("Critical Error loading 1, removing this file. " + file.getPath(), ChatColor.RED);
			Saveable.removePlacedDevice(file.getPath());
			file.delete();
			return null;
		} catch (final IOException e) {
			deleteAfterLoaded.add(file.getPath());
			TUMaths.dm("Critical Error loading 2, removing this file. " + file.getPath(), ChatColor.RED);
			Saveable.removePlacedDevice(file.getPath());
			file.delete();
			return null;
		} catch (final ClassNotFoundException e) {
			deleteAfterLoaded.add(file.getPath());
			TUMaths.dm("Critical Error loading 3, removing this file. " + file.getPath(), ChatColor.RED);
			Saveable.removePlacedDevice(file.getPath());
			file.delete();
			return null;
		}
	}
	
	/**
	 * Reads the path after "Device Data", removes backslashes and ".yml", then splits on "==". For
	 * example, "Device Data\w==10==64==-5.yml" sets the block at (10, 64, -5) in world w to air.
	 * An unknown world is skipped, and a non-integer coordinate throws NumberFormatException.
	 */
	private static void removePlacedDevice(final String path) {
		if (path.contains("Device Data\\") == false) {
			return;
		}
		
		final String[] parts = path.split("Device Data")[1].replace("\\", "").replaceAll("\\.yml$", "").split("==");

		final World world = Bukkit.getWorld(parts[0]);
		if (world != null) {
			final Location loc = new Location(world, Integer.valueOf(parts[1]), Integer.valueOf(parts[2]), Integer.valueOf(parts[3]));
			loc.getBlock().setType(Material.AIR);
		}
	}
	
	private static ArrayList<String> deleteAfterLoaded = new ArrayList<String>();
	public static void loadAll() {
		File file = new File(plugin.getDataFolder()+File.separator+"Server Data/Saved");
		
		if (!file.exists()) {
			file.mkdirs();
		}
		
		File[] files = file.listFiles();
		
		ArrayList<String> folders = new ArrayList<String>();
		for (File f : files) {
			// Only top-level entries whose full path contains the plugin's name are scanned.
			if (f.getPath().contains(getPlugin().getName())) {
				folders.add(f.getName());	
			}
		}
		
		for (final String folderName : new ArrayList<String>(folders)) {
			file = new File(plugin.getDataFolder() + File.separator + "Server Data/Saved/" + folderName);
			files = file.listFiles();
			
			if (files == null) {
				continue;
			}
			
			int loaded = 0, skipped = 0;
			final String duoInt = scanDirectory(files);
			// scanDirectory returns its counts as "loaded::skipped"; for example, "3::1" gives
			// loaded 3 and skipped 1.
			loaded += Integer.valueOf(duoInt.split("::")[0]);
			skipped += Integer.valueOf(duoInt.split("::")[1]);
			
			if (loaded > 0 || skipped > 0) {
				TUMaths.dm( ChatColor.GOLD + "[Minetorio] " + ChatColor.WHITE + loaded + " saved objects from " + folderName + " loaded successfully & " + skipped + " were skipped!");	
			}
		}
		
		// Runs 20 ticks later and logs each queued path that could not be deleted.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
			@Override
			public void run() {
				for (final String filePath : deleteAfterLoaded) {
					final File fileToDelete = new File(filePath);
					if (fileToDelete.delete() == false) {
						TUMaths.dm("Failed to delete!");
					}
				}
			}
		}, 20L);
	}
	
	/**
	 * Recurses into subdirectories and adds up their counts. Each regular file counts as loaded
	 * when load returns non-null, otherwise as skipped.
	 */
	private static String scanDirectory(final File[] files) {
		int loaded = 0, skipped = 0;
		for (File f : files) {
			if (f.isDirectory()) {
				String duo = scanDirectory(f.listFiles());
				loaded += Integer.valueOf(duo.split("::")[0]);
				skipped += Integer.valueOf(duo.split("::")[1]);
			} else {
				if (load(f, true) != null) {
					loaded++;
				} else {
					skipped++;
				}
			}

		}
		return loaded + "::" + skipped;
	}
	
	public static void saveAll() {
		// Iterating over copies lets save or delete hooks change the registry safely. An object
		// flagged for both save and delete is written and then has its file removed.
		for (final String type : new ArrayList<String>(savedTypes.keySet())) {
			for (final Saveable saveable : new ArrayList<Saveable>(savedTypes.get(type))) {
				if (saveable.save == true) {
					saveable.save();	
				}
				
				if (saveable.isDelete() == true) {
					saveable.getFile().delete();
				}
			}
		}
	}
	
	public static void disableAll() {
		for (final String type : new ArrayList<String>(savedTypes.keySet())) {
			for (final Saveable saveable : new ArrayList<Saveable>(savedTypes.get(type))) {
				saveable.onDisable();
			}
		}
	}
	
	/**
	 * Each object whose type name contains none of the listed fragments is saved in its own task,
	 * one tick after the previous one. The nth object runs at tick n, so 100 objects take 100
	 * ticks, reported as 5.0 seconds. The flags are read when each task runs.
	 */
	public static void delayedSaveAll() {
		long delay = 0;
		for (final String type : new ArrayList<String>(savedTypes.keySet())) {
			if (type.contains("Shop") == false 
			 && type.contains("Achievement") == false
			 && type.contains("Dailys") == false
			 && type.contains("Wild") == false
			 && type.contains("SLLogger") == false
			 && type.contains("DataGenFile") == false
			 && type.contains("TUItem") == false
			 && type.contains("ZoneMessage") == false) {
				for (final Saveable saveable : new ArrayList<Saveable>(savedTypes.get(type))) {
					delay++;
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
						@Override
						public void run() {
							if (saveable.save == true) {
								saveable.save();	
							}
							
							if (saveable.isDelete() == true) {
								saveable.getFile().delete();
							}
						}
					}, delay);	
				}
			}
		}
		
		final double seconds = TUMaths.roundDouble(((double)delay) / 20.0, 2);
		TUMaths.dm("All saveables will be saved in " + seconds + " seconds!");
	}
	
	/**
	 * Linear search of one type's list; returns null for an unknown type or when no file name
	 * matches.
	 */
	public static Saveable getSaveable(final String type, final String fileName) {
		if (savedTypes.containsKey(type)) {
			for (final Saveable saveable : new ArrayList<Saveable>(savedTypes.get(type))) {
				if (saveable.getFileName().equals(fileName)) {
					return saveable;
				}
			}
		}
		return null;
	}
	
	public static File findFile(final String directory, final String fileName) {
		// Uses the same layout as getFile, but without needing an instance; fileName is given
		// without its extension.
		return new File(plugin.getDataFolder()+File.separator+"Server Data/Saved/" + directory + "/" + fileName + ".yml");
	}
	
	public static Plugin getPlugin() {
		return plugin;
	}
	
	public static void enable(final Plugin p) {
		plugin = p;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Changes the file that save and getFile use; the old file is left on disk.
	 */
	public void setFileNameIKnowWhatImDoing(final String fileName) {
		this.fileName = fileName;
	}

	public File getFile() {
		String fileName = this.getFileName() + ".yml";
		String fileLocation = "Server Data/Saved/" + dataFolder + "/" + fileName;
		return new File(plugin.getDataFolder() +File.separator+fileLocation);
	}

	/**
	 * Unregisters the object, then deletes its file. A caller still holding the object can write
	 * the file again by calling save.
	 */
	public void delete() {
		this.remove();
		this.getFile().delete();
	}

	public boolean isLoadOnStart() {
		return loadOnStart;
	}

	public void setLoadOnStart(final boolean loadOnStart) {
		this.loadOnStart = loadOnStart;
	}
}
