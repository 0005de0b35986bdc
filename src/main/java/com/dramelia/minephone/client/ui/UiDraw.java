/*
 * Builds anti-aliased shapes for the phone UI out of row-high or band-high solid fills: rounded
 * rectangles with flat or vertical-gradient color, filled circles and rounded outlines. Curved
 * edges come from the circle equation evaluated per row, with a partly transparent pixel at each
 * side standing in for coverage. box and softShadow layer roundedRect calls, while lerp and
 * withAlpha do the 0xAARRGGBB channel math the shapes share.
 */
package com.dramelia.minephone.client.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Primitivas vectoriales de dibujo para la UI. */
public final class UiDraw {

    private UiDraw() {}

    /** Replaces the alpha of a 0xAARRGGBB color, clamped to 0-255. */
    public static int withAlpha(int color, int alpha) {
        // Example: withAlpha(0x12345678, 0x80) gives 0x80345678; alpha 300 becomes 255 and -5
        // becomes 0.
        int a = Math.max(0, Math.min(255, alpha));
        return (a << 24) | (color & 0x00FFFFFF);
    }

    /** Rounded rect flat, AA squircle-ish. */
    public static void roundedRect(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int radius, int color) {
        roundedFill(graphics, x, y, width, height, radius, color, color);
    }

    /** Rounded rect with vertical color gradient, AA squircle-ish. */
    public static void roundedGradient(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int radius, int top, int bottom) {
        roundedFill(graphics, x, y, width, height, radius, top, bottom);
    }

    private static void roundedFill(GuiGraphicsExtractor g, int x, int y, int w, int h, int radius, int top, int bottom) {
        if (w <= 0 || h <= 0) return;
        // Radius is held to half the smaller side so opposite corners never overlap; a 10x6 rect
        // asking for radius 9 gets 3.
        int r = Math.max(0, Math.min(radius, Math.min(w / 2, h / 2)));
        // Every row's alpha derives from the top color only, so when it is zero nothing is drawn,
        // and the gradient contributes just RGB because withAlpha replaces lerp's alpha.
        int baseA = (top >>> 24) & 0xFF;
        if (baseA == 0) return;

        for (int i = 0; i < h; i++) {
            double inset = 0;
            double aFrac = 1.0;
            if (r > 0) {
                if (i < r) {
                    double dy = r - (i + 0.5);
                    // Inset is how far the arc sits in from the side at this row's pixel center;
                    // for r = 4 and i = 0, dy = 3.5 and inset = 4 - sqrt(3.75) ≈ 2.06.
                    inset = r - Math.sqrt(Math.max(0.0, (double) r * r - dy * dy));
                    // Baja opacidad suave en los arcos (efecto anti-aliasing) para evitar los dientes
                    aFrac = 0.55 + 0.45 * (i + 1.0) / r;
                } else if (i >= h - r) {
                    // Bottom rows mirror the top ones: row h-1 gets dy = r - 0.5, the same as row
                    // 0, and the same fade factor.
                    double dy = (i + 0.5) - (h - r);
                    inset = r - Math.sqrt(Math.max(0.0, (double) r * r - dy * dy));
                    aFrac = 0.55 + 0.45 * (h - i) / r;
                }
            }
            
            // A one-row rect uses t = 0, which avoids dividing by zero.
            double t = h <= 1 ? 0 : (double) i / (h - 1);
            int color = lerp(top, bottom, t);

            int alpha = (int) Math.round(baseA * Math.min(1.0, aFrac));

            // The solid span covers only fully inside columns; with inset 2.06 it runs from x+3 to
            // x+w-3.
            int fullL = x + (int) Math.ceil(inset);
            int fullR = x + w - (int) Math.ceil(inset);
            if (fullR > fullL) {
                g.fill(fullL, y + i, fullR, y + i + 1, withAlpha(color, alpha));
            }

            // The partly covered edge column gets alpha scaled by 1 - frac, so inset 2.06 paints
            // column x+2 at about 94% of the row alpha.
            double frac = inset - Math.floor(inset);
            if (inset > 0.02 && frac > 0.02) {
                int fa = (int) Math.round(baseA * Math.min(1.0, aFrac) * (1.0 - frac));
                int lx = x + (int) Math.floor(inset);
                int rx = x + w - 1 - (int) Math.floor(inset);
                g.fill(lx, y + i, lx + 1, y + i + 1, withAlpha(color, fa));
                g.fill(rx, y + i, rx + 1, y + i + 1, withAlpha(color, fa));
            }
        }
    }

    /** Filled AA circle. */
    public static void circle(GuiGraphicsExtractor g, int cx, int cy, int r, int color) {
        if (r <= 0) return;
        // larger circles are drawn in thicker rows to reduce the number of fills
        int stride = r > 64 ? 3 : (r > 32 ? 2 : 1);
        int baseA = (color >>> 24) & 0xFF;
        for (int dy = -r; dy <= r; dy += stride) {
            // half is the chord half-width at this row; the rows at dy = ±r have half 0 and are
            // skipped.
            double half = Math.sqrt(Math.max(0.0, (double) r * r - (double) dy * dy));
            if (half <= 0) continue;
            double aFrac = 1.0 - 0.18 * Math.abs(dy) / (r + 1.0);
            int alpha = (int) Math.round(baseA * aFrac);
            int fl = (int) Math.floor(cx - half);
            int fr = (int) Math.ceil(cx + half);
            // The last band is clipped to cy + r + 1 so a stride of 2 or 3 cannot extend past the
            // circle's bottom.
            int bandBottom = Math.min(cy + r + 1, cy + dy + stride);
            g.fill(fl, cy + dy, fr, bandBottom, withAlpha(color, alpha));
            // lf and rf are the fractional parts of the edge positions; one extra pixel beside the
            // solid band gets the row alpha times 1 minus that fraction.
            double lf = (cx - half) - Math.floor(cx - half);
            if (lf > 0.02) {
                g.fill(fl - 1, cy + dy, fl, bandBottom, withAlpha(color, (int) Math.round(alpha * (1.0 - lf))));
            }
            double rf = Math.ceil(cx + half) - (cx + half);
            if (rf > 0.02) {
                g.fill(fr, cy + dy, fr + 1, bandBottom, withAlpha(color, (int) Math.round(alpha * (1.0 - rf))));
            }
        }
    }

    /** Contorno AA de rect redondeado. */
    public static void outline(GuiGraphicsExtractor g, int x, int y, int w, int h, int radius, int color) {
        if (w <= 0 || h <= 0) return;
        int r = Math.max(0, Math.min(radius, Math.min(w / 2, h / 2)));
        for (int i = 0; i < h; i++) {
            double inset = 0.0;
            if (r > 0) {
                if (i < r) {
                    double dy = r - (i + 0.5);
                    inset = r - Math.sqrt(Math.max(0.0, (double) r * r - dy * dy));
                } else if (i >= h - r) {
                    double dy = (i + 0.5) - (h - r);
                    inset = r - Math.sqrt(Math.max(0.0, (double) r * r - dy * dy));
                }
            }
            // Insets are rounded rather than split into partial pixels, so the outline is a hard
            // one-pixel line drawn with the color unchanged.
            int il = x + (int) Math.round(inset);
            int ir = x + w - 1 - (int) Math.round(inset);
            
            // Primera y última fila: línea horizontal completa; resto: un píxel a cada lado
            if (i == 0 || i == h - 1) {
                if (ir >= il) g.fill(il, y + i, ir + 1, y + i + 1, color);
            } else {
                g.fill(il, y + i, il + 1, y + i + 1, color);
                g.fill(ir, y + i, ir + 1, y + i + 1, color);
            }
        }
    }
    /** Tarjeta: rect redondeado + contorno sutil. */
    public static void box(
            GuiGraphicsExtractor graphics,
            int x,
            int y,
            int width,
            int height,
            int radius,
            int fill,
            int border) {
        // The border color is painted as the full shape and the fill 1 px smaller on top, leaving
        // a one-pixel ring; radius - 1 keeps both arcs concentric.
        roundedRect(graphics, x, y, width, height, radius, border);
        // At 2 px or less in either dimension only the border layer is drawn.
        if (width > 2 && height > 2) {
            roundedRect(graphics, x + 1, y + 1, width - 2, height - 2, Math.max(0, radius - 1), fill);
        }
    }

    /** Sombra leve debajo de una tarjeta flotante (squircle). */
    public static void softShadow(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int radius) {
        // Two translucent black layers, 9 px and 4 px out, overlap so the shadow is darkest next
        // to the card.
        roundedRect(graphics, x - 9, y - 9, width + 18, height + 18, radius + 9, 0x0A000000);
        roundedRect(graphics, x - 4, y - 4, width + 8, height + 8, radius + 4, 0x16000000);
    }

    /** Hueco con borde para un icono. */
    public static void slot(GuiGraphicsExtractor graphics, int x, int y, int size, boolean hovered) {
        if (size <= 0) return;
        int border = hovered ? 0x99FFFFFF : 0x2AFFFFFF;
        int inner = 0xFF0D1626;
        // The four border strips stop one pixel short of each end, leaving the corner pixels empty
        // for a slightly rounded look.
        graphics.fill(x + 1, y, x + size - 1, y + 1, border);
        graphics.fill(x + 1, y + size - 1, x + size - 1, y + size, border);
        graphics.fill(x, y + 1, x + 1, y + size - 1, border);
        graphics.fill(x + size - 1, y + 1, x + size, y + size - 1, border);
        graphics.fill(x + 1, y + 1, x + size - 1, y + size - 1, inner);
        // The highlight line spans x+2 to x+size-2, so it needs size above 4 to have any width.
        if (size > 4) {
            graphics.fill(x + 2, y + 1, x + size - 2, y + 2, hovered ? 0x22FFFFFF : 0x10FFFFFF);
        }
    }

    private static int lerp(int color1, int color2, double t) {
        // t is clamped to 0..1; example: 0xFF000000 to 0xFFFFFFFF at t = 0.5 gives 0xFF808080,
        // since 127.5 rounds to 128.
        t = Math.max(0, Math.min(1, t));
        int a = (int) Math.round(((color1 >>> 24) & 0xFF) * (1 - t) + ((color2 >>> 24) & 0xFF) * t);
        int r = (int) Math.round(((color1 >>> 16) & 0xFF) * (1 - t) + ((color2 >>> 16) & 0xFF) * t);
        int g = (int) Math.round(((color1 >>> 8) & 0xFF) * (1 - t) + ((color2 >>> 8) & 0xFF) * t);
        int b = (int) Math.round((color1 & 0xFF) * (1 - t) + (color2 & 0xFF) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
