/*
 * Polls F6 and F7 directly through GLFW at the start of each keybind pass and acts only on the
 * press edge. F6 opens PhoneScreen and F7 sends the "phone storage" command. Each works only with
 * no screen open and a player that has a connection.
 */
package com.dramelia.minephone.mixin;

import com.dramelia.minephone.client.screen.PhoneScreen;

import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public class MinecraftMixin {
	@Unique
	private static boolean dramelia$f6WasDown = false;
	@Unique
	private static boolean dramelia$f7WasDown = false;

	@Inject(method = "handleKeybinds", at = @At("HEAD"))
	private void dramelia$openPhone(CallbackInfo ci) {
		Minecraft client = (Minecraft) (Object) this;
		boolean down = GLFW.glfwGetKey(client.getWindow().handle(), GLFW.GLFW_KEY_F6) == GLFW.GLFW_PRESS;
		if (down && !dramelia$f6WasDown && client.gui != null && client.gui.screen() == null && client.player != null && client.player.connection != null) {
			client.gui.setScreen(new PhoneScreen());
		}
		boolean storageDown = GLFW.glfwGetKey(client.getWindow().handle(), GLFW.GLFW_KEY_F7) == GLFW.GLFW_PRESS;
		if (storageDown && !dramelia$f7WasDown && client.gui != null && client.gui.screen() == null && client.player != null && client.player.connection != null) {
			client.player.connection.sendCommand("phone storage");
		}
		// Stored even when the guards above failed, so holding a key while a screen is open does
		// not fire once the screen closes.
		dramelia$f6WasDown = down;
		dramelia$f7WasDown = storageDown;
	}
}
