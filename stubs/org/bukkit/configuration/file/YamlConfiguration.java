// Stand-in for the game server API (org.bukkit.configuration.file): a configuration in YAML, read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;

/**
 * Reads YAML into nested sections, keeps block and inline comments per key, and writes both back.
 * Errors while loading go to standard error here, where Bukkit logs them through the server
 * logger.
 */
public class YamlConfiguration extends FileConfiguration {

	/** Key under which a stored object's class name is written. */
	public static final String TYPE_KEY = "==";

	public YamlConfiguration() {
	}

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(file);
		} catch (FileNotFoundException e) {
			// a missing file gives an empty configuration
		} catch (IOException | InvalidConfigurationException e) {
			System.err.println("Cannot load " + file + ": " + e.getMessage());
		}
		return config;
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(reader);
		} catch (IOException | InvalidConfigurationException e) {
			System.err.println("Cannot load configuration from stream: " + e.getMessage());
		}
		return config;
	}

	private static Yaml yaml() {
		LoaderOptions lo = new LoaderOptions();
		// Indent and comment parsing are fixed here, whereas Bukkit's YamlConfiguration takes them
		// from its options.
		lo.setProcessComments(true);
		lo.setMaxAliasesForCollections(Integer.MAX_VALUE);
		lo.setCodePointLimit(Integer.MAX_VALUE);
		DumperOptions dopt = new DumperOptions();
		dopt.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		dopt.setIndent(2);
		dopt.setWidth(Integer.MAX_VALUE);
		dopt.setAllowUnicode(true);
		dopt.setProcessComments(true);
		return new Yaml(new SafeConstructor(lo), new Representer(dopt), dopt, lo);
	}

	// ---------------------------------------------------------------- reading

	@Override
	public void loadFromString(String contents) throws InvalidConfigurationException {
		Yaml yaml = yaml();
		Object data;
		Node root;
		try {
			data = yaml.load(contents);
			root = contents.trim().isEmpty() ? null : yaml.compose(new java.io.StringReader(contents));
		} catch (YAMLException | ClassCastException e) {
			throw new InvalidConfigurationException(e.getMessage(), e);
		}
		if (data != null && !(data instanceof Map)) {
			throw new InvalidConfigurationException("Top level is not a map.");
		}
		clearAll();
		if (data != null) fill(this, (Map<?, ?>) data);
		if (root instanceof MappingNode) readComments(this, (MappingNode) root);
	}

	private static void fill(MemorySection section, Map<?, ?> data) {
		for (Map.Entry<?, ?> e : data.entrySet()) {
			String key = String.valueOf(e.getKey());
			Object v = e.getValue();
			if (v instanceof Map) {
				Map<?, ?> m = (Map<?, ?>) v;
				Object obj = m.containsKey(TYPE_KEY) ? deserializeObject(m) : null;
				if (obj != null) {
					section.set(key, obj);
				} else {
					fill((MemorySection) section.createSection(key), m);
				}
			} else {
				section.set(key, readValue(v));
			}
		}
	}

	private static Object readValue(Object v) {
		if (v instanceof List) {
			List<Object> out = new ArrayList<>();
			for (Object o : (List<?>) v) out.add(readValue(o));
			return out;
		}
		if (v instanceof Map && ((Map<?, ?>) v).containsKey(TYPE_KEY)) {
			Object obj = deserializeObject((Map<?, ?>) v);
			if (obj != null) return obj;
		}
		return v;
	}

	/** An object saved with its class name under "==", made through the class's static deserialize(Map). */
	private static Object deserializeObject(Map<?, ?> m) {
		try {
			// Only a full class name with a public static deserialize(Map) is understood here.
			// Bukkit also resolves registered aliases and tries valueOf(Map) or a Map constructor.
			// Any failure gives null, so the map is read as a plain section.
			Class<?> c = Class.forName(String.valueOf(m.get(TYPE_KEY)));
			Method d = c.getMethod("deserialize", Map.class);
			Map<String, Object> args = new LinkedHashMap<>();
			for (Map.Entry<?, ?> e : m.entrySet()) {
				if (!TYPE_KEY.equals(e.getKey())) args.put(String.valueOf(e.getKey()), readValue(e.getValue()));
			}
			return d.invoke(null, args);
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}

	private static void readComments(MemorySection section, MappingNode node) {
		for (NodeTuple t : node.getValue()) {
			if (!(t.getKeyNode() instanceof ScalarNode)) continue;
			String key = ((ScalarNode) t.getKeyNode()).getValue();
			List<String> block = lines(t.getKeyNode().getBlockComments());
			if (!block.isEmpty()) section.setComments(key, block);
			List<String> inline = lines(t.getValueNode() instanceof ScalarNode
					? t.getValueNode().getInLineComments() : t.getKeyNode().getInLineComments());
			if (!inline.isEmpty()) section.setInlineComments(key, inline);
			Object child = section.get(key, null);
			if (t.getValueNode() instanceof MappingNode && child instanceof MemorySection) {
				readComments((MemorySection) child, (MappingNode) t.getValueNode());
			}
		}
	}

	private static List<String> lines(List<CommentLine> comments) {
		List<String> out = new ArrayList<>();
		if (comments != null) {
			for (CommentLine c : comments) {
				out.add(c.getCommentType() == CommentType.BLANK_LINE ? null : c.getValue().startsWith(" ") ? c.getValue().substring(1) : c.getValue());
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- writing

	@Override
	public String saveToString() {
		Map<String, Object> data = toPlain(this);
		if (data.isEmpty()) return "";
		Yaml yaml = yaml();
		Node root = yaml.represent(data);
		if (root instanceof MappingNode) writeComments(this, (MappingNode) root);
		StringWriter out = new StringWriter();
		yaml.serialize(root, out);
		return out.toString();
	}

	private static Map<String, Object> toPlain(MemorySection section) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : section.getValues(false).entrySet()) {
			out.put(e.getKey(), plainValue(e.getValue()));
		}
		return out;
	}

	private static Object plainValue(Object v) {
		if (v instanceof MemorySection) return toPlain((MemorySection) v);
		if (v instanceof ConfigurationSerializable) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put(TYPE_KEY, v.getClass().getName());
			for (Map.Entry<String, Object> e : ((ConfigurationSerializable) v).serialize().entrySet()) {
				m.put(e.getKey(), plainValue(e.getValue()));
			}
			return m;
		}
		if (v instanceof List) {
			List<Object> out = new ArrayList<>();
			for (Object o : (List<?>) v) out.add(plainValue(o));
			return out;
		}
		if (v instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), plainValue(e.getValue()));
			return m;
		}
		if (v instanceof Enum) return ((Enum<?>) v).name();
		if (v instanceof Character) return v.toString();
		return v;
	}

	private static void writeComments(MemorySection section, MappingNode node) {
		for (NodeTuple t : node.getValue()) {
			if (!(t.getKeyNode() instanceof ScalarNode)) continue;
			String key = ((ScalarNode) t.getKeyNode()).getValue();
			List<String> block = section.commentsOf(key);
			if (block != null) t.getKeyNode().setBlockComments(commentLines(block, CommentType.BLOCK));
			List<String> inline = section.inlineCommentsOf(key);
			if (inline != null) {
				Node target = t.getValueNode() instanceof ScalarNode ? t.getValueNode() : t.getKeyNode();
				target.setInLineComments(commentLines(inline, CommentType.IN_LINE));
			}
			Object child = section.get(key, null);
			if (t.getValueNode() instanceof MappingNode && child instanceof MemorySection) {
				writeComments((MemorySection) child, (MappingNode) t.getValueNode());
			}
		}
	}

	private static List<CommentLine> commentLines(List<String> lines, CommentType type) {
		List<CommentLine> out = new ArrayList<>();
		for (String line : lines) {
			if (line == null) {
				out.add(new CommentLine(null, null, "", CommentType.BLANK_LINE));
			} else {
				out.add(new CommentLine(null, null, " " + line, type));
			}
		}
		return out;
	}

}
