// Stand-in for the game server API (org.bukkit): a namespace:key identifier.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
	public static final String MINECRAFT = "minecraft";
	private final String namespace;
	private final String key;

	public NamespacedKey(String namespace, String key) {
		// Lowercases and accepts any characters, unlike Bukkit's (String, String) constructor,
		// which throws IllegalArgumentException for uppercase or other invalid characters.
		this.namespace = namespace.toLowerCase(Locale.ROOT);
		this.key = key.toLowerCase(Locale.ROOT);
	}

	public NamespacedKey(Plugin plugin, String key) {
		this(plugin.getName(), key);
	}

	public static NamespacedKey minecraft(String key) {
		return new NamespacedKey(MINECRAFT, key);
	}

	public static NamespacedKey fromString(String s) {
		if (s == null || s.isEmpty()) return null;
		int i = s.indexOf(':');
		return i < 0 ? minecraft(s) : new NamespacedKey(i == 0 ? MINECRAFT : s.substring(0, i), s.substring(i + 1));
	}

	public String getKey() { return key; }
	public String getNamespace() { return namespace; }

	@Override
	public boolean equals(Object o) {
		return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return namespace + ":" + key;
	}
}
