// Stand-in for the game server API (org.bukkit.configuration): a configuration section kept in memory, in key order.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps each direct child's value and comments in ordered maps and walks '.'-paths through nested
 * sections, creating them on demand when setting. The separator is fixed at '.' here, unlike
 * Bukkit, where the root configuration's options choose it.
 */
public class MemorySection implements ConfigurationSection {

	protected final LinkedHashMap<String, Object> map = new LinkedHashMap<>();
	/** Comment lines above a key (null = blank line) and comments after it, by direct child key. */
	protected final LinkedHashMap<String, List<String>> comments = new LinkedHashMap<>();
	protected final LinkedHashMap<String, List<String>> inlineComments = new LinkedHashMap<>();
	private final MemorySection parent;
	private final String name;

	/** A root section (a whole configuration). */
	protected MemorySection() {
		this.parent = null;
		this.name = "";
	}

	protected MemorySection(MemorySection parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	// ---------------------------------------------------------------- structure

	@Override
	public String getCurrentPath() {
		if (parent == null) return "";
		String p = parent.getCurrentPath();
		return p.isEmpty() ? name : p + "." + name;
	}

	@Override
	public MemorySection getRoot() {
		MemorySection s = this;
		while (s.parent != null) s = s.parent;
		return s;
	}

	/** The defaults section of the root configuration, if any. */
	protected ConfigurationSection rootDefaults() {
		MemorySection root = getRoot();
		return root instanceof FileConfiguration ? ((FileConfiguration) root).getDefaults() : null;
	}

	private String fullPath(String path) {
		String cur = getCurrentPath();
		return cur.isEmpty() ? path : cur + "." + path;
	}

	/** The section holding the last path element; created on the way when create is true, else null if absent. */
	private MemorySection sectionFor(String path, boolean create) {
		MemorySection s = this;
		int dot;
		while ((dot = path.indexOf('.')) >= 0) {
			String key = path.substring(0, dot);
			path = path.substring(dot + 1);
			Object o = s.map.get(key);
			if (!(o instanceof MemorySection)) {
				if (!create) return null;
				MemorySection child = new MemorySection(s, key);
				s.map.put(key, child);
				o = child;
			}
			s = (MemorySection) o;
		}
		return s;
	}

	private static String lastKey(String path) {
		return path.substring(path.lastIndexOf('.') + 1);
	}

	// ---------------------------------------------------------------- keys and values

	@Override
	public Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<>(getValues(deep).keySet());
	}

	@Override
	public Map<String, Object> getValues(boolean deep) {
		LinkedHashMap<String, Object> out = new LinkedHashMap<>();
		collect(out, "", deep);
		return out;
	}

	private void collect(Map<String, Object> out, String prefix, boolean deep) {
		for (Map.Entry<String, Object> e : map.entrySet()) {
			out.put(prefix + e.getKey(), e.getValue());
			if (deep && e.getValue() instanceof MemorySection) {
				((MemorySection) e.getValue()).collect(out, prefix + e.getKey() + ".", true);
			}
		}
	}

	@Override
	public boolean contains(String path) {
		return contains(path, false);
	}

	@Override
	public boolean contains(String path, boolean ignoreDefault) {
		return (ignoreDefault ? get(path, null) : get(path)) != null;
	}

	@Override
	public Object get(String path) {
		Object v = get(path, null);
		if (v != null) return v;
		ConfigurationSection defs = rootDefaults();
		return defs == null || path.isEmpty() ? null : defs.get(fullPath(path));
	}

	@Override
	public Object get(String path, Object def) {
		if (path.isEmpty()) return this;
		MemorySection s = sectionFor(path, false);
		Object v = s == null ? null : s.map.get(lastKey(path));
		return v != null ? v : def;
	}

	@Override
	public void set(String path, Object value) {
		MemorySection s = sectionFor(path, value != null);
		if (s == null) return;
		String key = lastKey(path);
		if (value == null) {
			s.map.remove(key);
			s.comments.remove(key);
			s.inlineComments.remove(key);
		} else if (value instanceof Map) {
			s.createSection(key, (Map<?, ?>) value);
		} else if (value instanceof MemorySection && value != s.map.get(key)) {
			s.createSection(key, ((MemorySection) value).getValues(false));
		} else {
			s.map.put(key, value);
		}
	}

	@Override
	public ConfigurationSection createSection(String path) {
		MemorySection s = sectionFor(path, true);
		String key = lastKey(path);
		MemorySection child = new MemorySection(s, key);
		s.map.put(key, child);
		return child;
	}

	@Override
	public ConfigurationSection createSection(String path, Map<?, ?> values) {
		ConfigurationSection child = createSection(path);
		for (Map.Entry<?, ?> e : values.entrySet()) {
			Object v = e.getValue();
			if (v instanceof MemorySection) v = ((MemorySection) v).getValues(false);
			child.set(String.valueOf(e.getKey()), v);
		}
		return child;
	}

	// ---------------------------------------------------------------- typed getters

	@Override
	public String getString(String path) {
		Object v = get(path);
		return v != null && !(v instanceof ConfigurationSection) ? v.toString() : null;
	}

	@Override
	public String getString(String path, String def) {
		Object v = get(path, null);
		return v != null && !(v instanceof ConfigurationSection) ? v.toString() : def;
	}

	@Override
	public int getInt(String path) {
		// Numeric text such as "5" is parsed here, whereas Bukkit's getInt and getDouble give the
		// default for any value that is not a Number.
		return toNumber(get(path), 0).intValue();
	}

	@Override
	public int getInt(String path, int def) {
		return toNumber(get(path, null), def).intValue();
	}

	@Override
	public boolean getBoolean(String path) {
		Object v = get(path);
		// The text "true" also counts here, whereas Bukkit's getBoolean gives the default for any
		// value that is not a Boolean.
		return v instanceof Boolean ? (Boolean) v : v != null && Boolean.parseBoolean(v.toString());
	}

	@Override
	public double getDouble(String path) {
		return toNumber(get(path), 0).doubleValue();
	}

	private static Number toNumber(Object v, Number def) {
		if (v instanceof Number) return (Number) v;
		if (v instanceof String) {
			try {
				return Double.valueOf(((String) v).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	@Override
	public List<?> getList(String path) {
		Object v = get(path);
		return v instanceof List ? (List<?>) v : null;
	}

	@Override
	public List<String> getStringList(String path) {
		List<String> out = new ArrayList<>();
		List<?> list = getList(path);
		if (list != null) {
			for (Object o : list) {
				if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(o.toString());
			}
		}
		return out;
	}

	@Override
	public ItemStack getItemStack(String path) {
		Object v = get(path);
		if (v instanceof ItemStack) return (ItemStack) v;
		// A nested section is also turned into an item through ItemStack.deserialize here, where
		// Bukkit returns only a stored ItemStack.
		if (v instanceof ConfigurationSection) return ItemStack.deserialize(((ConfigurationSection) v).getValues(false));
		return null;
	}

	@Override
	public ConfigurationSection getConfigurationSection(String path) {
		Object v = get(path);
		return v instanceof ConfigurationSection ? (ConfigurationSection) v : null;
	}

	@Override
	public boolean isConfigurationSection(String path) {
		return get(path) instanceof ConfigurationSection;
	}

	// ---------------------------------------------------------------- comments

	@Override
	public List<String> getComments(String path) {
		MemorySection s = sectionFor(path, false);
		List<String> c = s == null ? null : s.comments.get(lastKey(path));
		return c == null ? new ArrayList<>() : new ArrayList<>(c);
	}

	@Override
	public List<String> getInlineComments(String path) {
		MemorySection s = sectionFor(path, false);
		List<String> c = s == null ? null : s.inlineComments.get(lastKey(path));
		return c == null ? new ArrayList<>() : new ArrayList<>(c);
	}

	@Override
	public void setComments(String path, List<String> lines) {
		MemorySection s = sectionFor(path, false);
		if (s == null) return;
		if (lines == null || lines.isEmpty()) s.comments.remove(lastKey(path));
		else s.comments.put(lastKey(path), new ArrayList<>(lines));
	}

	@Override
	public void setInlineComments(String path, List<String> lines) {
		MemorySection s = sectionFor(path, false);
		if (s == null) return;
		if (lines == null || lines.isEmpty()) s.inlineComments.remove(lastKey(path));
		else s.inlineComments.put(lastKey(path), new ArrayList<>(lines));
	}

	/** Comment lines above a key of this section (used when the YAML is written). */
	public List<String> commentsOf(String key) {
		return comments.get(key);
	}

	public List<String> inlineCommentsOf(String key) {
		return inlineComments.get(key);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[path='" + getCurrentPath() + "', values=" + map + "]";
	}
}
