/*
 * Draws the phone's home, back and close navigation icons as textured squares, either alone or
 * centered on a squircle button painted by UiDraw.box. Each Kind maps to one texture in the
 * dramelia_minephone namespace, and every drawing path ends in the six-argument icon method, which
 * centers a size-by-size blit on the given point.
 */
package com.dramelia.minephone.client.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** Sprites de navegación (home, atrás, cerrar) sobre botón squircle. */
public final class PhoneNavIcons {

    public enum Kind {
        HOME,
        BACK,
        CLOSE
    }

    private static final Identifier HOME = Identifier.fromNamespaceAndPath("dramelia_minephone",
            "textures/gui/icons/nav_home.png");
    private static final Identifier BACK = Identifier.fromNamespaceAndPath("dramelia_minephone",
            "textures/gui/icons/nav_back.png");
    private static final Identifier CLOSE = Identifier.fromNamespaceAndPath("dramelia_minephone",
            "textures/gui/icons/nav_close.png");

    private PhoneNavIcons() {}

    /** Botón de navegación squircle con el icono sprite centrado. */
    public static void button(GuiGraphicsExtractor graphics, int x, int y, int width, int height, Kind kind,
            boolean hover) {
        UiDraw.box(graphics, x, y, width, height, 9,
                hover ? 0x66FFFFFF : 0x2EFFFFFF,
                hover ? 0x88FFFFFF : 0x1FFFFFFF);
        // The icon side is the button's smaller inner extent (width minus 10, height minus 6),
        // held between 12 and 20; a 40x24 button gives min(30, 18) = 18.
        int size = Math.max(12, Math.min(20, Math.min(width - 10, height - 6)));
        icon(graphics, kind, x + width / 2, y + height / 2, 0, size);
    }

    public static void icon(GuiGraphicsExtractor graphics, Kind kind, int cx, int cy, int color) {
        icon(graphics, kind, cx, cy, color, 18);
    }

    public static void icon(GuiGraphicsExtractor graphics, Kind kind, int cx, int cy, int color, int size) {
        // The switch has no default, so adding a Kind without a case here fails to compile.
        Identifier texture = switch (kind) {
            case HOME -> HOME;
            case BACK -> BACK;
            case CLOSE -> CLOSE;
        };
        // Integer halving shifts odd sizes up and left of center: size 17 at cx 50 spans 42 to 59.
        int x = cx - size / 2;
        int y = cy - size / 2;
        graphics.blit(texture, x, y, x + size, y + size, 0.0F, 1.0F, 0.0F, 1.0F);
    }
}
