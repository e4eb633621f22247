// Stand-in for the game server API (org.bukkit.persistence): the value types a persistent data container stores.
package org.bukkit.persistence;

import standin.persistence.SimpleType;

public interface PersistentDataType<P, C> {

	PersistentDataType<String, String> STRING = new SimpleType<>("STRING", String.class);
	PersistentDataType<Integer, Integer> INTEGER = new SimpleType<>("INTEGER", Integer.class);
	PersistentDataType<Boolean, Boolean> BOOLEAN = new SimpleType<>("BOOLEAN", Boolean.class);

	Class<C> getComplexType();
}
