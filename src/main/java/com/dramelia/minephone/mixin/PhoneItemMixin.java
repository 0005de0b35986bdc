/*
 * When the player uses an item while holding a phone in the main hand, opens the phone's default
 * app and cancels the normal use.
 */
package com.dramelia.minephone.mixin;

import com.dramelia.minephone.client.screen.PhoneItemDetector;
import com.dramelia.minephone.client.screen.PhoneScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public class PhoneItemMixin {
	@Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
	private void dramelia$openPhoneItem(CallbackInfo ci) {
		Minecraft client = (Minecraft) (Object) this;
		// Acts only with no screen open. Only the main hand is checked, so a phone in the offhand
		// goes through normal item use.
		if (client.player == null || client.gui == null || client.gui.screen() != null) {
			return;
		}
		if (isPhone(client.player.getMainHandItem())) {
			PhoneScreen.openDefaultApp();
			ci.cancel();
		}
	}

	private boolean isPhone(ItemStack stack) {
		return PhoneItemDetector.isPhone(stack);
	}
}
