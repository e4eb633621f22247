// Stand-in for the game server's runtime: a persistent data type whose stored and exposed values are the same class.
package standin.persistence;

import org.bukkit.persistence.PersistentDataType;

public final class SimpleType<T> implements PersistentDataType<T, T> {

	private final String name;
	private final Class<T> type;

	public SimpleType(String name, Class<T> type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	@Override
	public Class<T> getComplexType() {
		return type;
	}

	/** Brings a value read back from text (YAML numbers may come back as another Number class) to this type. */
	public Object convert(Object value) {
		if (value == null || type.isInstance(value)) return value;
		if (value instanceof Number) {
			Number n = (Number) value;
			if (type == Integer.class) return n.intValue();
			if (type == Long.class) return n.longValue();
			if (type == Double.class) return n.doubleValue();
		}
		if (type == Boolean.class) return Boolean.valueOf(String.valueOf(value));
		if (type == String.class) return String.valueOf(value);
		throw new IllegalArgumentException(value + " is not a " + name);
	}

	/** The constant of the given name (used when data is read back from text). */
	public static SimpleType<?> byName(String name) {
		for (PersistentDataType<?, ?> t : new PersistentDataType<?, ?>[] {STRING, INTEGER, BOOLEAN}) {
			if (((SimpleType<?>) t).name.equals(name)) return (SimpleType<?>) t;
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
