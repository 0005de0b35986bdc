// Stand-in of the game's BuiltInRegistries, for running the mod here.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.item.Item;

public class BuiltInRegistries {
	public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>(Item::new);
}
