// Stand-in of the game's DefaultedRegistry, for running the mod here: any minecraft:<path> id is
// registered on first lookup; other namespaces are unknown (null).
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public class DefaultedRegistry<T> {
	private final Map<Identifier, T> byId = new HashMap<>();
	private final Map<T, Identifier> ids = new HashMap<>();
	private final Supplier<T> factory;

	public DefaultedRegistry(Supplier<T> factory) {
		this.factory = factory;
	}

	public synchronized Identifier getKey(T value) {
		return ids.get(value);
	}

	public synchronized T getValue(Identifier id) {
		// Unknown ids give null here, while the game's DefaultedRegistry returns its default
		// entry, air for items.
		if (id == null || !"minecraft".equals(id.getNamespace())) {
			return null;
		}
		return byId.computeIfAbsent(id, key -> {
			T value = factory.get();
			ids.put(value, key);
			return value;
		});
	}
}
