// Stand-in for the game server's runtime: the persistent data container of items, entities and chunks.
package standin.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class DataContainer implements PersistentDataContainer {

	private final LinkedHashMap<NamespacedKey, Object> values = new LinkedHashMap<>();
	private final LinkedHashMap<NamespacedKey, SimpleType<?>> types = new LinkedHashMap<>();

	@Override
	public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
		Objects.requireNonNull(key, "key");
		Objects.requireNonNull(value, "value");
		if (!type.getComplexType().isInstance(value)) {
			throw new IllegalArgumentException("Value " + value + " is not a " + type);
		}
		values.put(key, value);
		// The value is stored as given, without the type's toPrimitive, and any type that is not a
		// SimpleType fails this cast; CraftBukkit converts through toPrimitive and accepts any
		// PersistentDataType.
		types.put(key, (SimpleType<?>) type);
	}

	@Override
	public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
		Object value = values.get(key);
		if (value == null) return null;
		if (!type.getComplexType().isInstance(value)) {
			throw new IllegalArgumentException("The value under " + key + " is a " + types.get(key) + ", not a " + type);
		}
		return type.getComplexType().cast(value);
	}

	@Override
	public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
		// A value of another type gives the default here, while CraftBukkit's getOrDefault goes
		// through get and throws an IllegalArgumentException.
		C value = has(key, type) ? get(key, type) : null;
		return value != null ? value : defaultValue;
	}

	@Override
	public boolean has(NamespacedKey key) {
		return values.containsKey(key);
	}

	@Override
	public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
		Object value = values.get(key);
		return value != null && type.getComplexType().isInstance(value);
	}

	@Override
	public void remove(NamespacedKey key) {
		values.remove(key);
		types.remove(key);
	}

	@Override
	public Set<NamespacedKey> getKeys() {
		return new java.util.LinkedHashSet<>(values.keySet());
	}

	@Override
	public boolean isEmpty() {
		return values.isEmpty();
	}

	public DataContainer copy() {
		DataContainer c = new DataContainer();
		c.values.putAll(values);
		c.types.putAll(types);
		return c;
	}

	/** key text -> {type: NAME, value: VALUE}, sorted by key so equal containers give equal text; read back by {@link #fromMap}. */
	public Map<String, Object> toMap() {
		Map<String, Object> out = new java.util.TreeMap<>();
		for (Map.Entry<NamespacedKey, Object> e : values.entrySet()) {
			Map<String, Object> entry = new LinkedHashMap<>();
			entry.put("type", types.get(e.getKey()).getName());
			entry.put("value", e.getValue());
			out.put(e.getKey().toString(), entry);
		}
		return out;
	}

	public static DataContainer fromMap(Map<?, ?> map) {
		DataContainer c = new DataContainer();
		for (Map.Entry<?, ?> e : map.entrySet()) {
			Map<?, ?> entry = standin.inventory.Maps.asMap(e.getValue());
			SimpleType<?> type = SimpleType.byName(String.valueOf(entry.get("type")));
			if (type == null) continue;
			NamespacedKey key = NamespacedKey.fromString(String.valueOf(e.getKey()));
			c.values.put(key, type.convert(entry.get("value")));
			c.types.put(key, type);
		}
		return c;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DataContainer && ((DataContainer) o).values.equals(values);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
