// Stand-in for the game server API (org.bukkit.plugin.java): base class of a plug-in's main class. The server
// (standin.Server.loadPlugin) creates the main class reflectively and calls init(...) before onLoad.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import standin.ServerLog;

public abstract class JavaPlugin implements Plugin {
	private PluginDescriptionFile description;
	private File dataFolder;
	private File configFile;
	private FileConfiguration config;
	private Logger logger;
	private boolean enabled;
	private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

	/** Called once by the server right after creating the plug-in: its plugin.yml and data folder. */
	public final void init(PluginDescriptionFile description, File dataFolder) {
		this.description = description;
		this.dataFolder = dataFolder;
		this.configFile = new File(dataFolder, "config.yml");
		this.logger = ServerLog.logger(description.getName());
		for (String name : description.getCommands().keySet()) {
			PluginCommand cmd = new PluginCommand(name, this);
			Object usage = description.getCommands().get(name).get("usage");
			if (usage != null) cmd.setUsage(String.valueOf(usage));
			Object desc = description.getCommands().get(name).get("description");
			if (desc != null) cmd.setDescription(String.valueOf(desc));
			commands.put(name, cmd);
		}
	}

	public String getName() {
		return description.getName();
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public Logger getLogger() {
		return logger;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Set by the PluginManager around onEnable/onDisable. */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** The command declared in plugin.yml, or null. */
	public PluginCommand getCommand(String name) {
		// Only the exact, case-sensitive name matches here, while Bukkit lower-cases the name and
		// also tries the "plugin:name" form.
		return commands.get(name);
	}

	public Map<String, PluginCommand> getCommands() {
		return commands;
	}

	/** config.yml of the data folder, with the jar's config.yml as defaults; loaded on first use. */
	public FileConfiguration getConfig() {
		if (config == null) reloadConfig();
		return config;
	}

	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(configFile);
		InputStream in = getResource("config.yml");
		if (in != null) {
			config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)));
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			logger.severe("Could not save config to " + configFile + ": " + e);
		}
	}

	public void saveDefaultConfig() {
		if (!configFile.exists()) saveResource("config.yml", false);
	}

	/** Copies a jar resource into the data folder (kept if present and replace is false). */
	public void saveResource(String resourcePath, boolean replace) {
		resourcePath = resourcePath.replace('\\', '/');
		File out = new File(dataFolder, resourcePath);
		try (InputStream in = getResource(resourcePath)) {
			if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
			// This returns silently here, while Bukkit logs a warning that the file already
			// exists.
			if (out.exists() && !replace) return;
			out.getParentFile().mkdirs();
			Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			logger.severe("Could not save " + out.getName() + " to " + out + ": " + e);
		}
	}

	/** A file of the plug-in's jar (its classpath), or null. */
	public InputStream getResource(String filename) {
		return getClass().getClassLoader().getResourceAsStream(filename);
	}

	public void onLoad() {
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public String toString() {
		return description == null ? getClass().getName() : description.getFullName();
	}
}
