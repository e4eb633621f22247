// Stand-in for the game server API (org.bukkit.configuration.file): a configuration read from and written to a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {

	private FileConfiguration defaults;

	public FileConfiguration() {
	}

	/** The text form of this configuration. */
	public abstract String saveToString();

	/** Replaces the contents with what the text holds. */
	public abstract void loadFromString(String contents) throws InvalidConfigurationException;

	public void save(File file) throws IOException {
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null) dir.mkdirs();
		try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			w.write(saveToString());
		}
	}

	public void load(File file) throws IOException, InvalidConfigurationException {
		try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			load(r);
		}
	}

	/**
	 * Bukkit rejoins the lines with \n and closes the reader; this stub keeps the text unchanged
	 * and leaves the reader open.
	 */
	public void load(Reader reader) throws IOException, InvalidConfigurationException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[8192];
		int n;
		while ((n = reader.read(buf)) > 0) sb.append(buf, 0, n);
		loadFromString(sb.toString());
	}

	/** Removes every key and comment (before a load). */
	protected void clearAll() {
		map.clear();
		comments.clear();
		inlineComments.clear();
	}

	// ---------------------------------------------------------------- defaults

	/** Values read when a path is not set here (get without a default, getString, getInt, ...). */
	public FileConfiguration getDefaults() {
		return defaults;
	}

	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}
}
