/*
 * Exposes a generated setter for ClientInput's moveVector field, so LocalPlayerMixin can overwrite
 * the player's movement vector.
 */
package com.dramelia.minephone.mixin;

import net.minecraft.client.player.ClientInput;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ClientInput.class)
public interface ClientInputAccessor {
	@Accessor("moveVector")
	void dramelia$setMoveVector(Vec2 moveVector);
}
