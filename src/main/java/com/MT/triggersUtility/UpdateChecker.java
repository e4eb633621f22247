package com.MT.triggersUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Asks the resource page for the newest published version of a plugin.
 * The address is the system property "tu.updatecheck.url" if set, otherwise the SpigotMC
 * legacy update address; "%d" in it is replaced by the resource id. Runs can point the
 * property at a local server.
 */
public class UpdateChecker {

	public static final String URL_PROPERTY = "tu.updatecheck.url";
	public static final String DEFAULT_URL = "https://api.spigotmc.org/legacy/update.php?resource=%d";

	private final JavaPlugin plugin;
	private final int resourceId;

	public UpdateChecker(JavaPlugin plugin, int resourceId) {
		this.plugin = plugin;
		this.resourceId = resourceId;
	}

	/**
	 * Fetches the version text off the main thread and hands it to the consumer back on the
	 * server thread. The first word of the reply is the version. On a failed request nothing is
	 * handed over and a warning is logged.
	 */
	public void getVersion(final Consumer<String> consumer) {
		Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
			// The id is put in with String.format, so a literal percent sign in the address must
			// be written %%.
			String address = String.format(System.getProperty(URL_PROPERTY, DEFAULT_URL), this.resourceId);
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
				// Five second limits keep the async task from hanging on a slow or dead host.
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				try (InputStream inputStream = connection.getInputStream(); Scanner scanner = new Scanner(inputStream, "UTF-8")) {
					// An empty reply hands nothing over.
					if (scanner.hasNext()) {
						final String version = scanner.next();
						// runTask moves the callback onto the main thread, where Bukkit API calls
						// are allowed.
						Bukkit.getScheduler().runTask(this.plugin, () -> consumer.accept(version));
					}
				} finally {
					connection.disconnect();
				}
			} catch (IOException | ClassCastException e) {
				this.plugin.getLogger().info("Unable to check for updates: " + e.getMessage());
			}
		});
	}
}
