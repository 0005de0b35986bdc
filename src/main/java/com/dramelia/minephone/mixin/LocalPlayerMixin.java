/*
 * While phone camera input is active, replaces the local player's key presses and movement vector
 * with PhoneCameraInput's values. The override runs twice per step: right after ClientInput.tick()
 * inside aiStep, and again at the start of applyInput. Both run after tick has filled the input
 * from the keyboard, so those values are overwritten.
 */
package com.dramelia.minephone.mixin;

import com.dramelia.minephone.client.screen.PhoneCameraInput;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LocalPlayer.class)
public class LocalPlayerMixin {
	@Inject(method = "aiStep", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/ClientInput;tick()V", shift = At.Shift.AFTER))
	private void dramelia$cameraInputAfterTick(CallbackInfo ci) {
		dramelia$applyCameraInput();
	}

	@Inject(method = "applyInput", at = @At("HEAD"))
	private void dramelia$cameraInput(CallbackInfo ci) {
		dramelia$applyCameraInput();
	}

	@Unique
	private void dramelia$applyCameraInput() {
		// When inactive nothing is written, so the keyboard input computed by tick is left as it
		// is.
		if (!PhoneCameraInput.active()) {
			return;
		}
		LocalPlayer player = (LocalPlayer) (Object) this;
		player.input.keyPresses = PhoneCameraInput.keyPresses();
		((ClientInputAccessor) player.input).dramelia$setMoveVector(PhoneCameraInput.moveVector());
	}
}
