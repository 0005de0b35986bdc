/*
 * Shows a chest menu as a phone screen for picking a phone color. In init the vanilla slots are
 * moved off-screen. Each frame draws a preview panel, a three-column grid of the non-empty heads
 * from SLOTS, and three navigation buttons. drawGrid rebuilds the cards list on every frame, and
 * both the preview hover and mouseClicked read that list, so both work on the cards of the last
 * frame drawn. Color ids and the selected flag come from item lore lines that start with "color:"
 * and "selected:". Clicking a card stores its id through PhoneSettingsState and then sends a
 * pickup click on its slot.
 */
package com.dramelia.minephone.client.screen;

import com.dramelia.minephone.client.ui.PhoneNavIcons;
import com.dramelia.minephone.client.ui.PhoneTooltip;
import com.dramelia.minephone.client.ui.UiDraw;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

import org.joml.Matrix3x2fStack;

// Vista del telefono para elegir su color tocando una cabeza del menu.
public class PhoneColorScreen extends AbstractContainerScreen<ChestMenu> {

    /**
     * Nine slot numbers of a nine-wide chest grid: columns 1 to 3 of rows 1 to 3. drawGrid puts the
     * non-empty ones into consecutive cells in this order, so the list order sets the grid order.
     */
    private static final List<Integer> SLOTS = List.of(10, 11, 12, 19, 20, 21, 28, 29, 30);

    /**
     * Layout values in screen pixels, all recomputed together by computeLayout on each init, so a
     * resize moves every part at once.
     */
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
     * Spacing used between the preview and the grid, and between cards in both directions.
     */
    private int gap = 8;
    private Rect homeRect;
    private Rect backRect;
    private Rect closeRect;

    /**
     * Rebuilt from scratch by drawGrid each frame; holds only the heads drawn in that frame.
     */
    private final List<Card> cards = new ArrayList<>();
    private String selectedId = "original";
    private String hoveredId;

    public PhoneColorScreen(ChestMenu menu, Inventory inventory, Component title) {
        // The 500 by 340 size goes to the container base class, but computeLayout later overwrites
        // leftPos and topPos from its own centered phone rectangle.
        super(menu, inventory, title, 500, 340);
    }

    @Override
    protected void init() {
        super.init();
        // Must run after super.init, or the base class would recenter leftPos and topPos on its
        // fixed size and undo the values set here.
        computeLayout();
        hideSlots();
        selectedId = PhoneSettingsState.phoneColor();
    }

    private void computeLayout() {
        // Example on a 640 by 360 window: phoneW = min(624, 520) = 520, phoneH = min(352, 340) =
        // 340, phoneX = 60, phoneY = 10.
        phoneW = Math.min(width - 16, 520);
        phoneH = Math.min(height - 8, 340);
        phoneX = (width - phoneW) / 2;
        phoneY = (height - phoneH) / 2;
        leftPos = phoneX;
        topPos = phoneY;

        // Bezel is phoneW / 40 clamped to 8..12; for 520 that is 13, which clamps to 12.
        int bezel = Math.max(8, Math.min(12, phoneW / 40));
        screenX = phoneX + bezel;
        screenY = phoneY + bezel;
        screenW = phoneW - bezel * 2;
        screenH = phoneH - bezel * 2;

        // Header and footer shrink on short screens; with screenH 316 the header is 48 and the
        // footer 22, so footerY = screenY + 286.
        int headerH = screenH < 260 ? 40 : 48;
        int footerH = screenH < 280 ? 20 : 22;
        int footerY = screenY + screenH - footerH - 8;
        contentTop = screenY + headerH;
        contentBottom = footerY - 6;
        contentX = screenX + 18;
        contentW = screenW - 36;

        // The preview takes a third of the content height, clamped to 50..66. With contentTop 70
        // and contentBottom 302 this gives 77, clamped to 66, so gridTop = 144.
        previewH = Math.max(50, Math.min(66, (contentBottom - contentTop) / 3));
        gridTop = contentTop + previewH + gap;
        // Three columns with two gaps: a contentW of 460 gives cardW = (460 - 16) / 3 = 148. cardH
        // then splits the remaining height into three rows, clamped to 44..62.
        cardW = (contentW - gap * 2) / 3;
        cardH = Math.max(44, Math.min(62, (contentBottom - gridTop - gap * 2) / 3));

        // navW is a third of (screenW - 60), clamped to 56..96. navStart centers the three buttons
        // and two gaps: 304 pixels inside a 496-wide screen start 96 pixels in.
        int navW = Math.min(96, Math.max(56, (screenW - 60) / 3));
        int navGap = 8;
        int navStart = screenX + (screenW - (navW * 3 + navGap * 2)) / 2;
        homeRect = new Rect(navStart, footerY, navW, footerH);
        backRect = new Rect(navStart + navW + navGap, footerY, navW, footerH);
        closeRect = new Rect(navStart + (navW + navGap) * 2, footerY, navW, footerH);
    }

    // Moves every slot off-screen so the vanilla grid is not drawn or hovered.
    private void hideSlots() {
        NonNullList<Slot> slots = menu.slots;
        for (int i = 0; i < slots.size(); i++) {
            Slot old = slots.get(i);
            Slot replaced = new Slot(old.container, old.getContainerSlot(), -1000, -1000);
            // Copies the menu index so a click on the replacement slot still addresses the same
            // menu slot.
            replaced.index = old.index;
            slots.set(i, replaced);
        }
    }

    /**
     * A null slot reads as ItemStack.EMPTY, so callers only need to test isEmpty.
     */
    private ItemStack item(int slot) {
        Slot menuSlot = menu.getSlot(slot);
        return menuSlot == null ? ItemStack.EMPTY : menuSlot.getItem();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, width, height, 0xB4000000);
        drawPhoneFrame(graphics);
        // Clips the title, preview, grid and nav buttons to the phone's screen area, so a row or
        // label running past it is cut off at the screen edge.
        graphics.enableScissor(screenX, screenY, screenX + screenW, screenY + screenH);

        text(graphics, "Color del telefono", screenX + 16, screenY + 18, 0xFFFFFFFF, true);
        text(graphics, "Elige un color para el item", screenX + 16, screenY + 32, 0xFF64748B, false);
        graphics.fill(screenX + 16, contentTop - 8, screenX + screenW - 16, contentTop - 7, 0x33FFFFFF);

        drawPreview(graphics, mouseX, mouseY);
        drawGrid(graphics, mouseX, mouseY);
        drawNav(graphics, homeRect, PhoneNavIcons.Kind.HOME, "Inicio", mouseX, mouseY);
        drawNav(graphics, backRect, PhoneNavIcons.Kind.BACK, "Volver", mouseX, mouseY);
        drawNav(graphics, closeRect, PhoneNavIcons.Kind.CLOSE, "Cerrar", mouseX, mouseY);
        graphics.disableScissor();
    }

    private void drawPhoneFrame(GuiGraphicsExtractor graphics) {
        // Frame radius is phoneW / 16 clamped to 20..34; 520 gives 32, so the inner screen uses
        // max(16, 25) = 25.
        int radius = Math.max(20, Math.min(34, phoneW / 16));
        UiDraw.softShadow(graphics, phoneX, phoneY, phoneW, phoneH, radius);
        UiDraw.roundedRect(graphics, phoneX, phoneY, phoneW, phoneH, radius, 0xFF05070B);
        UiDraw.roundedRect(graphics, phoneX + 3, phoneY + 3, phoneW - 6, phoneH - 6, radius - 3, 0xFF141B27);
        UiDraw.roundedGradient(graphics, screenX, screenY, screenW, screenH, Math.max(16, radius - 7), 0xFF0A101C, 0xFF101C30);
        UiDraw.outline(graphics, phoneX, phoneY, phoneW, phoneH, radius, 0x26FFFFFF);
    }

    private void drawPreview(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x = contentX;
        int y = contentTop + 4;
        int width = contentW;
        int height = previewH;
        UiDraw.roundedGradient(graphics, x, y, width, height, 12, 0xFF0D1828, 0xFF101F34);
        UiDraw.outline(graphics, x, y, width, height, 12, 0x2AFFFFFF);

        // Takes the first slot, in SLOTS order, whose "selected:" lore reads true in any letter
        // case. It stays -1 when no head is flagged.
        int selectedSlot = -1;
        for (int slot : SLOTS) {
            ItemStack stack = item(slot);
            if (!stack.isEmpty() && findLore(stack, "selected:").equalsIgnoreCase("true")) {
                selectedSlot = slot;
                break;
            }
        }
        // A hovered card overrides the flagged head, so the preview follows the mouse.
        int previewSlot = selectedSlot;
        for (Card card : cards) {
            // The hovered card is found as a click finds it, in the cards of the last frame drawn.
            if (inside(card.rect(), mouseX, mouseY)) {
                previewSlot = card.slot();
                break;
            }
        }
        ItemStack preview = previewSlot < 0 ? ItemStack.EMPTY : item(previewSlot);
        if (!preview.isEmpty()) {
            // A 16 pixel item scaled by 2.75 fills 44 pixels, centered vertically in the panel.
            drawHead(graphics, preview, x + 10, y + (height - 44) / 2, 44, 2.75F);
        }
        // With no head to show, the label falls back to the stored color's label.
        String label = preview.isEmpty() ? PhoneSettingsState.colorLabel() : preview.getHoverName().getString();
        text(graphics, label, x + 70, y + 10, 0xFFFFFFFF, true);
        String current = PhoneSettingsState.colorLabel();
        text(graphics, "Actual: " + current, x + 70, y + 26, 0xFF94A3B8, false);
        text(graphics, "Toca una cabeza para aplicarlo al telefono", x + 70, y + 40, 0xFF64748B, false);
    }

    private void drawGrid(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Cleared first so cards removed from the menu stop being clickable.
        cards.clear();
        String current = PhoneSettingsState.phoneColor();
        int index = 0;
        for (int slot : SLOTS) {
            ItemStack stack = item(slot);
            if (stack.isEmpty()) {
                continue;
            }
            // index counts only non-empty heads, so empty slots leave no holes; the fifth head
            // drawn (index 4) lands in column 1 of row 1.
            int column = index % 3;
            int row = index / 3;
            int x = contentX + column * (cardW + gap);
            int y = gridTop + row * (cardH + gap);
            Rect rect = new Rect(x, y, cardW, cardH);
            // An empty id means the head has no "color:" lore line.
            String id = findLore(stack, "color:");
            cards.add(new Card(slot, rect, id));

            // A card with no "color:" line is never marked as selected.
            boolean selected = !id.isEmpty() && id.equalsIgnoreCase(current);
            boolean hover = inside(x, y, cardW, cardH, mouseX, mouseY);
            UiDraw.roundedGradient(graphics, x, y, cardW, cardH, 9,
                    selected ? 0xFF1D4F8A : 0xFF0D1828,
                    selected ? 0xFF17365A : 0xFF101F34);
            UiDraw.outline(graphics, x, y, cardW, cardH, 9,
                    selected ? 0xFF38BDF8 : (hover ? 0x66FFFFFF : 0x25FFFFFF));

            // A scale of 2.0 turns the 16 pixel item into 32 pixels, centered horizontally at the
            // card top.
            drawHead(graphics, stack, x + (cardW - 32) / 2, y + 5, 32, 2.0F);
            String label = fit(stack.getHoverName().getString(), cardW - 8);
            text(graphics, label, x + (cardW - font.width(label)) / 2, y + cardH - 14, 0xFFFFFFFF, true);
            if (selected) {
                // "Actual" sits 11 pixels above the name, only on the card matching the stored
                // color.
                text(graphics, "Actual", x + (cardW - font.width("Actual")) / 2, y + cardH - 25, 0xFF38BDF8, false);
            }
            if (hover) {
                PhoneTooltip.show(graphics, font, selected ? "Actual: " + label : "Usar " + label, mouseX, mouseY);
            }
            index++;
        }
    }

    private void drawHead(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y, int size, float scale) {
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(scale, scale);
        // The item is drawn at the translated origin, so translate and scale alone set its
        // position and size. The push and pop keep the transform from reaching later draws.
        graphics.item(stack, 0, 0);
        pose.popMatrix();
    }

    private void drawNav(GuiGraphicsExtractor graphics, Rect rect, PhoneNavIcons.Kind kind, String tooltip, int mouseX, int mouseY) {
        boolean hover = inside(rect, mouseX, mouseY);
        PhoneNavIcons.button(graphics, rect.x(), rect.y(), rect.w(), rect.h(), kind, hover);
        if (hover) {
            PhoneTooltip.show(graphics, font, tooltip, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicks with other buttons are consumed without any action.
        if (event.button() != 0) {
            return true;
        }
        // Nav buttons are tested before cards; the footer lies below the grid, so the two normally
        // do not overlap.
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
        for (Card card : cards) {
            if (inside(card.rect(), event.x(), event.y())) {
                Slot slot = menu.getSlot(card.slot());
                if (slot != null) {
                    // The stored color changes locally first, unless the head has no color id. Then
                    // a left PICKUP click on the slot is sent to the container.
                    if (!card.id().isEmpty()) {
                        PhoneSettingsState.setPhoneColor(card.id());
                    }
                    slotClicked(slot, 0, 0, ContainerInput.PICKUP);
                }
                return true;
            }
        }
        // A click outside the phone goes back to settings; a click inside the phone that hits
        // nothing does nothing. Every path returns true, so the container base class never gets
        // the click.
        if (!inside(phoneX, phoneY, phoneW, phoneH, event.x(), event.y())) {
            openSettings();
        }
        return true;
    }

    private void openSettings() {
        // onClose runs first so the container screen closes before the phone screen replaces it.
        onClose();
        Minecraft.getInstance().gui.setScreen(new PhoneScreen(PhoneScreen.SETTINGS_APP));
    }

    private void openHome() {
        onClose();
        Minecraft.getInstance().gui.setScreen(new PhoneScreen(-1));
    }

    private boolean inside(Rect rect, double mouseX, double mouseY) {
        return rect != null && inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
    }

    private boolean inside(int x, int y, int width, int height, double mouseX, double mouseY) {
        // Both edges are inclusive, so a rectangle of width 96 answers for 97 pixel columns.
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    private boolean click(Rect rect, double mouseX, double mouseY) {
        return inside(rect, mouseX, mouseY);
    }

    /**
     * Returns the text after the first lore line that starts with the prefix (case-sensitive),
     * trimmed; "color:  x " yields "x". Returns "" when there is no lore or no line matches.
     */
    private String findLore(ItemStack stack, String prefix) {
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore == null) {
            return "";
        }
        for (Component line : lore.lines()) {
            String value = line.getString();
            if (value.startsWith(prefix)) {
                return value.substring(prefix.length()).trim();
            }
        }
        return "";
    }

    /**
     * Null text or a width of 6 or less gives "". Text that is too wide is cut to maxWidth - 4 (at
     * least 4) and ends in "..". A width of 140 cuts to 136 first.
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

    private void text(GuiGraphicsExtractor graphics, String value, int x, int y, int color, boolean bold) {
        MutableComponent component = Component.literal(value);
        if (bold) {
            component = component.withStyle(ChatFormatting.BOLD);
        }
        graphics.text(font, component, x, y, color);
    }

    /**
     * slot is the menu slot index, rect is where the card was last drawn, and id is the color id,
     * which may be empty.
     */
    private record Card(int slot, Rect rect, String id) {
    }

    private record Rect(int x, int y, int w, int h) {
    }
}
