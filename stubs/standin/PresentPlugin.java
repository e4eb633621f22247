// Stand-in server runtime: another plug-in named at the start (e.g. "Vault"); listed by the PluginManager as
// loaded and enabled. Its stand-in API is switched on by Harness.pluginStarters when it is enabled.
package standin;

import java.io.File;
import java.io.InputStream;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class PresentPlugin extends JavaPlugin {
	public PresentPlugin(String name, File dataFolder) {
		init(new PluginDescriptionFile(name, "1.0", PresentPlugin.class.getName()), dataFolder);
	}

	/** No jar of its own. */
	public InputStream getResource(String filename) {
		// Always null; JavaPlugin reads the plug-in's own jar.
		return null;
	}

	public void onEnable() {
		java.util.function.Consumer<org.bukkit.plugin.Plugin> starter = Harness.pluginStarters.get(getName());
		if (starter != null) starter.accept(this);
	}
}
