// Stand-in for the game server's runtime: reads back maps that went through a configuration (Map or section).
package standin.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public final class Maps {

	private Maps() {
	}

	/** The value as a map: a Map as it is, a configuration section as its direct values, anything else empty. */
	public static Map<?, ?> asMap(Object value) {
		if (value instanceof Map) return (Map<?, ?>) value;
		if (value instanceof ConfigurationSection) return ((ConfigurationSection) value).getValues(false);
		return new LinkedHashMap<>();
	}
}
