package com.MT.xxxtrigger50xxx;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;

import com.MT.xxxtrigger50xxx.Devices.Device;

import standin.Harness;
import standin.entity.PlayerImpl;

/**
 * Starts the stand-in server with the plug-in as the server's start does, in a fresh data folder named
 * plugins/NAME, NAME from plugin.yml (Saveable.loadAll looks for the plug-in's name in the path). The config values a test
 * needs are written to config.yml before the start; the plug-in adds the other keys from its jar copy.
 * Each test class runs in its own JVM (surefire reuseForks=false) and starts the server once.
 */
public abstract class ServerTest {
	protected static File dataFolder;

	protected static void start(Map<String, Object> config, String... plugins) {
		try {
			// Kept when a subclass made the folder first, so files written there before the start
			// are read by the plug-in.
			if (dataFolder == null) dataFolder = newDataFolder();
			dataFolder.mkdirs();
			// With no values no config.yml is written, and the plug-in uses its own defaults.
			if (config != null && !config.isEmpty()) {
				YamlConfiguration yml = new YamlConfiguration();
				config.forEach(yml::set);
				yml.save(new File(dataFolder, "config.yml"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Harness.start(dataFolder, plugins);
		// 130 ticks cover both steps, so tests start with devices and grids ready.
		Harness.tick(130); // devices are registered after 2 ticks, grids built after 120
	}

	protected static File newDataFolder() throws IOException {
		String name = YamlConfiguration.loadConfiguration(new InputStreamReader(ServerTest.class.getResourceAsStream("/plugin.yml"))).getString("name");
		// A new temp folder per run, so no saved devices or zones carry over.
		return Files.createTempDirectory("mt").resolve("plugins/" + name).toFile();
	}

	@AfterAll
	static void stopServer() {
		Harness.stop();
	}

	/** The messages the player was sent since the last call, colour codes stripped, one a line. */
	protected static String said(Player p) {
		List<String> got = ((PlayerImpl) p).getReceivedMessages();
		List<String> lines = new ArrayList<>();
		for (String s : got) lines.add(ChatColor.stripColor(s));
		got.clear();
		return String.join("\n", lines);
	}

	/** Gives the player the named item with /mt give, as an admin would, and holds it in slot 0. */
	protected static ItemStack giveAndHold(Player p, String itemName) {
		// Clearing first makes the given item land in slot 0.
		p.getInventory().clear();
		Harness.command("console", "/mt give " + p.getName() + " " + itemName + " 1");
		Harness.hold(p.getName(), 0);
		return p.getInventory().getItemInMainHand();
	}

	/** Places the named device item at x y z as the player would, and returns the device made there. */
	protected static Device place(Player p, String deviceName, int x, int y, int z) {
		giveAndHold(p, deviceName);
		Harness.place(p.getName(), x, y, z);
		// Null when no device stands there, as when placement is refused.
		return Device.getDevice(p.getWorld().getBlockAt(x, y, z).getLocation());
	}
}
