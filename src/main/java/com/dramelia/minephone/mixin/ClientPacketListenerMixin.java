/*
 * Hooks the client's outgoing commands and incoming system chat to route phone traffic into the
 * phone UI. Commands are trimmed and matched case-insensitively. Crafting aliases mark a pending
 * crafting screen for GuiMixin to replace, and the open-phone aliases show PhoneScreen locally.
 * System chat text is offered to a fixed chain of phone state handlers, and the first one that
 * claims it hides the message from chat.
 */
package com.dramelia.minephone.mixin;

import com.dramelia.minephone.client.screen.PhoneAttachments;
import com.dramelia.minephone.client.screen.PhoneCraftingState;
import com.dramelia.minephone.client.screen.PhoneScreen;
import com.dramelia.minephone.client.screen.PhoneSearchState;
import com.dramelia.minephone.client.screen.PhoneSettingsState;
import com.dramelia.minephone.client.screen.PhoneStorageState;
import com.dramelia.minephone.client.screen.PhoneStoriesCache;
import com.dramelia.minephone.client.screen.PhoneToast;
import com.dramelia.minephone.client.screen.PhoneViewState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public class ClientPacketListenerMixin {
	@Inject(method = "sendCommand", at = @At("HEAD"), cancellable = true)
	private void dramelia$interceptPhoneCommand(String command, CallbackInfo ci) {
		if (command == null) {
			return;
		}
		String trimmed = command.trim();
		// The crafting aliases are not cancelled, so the command still reaches the server. The
		// pending mark is what lets GuiMixin swap the crafting screen that opens next.
		if (trimmed.equalsIgnoreCase("phone craft")
			|| trimmed.equalsIgnoreCase("phone crafteo")
			|| trimmed.equalsIgnoreCase("phone mesa")) {
			PhoneCraftingState.markPending();
			return;
		}
		// The command is cancelled only when a gui exists to show the phone; with no gui it goes
		// to the server unchanged.
		if (trimmed.equalsIgnoreCase("phone") || trimmed.equalsIgnoreCase("movil") || trimmed.equalsIgnoreCase("celular")) {
			Minecraft client = Minecraft.getInstance();
			if (client.gui != null) {
				client.gui.setScreen(new PhoneScreen());
				ci.cancel();
			}
		}
	}

	@Inject(method = "handleSystemChat", at = @At("HEAD"), cancellable = true)
	private void dramelia$captureSearch(ClientboundSystemChatPacket packet, CallbackInfo ci) {
		if (packet == null) {
			return;
		}
		// The order of the checks below decides which handler wins when a message could match more
		// than one of them.
		String text = packet.content().getString();
		if (PhoneStorageState.handlePages(text)) {
			ci.cancel();
			return;
		}
		if (PhoneStorageState.handleCurrentPage(text)) {
			ci.cancel();
			return;
		}
		if (PhoneSearchState.handle(text)) {
			ci.cancel();
			return;
		}
		if (PhoneStoriesCache.handle(text)) {
			ci.cancel();
			return;
		}
		if (PhoneToast.handle(text)) {
			ci.cancel();
			return;
		}
		if (PhoneViewState.handle(text)) {
			ci.cancel();
			return;
		}
		if (PhoneSettingsState.handle(text)) {
			ci.cancel();
			return;
		}
		if (PhoneAttachments.handle(text)) {
			ci.cancel();
		}
	}
}
