/*
 * Draws the story screen's sprites (hearts, comment, plus, camera, trash, paging arrows and more)
 * as square blits centered on a point. Each Kind is resolved once at class load to an Identifier
 * built by id, and icon looks the Kind up through texture before stretching the whole image over a
 * size-by-size square at the caller's size.
 */
package com.dramelia.minephone.client.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** Sprites from {@code textures/gui/icons/story_*}. */
public final class PhoneStoryIcons {

    public enum Kind {
        HEART,
        HEART_FILLED,
        COMMENT,
        PLUS,
        CAMERA,
        TRASH,
        PREV,
        NEXT,
        MORE
    }

    /**
     * All nine Identifiers are built during class initialization, so each draw only selects an
     * existing one.
     */
    private static final Identifier HEART = id("story_heart");
    private static final Identifier HEART_FILLED = id("story_heart_filled");
    private static final Identifier COMMENT = id("story_comment");
    private static final Identifier PLUS = id("story_plus");
    private static final Identifier CAMERA = id("story_camera");
    private static final Identifier TRASH = id("story_trash");
    private static final Identifier PREV = id("story_prev");
    private static final Identifier NEXT = id("story_next");
    private static final Identifier MORE = id("story_more");

    private PhoneStoryIcons() {
    }

    /**
     * Every Kind maps to textures/gui/icons/<name>.png in the dramelia_minephone namespace.
     */
    private static Identifier id(String name) {
        return Identifier.fromNamespaceAndPath("dramelia_minephone",
                "textures/gui/icons/" + name + ".png");
    }

    /** Draw the sprite at the given size, centered at (cx, cy). */
    public static void icon(GuiGraphicsExtractor graphics, Kind kind, int cx, int cy, int size) {
        // Odd sizes lose half a pixel to integer division: size 15 at cx 40 starts at 33 and ends
        // at 48.
        int x = cx - size / 2;
        int y = cy - size / 2;
        graphics.blit(texture(kind), x, y, x + size, y + size, 0.0F, 1.0F, 0.0F, 1.0F);
    }

    private static Identifier texture(Kind kind) {
        // Exhaustive over Kind without a default, so a Kind added without a case here is a compile
        // error.
        return switch (kind) {
            case HEART -> HEART;
            case HEART_FILLED -> HEART_FILLED;
            case COMMENT -> COMMENT;
            case PLUS -> PLUS;
            case CAMERA -> CAMERA;
            case TRASH -> TRASH;
            case PREV -> PREV;
            case NEXT -> NEXT;
            case MORE -> MORE;
        };
    }
}
