package com.dramelia.minephone.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Vanilla deferred tooltip. */
public final class PhoneTooltip {

    private PhoneTooltip() {
    }

    /** Queues a tooltip for the next frame; null or blank titles are ignored. */
    public static void show(GuiGraphicsExtractor graphics, Font font, String title, int mouseX, int mouseY) {
        if (title == null || title.isBlank()) {
            return;
        }
        // Lasts one frame only, so callers repeat it each frame the pointer stays over the target.
        graphics.setTooltipForNextFrame(font, Component.literal(title), mouseX, mouseY);
    }
}
