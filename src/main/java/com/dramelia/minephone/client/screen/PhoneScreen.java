/*
 * Draws a phone-shaped overlay on top of the game and routes clicks on it either to server
 * commands, to other client screens, or to local setting toggles. The field selectedApp picks the
 * view: -1 draws the home grid of app tiles, and any other value is an index into APPS whose
 * detail page is drawn, with the settings page being one such page. layout() recomputes all
 * geometry on every frame, click and scroll, and it also rewrites the shared scroll fields, so it
 * must run before visibleRows or maxScrollRows are read. While the view banner is active, drawing
 * records the banner button rectangles that mouseClicked later hit-tests, and the active theme and
 * app visibility follow the viewed phone.
 */
package com.dramelia.minephone.client.screen;

import com.dramelia.minephone.client.PhoneConfig;
import com.dramelia.minephone.client.PhoneSounds;
import com.dramelia.minephone.client.PhoneTheme;
import com.dramelia.minephone.client.integration.XaeroIntegration;
import com.dramelia.minephone.client.ui.PhoneNavIcons;
import com.dramelia.minephone.client.ui.PhoneTooltip;
import com.dramelia.minephone.client.ui.UiDraw;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.advancements.AdvancementsScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

/**
 * A non-pausing Screen whose state is the selected view, the home grid scroll position, per-app
 * hover animation values and the banner hit rectangles from the last frame.
 */
public class PhoneScreen extends Screen {
    /**
     * Tiles per grid row; drawing, hit-testing, layout row counts and the scroll track position
     * all divide or multiply by it.
     */
    private static final int COLUMNS = 6;
    /**
     * Public index of the settings entry in APPS, so openDefaultApp can construct this screen
     * already showing the settings page.
     */
    public static final int SETTINGS_APP = 15;
    /**
     * These index constants must equal the positions of the matching entries in APPS; for example
     * APPS.get(15) is "Ajustes" and APPS.get(16) is "Acerca".
     */
    private static final int AJUSTES = 15;
    private static final int ACERCA = 16;
    private static final int GALERIA = 3;
    private static final int CAMARA = 4;
    private static final int ALMACEN = 1;
    private static final int ADMIN_APP = 17;
    private static final int POV_APP = 18;
    /**
     * Ordered ids the default-app setting can take, with "home" first; ids outside the handled
     * cases fall back to the home grid in openDefaultApp.
     */
    private static final List<String> DEFAULT_APPS = List.of(
            "home", "storage", "profile", "contacts", "messages",
            "stories", "deathlog", "craft", "settings");
    /**
     * 24-hour clock for the status bar, and below it an abbreviated weekday, day and month
     * formatted with the Mexican Spanish locale.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("EEE d MMM", Locale.forLanguageTag("es-MX"));
    /**
     * Logo texture blitted at 16x16 in the left of the status bar.
     */
    private static final Identifier SERVER_LOGO = Identifier.fromNamespaceAndPath(
            "dramelia_minephone",
            "textures/gui/server_logo.png"
    );

    /**
     * The position of each entry is the app index used by the constants above, by the switch in
     * clickHome and by appId, so inserting or reordering entries shifts every case. Entries with
     * implemented false are filtered out of the grid by visibleApp and would draw with a gray tile
     * and the gray icon set.
     */
    private static final List<App> APPS = List.of(
            new App("Perfil", "P", "profile", 0xFF3B82F6, true),
            new App("Almacen", "S", "storage", 0xFFF59E0B, true),
            new App("Mesa", "MC", "craft", 0xFFB45309, true),
            new App("Galeria", "GA", "gallery", 0xFF0EA5E9, true),
            new App("Camara", "CA", "camera", 0xFFDB2777, true),
            new App("Contactos", "C", "contacts", 0xFF14B8A6, true),
            new App("Mensajes", "M", "messages", 0xFF22C55E, true),
            new App("GPS", "G", "gps", 0xFFF59E0B, true),
            new App("Mapas", "MP", "maps", 0xFF8B5CF6, true),
            new App("DeathLog", "D", "deathlog", 0xFF64748B, true),
            new App("Logros", "L", "achievements", 0xFFEAB308, true),
            new App("Banco", "B", "bank", 0xFFEAB308, false),
            new App("Mercado", "$", "market", 0xFF06B6D4, false),
            new App("Historias", "H", "stories", 0xFFEC4899, true),
            new App("Calendario", "31", "calendar", 0xFFF97316, false),
            new App("Ajustes", "AJ", "settings", 0xFF475569, true),
            new App("Acerca", "i", "about", 0xFF0EA5E9, true),
            new App("Admin", "OP", "admin", 0xFFDC2626, true),
            new App("POV", "POV", "pov", 0xFF0EA5E9, true)
    );

    /**
     * -1 shows the home grid; any other value must be a valid APPS index because drawDetail calls
     * APPS.get with it.
     */
    private int selectedApp = -1;
    /**
     * First grid row shown at the top of the home grid; layout() clamps it to 0..maxScrollRows on
     * every call.
     */
    private int homeScrollRows;
    /**
     * Rows that fit in the grid area; layout() overwrites it, so the initial 4 only matters before
     * the first layout() call.
     */
    private int visibleRows = 4;
    /**
     * How many rows the grid can scroll; 0 means every visible tile fits and no scroll track is
     * drawn.
     */
    private int maxScrollRows;
    /**
     * init() runs again whenever the window is resized, so this flag keeps the open sound to once
     * per screen instance.
     */
    private boolean openSoundPlayed;
    /**
     * Hit rectangles for the banner buttons, assigned while drawViewBanner draws; they stay null
     * until the banner has been drawn once, which click() handles.
     */
    private Rect viewActions;
    private Rect viewExit;
    /**
     * Hover amount per APPS index, eased between 0 and 1 by updateAppHover and used for tile
     * growth, halo alpha and tooltip alpha.
     */
    private final float[] appHover = new float[APPS.size()];
    /**
     * Timestamp of the previous hover update; 0 marks that there is no previous frame yet.
     */
    private long lastHoverNanos;
    /**
     * Static so it survives across screen instances; it remembers the last connection object seen,
     * compared by identity, to detect joining a different session.
     */
    private static Object lastConnection;

    /**
     * Opens on the home grid.
     */
    public PhoneScreen() {
        this(-1);
    }

    /**
     * The initial index is stored without a range check; callers pass -1 or an index into APPS
     * such as SETTINGS_APP.
     */
    public PhoneScreen(int initialSelectedApp) {
        super(Component.literal("MinePhone"));
        selectedApp = initialSelectedApp;
    }

    @Override
    protected void init() {
        super.init();
        // Play the open sound once per instance even though init() repeats on resize.
        if (!openSoundPlayed) {
            openSoundPlayed = true;
            PhoneSounds.open();
        }
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && client.player.connection != null) {
            // A connection object different from the one last seen means a new session, so view
            // mode, the admin flag, style, the storage page and attachments are reset to keep
            // state from a previous server out of this one.
            if (client.player.connection != lastConnection) {
                lastConnection = client.player.connection;
                PhoneViewState.clear();
                PhoneSettingsState.setAdmin(false);
                PhoneSettingsState.resetStyle();
                PhoneStorageState.resetCurrentPage();
                PhoneAttachments.clear();
            }
        }

        // Run on every init, resizes included: item sync is ensured and a "phone viewsync" command
        // is sent whenever a player connection exists.
        PhoneItemSync.ensure();
        sendCommand("phone viewsync");
        // Clearing the timestamp makes the first hover step use the fixed 16 ms fallback instead
        // of the gap since the screen was last shown.
        lastHoverNanos = 0L;
    }

    /**
     * Opens whatever the default-app setting names: server-backed apps only send their "phone ..."
     * command and do not construct this screen, settings opens this screen on the settings page,
     * and "home" or any other value opens the home grid.
     */
    public static void openDefaultApp() {
        Minecraft client = Minecraft.getInstance();
        // Without a client GUI, player or connection there is nothing to send or show, so the call
        // does nothing.
        if (client == null || client.gui == null || client.player == null || client.player.connection == null) {
            return;
        }
        switch (PhoneSettingsState.defaultApp()) {
            case "storage" -> client.player.connection.sendCommand("phone storage");
            case "profile" -> client.player.connection.sendCommand("phone profile");
            case "contacts" -> client.player.connection.sendCommand("phone contacts");
            case "messages" -> client.player.connection.sendCommand("phone messages");
            case "stories" -> client.player.connection.sendCommand("phone historias");
            case "deathlog" -> client.player.connection.sendCommand("phone deathlog");
            // Crafting is marked pending before its command is sent, the same order clickHome
            // uses.
            case "craft" -> {
                PhoneCraftingState.markPending();
                client.player.connection.sendCommand("phone craft");
            }
            case "settings" -> client.gui.setScreen(new PhoneScreen(SETTINGS_APP));
            default -> client.gui.setScreen(new PhoneScreen());
        }
    }

    private static String nextDefaultApp(String current) {
        int index = DEFAULT_APPS.indexOf(current == null ? "home" : current);
        return DEFAULT_APPS.get((index + 1) % DEFAULT_APPS.size());
    }

    /**
     * Spanish label shown for a default-app id; null and any id not listed both map to "Inicio".
     */
    private static String defaultAppLabel(String app) {
        return switch (app == null ? "home" : app) {
            case "storage" -> "Almacen";
            case "profile" -> "Perfil";
            case "contacts" -> "Contactos";
            case "messages" -> "Mensajes";
            case "stories" -> "Historias";
            case "deathlog" -> "DeathLog";
            case "craft" -> "Mesa";
            case "settings" -> "Ajustes";
            default -> "Inicio";
        };
    }

    /**
     * Draws a translucent black backdrop, the phone body, then the home grid or detail page under
     * a scissor clipped to the inner screen, the view banner if active, and finally the tile
     * tooltip; the scissor is switched off at the end so later drawing is not clipped.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, width, height, 0xB4000000);
        Layout layout = layout();
        drawPhone(graphics, layout);
        graphics.enableScissor(layout.screenX, layout.screenY, layout.screenX + layout.screenW, layout.screenY + layout.screenH);
        if (selectedApp >= 0) {
            drawDetail(graphics, layout, mouseX, mouseY);
        } else {
            drawHome(graphics, layout, mouseX, mouseY);
        }
        if (PhoneViewState.active()) {
            drawViewBanner(graphics, layout, mouseX, mouseY);
        }
        // Tile tooltips appear only on the home grid and use the tile's eased hover value as
        // alpha, so the tooltip fades in with the hover effect.
        if (selectedApp < 0) {
            int hovered = appAt(layout, mouseX, mouseY);
            if (hovered >= 0) {
                App app = APPS.get(hovered);
                drawTooltipNow(graphics, layout, app.name() + (app.implemented() ? "" : " (Proximamente)"),
                        mouseX, mouseY, appHover[hovered]);
            }
        }
        graphics.disableScissor();
    }

    /**
     * Draws the phone body in layers, back to front: shadow, dark outer shell, lighter inner
     * bezel, themed gradient screen, edge highlights, tinted decorative circles, darkening
     * overlay, then notch, camera dot and side buttons.
     */
    private void drawPhone(GuiGraphicsExtractor graphics, Layout layout) {
        UiDraw.softShadow(graphics, layout.phoneX, layout.phoneY, layout.phoneW, layout.phoneH, 34);
        roundedRect(graphics, layout.phoneX, layout.phoneY, layout.phoneW, layout.phoneH, 34, 0xFF05070B);
        // The inner rectangle is inset 3 px with radius 31, which is 34 minus 3, so its corners
        // stay concentric with the outer shell.
        roundedRect(graphics, layout.phoneX + 3, layout.phoneY + 3, layout.phoneW - 6, layout.phoneH - 6, 31, 0xFF141B27);

        PhoneTheme theme = PhoneTheme.byId(themeId());
        UiDraw.roundedGradient(
                graphics, layout.screenX, layout.screenY, layout.screenW, layout.screenH, 24,
                theme.backgroundTop(), theme.backgroundBottom());

        // One-pixel edge highlights and shadows start and stop 34 px from each end so they do not
        // cross the rounded corners.
        graphics.fill(layout.phoneX + 34, layout.phoneY, layout.phoneX + layout.phoneW - 34, layout.phoneY + 1, 0x26FFFFFF);
        graphics.fill(layout.phoneX + 34, layout.phoneY + layout.phoneH - 1,
                layout.phoneX + layout.phoneW - 34, layout.phoneY + layout.phoneH, 0x22000000);
        graphics.fill(layout.phoneX, layout.phoneY + 34, layout.phoneX + 1,
                layout.phoneY + layout.phoneH - 34, 0x1EFFFFFF);
        graphics.fill(layout.phoneX + layout.phoneW - 1, layout.phoneY + 34,
                layout.phoneX + layout.phoneW, layout.phoneY + layout.phoneH - 34, 0x1EFFFFFF);

        // This scissor keeps the two large blurred-looking circles inside the screen area 4 px in
        // from its edges; it is closed before returning, because extractRenderState opens its own
        // scissor afterwards.
        graphics.enableScissor(layout.screenX + 4, layout.screenY + 4,
                layout.screenX + layout.screenW - 4, layout.screenY + layout.screenH - 4);
        // Circles use the theme accent and secondary colors with alpha forced to 0x33, so any
        // theme color shows only faintly.
        circle(graphics, layout.screenX + layout.screenW - 30, layout.screenY + 118, 92,
                withAlpha(accentColor(), 0x33));
        circle(graphics, layout.screenX + 42, layout.screenY + layout.screenH - 140, 108,
                withAlpha(secondaryColor(), 0x33));
        graphics.disableScissor();
        graphics.fill(layout.screenX, layout.screenY, layout.screenX + layout.screenW, layout.screenY + layout.screenH, 0x26000000);

        // Notch centred on the top edge, 84 px wide, with a small camera dot at its middle; the
        // two thin bars on the right edge are side buttons.
        roundedRect(graphics, layout.phoneX + layout.phoneW / 2 - 42, layout.phoneY + 2, 84, 16, 8, 0xFF05070B);
        circle(graphics, layout.phoneX + layout.phoneW / 2, layout.phoneY + 9, 2, 0xFF1E3A8A);
        roundedRect(graphics, layout.phoneX + layout.phoneW - 2, layout.phoneY + 118, 3, 44, 2, 0xFF2A3140);
        roundedRect(graphics, layout.phoneX + layout.phoneW - 2, layout.phoneY + 170, 3, 28, 2, 0xFF2A3140);
    }

    /**
     * Draws the home view: status bar, optional greeting, the visible window of app tiles, a
     * scroll track when rows overflow, an optional info widget, the two-button dock and the bottom
     * indicator bar.
     */
    private void drawHome(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY) {
        drawStatusBar(graphics, layout);
        if (layout.screenH >= 360) {
            text(graphics, "Hola, " + playerName(), layout.screenX + 19, layout.screenY + 38, 0xFF64748B, false);
        }

        // Hover is computed and the animation advanced before any tile is drawn, so every tile in
        // this frame uses the same eased values.
        int hovered = appAt(layout, mouseX, mouseY);
        updateAppHover(hovered);
        List<Integer> visible = visibleApps();
        // slotIndex is the tile position among visible apps and i is its index in APPS; for
        // example slot 7 lands in row 1, column 1 with six columns.
        for (int slotIndex = 0; slotIndex < visible.size(); slotIndex++) {
            int i = visible.get(slotIndex);
            int column = slotIndex % COLUMNS;
            int row = slotIndex / COLUMNS;
            // Rows above the scroll offset or past the visible window are skipped, which is also
            // how appAt decides which tiles can be hit.
            if (row < homeScrollRows || row >= homeScrollRows + visibleRows) {
                continue;
            }
            App app = APPS.get(i);
            // The icon is centred horizontally in its cell, and the row is shifted up by the
            // scroll offset so the first visible row sits at gridY.
            int x = layout.gridX + column * layout.cellW + (layout.cellW - layout.iconSize) / 2;
            int y = layout.gridY + (row - homeScrollRows) * layout.cellH;
            int size = layout.iconSize;
            float hover = appHover[i];
            // Full hover grows the tile by 2 px on every side, so a 40 px tile becomes 44 px with
            // its radius rising from 12 to 14.
            int grow = Math.round(2.0f * hover);
            int tileX = x - grow;
            int tileY = y - grow;
            int tileSize = size + grow * 2;
            int tileRadius = 12 + grow;
            // The white halo is drawn only once hover is noticeable, with alpha scaled up to 0x3A
            // at full hover and 4 px wider than the grown tile on each side.
            if (hover > 0.01f) {
                int haloAlpha = Math.round(0x3A * hover);
                roundedRect(graphics, tileX - 4, tileY - 4, tileSize + 8, tileSize + 8, tileRadius + 4,
                        (haloAlpha << 24) | 0xFFFFFF);
            }
            int tileColor = app.implemented() ? app.color() : 0xFF334155;
            roundedRect(graphics, tileX, tileY, tileSize, tileSize, tileRadius, tileColor);
            // Thin translucent strip along the top of the tile acting as a gloss highlight.
            roundedRect(graphics, tileX + 2, tileY + 2, tileSize - 4, 4, 2, 0x33FFFFFF);
            // Index 0 (Perfil) shows the player's skin face instead of an icon, sized to 62% of
            // the tile with an 18 px floor; a 40 px tile gives a 25 px head box.
            if (i == 0 && minecraft.player != null) {
                int headBox = Math.max(18, Math.round(tileSize * 0.62f));
                drawPlayerHead(graphics, tileX + (tileSize - headBox) / 2,
                        tileY + (tileSize - headBox) / 2, headBox);
            } else {
                Identifier texture = icon(app.icon(), !app.implemented());
                // The icon keeps 5 px of padding inside the tile with a 14 px floor, and the blit
                // maps the full texture using UVs 0..1.
                int iconSize = Math.max(14, tileSize - 10);
                int iconX = tileX + (tileSize - iconSize) / 2;
                int iconY = tileY + (tileSize - iconSize) / 2;
                graphics.blit(texture, iconX, iconY, iconX + iconSize, iconY + iconSize, 0.0f, 1.0f, 0.0f, 1.0f);
            }
            // Labels appear only when cells are tall enough, are cut to the cell width minus 4,
            // and are centred on the un-grown icon position so they stay still while a tile
            // animates.
            if (layout.cellH >= 34) {
                String label = fit(app.name(), layout.cellW - 4);
                int labelWidth = font.width(label);
                graphics.text(font, Component.literal(label), x + (size - labelWidth) / 2, y + size + 5,
                        app.implemented() ? 0xFFCBD5E1 : 0xFF64748B);
            }
        }

        // Scroll track sits at the right of the grid. The thumb height is the visible share of all
        // rows, so trackH 72, visibleRows 2 and maxScrollRows 1 give a 48 px thumb; its offset is
        // proportional to homeScrollRows / maxScrollRows, and that division runs only when
        // maxScrollRows is above zero.
        if (maxScrollRows > 0) {
            int trackX = layout.gridX + layout.cellW * COLUMNS - 4;
            int trackY = layout.gridY;
            int trackH = Math.max(20, visibleRows * layout.cellH - 8);
            UiDraw.roundedRect(graphics, trackX, trackY, 3, trackH, 1, 0x22FFFFFF);
            int thumbH = Math.max(12, trackH * visibleRows / (visibleRows + maxScrollRows));
            int thumbY = trackY + (trackH - thumbH) * homeScrollRows / maxScrollRows;
            UiDraw.roundedRect(graphics, trackX, thumbY, 3, thumbH, 1, 0x77FFFFFF);
        }

        // The info widget goes 8 px below the last visible row and is drawn only when the screen
        // is tall enough and the widget still ends 10 px above the dock.
        int widgetY = layout.gridY + visibleRows * layout.cellH + 8;
        if (layout.screenH >= 360 && widgetY + 42 < layout.dockY - 10) {
            roundedRect(graphics, layout.screenX + 16, widgetY, layout.screenW - 32, 42, 12, 0x33FFFFFF);
            text(graphics, "MinePhone beta", layout.screenX + 28, widgetY + 8, 0xFFFFFFFF, true);
            text(graphics, "Interfaz de cliente Fabric 26.2", layout.screenX + 28, widgetY + 22, 0xFF94A3B8, false);
        }
        if (layout.screenH >= 360) {
            text(graphics, "Network Dramelia  ·  beta", layout.screenX + layout.screenW / 2 - 58,
                    layout.dockY - 12, 0xFF64748B, false);
        }
        drawDock(graphics, layout, mouseX, mouseY);
        // Short centred bar near the bottom edge used as the home indicator, also drawn on detail
        // pages.
        roundedRect(graphics, layout.screenX + layout.screenW / 2 - 35, layout.screenY + layout.screenH - 8, 70, 3, 1, 0x66FFFFFF);
    }

    /**
     * Eases each hover value toward its target at a rate independent of frame rate. dt is capped
     * at 0.08 s and the step is dt times 20, capped at 1, so at 60 fps (dt about 0.0167) each
     * frame closes about a third of the remaining gap. Values within 0.01 of their target snap to
     * it so they reach exactly 0 or 1 instead of creeping forever.
     */
    private void updateAppHover(int hovered) {
        long now = System.nanoTime();
        float dt = lastHoverNanos == 0L ? 0.016f : Math.min(0.08f, (now - lastHoverNanos) / 1_000_000_000f);
        lastHoverNanos = now;
        float step = Math.min(1f, dt * 20f);
        for (int i = 0; i < appHover.length; i++) {
            float target = i == hovered ? 1f : 0f;
            appHover[i] += (target - appHover[i]) * step;
            if (Math.abs(appHover[i] - target) < 0.01f) {
                appHover[i] = target;
            }
        }
    }

    /**
     * Draws a small one-line tooltip on a new stratum above earlier drawing; blank titles or alpha
     * at or below 0.02 draw nothing.
     */
    private void drawTooltipNow(GuiGraphicsExtractor graphics, Layout layout, String title,
            int mouseX, int mouseY, float alpha) {
        if (title == null || title.isBlank() || alpha <= 0.02f) {
            return;
        }
        alpha = Math.min(1f, alpha);
        // The box is the text width plus 10 px and 14 px tall, placed 10 px right of and 16 px
        // above the pointer, then clamped to stay 4 px inside the screen. If the box is wider than
        // the screen, the outer max picks minX and the box starts at the left inset.
        int boxW = font.width(title) + 10;
        int boxH = 14;
        int minX = layout.screenX + 4;
        int maxX = layout.screenX + layout.screenW - boxW - 4;
        int minY = layout.screenY + 4;
        int maxY = layout.screenY + layout.screenH - boxH - 4;
        int x = Math.max(minX, Math.min(mouseX + 10, maxX));
        int y = Math.max(minY, Math.min(mouseY - 16, maxY));
        // Fill, border and text alpha are each scaled by the same factor and then combined with
        // fixed RGB values by shifting into the top byte.
        int fillAlpha = Math.round(230 * alpha);
        int borderAlpha = Math.round(0x99 * alpha);
        int textAlpha = Math.round(255 * alpha);
        // Draw the tooltip on a new layer above what was drawn before.
        graphics.nextStratum();
        UiDraw.roundedRect(graphics, x, y, boxW, boxH, 5, (fillAlpha << 24) | 0x0B1220);
        UiDraw.outline(graphics, x, y, boxW, boxH, 5, (borderAlpha << 24) | 0xFFFFFF);
        graphics.text(font, Component.literal(title), x + 5, y + 3, (textAlpha << 24) | 0xFFFFFF);
    }

    /**
     * Draws a detail page: status bar, title, a centred icon tile and name, then content chosen by
     * app, which is the settings rows, the about lines or a placeholder, followed by the
     * three-button dock.
     */
    private void drawDetail(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY) {
        drawStatusBar(graphics, layout);
        App app = APPS.get(selectedApp);
        text(graphics, app.name(), layout.screenX + 18, layout.screenY + 37, 0xFFFFFFFF, true);
        // Below 360 px of screen height the compact sizes apply: a 32 px tile instead of 68 and
        // content starting at 100 px instead of 235.
        boolean compact = layout.screenH < 360;
        int iconSize = compact ? 32 : 68;
        int iconX = layout.screenX + (layout.screenW - iconSize) / 2;
        int iconY = layout.screenY + (compact ? 50 : 76);
        roundedRect(graphics, iconX, iconY, iconSize, iconSize, 14, app.implemented() ? app.color() : 0xFF334155);
        Identifier texture = icon(app.icon(), !app.implemented());
        int textureSize = compact ? 24 : 32;
        int textureX = iconX + (iconSize - textureSize) / 2;
        int textureY = iconY + (iconSize - textureSize) / 2;
        graphics.blit(texture, textureX, textureY, textureX + textureSize, textureY + textureSize, 0.0f, 1.0f, 0.0f, 1.0f);
        centeredText(graphics, app.name(), layout.screenX + layout.screenW / 2, iconY + iconSize + (compact ? 6 : 10), 0xFFFFFFFF, true);
        int contentY = layout.screenY + (compact ? 100 : 235);
        if (selectedApp == AJUSTES) {
            drawSettings(graphics, layout, mouseX, mouseY);
        } else if (selectedApp == ACERCA) {
            int step = compact ? 15 : 17;
            centeredText(graphics, "MinePhone 0.21.12-beta", layout.screenX + layout.screenW / 2, contentY, 0xFFE2E8F0, true);
            centeredText(graphics, "Network Dramelia", layout.screenX + layout.screenW / 2, contentY + step, 0xFF94A3B8, false);
            centeredText(graphics, "Paper 26.2  ·  Fabric 26.2", layout.screenX + layout.screenW / 2, contentY + step * 2, 0xFF94A3B8, false);
            centeredText(graphics, "by DemoOwner", layout.screenX + layout.screenW / 2, contentY + step * 3, 0xFF94A3B8, false);
        } else {
            // Apps without their own page get a translucent button with a "coming soon" label.
            int buttonY = contentY + (compact ? 20 : 30);
            roundedRect(graphics, layout.screenX + 30, buttonY, layout.screenW - 60, compact ? 28 : 34, 12, 0x33FFFFFF);
            centeredText(graphics, "Proximamente", layout.screenX + layout.screenW / 2, buttonY + (compact ? 10 : 13),
                    0xFFFBBF24, true);
        }
        // The detail dock has three segments; clickDetail maps Inicio and Volver both back to the
        // home grid and Cerrar closes the screen.
        drawDetailDock(graphics, layout, mouseX, mouseY);
        roundedRect(graphics, layout.screenX + layout.screenW / 2 - 35, layout.screenY + layout.screenH - 8, 70, 3, 1, 0x66FFFFFF);
    }

    /**
     * Splits the dock into thirds; a hovered segment gets a highlight and its label becomes the
     * tooltip, drawn at full alpha after the loop so it sits above every icon.
     */
    private void drawDetailDock(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY) {
        roundedRect(graphics, layout.dockX, layout.dockY, layout.dockW, layout.dockH, 17, 0x33FFFFFF);
        String[] labels = {"Inicio", "Volver", "Cerrar"};
        PhoneNavIcons.Kind[] kinds = {PhoneNavIcons.Kind.HOME, PhoneNavIcons.Kind.BACK, PhoneNavIcons.Kind.CLOSE};
        int third = layout.dockW / 3;
        String hoveredLabel = null;
        for (int i = 0; i < labels.length; i++) {
            int x = layout.dockX + i * third;
            boolean hover = mouseX >= x && mouseX <= x + third
                    && mouseY >= layout.dockY && mouseY <= layout.dockY + layout.dockH;
            if (hover) {
                hoveredLabel = labels[i];
                roundedRect(graphics, x + 4, layout.dockY + 4, third - 8, layout.dockH - 8, 12, 0x33FFFFFF);
            }
            PhoneNavIcons.icon(graphics, kinds[i], x + third / 2, layout.dockY + layout.dockH / 2,
                    hover ? 0xFFFFFFFF : 0xFF94A3B8, 22);
        }
        if (hoveredLabel != null) {
            drawTooltipNow(graphics, layout, hoveredLabel, mouseX, mouseY, 1f);
        }
    }

    /**
     * Draws nine settings rows spaced by settingsRowHeight. Their order (sounds, notifications,
     * theme, inventory item, color, name, default app, overflow, chat) must match the row indices
     * clickDetail tests, or clicks would toggle the wrong setting. A blank phone name is shown as
     * "Predeterminado".
     */
    private void drawSettings(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY) {
        int rowY = settingsRowY(layout);
        int rowH = settingsRowHeight(layout);
        drawSettingRow(graphics, layout, rowY, "Sonidos", PhoneConfig.sounds() ? "Activados" : "Desactivados",
                PhoneConfig.sounds(), mouseX, mouseY);
        drawSettingRow(graphics, layout, rowY + rowH, "Notificaciones",
                PhoneConfig.notifications() ? "Activadas" : "Desactivadas", PhoneConfig.notifications(),
                mouseX, mouseY);
        drawMenuRow(graphics, layout, rowY + rowH * 2, "Tema", PhoneTheme.byId(themeId()).label(), "Elegir",
                mouseX, mouseY);
        boolean itemOn = PhoneSettingsState.inventoryItem();
        drawSettingRow(graphics, layout, rowY + rowH * 3, "Telefono en inventario", itemOn ? "Si" : "No",
                itemOn, mouseX, mouseY);
        drawMenuRow(graphics, layout, rowY + rowH * 4, "Color del telefono", PhoneSettingsState.colorLabel(),
                "Elegir", mouseX, mouseY);
        String phoneName = PhoneSettingsState.phoneName();
        drawMenuRow(graphics, layout, rowY + rowH * 5, "Nombre del telefono",
                phoneName.isBlank() ? "Predeterminado" : phoneName, "Editar", mouseX, mouseY);
        drawMenuRow(graphics, layout, rowY + rowH * 6, "App default",
                defaultAppLabel(PhoneSettingsState.defaultApp()), "Elegir", mouseX, mouseY);
        boolean overflow = PhoneSettingsState.overflowCloud();
        drawSettingRow(graphics, layout, rowY + rowH * 7, "Sobrante a la nube", overflow ? "Si" : "No",
                overflow, mouseX, mouseY);
        boolean chatNotices = PhoneSettingsState.chatNotices();
        drawSettingRow(graphics, layout, rowY + rowH * 8, "Avisos en el chat", chatNotices ? "Si" : "No",
                chatNotices, mouseX, mouseY);
    }

    /**
     * Row with a label at left, a 58 px action button at right and the value right-aligned just
     * before the button. The value may use only the space left after the label, with a 20 px
     * floor: at width 250 the shared area is 165 px, so a 95 px label leaves 62 px for the value.
     */
    private void drawMenuRow(GuiGraphicsExtractor graphics, Layout layout, int y,
            String label, String value, String action, int mouseX, int mouseY) {
        int x = layout.screenX + 18;
        int width = layout.screenW - 36;
        int height = settingsRowVisualHeight(layout);
        boolean hover = inside(x, y, width, height, mouseX, mouseY);
        roundedRect(graphics, x, y, width, height, 10, hover ? 0x44FFFFFF : 0x33FFFFFF);
        int buttonW = 58;
        int buttonH = Math.max(11, height - 4);
        int buttonX = x + width - buttonW - 7;
        int buttonY = y + (height - buttonH) / 2;
        roundedRect(graphics, buttonX, buttonY, buttonW, buttonH, 6,
                hover ? 0x66FFFFFF : 0x44FFFFFF);
        String fittedAction = fit(action, buttonW - 6);
        text(graphics, fittedAction, buttonX + (buttonW - font.width(fittedAction)) / 2,
                buttonY + (buttonH - 8) / 2, 0xFFFFFFFF, false);
        int valueArea = Math.max(30, buttonX - x - 20);
        String fittedLabel = fit(label, valueArea);
        text(graphics, fittedLabel, x + 10, y + (height - 8) / 2, 0xFFFFFFFF, true);
        String fittedValue = fit(value, Math.max(20, valueArea - font.width(fittedLabel) - 8));
        text(graphics, fittedValue, buttonX - 8 - font.width(fittedValue),
                y + (height - 8) / 2, 0xFF94A3B8, false);
        // The tooltip repeats the full label, which can be cut by fit in the row itself.
        if (hover) {
            PhoneTooltip.show(graphics, font, label, mouseX, mouseY);
        }
    }

    private void drawAppRow(GuiGraphicsExtractor graphics, Layout layout, int y, int mouseX, int mouseY) {
        int x = layout.screenX + 18;
        int width = layout.screenW - 36;
        int height = settingsRowVisualHeight(layout);
        boolean hover = inside(x, y, width, height, mouseX, mouseY);
        roundedRect(graphics, x, y, width, height, 10, hover ? 0x44FFFFFF : 0x33FFFFFF);
        text(graphics, "App default", x + 10, y + (height - 8) / 2, 0xFFFFFFFF, true);
        String label = defaultAppLabel(PhoneSettingsState.defaultApp());
        int buttonWidth = Math.max(66, Math.min(108, font.width(label) + 18));
        int buttonHeight = Math.max(12, height - 6);
        int buttonX = x + width - buttonWidth - 8;
        int buttonY = y + (height - buttonHeight) / 2;
        roundedRect(graphics, buttonX, buttonY, buttonWidth, buttonHeight, 6,
                hover ? 0x66FFFFFF : 0x44FFFFFF);
        int labelWidth = font.width(label);
        text(graphics, label, buttonX + (buttonWidth - labelWidth) / 2, buttonY + (buttonHeight - 8) / 2,
                0xFFFFFFFF, false);
        if (hover) PhoneTooltip.show(graphics, font, "Click para elegir la app", mouseX, mouseY);
    }

    private void drawThemeRow(GuiGraphicsExtractor graphics, Layout layout, int y, int mouseX, int mouseY) {
        int x = layout.screenX + 18;
        int width = layout.screenW - 36;
        int height = settingsRowVisualHeight(layout);
        boolean rowHover = inside(x, y, width, height, mouseX, mouseY);
        roundedRect(graphics, x, y, width, height, 10, rowHover ? 0x44FFFFFF : 0x33FFFFFF);
        text(graphics, "Tema", x + 10, y + (height - 8) / 2, 0xFFFFFFFF, true);
        int gap = 4;
        int buttonWidth = Math.max(46, Math.min(78, (width - 66) / 3 - gap));
        int buttonHeight = Math.max(12, height - 6);
        int startX = x + width - (buttonWidth * 3 + gap * 2) - 8;
        int buttonY = y + (height - buttonHeight) / 2;
        boolean anyButtonHover = false;
        for (int i = 0; i < 3; i++) {
            PhoneTheme theme = PhoneTheme.byId(i);
            int buttonX = startX + i * (buttonWidth + gap);
            boolean selected = PhoneConfig.theme() == i;
            boolean hover = inside(buttonX, buttonY, buttonWidth, buttonHeight, mouseX, mouseY);
            int fill = selected ? theme.accent() : hover ? 0x55FFFFFF : 0x33FFFFFF;
            roundedRect(graphics, buttonX, buttonY, buttonWidth, buttonHeight, 6, fill);
            if (selected) UiDraw.outline(graphics, buttonX, buttonY, buttonWidth, buttonHeight, 6, 0x88FFFFFF);
            String label = theme.label();
            int labelWidth = font.width(label);
            text(graphics, label, buttonX + (buttonWidth - labelWidth) / 2,
                    buttonY + (buttonHeight - 8) / 2,
                    selected ? 0xFF0B1220 : 0xFFE2E8F0, selected);
            if (hover) {
                anyButtonHover = true;
                PhoneTooltip.show(graphics, font, "Tema: " + label, mouseX, mouseY);
            }
        }
        if (rowHover && !anyButtonHover) PhoneTooltip.show(graphics, font, "Tema", mouseX, mouseY);
    }

    private int themeButtonAt(Layout layout, double mouseX, double mouseY) {
        int y = settingsRowY(layout) + settingsRowHeight(layout) * 2;
        int x = layout.screenX + 18;
        int width = layout.screenW - 36;
        int height = settingsRowVisualHeight(layout);
        int gap = 4;
        int buttonWidth = Math.max(46, Math.min(78, (width - 66) / 3 - gap));
        int buttonHeight = Math.max(12, height - 6);
        int startX = x + width - (buttonWidth * 3 + gap * 2) - 8;
        int buttonY = y + (height - buttonHeight) / 2;
        for (int i = 0; i < 3; i++) {
            int buttonX = startX + i * (buttonWidth + gap);
            if (inside(buttonX, buttonY, buttonWidth, buttonHeight, mouseX, mouseY)) return i;
        }
        return -1;
    }

    /**
     * Toggle row with a label, a right-aligned value ending 52 px from the right edge, and a 34 px
     * switch 44 px from the right. Switch height is clamped to 11..18 and the knob radius is a
     * third of it with a 3 px floor; at height 15 the knob is 5 and sits at switchX + 24 when on
     * and switchX + 10 when off.
     */
    private void drawSettingRow(GuiGraphicsExtractor graphics, Layout layout, int y, String label, String value,
            boolean on, int mouseX, int mouseY) {
        int x = layout.screenX + 18;
        int width = layout.screenW - 36;
        int height = settingsRowVisualHeight(layout);
        // Bounds are inclusive, matching inside(), so hover here agrees with clickDetail's hit
        // test for the same row.
        boolean hover = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        roundedRect(graphics, x, y, width, height, 10, hover ? 0x44FFFFFF : 0x33FFFFFF);
        text(graphics, fit(label, width - 150), x + 10, y + (height - 8) / 2, 0xFFFFFFFF, true);
        String fittedValue = fit(value, Math.max(24, width - 150));
        text(graphics, fittedValue, x + width - 52 - font.width(fittedValue), y + (height - 8) / 2, 0xFF94A3B8, false);
        if (hover) {
            PhoneTooltip.show(graphics, font, label, mouseX, mouseY);
        }

        int switchX = x + width - 44;
        int switchH = Math.min(18, Math.max(11, height));
        int switchY = y + (height - switchH) / 2;
        int knob = Math.max(3, switchH / 3);
        roundedRect(graphics, switchX, switchY, 34, switchH, switchH / 2, on ? accentColor() : 0xFF334155);
        int knobX = switchX + (on ? 34 - knob - 5 : knob + 5);
        circle(graphics, knobX, switchY + switchH / 2, knob, 0xFFFFFFFF);
    }

    /**
     * First settings row starts lower on taller screens: 82, 90 or 100 px below the screen top.
     */
    private int settingsRowY(Layout layout) {
        if (layout.screenH < 260) return layout.screenY + 82;
        if (layout.screenH < 300) return layout.screenY + 90;
        return layout.screenY + 100;
    }

    /**
     * Row pitch starts from a height-based base and shrinks so all nine rows fit between the first
     * row and 6 px above the dock. For a 316 px screen the dock is 266 px down and rows start at
     * 100, giving 160 px, 160 / 9 = 17, which beats the base of 22; the floors are 70 px available
     * and 9 px per row.
     */
    private int settingsRowHeight(Layout layout) {
        int base;
        if (layout.screenH < 260) base = 16;
        else if (layout.screenH < 300) base = 18;
        else base = 22;
        int available = Math.max(70, layout.dockY - 6 - settingsRowY(layout));
        return Math.max(9, Math.min(base, available / 9));
    }

    /**
     * Drawn row height leaves a 2 px gap under the pitch but is capped by its own base; pitch 17
     * gives min(18, 15) = 15, never below 9.
     */
    private int settingsRowVisualHeight(Layout layout) {
        int rowH = settingsRowHeight(layout);
        int base;
        if (layout.screenH < 260) base = 13;
        else if (layout.screenH < 300) base = 15;
        else base = 18;
        return Math.max(9, Math.min(base, rowH - 2));
    }

    /**
     * Status bar with the logo, the local date and time centred (read again every frame), four
     * signal bars rising 2 px each, a "5G" label and a battery icon; the bars, label and battery
     * fill are fixed drawings, not read from any state.
     */
    private void drawStatusBar(GuiGraphicsExtractor graphics, Layout layout) {
        graphics.blit(SERVER_LOGO, layout.screenX + 12, layout.screenY + 6,
                layout.screenX + 28, layout.screenY + 22, 0.0f, 1.0f, 0.0f, 1.0f);
        String status = LocalDate.now().format(DATE) + "  " + LocalTime.now().format(TIME);
        int statusWidth = font.width(status);
        text(graphics, status, layout.screenX + (layout.screenW - statusWidth) / 2, layout.screenY + 10, 0xFFFFFFFF, true);
        int right = layout.screenX + layout.screenW - 14;
        int barY = layout.screenY + 12;
        for (int i = 0; i < 4; i++) {
            graphics.fill(right - 58 + i * 4, barY + 8 - i * 2, right - 55 + i * 4, barY + 9, 0xFFE2E8F0);
        }
        text(graphics, "5G", right - 40, layout.screenY + 10, 0xFFE2E8F0, false);
        int bx = right - 17;
        int by = barY;
        roundedRect(graphics, bx, by, 19, 10, 2, 0x66FFFFFF);
        graphics.fill(bx + 1, by + 1, bx + 18, by + 9, 0xFF0B1220);
        graphics.fill(bx + 2, by + 2, bx + 2 + 11, by + 8, 0xFF34D399);
        graphics.fill(bx + 19, by + 3, bx + 21, by + 7, 0xFF94A3B8);
    }

    /**
     * Banner shown while viewing another player's phone. Besides drawing, it stores the two button
     * rectangles that mouseClicked hit-tests, so a click uses the positions from the most recent
     * frame; layout() lowers the grid by 18 px to leave room for it.
     */
    private void drawViewBanner(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY) {
        int x = layout.screenX + 10;
        int y = layout.screenY + 27;
        int width = layout.screenW - 20;
        int height = 16;
        UiDraw.roundedRect(graphics, x, y, width, height, 7, 0xCC111827);
        UiDraw.outline(graphics, x, y, width, height, 7, 0x66FFFFFF);
        text(graphics, "Viendo como " + PhoneViewState.name(), x + 8, y + 4, 0xFFFFFFFF, true);
        // Buttons are laid out from the right: Salir 46 px wide 4 px from the edge, then Acciones
        // 82 px wide 4 px to its left.
        int exitW = 46;
        int actionsW = 82;
        viewExit = new Rect(x + width - exitW - 4, y + 1, exitW, 14);
        viewActions = new Rect(viewExit.x() - actionsW - 4, y + 1, actionsW, 14);
        drawBannerButton(graphics, viewActions,
                "Acciones: " + (PhoneViewState.actions() ? "Si" : "No"), mouseX, mouseY);
        drawBannerButton(graphics, viewExit, "Salir", mouseX, mouseY);
    }

    /**
     * Button whose fill and text brighten while the pointer is inside it.
     */
    private void drawBannerButton(GuiGraphicsExtractor graphics, Rect rect, String label, int mouseX, int mouseY) {
        boolean hover = inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
        UiDraw.roundedRect(graphics, rect.x(), rect.y(), rect.w(), rect.h(), 4,
                hover ? 0x88FFFFFF : 0x44FFFFFF);
        centeredText(graphics, label, rect.x() + rect.w() / 2, rect.y() + 3,
                hover ? 0xFFFFFFFF : 0xFFCBD5E1, false);
    }

    /**
     * Sends a command when a player connection exists and drops it silently otherwise, so callers
     * cannot tell whether it went out.
     */
    private void sendCommand(String command) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && client.player.connection != null) {
            client.player.connection.sendCommand(command);
        }
    }

    /**
     * Home-grid dock split into two halves, Inicio and Cerrar, drawn and hovered the same way as
     * the detail dock.
     */
    private void drawDock(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY) {
        roundedRect(graphics, layout.dockX, layout.dockY, layout.dockW, layout.dockH, 17, 0x33FFFFFF);
        String[] labels = {"Inicio", "Cerrar"};
        PhoneNavIcons.Kind[] kinds = {PhoneNavIcons.Kind.HOME, PhoneNavIcons.Kind.CLOSE};
        int half = layout.dockW / 2;
        String hoveredLabel = null;
        for (int i = 0; i < labels.length; i++) {
            int x = layout.dockX + i * half;
            boolean hover = mouseX >= x && mouseX <= x + half
                    && mouseY >= layout.dockY && mouseY <= layout.dockY + layout.dockH;
            if (hover) {
                hoveredLabel = labels[i];
                roundedRect(graphics, x + 4, layout.dockY + 4, half - 8, layout.dockH - 8, 12, 0x33FFFFFF);
            }
            PhoneNavIcons.icon(graphics, kinds[i], x + half / 2, layout.dockY + layout.dockH / 2,
                    hover ? 0xFFFFFFFF : 0xFF94A3B8, 22);
        }
        if (hoveredLabel != null) {
            drawTooltipNow(graphics, layout, hoveredLabel, mouseX, mouseY, 1f);
        }
    }

    /**
     * Only the left button is handled. A click outside the phone closes the screen; the banner
     * buttons are tested before the grid or dock because the banner overlaps content beneath it.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0) {
            return false;
        }
        Layout layout = layout();
        double mouseX = event.x();
        double mouseY = event.y();
        if (!inside(layout.phoneX, layout.phoneY, layout.phoneW, layout.phoneH, mouseX, mouseY)) {
            onClose();
            return true;
        }
        if (PhoneViewState.active()) {
            if (click(viewActions, mouseX, mouseY)) {
                // Sends the opposite of the current actions flag; the flag itself is not changed
                // here, so the label keeps its old value until PhoneViewState changes.
                sendCommand("phone admin actions " + (PhoneViewState.actions() ? "off" : "on"));
                return true;
            }
            if (click(viewExit, mouseX, mouseY)) {
                sendCommand("phone admin exit");
                return true;
            }
        }
        if (selectedApp >= 0) {
            return clickDetail(layout, mouseX, mouseY);
        } else {
            return clickHome(layout, mouseX, mouseY);
        }
    }

    /**
     * Dispatches a tile click in this order: apps that open other client screens (maps and GPS
     * through the Xaero integration, achievements, gallery, camera), the admin command, then the
     * table of server commands. Anything left, such as settings and about, or a command that could
     * not be sent because there is no connection, opens that app's detail page inside this screen.
     */
    private boolean clickHome(Layout layout, double mouseX, double mouseY) {
        int app = appAt(layout, (int) mouseX, (int) mouseY);
        if (app >= 0) {
            // Storage plays no click sound here.
            if (app != ALMACEN) PhoneSounds.click();
            if (app == 8) {
                // The screen closes only when the integration reports that it opened its screen;
                // otherwise the phone stays open and the click is still consumed.
                if (XaeroIntegration.openWorldMap()) {
                    onClose();
                }
                return true;
            }
            if (app == 7) {
                if (XaeroIntegration.openMinimapSettings()) {
                    onClose();
                }
                return true;
            }
            if (app == 10) {
                openAdvancements();
                return true;
            }
            if (app == GALERIA) {
                onClose();
                Minecraft.getInstance().gui.setScreen(new PhoneGalleryScreen());
                return true;
            }
            if (app == CAMARA) {
                onClose();
                Minecraft.getInstance().gui.setScreen(new PhoneCameraScreen());
                return true;
            }
            if (app == ADMIN_APP) {
                runServerCommand("phone admin");
                return true;
            }
            String command = switch (app) {
                case 0 -> "phone profile";
                case ALMACEN -> "phone storage";
                case 2 -> "phone craft";
                case 5 -> "phone contacts";
                case 6 -> "phone messages";
                case 9 -> "phone deathlog";
                case 13 -> "phone historias";
                case POV_APP -> "phone pov";
                default -> null;
            };
            if (command != null) {
                // Crafting is flagged pending before the command goes out, matching
                // openDefaultApp.
                if (app == 2) PhoneCraftingState.markPending();
                if (runServerCommand(command)) {
                    return true;
                }
            }
            selectedApp = app;
            return true;
        }
        // Dock segment comes from the x offset divided by half the width; index 0 returns home and
        // any other value closes, including the index 2 that the inclusive right edge can produce.
        int half = layout.dockW / 2;
        if (inside(layout.dockX, layout.dockY, layout.dockW, layout.dockH, mouseX, mouseY)) {
            PhoneSounds.click();
            int index = (int) ((mouseX - layout.dockX) / half);
            if (index == 0) {
                selectedApp = -1;
            } else {
                onClose();
            }
            return true;
        }
        // Clicks inside the phone that hit nothing are still consumed so they do not fall through
        // to the game.
        return true;
    }

    /**
     * Handles detail-page clicks: the dock first, then, on the settings page only, rows hit-tested
     * with the same pitch and visual height drawSettings uses, so row i here is the row drawn at
     * index i.
     */
    private boolean clickDetail(Layout layout, double mouseX, double mouseY) {
        int third = layout.dockW / 3;
        if (inside(layout.dockX, layout.dockY, layout.dockW, layout.dockH, mouseX, mouseY)) {
            PhoneSounds.click();
            int index = (int) ((mouseX - layout.dockX) / third);
            if (index == 0 || index == 1) {
                selectedApp = -1;
            } else {
                onClose();
            }
            return true;
        }
        if (!inside(layout.phoneX, layout.phoneY, layout.phoneW, layout.phoneH, mouseX, mouseY)) {
            onClose();
            return true;
        }
        if (selectedApp == AJUSTES) {
            int rowY = settingsRowY(layout);
            int rowH = settingsRowHeight(layout);
            int rowVisualH = settingsRowVisualHeight(layout);
            // The first four rows share one branch and one click sound: sounds and notifications
            // flip the local config and then send the new value, theme opens the theme picker, and
            // the inventory-item row flips local state and sends "phone item on/off".
            for (int i = 0; i < 4; i++) {
                int y = rowY + rowH * i;
                if (inside(layout.screenX + 18, y, layout.screenW - 36, rowVisualH, mouseX, mouseY)) {
                    if (i == 0) {
                        PhoneConfig.setSounds(!PhoneConfig.sounds());
                        sendCommand("phone pref sounds " + (PhoneConfig.sounds() ? "on" : "off"));
                    } else if (i == 1) {
                        PhoneConfig.setNotifications(!PhoneConfig.notifications());
                        sendCommand("phone pref notifications " + (PhoneConfig.notifications() ? "on" : "off"));
                    } else if (i == 2) {
                        PhoneThemeScreen.open();
                    } else {
                        boolean next = !PhoneSettingsState.inventoryItem();
                        PhoneSettingsState.setInventoryItem(next);
                        Minecraft client = Minecraft.getInstance();
                        if (client.player != null && client.player.connection != null) {
                            client.player.connection.sendCommand("phone item " + (next ? "on" : "off"));
                        }
                    }
                    PhoneSounds.click();
                    return true;
                }
            }
            int colorY = rowY + rowH * 4;
            // Color row sends "phone color" through runServerCommand, which also closes this
            // screen when a connection exists.
            if (inside(layout.screenX + 18, colorY, layout.screenW - 36, rowVisualH, mouseX, mouseY)) {
                runServerCommand("phone color");
                return true;
            }
            int nameY = rowY + rowH * 5;
            // Name row opens the text editor seeded with the current phone name.
            if (inside(layout.screenX + 18, nameY, layout.screenW - 36, rowVisualH, mouseX, mouseY)) {
                PhoneTextEditScreen.open("phonename", "Nombre del telefono", PhoneSettingsState.phoneName(),
                        24, "phone viewsync");
                return true;
            }
            int appY = rowY + rowH * 6;
            if (inside(layout.screenX + 18, appY, layout.screenW - 36, rowVisualH, mouseX, mouseY)) {
                PhoneSounds.click();
                PhoneDefaultAppScreen.open();
                return true;
            }
            // Overflow and chat rows update local state first and then send the new value, so the
            // switch redraws at once regardless of the reply.
            int overflowY = rowY + rowH * 7;
            if (inside(layout.screenX + 18, overflowY, layout.screenW - 36, rowVisualH, mouseX, mouseY)) {
                boolean next = !PhoneSettingsState.overflowCloud();
                PhoneSettingsState.setOverflowCloud(next);
                sendCommand("phone pref overflow " + (next ? "on" : "off"));
                PhoneSounds.click();
                return true;
            }
            int chatY = rowY + rowH * 8;
            if (inside(layout.screenX + 18, chatY, layout.screenW - 36, rowVisualH, mouseX, mouseY)) {
                boolean next = !PhoneSettingsState.chatNotices();
                PhoneSettingsState.setChatNotices(next);
                sendCommand("phone pref chat " + (next ? "on" : "off"));
                PhoneSounds.click();
                return true;
            }
        }
        return true;
    }

    /**
     * Closes the phone and opens the vanilla advancements screen backed by the connection's
     * advancement data; without a player connection it does nothing and the phone stays open.
     */
    private void openAdvancements() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.player.connection == null) {
            return;
        }
        onClose();
        client.gui.setScreen(new AdvancementsScreen(
                client.player.connection.getAdvancements()));
    }

    /**
     * Closes the phone and then sends the command through a player reference taken before closing.
     * Returning false when there is no connection lets clickHome fall back to the detail page
     * instead.
     */
    private boolean runServerCommand(String command) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.player.connection == null) {
            return false;
        }
        LocalPlayer player = client.player;
        onClose();
        player.connection.sendCommand(command);
        return true;
    }

    /**
     * Only on the home grid and only with the pointer over the grid area: each wheel notch moves
     * one row, positive scroll toward the first row, clamped to 0..maxScrollRows. Other scrolls go
     * to the default handling.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (selectedApp < 0 && scrollY != 0) {
            Layout layout = layout();
            int gridWidth = layout.cellW * COLUMNS;
            int gridHeight = visibleRows * layout.cellH;
            if (inside(layout.gridX, layout.gridY, gridWidth, gridHeight, mouseX, mouseY)) {
                int direction = scrollY > 0 ? -1 : 1;
                homeScrollRows = Math.max(0, Math.min(maxScrollRows, homeScrollRows + direction));
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Returning false keeps the game running behind the phone in single player.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Derives all geometry from the window size and also updates visibleRows and maxScrollRows and
     * re-clamps homeScrollRows, so scrolling stays valid when the set of visible apps changes. For
     * a 640x360 window: phone 520x340 at (60, 10), bezel 12, screen 496x316, cellW 79, 206 px
     * available, cellH 64, icon 40 and 3 visible rows; with 16 visible apps totalRows is 3, so
     * maxScrollRows is 0.
     */
    private Layout layout() {
        int phoneW = Math.min(width - 16, 520);
        int phoneH = Math.min(height - 8, 340);
        int phoneX = (width - phoneW) / 2;
        int phoneY = (height - phoneH) / 2;
        // Bezel is a fortieth of the phone width clamped to 8..12 px.
        int bezel = Math.max(8, Math.min(12, phoneW / 40));
        int screenX = phoneX + bezel;
        int screenY = phoneY + bezel;
        int screenW = phoneW - bezel * 2;
        int screenH = phoneH - bezel * 2;
        int gridX = screenX + 10;
        // Grid starts lower on taller screens, plus 18 px while the view banner takes the top.
        int gridY = screenY + (screenH < 300 ? 46 : 56) + (PhoneViewState.active() ? 18 : 0);
        int cellW = (screenW - 20) / COLUMNS;
        int available = Math.max(96, screenY + screenH - 54 - gridY);
        int cellH = Math.max(40, Math.min(64, available / 3));
        // Icon size is limited by the cell width less 8 and the cell height less 16 when labels
        // fit (or less 4), within 14..40 px.
        int iconSize = Math.max(14, Math.min(40, Math.min(cellW - 8, cellH - (cellH >= 34 ? 16 : 4))));
        // Ceiling division of visible apps by columns, so 16 apps need 3 rows of 6.
        int totalRows = (visibleApps().size() + COLUMNS - 1) / COLUMNS;
        visibleRows = Math.max(1, available / cellH);
        maxScrollRows = Math.max(0, totalRows - visibleRows);
        homeScrollRows = Math.max(0, Math.min(homeScrollRows, maxScrollRows));
        int dockX = screenX + 12;
        int dockY = screenY + screenH - 50;
        int dockW = screenW - 24;
        int dockH = 34;
        return new Layout(phoneX, phoneY, phoneW, phoneH, screenX, screenY, screenW, screenH,
                gridX, gridY, cellW, cellH, iconSize, dockX, dockY, dockW, dockH);
    }

    /**
     * Mirrors the tile placement in drawHome and returns the APPS index under the pointer, not the
     * slot, or -1. The hit box is the un-grown icon plus 2 px around it and 14 px below to include
     * the label, so hover growth does not change what can be clicked.
     */
    private int appAt(Layout layout, int mouseX, int mouseY) {
        List<Integer> visible = visibleApps();
        for (int slotIndex = 0; slotIndex < visible.size(); slotIndex++) {
            int row = slotIndex / COLUMNS;
            if (row < homeScrollRows || row >= homeScrollRows + visibleRows) continue;
            int i = visible.get(slotIndex);
            int column = slotIndex % COLUMNS;
            int x = layout.gridX + column * layout.cellW + (layout.cellW - layout.iconSize) / 2;
            int y = layout.gridY + (row - homeScrollRows) * layout.cellH;
            int size = layout.iconSize;
            if (mouseX >= x - 2 && mouseX <= x + size + 2 && mouseY >= y - 2 && mouseY <= y + size + 14) {
                return i;
            }
        }
        return -1;
    }

    /**
     * In view mode the greeting uses the viewed player's name; without a player the fallback is
     * "jugador".
     */
    private String playerName() {
        if (PhoneViewState.active()) {
            return PhoneViewState.name();
        }
        return minecraft != null && minecraft.player != null
                ? minecraft.player.getName().getString()
                : "jugador";
    }

    /**
     * Returns the text unchanged if it fits, otherwise the longest prefix within maxWidth minus 4
     * (at least 8 px) followed by "..", so the result can slightly exceed maxWidth.
     */
    private String fit(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        return font.plainSubstrByWidth(text, Math.max(8, maxWidth - 4)) + "..";
    }

    private int accentColor() {
        return PhoneTheme.byId(themeId()).accent();
    }

    private int secondaryColor() {
        return PhoneTheme.byId(themeId()).secondary();
    }

    /**
     * In view mode the viewed phone's theme drives every themed color, so the screen looks like
     * the phone being viewed.
     */
    private int themeId() {
        return PhoneViewState.active() ? PhoneViewState.theme() : PhoneConfig.theme();
    }

    /**
     * String id for each APPS index, passed to PhoneViewState.shows; it must follow the APPS
     * order, and indices outside it map to an empty string.
     */
    private String appId(int index) {
        return switch (index) {
            case 0 -> "profile";
            case ALMACEN -> "storage";
            case 2 -> "craft";
            case GALERIA -> "gallery";
            case CAMARA -> "camera";
            case 5 -> "contacts";
            case 6 -> "messages";
            case 7 -> "gps";
            case 8 -> "maps";
            case 9 -> "deathlog";
            case 10 -> "achievements";
            case 11 -> "bank";
            case 12 -> "market";
            case 13 -> "stories";
            case 14 -> "calendar";
            case AJUSTES -> "settings";
            case ACERCA -> "about";
            case ADMIN_APP -> "admin";
            case POV_APP -> "pov";
            default -> "";
        };
    }

    /**
     * Unimplemented apps are always hidden. In view mode PhoneViewState alone decides, so the
     * admin and POV tiles depend on it there; otherwise those two require the admin flag or the
     * owner check.
     */
    private boolean visibleApp(int index) {
        if (!APPS.get(index).implemented()) return false;
        if (PhoneViewState.active()) return PhoneViewState.shows(appId(index));
        if (index == ADMIN_APP || index == POV_APP) {
            return PhoneSettingsState.admin() || isOwner();
        }
        return true;
    }

    /**
     * Keeps APPS order but moves settings and then about to the end, so those two are the last
     * tiles whenever they are shown. The Integer casts select remove(Object); without them
     * remove(int) would delete whatever entry sits at list position 15 or 16.
     */
    private List<Integer> visibleApps() {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < APPS.size(); i++) {
            if (visibleApp(i)) result.add(i);
        }
        if (result.remove((Integer) AJUSTES)) result.add(AJUSTES);
        if (result.remove((Integer) ACERCA)) result.add(ACERCA);
        return result;
    }

    /**
     * Compares the local player's name, ignoring case, and their UUID string against fixed values;
     * a missing player is never the owner.
     */
    private boolean isOwner() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return false;
        String name = client.player.getName().getString();
        if (name != null && name.equalsIgnoreCase("DemoOwner")) return true;
        String uuid = client.player.getUUID() == null ? "" : client.player.getUUID().toString();
        return uuid.equalsIgnoreCase("00000000-0000-0000-0000-000000000000");
    }

    /**
     * Draws a literal string, with bold applied through the component style when requested.
     */
    private void text(GuiGraphicsExtractor graphics, String value, int x, int y, int color, boolean bold) {
        MutableComponent component = Component.literal(value);
        if (bold) {
            component = component.withStyle(ChatFormatting.BOLD);
        }
        graphics.text(font, component, x, y, color);
    }

    private void centeredText(GuiGraphicsExtractor graphics, String value, int centerX, int y, int color, boolean bold) {
        MutableComponent component = Component.literal(value);
        if (bold) {
            component = component.withStyle(ChatFormatting.BOLD);
        }
        graphics.centeredText(font, component, centerX, y, color);
    }

    /**
     * Thin wrappers over UiDraw, kept so the drawing code reads shorter.
     */
    private void roundedRect(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int radius, int color) {
        UiDraw.roundedRect(graphics, x, y, width, height, radius, color);
    }

    private void circle(GuiGraphicsExtractor graphics, int centerX, int centerY, int radius, int color) {
        UiDraw.circle(graphics, centerX, centerY, radius, color);
    }

    /**
     * Inclusive on all four edges, so a box of width w accepts w + 1 pixel columns; the double
     * coordinates from mouse events are compared directly without rounding.
     */
    private boolean inside(int x, int y, int width, int height, double mouseX, double mouseY) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    /**
     * Null-safe, because the banner rectangles stay null until the banner has been drawn.
     */
    private boolean click(Rect rect, double mouseX, double mouseY) {
        return rect != null && inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
    }

    /**
     * Icon texture under the mod namespace; gray selects the icon set used for unimplemented apps.
     */
    private static Identifier icon(String key, boolean gray) {
        return Identifier.fromNamespaceAndPath(
                "dramelia_minephone",
                "textures/gui/icons/" + (gray ? "gray/" : "") + key + ".png"
        );
    }

    /**
     * Draws the player's face from the skin texture, inset by an eighth of the box with a 3 px
     * floor. UVs 0.125..0.25 pick the face square of the standard 64x64 skin layout, and the
     * second blit at 0.625..0.75 draws the hat overlay over it.
     */
    private void drawPlayerHead(GuiGraphicsExtractor graphics, int x, int y, int size) {
        if (minecraft.player == null) {
            return;
        }
        Identifier skin = minecraft.player.getSkin().body().texturePath();
        int inset = Math.max(3, size / 8);
        int headX = x + inset;
        int headY = y + inset;
        int headSize = size - inset * 2;
        graphics.blit(skin, headX, headY, headX + headSize, headY + headSize, 0.125f, 0.25f, 0.125f, 0.25f);
        graphics.blit(skin, headX, headY, headX + headSize, headY + headSize, 0.625f, 0.75f, 0.125f, 0.25f);
    }

    /**
     * Replaces the alpha byte and keeps the RGB bytes, so withAlpha(0xFF3B82F6, 0x33) gives
     * 0x333B82F6.
     */
    private static int withAlpha(int color, int alpha) {
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * One app tile: display name, icon file key, ARGB tile color, and whether it is implemented.
     */
    private record App(String name, String glyph, String icon, int color, boolean implemented) {}

    /**
     * Screen-space rectangle used for the banner button hit areas.
     */
    private record Rect(int x, int y, int w, int h) {}

    /**
     * Snapshot of every coordinate one frame or one click needs, rebuilt by each layout() call.
     */
    private record Layout(int phoneX, int phoneY, int phoneW, int phoneH,
                          int screenX, int screenY, int screenW, int screenH,
                          int gridX, int gridY, int cellW, int cellH, int iconSize,
                          int dockX, int dockY, int dockW, int dockH) {}
}
