// Stand-in for the game server's runtime: reads item text "material[component=value,...]" (the profile component only).
package standin.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;

public class ItemFactoryImpl implements ItemFactory {

	public static final ItemFactoryImpl INSTANCE = new ItemFactoryImpl();

	@Override
	public ItemStack createItemStack(String input) {
		int open = input.indexOf('[');
		String id = (open < 0 ? input : input.substring(0, open)).trim();
		if (id.startsWith("minecraft:")) id = id.substring("minecraft:".length());
		Material material;
		try {
			// Any Material constant name is accepted here, block-only ones included, while the
			// server takes only the ids of registered items.
			material = Material.valueOf(id.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Unknown item '" + id + "'");
		}
		ItemStack stack = new ItemStack(material);
		if (open < 0) return stack;
		if (!input.trim().endsWith("]")) throw new IllegalArgumentException("Missing ']' in " + input);
		Parser p = new Parser(input.substring(open + 1, input.trim().length() - 1));
		ItemMetaImpl meta = (ItemMetaImpl) stack.getItemMeta();
		while (p.more()) {
			String key = p.word();
			if (key.startsWith("minecraft:")) key = key.substring("minecraft:".length());
			p.expect('=');
			Object value = p.value();
			if (!key.equals("profile")) throw new IllegalArgumentException("Unsupported item component '" + key + "'");
			meta.setOwnerProfile(profile(value));
			if (p.more()) p.expect(',');
		}
		stack.setItemMeta(meta);
		return stack;
	}

	private static Profile profile(Object value) {
		if (!(value instanceof Map)) throw new IllegalArgumentException("A profile must be a compound");
		Map<?, ?> m = (Map<?, ?>) value;
		// An id entry in the profile compound is ignored, so the profile never gets a unique id,
		// though the game's profile component can carry one.
		Profile profile = new Profile(null, m.get("name") == null ? null : m.get("name").toString());
		if (m.get("properties") instanceof List) {
			for (Object o : (List<?>) m.get("properties")) {
				Map<?, ?> prop = Maps.asMap(o);
				if ("textures".equals(prop.get("name")) && prop.get("value") != null) {
					profile.setTexturesProperty(prop.get("value").toString());
				}
			}
		}
		return profile;
	}

	/** A small reader for the game's compound text: {k:v,...}, [a,b], "quoted" or 'quoted' strings, bare words. */
	private static final class Parser {

		private final String s;
		private int i;

		Parser(String s) {
			this.s = s;
		}

		boolean more() {
			skip();
			return i < s.length();
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		void expect(char c) {
			skip();
			if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("Expected '" + c + "' at " + i + " in " + s);
			i++;
		}

		/** A component name: everything up to the next '=' ("minecraft:profile"). */
		String word() {
			skip();
			int end = s.indexOf('=', i);
			if (end < 0) throw new IllegalArgumentException("Expected 'name=value' at " + i + " in " + s);
			String w = s.substring(i, end).trim();
			i = end;
			return w;
		}

		Object value() {
			skip();
			if (i >= s.length()) throw new IllegalArgumentException("Missing value in " + s);
			char c = s.charAt(i);
			if (c == '{') {
				i++;
				Map<String, Object> m = new LinkedHashMap<>();
				skip();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				while (true) {
					String key = String.valueOf(value());
					expect(':');
					m.put(key, value());
					skip();
					if (s.charAt(i) == '}') {
						i++;
						return m;
					}
					expect(',');
				}
			}
			if (c == '[') {
				i++;
				List<Object> list = new ArrayList<>();
				skip();
				if (s.charAt(i) == ']') {
					i++;
					return list;
				}
				while (true) {
					list.add(value());
					skip();
					if (s.charAt(i) == ']') {
						i++;
						return list;
					}
					expect(',');
				}
			}
			if (c == '"' || c == '\'') {
				i++;
				StringBuilder b = new StringBuilder();
				while (i < s.length() && s.charAt(i) != c) {
					if (s.charAt(i) == '\\' && i + 1 < s.length()) i++;
					b.append(s.charAt(i++));
				}
				expect(c);
				return b.toString();
			}
			int start = i;
			while (i < s.length() && ":,{}[]= ".indexOf(s.charAt(i)) < 0) i++;
			// Bare words stay strings, numbers included, where the game's compound text reads
			// values such as 5 or 1b as typed numbers.
			return s.substring(start, i);
		}

	}
}
