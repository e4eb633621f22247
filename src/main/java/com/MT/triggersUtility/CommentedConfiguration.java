package com.MT.triggersUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A YAML configuration that can bring a file on disk up to date with the copy in the jar:
 * syncWithConfig adds the keys the file lacks, with their comments, and keeps every value and key
 * the user has. Comments are read and written by YamlConfiguration itself, so saving a loaded jar
 * copy keeps its comments.
 */
public class CommentedConfiguration extends YamlConfiguration {

	/**
	 * Loads the file. A missing file gives an empty config; an unreadable one gives an empty
	 * config and a console warning.
	 */
	public static CommentedConfiguration loadConfiguration(File file) {
		CommentedConfiguration config = new CommentedConfiguration();
		// A null file is treated like a missing one.
		if (file == null || !file.exists()) {
			return config;
		}
		try {
			// The text is decoded as UTF-8 explicitly, so the result does not depend on the
			// platform charset.
			config.loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (IOException | InvalidConfigurationException e) {
			Bukkit.getLogger().warning("Cannot load " + file + ": " + e.getMessage());
		}
		return config;
	}

	/**
	 * Loads UTF-8 YAML from a stream, such as a jar resource. The stream is read to the end but
	 * not closed. Unreadable text gives an empty config and a console warning.
	 */
	public static CommentedConfiguration loadConfiguration(InputStream in) {
		CommentedConfiguration config = new CommentedConfiguration();
		if (in == null) {
			return config;
		}
		try {
			config.loadFromString(readText(in));
		} catch (IOException | InvalidConfigurationException e) {
			Bukkit.getLogger().warning("Cannot load configuration from stream: " + e.getMessage());
		}
		return config;
	}

	/**
	 * Adds every key of the jar copy that this config lacks, with its value and comments, and
	 * saves to file if something was added. Existing keys keep their values, keys only the user
	 * has stay, and a key is not added below a path the user set to a plain value. A null
	 * resource means there is no jar copy, so nothing happens.
	 */
	public void syncWithConfig(File file, InputStream resource) throws IOException {
		if (resource == null) {
			return;
		}
		CommentedConfiguration jarConfig;
		try {
			jarConfig = new CommentedConfiguration();
			jarConfig.loadFromString(readText(resource));
		} catch (InvalidConfigurationException e) {
			// Wrapped in an IOException so callers handle one exception type. Nothing has been
			// changed yet, so the file stays as it was.
			throw new IOException("The jar copy of " + file.getName() + " is not valid YAML", e);
		}
		boolean changed = false;
		// Deep keys come parents first, so a missing section is created before its children.
		for (String key : jarConfig.getKeys(true)) {
			// contains is true for any existing key, so user values are never overwritten.
			// hasPlainParent stops "a.b" from turning a user's plain value at "a" into a section.
			if (contains(key) || hasPlainParent(key)) {
				continue;
			}
			if (jarConfig.isConfigurationSection(key)) {
				// An empty section, not a copy of the jar section. Its children then come as later
				// keys and each brings its own comments.
				createSection(key);
			} else {
				set(key, jarConfig.get(key));
			}
			List<String> comments = jarConfig.getComments(key);
			if (comments != null && !comments.isEmpty()) {
				setComments(key, comments);
			}
			List<String> inlineComments = jarConfig.getInlineComments(key);
			if (inlineComments != null && !inlineComments.isEmpty()) {
				setInlineComments(key, inlineComments);
			}
			changed = true;
		}
		if (changed) {
			// Saving only on a change leaves an up-to-date file untouched on disk.
			save(file);
		}
	}

	/**
	 * Whether some parent path of the key holds a value that is not a section.
	 */
	private boolean hasPlainParent(String key) {
		char separator = '.';
		int index = key.indexOf(separator);
		while (index != -1) {
			String parent = key.substring(0, index);
			if (contains(parent) && !isConfigurationSection(parent)) {
				return true;
			}
			// For "a.b.c" the parents checked are "a", then "a.b".
			index = key.indexOf(separator, index + 1);
		}
		return false;
	}

	private static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		// The whole stream is buffered before decoding, so a multi-byte character split across two
		// reads stays intact.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
