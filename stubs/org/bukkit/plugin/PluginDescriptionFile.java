// Stand-in for the game server API (org.bukkit.plugin): the contents of a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Holds a plug-in's name, main class, version and commands, given in code or read from plugin.yml.
 */
public class PluginDescriptionFile {
	private final String name;
	private final String main;
	private final String version;
	private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

	/** A description given in code (the other plug-ins the start names). */
	public PluginDescriptionFile(String name, String version, String main) {
		this.name = name;
		this.version = version;
		this.main = main;
	}

	/** Reads plugin.yml. */
	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream stream) {
		Map<String, Object> map = new Yaml().load(stream);
		// A missing name, main or version becomes the text "null" here; Bukkit rejects such a file
		// with InvalidDescriptionException.
		name = String.valueOf(map.get("name"));
		main = String.valueOf(map.get("main"));
		version = String.valueOf(map.get("version"));
		Object cmds = map.get("commands");
		if (cmds instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) cmds).entrySet()) {
				Map<String, Object> props = e.getValue() instanceof Map ? (Map<String, Object>) e.getValue() : new LinkedHashMap<>();
				commands.put(e.getKey(), props);
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getMain() {
		return main;
	}

	public String getVersion() {
		return version;
	}

	public String getFullName() {
		return name + " v" + version;
	}

	public Map<String, Map<String, Object>> getCommands() {
		return Collections.unmodifiableMap(commands);
	}
}
