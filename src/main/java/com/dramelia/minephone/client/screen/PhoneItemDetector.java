/*
 * Tells whether a stack is the server's phone by looking for one marker key in its custom data; a
 * null or empty stack never counts.
 */
package com.dramelia.minephone.client.screen;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Reconoce el telefono fisico que entrega el servidor.
 */
public final class PhoneItemDetector {

	/**
	 * Custom-data key the server puts on its phone item. Renaming ("phone pref name") and
	 * recolouring ("phone color") leave it in place, unlike the name or the item id.
	 */
	private static final String KEY = "minephone_phone";

	private PhoneItemDetector() {
	}

	public static boolean isPhone(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return false;
		}
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		// Only the key's presence is checked, never its value.
		return data != null && data.contains(KEY);
	}
}
