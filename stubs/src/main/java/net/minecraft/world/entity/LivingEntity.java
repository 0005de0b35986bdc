// Stand-in of the game's LivingEntity, for running the mod here.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity {
	private final Level level;

	protected LivingEntity(Level level) {
		this.level = level;
	}

	public Level level() {
		return level;
	}

	public ItemStack getMainHandItem() {
		return ItemStack.EMPTY;
	}
}
