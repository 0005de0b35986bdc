/*
 * Adds the phone toast to every screen at the end of Screen's render-state extraction. The toast
 * is extracted after everything the method itself adds, whichever screen is open.
 */
package com.dramelia.minephone.mixin;

import com.dramelia.minephone.client.screen.PhoneToast;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screen.class)
public class ScreenToastMixin {
	@Inject(method = "extractRenderStateWithTooltipAndSubtitles", at = @At("TAIL"))
	private void dramelia$toast(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
		PhoneToast.render(graphics);
	}
}
