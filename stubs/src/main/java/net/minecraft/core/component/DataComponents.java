// Stand-in of the game's DataComponents, for running the mod here: only the ones the mod reads.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;

public class DataComponents {
	public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("minecraft:custom_name");
	public static final DataComponentType<ItemLore> LORE = new DataComponentType<>("minecraft:lore");
	public static final DataComponentType<ResolvableProfile> PROFILE = new DataComponentType<>("minecraft:profile");
	public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data");
}
