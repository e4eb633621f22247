// Stand-in for the game server API (org.bukkit.plugin): a loaded plug-in (JavaPlugin for the real one, standin.PresentPlugin for the others).
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
	String getName();

	PluginDescriptionFile getDescription();

	File getDataFolder();

	FileConfiguration getConfig();

	void saveConfig();

	void reloadConfig();

	InputStream getResource(String filename);

	Server getServer();

	Logger getLogger();

	boolean isEnabled();

	void onLoad();

	void onEnable();

	void onDisable();
}
