// Stand-in of the game's CustomData, for running the mod here: string keys with string values.
package net.minecraft.world.item.component;

import java.util.Map;

public record CustomData(Map<String, String> values) {
	public boolean contains(String key) {
		return values.containsKey(key);
	}
}
