/*
 * Shows a theme picker drawn as a phone, with a large preview above a three-column grid of theme
 * cards and three navigation buttons below. `init` runs `computeLayout`, which derives every
 * geometry field from the window size; the render and click handlers only read those fields. Each
 * frame, the card under the pointer is previewed, or the current theme when no card is hovered. A
 * left click goes to the navigation buttons first, then to the cards, then to the area outside the
 * phone. Choosing a card applies it and returns to the settings app.
 */
package com.dramelia.minephone.client.screen;

import com.dramelia.minephone.client.PhoneConfig;
import com.dramelia.minephone.client.PhoneTheme;
import com.dramelia.minephone.client.ui.PhoneNavIcons;
import com.dramelia.minephone.client.ui.PhoneTooltip;
import com.dramelia.minephone.client.ui.UiDraw;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PhoneThemeScreen extends Screen {

	private int phoneX;
	private int phoneY;
	private int phoneW;
	private int phoneH;
	private int screenX;
	private int screenY;
	private int screenW;
	private int screenH;
	private int contentTop;
	private int contentBottom;
	private int contentX;
	private int contentW;
	private int previewH;
	private int gridTop;
	private int cardW;
	private int cardH;
	/**
	 * One spacing value is used between card columns, between card rows, and between the preview
	 * and the grid.
	 */
	private final int gap = 8;
	private Rect homeRect;
	private Rect backRect;
	private Rect closeRect;
	/**
	 * Index of the card under the pointer, or -1 when there is none; it is recomputed at the start
	 * of every render.
	 */
	private int hovered = -1;

	public PhoneThemeScreen() {
		super(Component.literal("Tema"));
	}

	public static void open() {
		Minecraft.getInstance().gui.setScreen(new PhoneThemeScreen());
	}

	@Override
	protected void init() {
		super.init();
		computeLayout();
	}

	/**
	 * While another player's phone is being viewed, the theme that player announced is shown
	 * instead of the local setting.
	 */
	private int currentTheme() {
		return PhoneViewState.active() ? PhoneViewState.theme() : PhoneConfig.theme();
	}

	private void computeLayout() {
		// Worked example for a 480x300 window: phone 464x292 at (8,4), bezel 11, screen 442x270,
		// header 48, footer 20, footerY 257, contentTop 63, contentBottom 251, previewH 62,
		// gridTop 133, cardW 130, cardH 55.
		phoneW = Math.min(width - 16, 520);
		phoneH = Math.min(height - 8, 340);
		phoneX = (width - phoneW) / 2;
		phoneY = (height - phoneH) / 2;
		int bezel = Math.max(8, Math.min(12, phoneW / 40));
		screenX = phoneX + bezel;
		screenY = phoneY + bezel;
		screenW = phoneW - bezel * 2;
		screenH = phoneH - bezel * 2;
		int headerH = screenH < 260 ? 40 : 48;
		int footerH = screenH < 280 ? 20 : 22;
		int footerY = screenY + screenH - footerH - 8;
		contentTop = screenY + headerH;
		contentBottom = footerY - 6;
		contentX = screenX + 18;
		contentW = screenW - 36;
		// The preview takes a third of the content height, clamped to 48..62.
		previewH = Math.max(48, Math.min(62, (contentBottom - contentTop) / 3));
		gridTop = contentTop + previewH + gap;
		// Three columns share the content width, with two gaps between them.
		cardW = (contentW - gap * 2) / 3;
		// Two rows share the space left under the preview, and each card height is clamped to
		// 42..58.
		cardH = Math.max(42, Math.min(58, (contentBottom - gridTop - gap) / 2));
		// Three equal buttons, each 56..96 wide, are centred as a group along the footer.
		int navW = Math.min(96, Math.max(56, (screenW - 60) / 3));
		int navGap = 8;
		int navStart = screenX + (screenW - (navW * 3 + navGap * 2)) / 2;
		homeRect = new Rect(navStart, footerY, navW, footerH);
		backRect = new Rect(navStart + navW + navGap, footerY, navW, footerH);
		closeRect = new Rect(navStart + (navW + navGap) * 2, footerY, navW, footerH);
	}

	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Hovering a card previews that theme live, before any click.
		hovered = cardAt(mouseX, mouseY);
		PhoneTheme preview = PhoneTheme.byId(hovered >= 0 ? hovered : currentTheme());
		graphics.fill(0, 0, width, height, 0xB4000000);
		drawPhoneFrame(graphics, preview);
		// The clip keeps all text, the preview, the cards and the buttons inside the phone's
		// screen area.
		graphics.enableScissor(screenX, screenY, screenX + screenW, screenY + screenH);
		text(graphics, "Tema", screenX + 16, screenY + 18, 0xFFFFFFFF, true);
		text(graphics, "Elige el estilo del telefono", screenX + 16, screenY + 32, 0xFF64748B, false);
		graphics.fill(screenX + 16, contentTop - 8, screenX + screenW - 16, contentTop - 7, 0x33FFFFFF);
		drawPreview(graphics, preview);
		drawGrid(graphics, mouseX, mouseY);
		drawNav(graphics, homeRect, PhoneNavIcons.Kind.HOME, "Inicio", mouseX, mouseY);
		drawNav(graphics, backRect, PhoneNavIcons.Kind.BACK, "Volver", mouseX, mouseY);
		drawNav(graphics, closeRect, PhoneNavIcons.Kind.CLOSE, "Cerrar", mouseX, mouseY);
		graphics.disableScissor();
	}

	private void drawPhoneFrame(GuiGraphicsExtractor graphics, PhoneTheme theme) {
		int radius = Math.max(20, Math.min(34, phoneW / 16));
		UiDraw.softShadow(graphics, phoneX, phoneY, phoneW, phoneH, radius);
		UiDraw.roundedRect(graphics, phoneX, phoneY, phoneW, phoneH, radius, 0xFF05070B);
		UiDraw.roundedRect(graphics, phoneX + 3, phoneY + 3, phoneW - 6, phoneH - 6, radius - 3, 0xFF141B27);
		UiDraw.roundedGradient(graphics, screenX, screenY, screenW, screenH, Math.max(16, radius - 7), theme.backgroundTop(), theme.backgroundBottom());
		UiDraw.outline(graphics, phoneX, phoneY, phoneW, phoneH, radius, 0x26FFFFFF);
	}

	private void drawPreview(GuiGraphicsExtractor graphics, PhoneTheme theme) {
		int x = contentX;
		int y = contentTop + 4;
		int width = contentW;
		int height = previewH;
		UiDraw.roundedGradient(graphics, x, y, width, height, 12, 0xFF0D1828, 0xFF101F34);
		UiDraw.outline(graphics, x, y, width, height, 12, 0x2AFFFFFF);
		int phoneW = 30;
		int phoneH = height - 12;
		int px = x + 12;
		int py = y + 6;
		UiDraw.roundedRect(graphics, px, py, phoneW, phoneH, 6, 0xFF05070B);
		UiDraw.roundedGradient(graphics, px + 2, py + 2, phoneW - 4, phoneH - 4, 4, theme.backgroundTop(), theme.backgroundBottom());
		UiDraw.roundedRect(graphics, px + phoneW / 2 - 4, py + 3, 8, 2, 1, theme.accent());
		UiDraw.circle(graphics, px + phoneW / 2, py + phoneH - 8, 3, theme.accent());
		UiDraw.circle(graphics, px + phoneW - 8, py + 12, 4, theme.secondary());
		text(graphics, theme.label(), x + 54, y + 9, 0xFFFFFFFF, true);
		text(graphics, "Fondo, acento y secundario", x + 54, y + 24, 0xFF94A3B8, false);
		text(graphics, "Click en una tarjeta para aplicarlo", x + 54, y + 37, 0xFF64748B, false);
	}

	private void drawGrid(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		PhoneTheme[] themes = PhoneTheme.values();
		int current = currentTheme();
		for (int i = 0; i < themes.length; i++) {
			int column = i % 3;
			int row = i / 3;
			int x = contentX + column * (cardW + gap);
			int y = gridTop + row * (cardH + gap);
			PhoneTheme theme = themes[i];
			// `floorMod` folds the stored theme into 0..length-1, so an out-of-range value still
			// marks one card; with six themes, -1 marks the last card.
			boolean selected = Math.floorMod(current, themes.length) == i;
			boolean hover = inside(x, y, cardW, cardH, mouseX, mouseY);
			UiDraw.roundedGradient(graphics, x, y, cardW, cardH, 9, theme.backgroundTop(), theme.backgroundBottom());
			// The selected card keeps its accent outline even when hovered.
			UiDraw.outline(graphics, x, y, cardW, cardH, 9, selected ? theme.accent() : hover ? 0x88FFFFFF : 0x33FFFFFF);
			UiDraw.circle(graphics, x + 14, y + 14, 6, theme.accent());
			UiDraw.circle(graphics, x + 30, y + 14, 5, theme.secondary());
			String label = fit(theme.label(), cardW - 10);
			// The label is trimmed to fit the card and then centred using its measured width.
			text(graphics, label, x + (cardW - font.width(label)) / 2, y + cardH - 15, 0xFFFFFFFF, true);
			if (selected) {
				text(graphics, "Actual", x + (cardW - font.width("Actual")) / 2, y + cardH - 26, 0xFFFFFFFF, false);
			}
			if (hover) {
				PhoneTooltip.show(graphics, font, selected ? "Actual: " + label : "Usar " + label, mouseX, mouseY);
			}
		}
	}

	private void drawNav(GuiGraphicsExtractor graphics, Rect rect, PhoneNavIcons.Kind kind, String tooltip, int mouseX, int mouseY) {
		boolean hover = inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
		PhoneNavIcons.button(graphics, rect.x(), rect.y(), rect.w(), rect.h(), kind, hover);
		if (hover) {
			PhoneTooltip.show(graphics, font, tooltip, mouseX, mouseY);
		}
	}

	/**
	 * The pointer offset is divided by the cell stride (card plus gap) to get a column and row,
	 * then the exact card box is checked again. With cardW 130 and gap 8, an offset of 135 gives
	 * column 0 but lies in the gap, so the result is -1. Only a 3x2 area is tested, and an index
	 * past the theme count also gives -1.
	 */
	private int cardAt(double mouseX, double mouseY) {
		// This check is needed because the int cast truncates toward zero: an offset of -5 divided
		// by 138 would become column 0.
		if (mouseX < contentX || mouseY < gridTop) {
			return -1;
		}
		int column = (int) ((mouseX - contentX) / (cardW + gap));
		int row = (int) ((mouseY - gridTop) / (cardH + gap));
		if (column < 0 || column >= 3 || row < 0 || row >= 2) {
			return -1;
		}
		int i = row * 3 + column;
		if (i >= PhoneTheme.values().length) {
			return -1;
		}
		int x = contentX + column * (cardW + gap);
		int y = gridTop + row * (cardH + gap);
		return inside(x, y, cardW, cardH, mouseX, mouseY) ? i : -1;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Other mouse buttons are consumed without doing anything.
		if (event.button() != 0) {
			return true;
		}
		if (click(homeRect, event.x(), event.y())) {
			openHome();
			return true;
		}
		if (click(backRect, event.x(), event.y())) {
			openSettings();
			return true;
		}
		if (click(closeRect, event.x(), event.y())) {
			onClose();
			return true;
		}
		int index = cardAt(event.x(), event.y());
		if (index >= 0) {
			choose(index);
			return true;
		}
		// A click outside the phone frame returns to settings; a click inside it that hits no
		// control does nothing.
		if (!inside(phoneX, phoneY, phoneW, phoneH, event.x(), event.y())) {
			openSettings();
		}
		return true;
	}

	/**
	 * The local config changes only when the player's own phone is shown. The server command is
	 * sent whenever a connection exists, and the screen then always returns to settings.
	 */
	private void choose(int index) {
		if (!PhoneViewState.active()) {
			PhoneConfig.setTheme(index);
		}
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player != null && minecraft.player.connection != null) {
			minecraft.player.connection.sendCommand("phone pref theme " + index);
		}
		openSettings();
	}

	private void openSettings() {
		// The screen is closed before the next screen is set.
		onClose();
		Minecraft.getInstance().gui.setScreen(new PhoneScreen(PhoneScreen.SETTINGS_APP));
	}

	private void openHome() {
		onClose();
		// Opens `PhoneScreen` with -1 rather than the settings app id.
		Minecraft.getInstance().gui.setScreen(new PhoneScreen(-1));
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	private boolean click(Rect rect, double mouseX, double mouseY) {
		// A null rect counts as a miss, so a click that arrives before layout cannot hit a button.
		return rect != null && inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
	}

	/**
	 * Both edges are inclusive, so a box counts a hit across width+1 by height+1 points.
	 */
	private boolean inside(int x, int y, int width, int height, double mouseX, double mouseY) {
		return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
	}

	/**
	 * Returns an empty string for null text or a width of 6 or less. Text that fits is returned as
	 * is. Otherwise it is cut to maxWidth-4 (at least 4) and ".." is added; for a 120-pixel card
	 * the cut is 116.
	 */
	private String fit(String value, int maxWidth) {
		if (value == null) {
			return "";
		}
		if (maxWidth <= 6) {
			return "";
		}
		if (font.width(value) <= maxWidth) {
			return value;
		}
		return font.plainSubstrByWidth(value, Math.max(4, maxWidth - 4)) + "..";
	}

	/**
	 * Wraps plain text in a literal component, adding bold when asked.
	 */
	private void text(GuiGraphicsExtractor graphics, String value, int x, int y, int color, boolean bold) {
		MutableComponent component = Component.literal(value);
		if (bold) {
			component = component.withStyle(ChatFormatting.BOLD);
		}
		graphics.text(font, component, x, y, color);
	}

	/**
	 * Holds the bounds of a navigation button.
	 */
	private record Rect(int x, int y, int w, int h) {
	}
}
