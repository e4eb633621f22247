// Stand-in for the game server API (org.bukkit.configuration): a section of a configuration, addressed by '.'-paths.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/**
 * Declares only part of Bukkit's ConfigurationSection; methods such as isSet, getLong and
 * getMapList are absent here.
 */
public interface ConfigurationSection {

	Set<String> getKeys(boolean deep);

	Map<String, Object> getValues(boolean deep);

	boolean contains(String path);

	boolean contains(String path, boolean ignoreDefault);

	String getCurrentPath();

	ConfigurationSection getRoot();

	Object get(String path);

	Object get(String path, Object def);

	void set(String path, Object value);

	ConfigurationSection createSection(String path);

	ConfigurationSection createSection(String path, Map<?, ?> map);

	String getString(String path);

	String getString(String path, String def);

	int getInt(String path);

	int getInt(String path, int def);

	boolean getBoolean(String path);

	double getDouble(String path);

	List<?> getList(String path);

	List<String> getStringList(String path);

	ItemStack getItemStack(String path);

	ConfigurationSection getConfigurationSection(String path);

	boolean isConfigurationSection(String path);

	List<String> getComments(String path);

	List<String> getInlineComments(String path);

	void setComments(String path, List<String> comments);

	void setInlineComments(String path, List<String> comments);
}
