/*
 * Swaps vanilla crafting and chest screens for phone screens as they are about to be shown.
 * Crafting screens are replaced only while a phone crafting command is pending. Chest screens are
 * matched by title, where a title suffix can supply a storage page number or an admin target name.
 * Each replacement reuses the original menu and the player's inventory, calls setScreen again with
 * the new screen and cancels the original call. Titles that match nothing keep the vanilla screen.
 */
package com.dramelia.minephone.mixin;

import com.dramelia.minephone.client.screen.PhoneAdminListScreen;
import com.dramelia.minephone.client.screen.PhoneAppScreen;
import com.dramelia.minephone.client.screen.PhoneColorScreen;
import com.dramelia.minephone.client.screen.PhoneContactsScreen;
import com.dramelia.minephone.client.screen.PhoneCraftingScreen;
import com.dramelia.minephone.client.screen.PhoneCraftingState;
import com.dramelia.minephone.client.screen.PhoneDeathLogScreen;
import com.dramelia.minephone.client.screen.PhoneMessagesScreen;
import com.dramelia.minephone.client.screen.PhoneProfileScreen;
import com.dramelia.minephone.client.screen.PhoneStorageScreen;
import com.dramelia.minephone.client.screen.PhoneStorageState;
import com.dramelia.minephone.client.screen.PhoneStoriesScreen;
import com.dramelia.minephone.client.screen.PhoneStoryScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public class GuiMixin {
	@Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
	private void dramelia$replacePhoneStorage(Screen screen, CallbackInfo ci) {
		Minecraft client = Minecraft.getInstance();
		// Without a local player there is no inventory to pass to the replacement screens, so the
		// vanilla screen is kept.
		if (client.player == null) {
			return;
		}
		if (screen instanceof CraftingScreen crafting) {
			// The nested setScreen call passes back through this hook with the replacement screen,
			// and cancelling afterwards keeps the original crafting screen from being shown.
			if (PhoneCraftingState.consumePending()) {
				PhoneStorageState.ensureHandshake();
				client.gui.setScreen(new PhoneCraftingScreen(crafting.getMenu(), client.player.getInventory(), crafting.getTitle()));
				ci.cancel();
			}
			return;
		}
		if (screen instanceof ContainerScreen container) {
			String title = container.getTitle().getString();
			// The handshake runs for every "MinePhone " title, including titles that none of the
			// branches below replaces.
			if (title.startsWith("MinePhone ")) {
				PhoneStorageState.ensureHandshake();
			}
			if ("MinePhone Perfil".equals(title)) {
				client.gui.setScreen(new PhoneProfileScreen(container.getMenu(), client.player.getInventory(), container.getTitle()));
				ci.cancel();
				return;
			}
			if ("MinePhone DeathLog".equals(title)) {
				client.gui.setScreen(new PhoneDeathLogScreen(container.getMenu(), client.player.getInventory(), container.getTitle()));
				ci.cancel();
				return;
			}
			if ("MinePhone Contactos".equals(title)) {
				client.gui.setScreen(new PhoneContactsScreen(container.getMenu(), client.player.getInventory(), container.getTitle()));
				ci.cancel();
				return;
			}
			if ("MinePhone Mensajes".equals(title)) {
				client.gui.setScreen(new PhoneMessagesScreen(container.getMenu(), client.player.getInventory(), container.getTitle()));
				ci.cancel();
				return;
			}
			if ("MinePhone Historias".equals(title)) {
				client.gui.setScreen(new PhoneStoriesScreen(container.getMenu(), client.player.getInventory(), container.getTitle()));
				ci.cancel();
				return;
			}
			if ("MinePhone Historia".equals(title)) {
				client.gui.setScreen(new PhoneStoryScreen(container.getMenu(), client.player.getInventory(), container.getTitle()));
				ci.cancel();
				return;
			}
			if ("MinePhone Colores".equals(title)) {
				client.gui.setScreen(new PhoneColorScreen(container.getMenu(), client.player.getInventory(), container.getTitle()));
				ci.cancel();
				return;
			}
			// The rest of the title is trimmed and used as the target, so "MinePhone Admin Jugador
			// Name" gives "Name". The screen opens at page 0 with both flags true.
			if (title.startsWith("MinePhone Admin Jugador")) {
				String target = title.substring("MinePhone Admin Jugador".length()).trim();
				client.gui.setScreen(new PhoneStorageScreen(container.getMenu(), client.player.getInventory(), container.getTitle(), 0, true, true, target));
				ci.cancel();
				return;
			}
			if (title.startsWith("MinePhone Admin Storage")) {
				// The suffix is a 1-based page number, so "MinePhone Admin Storage 3" opens page
				// index 2, with the first flag true, the second false and an empty target.
				int page = parsePage(title.substring("MinePhone Admin Storage".length()).trim());
				client.gui.setScreen(new PhoneStorageScreen(container.getMenu(), client.player.getInventory(), container.getTitle(), page, true, false, ""));
				ci.cancel();
				return;
			}
			if (title.startsWith("MinePhone Storage")) {
				// Parsed the same way as the admin storage title but with both flags false; a bare
				// "MinePhone Storage" opens page 0.
				int page = parsePage(title.substring("MinePhone Storage".length()).trim());
				client.gui.setScreen(new PhoneStorageScreen(container.getMenu(), client.player.getInventory(), container.getTitle(), page, false, false, ""));
				ci.cancel();
				return;
			}
			// An exact match, so longer admin titles not claimed by the prefixes above skip this
			// check and fall through to the app lookup.
			if ("MinePhone Admin".equals(title)) {
				client.gui.setScreen(new PhoneAdminListScreen(container.getMenu(), client.player.getInventory(), container.getTitle()));
				ci.cancel();
				return;
			}
			// The header and add-button choice come from the same title. A null kind leaves the
			// vanilla container screen in place.
			PhoneAppScreen.Kind kind = PhoneAppScreen.kindFor(title);
			if (kind != null) {
				client.gui.setScreen(new PhoneAppScreen(container.getMenu(), client.player.getInventory(), container.getTitle(), kind, PhoneAppScreen.headerFor(title), PhoneAppScreen.hasAddFor(title)));
				ci.cancel();
			}
		}
	}

	/**
	 * Converts a 1-based page suffix to a 0-based index clamped at zero. "3" gives 2, and "0" or
	 * "-5" gives 0. An empty suffix, or one that does not parse as an int such as "abc", also
	 * gives 0.
	 */
	private int parsePage(String suffix) {
		if (suffix == null || suffix.isEmpty()) {
			return 0;
		}
		try {
			return Math.max(0, Integer.parseInt(suffix) - 1);
		} catch (NumberFormatException ignored) {
			return 0;
		}
	}
}
