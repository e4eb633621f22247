// Stand-in for the game server API (org.bukkit.configuration.serialization): an object a configuration stores as a map.
package org.bukkit.configuration.serialization;

import java.util.Map;

/**
 * Saved as a map with the class name under "=="; read back through the class's
 * {@code public static T deserialize(Map<String, Object>)}.
 */
public interface ConfigurationSerializable {

	Map<String, Object> serialize();
}
