// Stand-in of the game's NonNullList, for running the mod here: a plain ArrayList.
package net.minecraft.core;

import java.util.ArrayList;

/**
 * This list takes nulls and grows freely, unlike the game's, which rejects null.
 */
public class NonNullList<E> extends ArrayList<E> {
	public static <E> NonNullList<E> create() {
		return new NonNullList<>();
	}

	public static <E> NonNullList<E> withSize(int size, E fill) {
		NonNullList<E> list = new NonNullList<>();
		for (int i = 0; i < size; i++) {
			list.add(fill);
		}
		return list;
	}
}
