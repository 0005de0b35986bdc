package com.dramelia.minephone.client.screen;

import com.dramelia.minephone.client.PhoneConfig;
import com.dramelia.minephone.client.ui.UiDraw;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Toast flotante in-game. Los toasts respetan el switch de notificaciones
 * del telefono.
 */
public final class PhoneToast {

	public static final String MARKER = "\u0002MPT1|";

	private static String text = "";
	private static long until;

	private PhoneToast() {
	}

	/** Intercepta el mensaje antes de que llegue al chat. */
	public static boolean handle(String raw) {
		if (raw == null || !raw.startsWith(MARKER)) {
			return false;
		}
		boolean enabled = PhoneViewState.active() ? PhoneViewState.notifications() : PhoneConfig.notifications();
		if (!enabled) {
			return true;
		}
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.gui == null || minecraft.gui.screen() == null) {
			// Sin pantalla abierta no hay toast: el mensaje sigue al chat si los avisos por chat estan activos.
			return !PhoneSettingsState.chatNotices();
		}
		show(raw.substring(MARKER.length()));
		return true;
	}

	public static void show(String value) {
		if (value == null || value.isBlank()) {
			return;
		}
		text = value.trim();
		until = System.currentTimeMillis() + 3200L;
	}

	public static void render(GuiGraphicsExtractor graphics) {
		long now = System.currentTimeMillis();
		if (now >= until || text.isEmpty()) {
			return;
		}
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.font == null || minecraft.getWindow() == null) {
			return;
		}
		int screenWidth = minecraft.getWindow().getGuiScaledWidth();
		int screenHeight = minecraft.getWindow().getGuiScaledHeight();
		String fitted = minecraft.font.plainSubstrByWidth(text, Math.max(60, screenWidth - 80));
		int width = minecraft.font.width(fitted) + 24;
		int x = (screenWidth - width) / 2;
		int y = screenHeight - 62;
		// Fade-out en los ultimos 500 ms.
		long left = until - now;
		int alpha = 255;
		if (left < 500) {
			alpha = (int) Math.max(0, 255 * left / 500);
		}
		int background = (alpha * 230 / 255) << 24 | 0x0B1220;
		UiDraw.roundedRect(graphics, x, y, width, 18, 8, background);
		UiDraw.outline(graphics, x, y, width, 18, 8, (alpha / 2) << 24 | 0xFFFFFF);
		graphics.text(minecraft.font, Component.literal(fitted), x + 12, y + 5, alpha << 24 | 0xE2E8F0);
	}
}
