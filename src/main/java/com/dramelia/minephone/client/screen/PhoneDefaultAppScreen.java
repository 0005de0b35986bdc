/*
 * Shows a picker for which phone app opens by default: a three-column grid of nine app cards
 * inside a drawn phone frame, with three navigation buttons in the footer. computeLayout runs from
 * init and fills the geometry fields that both rendering and click handling read. Clicking a card
 * stores its id in PhoneSettingsState, sends a command to the server when a player connection
 * exists, and reopens the settings app. The home, back and close buttons, or a click outside the
 * phone frame, leave the picker.
 */
package com.dramelia.minephone.client.screen;

import com.dramelia.minephone.client.ui.PhoneNavIcons;
import com.dramelia.minephone.client.ui.PhoneTooltip;
import com.dramelia.minephone.client.ui.UiDraw;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

public class PhoneDefaultAppScreen extends Screen {
    /**
     * List order sets grid position: index i lands in column i % 3 and row i / 3, so nine entries
     * fill three rows. The icon value names the texture file and can differ from the id, as with
     * home using homes.
     */
    private static final List<Option> OPTIONS = List.of(
            new Option("home", "Inicio", "homes"),
            new Option("storage", "Almacen", "storage"),
            new Option("profile", "Perfil", "profile"),
            new Option("contacts", "Contactos", "contacts"),
            new Option("messages", "Mensajes", "messages"),
            new Option("stories", "Historias", "stories"),
            new Option("deathlog", "DeathLog", "deathlog"),
            new Option("craft", "Mesa", "craft"),
            new Option("settings", "Ajustes", "settings")
    );

    /**
     * These are derived from the window size in computeLayout and stay zero until init runs.
     */
    private int phoneX, phoneY, phoneW, phoneH, screenX, screenY, screenW, screenH;
    private int contentTop, contentBottom, contentX, contentW, cardW, cardH;
    /**
     * The same spacing is used between columns and between rows.
     */
    private int gap = 8;
    private Rect homeRect, backRect, closeRect;

    private record Option(String id, String label, String icon) {}
    private record Rect(int x, int y, int w, int h) {}

    public PhoneDefaultAppScreen() { super(Component.literal("App default")); }
    public static void open() { Minecraft.getInstance().gui.setScreen(new PhoneDefaultAppScreen()); }

    @Override
    protected void init() {
        super.init();
        computeLayout();
    }

    private void computeLayout() {
        // Example for a 400x300 window: phoneW 384, phoneH 292, phoneX 8, phoneY 4; bezel is 9,
        // giving screenW 366 and screenH 274.
        phoneW = Math.min(width - 16, 520);
        phoneH = Math.min(height - 8, 340);
        phoneX = (width - phoneW) / 2;
        phoneY = (height - phoneH) / 2;

        // Bezel scales with width but is clamped to between 8 and 12 pixels.
        int bezel = Math.max(8, Math.min(12, phoneW / 40));
        screenX = phoneX + bezel;
        screenY = phoneY + bezel;
        screenW = phoneW - bezel * 2;
        screenH = phoneH - bezel * 2;

        // At screenH 274 the header is 48 and the footer 20, so footerY is 259, contentTop 61 and
        // contentBottom 253.
        int headerH = screenH < 260 ? 40 : 48;
        int footerH = screenH < 280 ? 20 : 22;
        int footerY = screenY + screenH - footerH - 8;
        contentTop = screenY + headerH;
        contentBottom = footerY - 6;
        contentX = screenX + 18;
        contentW = screenW - 36;

        int columns = 3;
        // With contentW 330, each card is (330 - 16) / 3 = 104 wide.
        cardW = (contentW - gap * (columns - 1)) / columns;
        // Height aims to fit three rows and two gaps, clamped to 52..66; in the example (192 - 16)
        // / 3 gives 58.
        cardH = Math.max(52, Math.min(66, (contentBottom - contentTop - gap * 2) / 3));

        int navW = Math.min(96, Math.max(56, (screenW - 60) / 3));
        int navGap = 8;
        // Centers the three equal buttons and their two gaps; in the example navW is 96 and
        // navStart is 17 + (366 - 304) / 2 = 48.
        int navStart = screenX + (screenW - (navW * 3 + navGap * 2)) / 2;
        homeRect = new Rect(navStart, footerY, navW, footerH);
        backRect = new Rect(navStart + navW + navGap, footerY, navW, footerH);
        closeRect = new Rect(navStart + (navW + navGap) * 2, footerY, navW, footerH);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {}

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, width, height, 0xB4000000);
        drawPhoneFrame(graphics);
        // Everything until disableScissor is clipped to the phone's inner screen rectangle.
        graphics.enableScissor(screenX, screenY, screenX + screenW, screenY + screenH);
        text(graphics, "App default", screenX + 16, screenY + 18, 0xFFFFFFFF, true);
        text(graphics, "Elige la app que abre al usar el telefono", screenX + 16, screenY + 32, 0xFF64748B, false);
        graphics.fill(screenX + 16, contentTop - 8, screenX + screenW - 16, contentTop - 7, 0x33FFFFFF);

        // Read once per frame; the card whose id equals it gets the blue fill, outline and the
        // Actual caption.
        String selected = PhoneSettingsState.defaultApp();
        for (int i = 0; i < OPTIONS.size(); i++) {
            Option option = OPTIONS.get(i);
            int column = i % 3;
            int row = i / 3;
            int x = contentX + column * (cardW + gap);
            // This position formula is repeated in mouseClicked, so changing one without the other
            // would make clicks miss the drawn cards.
            int y = contentTop + 4 + row * (cardH + gap);
            boolean isSelected = option.id().equals(selected);
            boolean hover = inside(x, y, cardW, cardH, mouseX, mouseY);
            UiDraw.roundedGradient(graphics, x, y, cardW, cardH, 10,
                    isSelected ? 0xFF1D4F8A : 0xFF0D1828,
                    isSelected ? 0xFF173656 : 0xFF101F34);
            UiDraw.outline(graphics, x, y, cardW, cardH, 10,
                    isSelected ? 0xFF38BDF8 : hover ? 0x66FFFFFF : 0x25FFFFFF);

            Identifier icon = Identifier.fromNamespaceAndPath("dramelia_minephone",
                    "textures/gui/icons/" + option.icon() + ".png");
            int iconSize = 24;
            int iconX = x + (cardW - iconSize) / 2;
            int iconY = y + 7;
            // UV range 0 to 1 draws the whole texture scaled into the 24x24 box.
            graphics.blit(icon, iconX, iconY, iconX + iconSize, iconY + iconSize, 0.0F, 1.0F, 0.0F, 1.0F);

            // Leaves 4 pixels of padding on each side before truncating.
            String label = fit(option.label(), cardW - 8);
            text(graphics, label, x + (cardW - font.width(label)) / 2, y + cardH - 16, 0xFFFFFFFF, true);
            if (isSelected) {
                text(graphics, "Actual", x + (cardW - font.width("Actual")) / 2, y + cardH - 27, 0xFF38BDF8, false);
            }
            if (hover) PhoneTooltip.show(graphics, font, isSelected ? "Actual: " + option.label() : "Usar " + option.label(), mouseX, mouseY);
        }

        drawNav(graphics, homeRect, PhoneNavIcons.Kind.HOME, "Inicio", mouseX, mouseY);
        drawNav(graphics, backRect, PhoneNavIcons.Kind.BACK, "Volver", mouseX, mouseY);
        drawNav(graphics, closeRect, PhoneNavIcons.Kind.CLOSE, "Cerrar", mouseX, mouseY);
        graphics.disableScissor();
    }

    private void drawPhoneFrame(GuiGraphicsExtractor graphics) {
        int radius = Math.max(20, Math.min(34, phoneW / 16));
        UiDraw.softShadow(graphics, phoneX, phoneY, phoneW, phoneH, radius);
        UiDraw.roundedRect(graphics, phoneX, phoneY, phoneW, phoneH, radius, 0xFF05070B);
        UiDraw.roundedRect(graphics, phoneX + 3, phoneY + 3, phoneW - 6, phoneH - 6, radius - 3, 0xFF141B27);
        UiDraw.roundedGradient(graphics, screenX, screenY, screenW, screenH, Math.max(16, radius - 7), 0xFF0A101C, 0xFF101C30);
        UiDraw.outline(graphics, phoneX, phoneY, phoneW, phoneH, radius, 0x26FFFFFF);
    }

    private void drawNav(GuiGraphicsExtractor graphics, Rect r, PhoneNavIcons.Kind kind, String tip, int mouseX, int mouseY) {
        boolean hover = inside(r.x(), r.y(), r.w(), r.h(), mouseX, mouseY);
        PhoneNavIcons.button(graphics, r.x(), r.y(), r.w(), r.h(), kind, hover);
        if (hover) PhoneTooltip.show(graphics, font, tip, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Non-left buttons are consumed without any action.
        if (event.button() != 0) return true;
        if (click(homeRect, event.x(), event.y())) { openHome(); return true; }
        if (click(backRect, event.x(), event.y())) { openSettings(); return true; }
        if (click(closeRect, event.x(), event.y())) { onClose(); return true; }
        for (int i = 0; i < OPTIONS.size(); i++) {
            int column = i % 3;
            int row = i / 3;
            int x = contentX + column * (cardW + gap);
            int y = contentTop + 4 + row * (cardH + gap);
            if (inside(x, y, cardW, cardH, event.x(), event.y())) {
                choose(OPTIONS.get(i).id());
                return true;
            }
        }
        // Clicks inside the frame that hit no card or button do nothing.
        if (!inside(phoneX, phoneY, phoneW, phoneH, event.x(), event.y())) openSettings();
        return true;
    }

    private void choose(String id) {
        // Local state is updated first so the settings screen opened below already shows the new
        // choice; the server command is only sent when a player and connection exist.
        PhoneSettingsState.setDefaultApp(id);
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && client.player.connection != null) {
            client.player.connection.sendCommand("phone pref defaultapp " + id);
        }
        openSettings();
    }

    private void openSettings() {
        // openHome does the same but passes -1 to PhoneScreen instead of SETTINGS_APP.
        onClose();
        Minecraft.getInstance().gui.setScreen(new PhoneScreen(PhoneScreen.SETTINGS_APP));
    }

    private void openHome() {
        onClose();
        Minecraft.getInstance().gui.setScreen(new PhoneScreen(-1));
    }

    @Override public boolean isPauseScreen() { return false; }
    private boolean click(Rect r, double mx, double my) { return r != null && inside(r.x(), r.y(), r.w(), r.h(), mx, my); }
    /**
     * Both edges are inclusive, so a 104-wide card accepts 105 pixel columns.
     */
    private boolean inside(int x, int y, int w, int h, double mx, double my) { return mx >= x && mx <= x + w && my >= y && my <= y + h; }

    /**
     * Returns an empty string for null text or a width of 6 or less; otherwise, for maxWidth 96,
     * an over-wide label is cut to 92 pixels and ".." is appended.
     */
    private String fit(String text, int maxWidth) {
        if (text == null) return "";
        if (maxWidth <= 6) return "";
        if (font.width(text) <= maxWidth) return text;
        return font.plainSubstrByWidth(text, Math.max(4, maxWidth - 4)) + "..";
    }

    private void text(GuiGraphicsExtractor graphics, String value, int x, int y, int color, boolean bold) {
        // Wraps the string in a literal component so bold can be applied as a style.
        MutableComponent component = Component.literal(value);
        if (bold) component = component.withStyle(ChatFormatting.BOLD);
        graphics.text(font, component, x, y, color);
    }
}
