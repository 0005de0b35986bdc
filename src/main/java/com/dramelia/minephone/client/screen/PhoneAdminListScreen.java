/*
 * Shows a phone-styled list of player entries that come from a chest menu, where slots 0–44 hold
 * the entries and slots 48 and 50 act as page buttons. init first works out every layout rectangle
 * and then moves all menu slots off-screen. Each frame the render pass rebuilds the clickable row
 * list from the non-empty entry slots, so mouseClicked always tests against the rows drawn in the
 * last frame. Row and page clicks become left-click pickup actions on the matching slot, and the
 * wheel moves scrollRow within its clamped range. Home and back reopen PhoneScreen, while close or
 * a click outside the phone closes the screen.
 */
package com.dramelia.minephone.client.screen;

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
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

import org.joml.Matrix3x2fStack;

public class PhoneAdminListScreen extends AbstractContainerScreen<ChestMenu> {
    /**
     * Pixel height of one player row, used both to place rows and to work out how many fit.
     */
    private static final int ROW_HEIGHT = 30;
    /**
     * Menu slots 0 to 44 are scanned for player entries; anything at index 45 or above is never
     * listed as a row.
     */
    private static final int PLAYER_SLOTS = 45;
    /**
     * Menu slot whose item, when present, shows and drives the previous-page button.
     */
    private static final int PREV_SLOT = 48;
    /**
     * Menu slot whose item, when present, shows and drives the next-page button.
     */
    private static final int NEXT_SLOT = 50;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * Day and month names come out in Spanish (es-MX) whatever the client's locale is.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("EEE d MMM", Locale.forLanguageTag("es-MX"));
    private static final Identifier SERVER_LOGO = Identifier.fromNamespaceAndPath("dramelia_minephone", "textures/gui/server_logo.png");

    private int phoneX;
    private int phoneY;
    private int phoneW;
    private int phoneH;
    private int screenX;
    private int screenY;
    private int screenW;
    private int screenH;
    private int footerH;
    private int footerY;
    private int contentTop;
    private int contentBottom;
    private int contentX;
    private int contentW;
    private int rowsVisible;
    /**
     * Index of the first entry shown; drawPlayers and mouseScrolled keep it between 0 and
     * maxScrollRow.
     */
    private int scrollRow;

    private Rect navHome;
    private Rect navBack;
    private Rect navClose;
    private Rect prevButton;
    private Rect nextButton;

    /**
     * Hit rectangles of the rows drawn in the last frame, rebuilt by drawPlayers and read by
     * mouseClicked.
     */
    private final List<Row> rows = new ArrayList<>();

    public PhoneAdminListScreen(ChestMenu menu, Inventory inventory, Component title) {
        // The 500x340 image size given here is replaced, since computeLayout sets leftPos and
        // topPos itself.
        super(menu, inventory, title, 500, 340);
    }

    @Override
    protected void init() {
        super.init();
        computeLayout();
        hideSlots();
    }

    private void computeLayout() {
        // Phone size is capped at 520x340 with a small margin, e.g. an 854x480 window gives
        // 520x340 at x=167, y=70.
        phoneW = Math.min(width - 16, 520);
        phoneH = Math.min(height - 8, 340);
        phoneX = (width - phoneW) / 2;
        phoneY = (height - phoneH) / 2;
        // The base container screen's origin is aligned with the drawn phone corner.
        leftPos = phoneX;
        topPos = phoneY;

        // Bezel scales with width between 8 and 12 px; 520/40=13 clamps to 12, so the screen area
        // is 496x316.
        int bezel = Math.max(8, Math.min(12, phoneW / 40));
        screenX = phoneX + bezel;
        screenY = phoneY + bezel;
        screenW = phoneW - bezel * 2;
        screenH = phoneH - bezel * 2;

        // Short screens get a smaller header and footer; with screenH 316 the header is 48 and the
        // footer 22, so footerY sits 286 below screenY.
        int headerH = screenH < 260 ? 40 : 48;
        footerH = screenH < 280 ? 20 : 22;
        footerY = screenY + screenH - footerH - 8;
        contentTop = screenY + headerH;
        contentBottom = footerY - 6;
        contentX = screenX + 18;
        contentW = screenW - 36;
        // With contentTop at +48 and contentBottom at +280, (232-6)/30 gives 7 visible rows; at
        // least one row is always allowed.
        rowsVisible = Math.max(1, (contentBottom - contentTop - 6) / ROW_HEIGHT);

        int navGap = 8;
        // Each nav button is between 70 and 120 px wide; for screenW 496, (496-60-16)/3=140 clamps
        // to 120, and the group of three is centred 60 px in.
        int navWidth = Math.min(120, Math.max(70, (screenW - 60 - navGap * 2) / 3));
        int navStart = screenX + (screenW - (navWidth * 3 + navGap * 2)) / 2;
        navHome = new Rect(navStart, footerY, navWidth, footerH);
        navBack = new Rect(navStart + navWidth + navGap, footerY, navWidth, footerH);
        navClose = new Rect(navStart + (navWidth + navGap) * 2, footerY, navWidth, footerH);
        // Page buttons sit side by side at the right end of the header, 24 px apart.
        prevButton = new Rect(screenX + screenW - 68, screenY + 23, 18, 16);
        nextButton = new Rect(screenX + screenW - 44, screenY + 23, 18, 16);
    }

    // Moves every menu slot off-screen so the vanilla slot rendering stays hidden.
    private void hideSlots() {
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot old = menu.slots.get(i);
            // The replacement keeps the same container and container slot, so getItem still reads
            // the same stack.
            Slot replaced = new Slot(old.container, old.getContainerSlot(), -1000, -1000);
            // Copying the menu index keeps getSlot(i) and the slot-click actions pointing at the
            // original slot number.
            replaced.index = old.index;
            menu.slots.set(i, replaced);
        }
    }

    /**
     * Returns the menu indices of the non-empty entry slots in ascending order; their count drives
     * the header, the scroll limit and the rows.
     */
    private List<Integer> playerSlots() {
        List<Integer> result = new ArrayList<>();
        for (int slot = 0; slot < PLAYER_SLOTS; slot++) {
            Slot menuSlot = menu.getSlot(slot);
            if (menuSlot != null && !menuSlot.getItem().isEmpty()) {
                result.add(slot);
            }
        }
        return result;
    }

    /**
     * For example 10 entries with 7 visible rows allow scrolling down to row 3; 7 or fewer entries
     * give 0.
     */
    private int maxScrollRow(int count) {
        return Math.max(0, count - rowsVisible);
    }

    /**
     * Draws nothing; the dim overlay and the phone frame are drawn in extractRenderState instead.
     */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Dims the whole window before the phone is drawn on top of it.
        graphics.fill(0, 0, width, height, 0xB4000000);
        drawPhoneFrame(graphics);
        // Clipping to the screen area keeps tooltips, rows and the scrollbar from drawing over the
        // bezel.
        graphics.enableScissor(screenX, screenY, screenX + screenW, screenY + screenH);
        drawHeader(graphics, mouseX, mouseY);
        drawPlayers(graphics, mouseX, mouseY);
        drawFooter(graphics, mouseX, mouseY);
        drawScrollbar(graphics);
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

    private void drawHeader(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.blit(SERVER_LOGO, screenX + 12, screenY + 6, screenX + 28, screenY + 22, 0.0F, 1.0F, 0.0F, 1.0F);
        // The clock reads the local date and time on every frame, so it stays current without any
        // stored state.
        String status = LocalDate.now().format(DATE) + "  " + LocalTime.now().format(TIME);
        int statusWidth = font.width(status);
        text(graphics, status, screenX + (screenW - statusWidth) / 2, screenY + 9, 0xFFFFFFFF, true);

        int right = screenX + screenW - 14;
        int barY = screenY + 11;
        // Draws four signal bars of heights 1, 3, 5 and 7 px that share one bottom edge.
        for (int i = 0; i < 4; i++) {
            graphics.fill(right - 58 + i * 4, barY + 8 - i * 2, right - 55 + i * 4, barY + 9, 0xFFE2E8F0);
        }
        text(graphics, "5G", right - 40, barY - 2, 0xFFE2E8F0, false);
        UiDraw.roundedRect(graphics, right - 17, barY, 19, 10, 2, 0x66FFFFFF);
        graphics.fill(right - 16, barY + 1, right, barY + 9, 0xFF0B1220);
        graphics.fill(right - 15, barY + 2, right - 4, barY + 8, 0xFF34D399);

        // The count uses the singular "jugador" only when exactly one entry exists.
        int count = playerSlots().size();
        text(graphics, "Admin", screenX + 16, screenY + 24, 0xFFFFFFFF, true);
        text(graphics, count + (count == 1 ? " jugador" : " jugadores"), screenX + 16 + font.width("Admin") + 10, screenY + 25, 0xFF64748B, false);
        drawPageButton(graphics, prevButton, PREV_SLOT, "<", mouseX, mouseY);
        drawPageButton(graphics, nextButton, NEXT_SLOT, ">", mouseX, mouseY);
        graphics.fill(screenX + 16, contentTop - 8, screenX + screenW - 16, contentTop - 7, 0x33FFFFFF);
    }

    /**
     * Draws nothing when the backing slot is empty, so a page button only appears while the menu
     * offers that page.
     */
    private void drawPageButton(GuiGraphicsExtractor graphics, Rect rect, int slot, String label, int mouseX, int mouseY) {
        Slot menuSlot = menu.getSlot(slot);
        if (menuSlot == null || menuSlot.getItem().isEmpty()) {
            return;
        }
        // The tooltip text is chosen by label, so "<" maps to the previous page and anything else
        // to the next page.
        boolean hover = inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
        UiDraw.roundedRect(graphics, rect.x(), rect.y(), rect.w(), rect.h(), 5, hover ? 0x55FFFFFF : 0x33FFFFFF);
        text(graphics, label, rect.x() + (rect.w() - font.width(label)) / 2, rect.y() + 4, hover ? 0xFFFFFFFF : 0xFFCBD5E1, true);
        if (hover) {
            PhoneTooltip.show(graphics, font, "<".equals(label) ? "Pagina anterior" : "Pagina siguiente", mouseX, mouseY);
        }
    }

    private void drawPlayers(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Rows are cleared on every frame so that stale hit areas never survive a change in the
        // menu contents.
        rows.clear();
        List<Integer> entries = playerSlots();
        if (entries.isEmpty()) {
            text(graphics, "Sin jugadores.", screenX + 28, contentTop + 20, 0xFF64748B, false);
            return;
        }

        // scrollRow is clamped again here because the entry list can shrink between frames while
        // the menu updates.
        scrollRow = Math.max(0, Math.min(scrollRow, maxScrollRow(entries.size())));
        for (int row = 0; row < rowsVisible; row++) {
            int index = row + scrollRow;
            if (index >= entries.size()) {
                break;
            }
            int slot = entries.get(index);
            int x = contentX;
            // Row y starts 3 px below contentTop, e.g. row 2 begins at contentTop+63.
            int y = contentTop + 3 + row * ROW_HEIGHT;
            Rect rect = new Rect(x, y, contentW, ROW_HEIGHT);
            rows.add(new Row(slot, rect));
            boolean hover = inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
            drawRow(graphics, rect, menu.getSlot(slot).getItem(), hover);
            if (hover) {
                PhoneTooltip.show(graphics, font, menu.getSlot(slot).getItem().getHoverName().getString(), mouseX, mouseY);
            }
        }
    }

    /**
     * The first lore line is shown as status and the second as a right-aligned rank; missing lines
     * show as empty text.
     */
    private void drawRow(GuiGraphicsExtractor graphics, Rect rect, ItemStack stack, boolean hover) {
        if (hover) {
            UiDraw.roundedRect(graphics, rect.x(), rect.y(), rect.w(), rect.h() - 1, 8, 0x22FFFFFF);
        }
        if (!stack.isEmpty()) {
            Matrix3x2fStack pose = graphics.pose();
            pose.pushMatrix();
            pose.translate(rect.x() + 5, rect.y() + 5);
            pose.scale(1.4F, 1.4F);
            graphics.item(stack, 0, 0);
            pose.popMatrix();
        }
        // The name and status text start at x+34, right after the item icon drawn at 1.4x scale.
        List<Component> lore = lore(stack);
        String name = stack.isEmpty() ? "Jugador" : stack.getHoverName().getString();
        int textX = rect.x() + 34;
        text(graphics, fit(name, rect.w() - 100), textX, rect.y() + 4, 0xFFFFFFFF, true);
        String status = lore.isEmpty() ? "" : lore.get(0).getString();
        // The status turns green only when it begins with "en linea", ignoring case.
        int statusColor = status.toLowerCase(Locale.ROOT).startsWith("en linea") ? 0xFF34D399 : 0xFF94A3B8;
        text(graphics, fit(status, rect.w() - 100), textX, rect.y() + 16, statusColor, false);
        String rank = lore.size() > 1 ? lore.get(1).getString() : "";
        // Rank is cut to 110 px and then right-aligned 10 px from the row edge, using the width of
        // the cut text.
        text(graphics, fit(rank, 110), rect.x() + rect.w() - 10 - font.width(fit(rank, 110)), rect.y() + 10, 0xFF64748B, false);
        graphics.fill(rect.x() + 34, rect.y() + rect.h() - 1, rect.x() + rect.w() - 10, rect.y() + rect.h(), 0x1AFFFFFF);
    }

    private void drawScrollbar(GuiGraphicsExtractor graphics) {
        // No scrollbar is drawn when every entry already fits on screen.
        int maxScroll = maxScrollRow(playerSlots().size());
        if (maxScroll <= 0) {
            return;
        }
        int trackX = screenX + screenW - 8;
        int trackY = contentTop + 4;
        int trackH = Math.min(contentBottom - contentTop - 8, rowsVisible * ROW_HEIGHT - 2);
        UiDraw.roundedRect(graphics, trackX, trackY, 2, trackH, 1, 0x22FFFFFF);
        // Thumb length is proportional to the visible share with a 10 px minimum, e.g. a 208 px
        // track, 7 visible and 3 hidden rows give 208*7/10=145.
        int thumbH = Math.max(10, trackH * rowsVisible / (rowsVisible + maxScroll));
        // Thumb travel is trackH-thumbH, spread over maxScroll steps; in that example scrollRow 3
        // puts the thumb 63 px down, flush with the track end.
        int thumbY = trackY + (trackH - thumbH) * scrollRow / maxScroll;
        UiDraw.roundedRect(graphics, trackX, thumbY, 2, thumbH, 1, 0x77FFFFFF);
    }

    private void drawFooter(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        drawNav(graphics, navHome, "Inicio", mouseX, mouseY);
        drawNav(graphics, navBack, "Volver", mouseX, mouseY);
        drawNav(graphics, navClose, "Cerrar", mouseX, mouseY);
    }

    private void drawNav(GuiGraphicsExtractor graphics, Rect rect, String label, int mouseX, int mouseY) {
        if (rect == null) {
            return;
        }
        boolean hover = inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
        // The icon is chosen from the label: "Inicio" gives home, "Cerrar" or "Salir" gives close,
        // and anything else gives back.
        PhoneNavIcons.Kind kind = "Inicio".equalsIgnoreCase(label) ? PhoneNavIcons.Kind.HOME
                : "Cerrar".equalsIgnoreCase(label) || "Salir".equalsIgnoreCase(label) ? PhoneNavIcons.Kind.CLOSE : PhoneNavIcons.Kind.BACK;
        PhoneNavIcons.button(graphics, rect.x(), rect.y(), rect.w(), rect.h(), kind, hover);
        if (hover) {
            PhoneTooltip.show(graphics, font, label, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The nav buttons react to any mouse button, and both home and back return to the main
        // phone screen.
        if (click(navHome, event.x(), event.y()) || click(navBack, event.x(), event.y())) {
            openPhone();
            return true;
        }
        if (click(navClose, event.x(), event.y())) {
            onClose();
            return true;
        }
        // Page buttons and rows respond only to the left button; clickSlot does nothing if the
        // slot is empty.
        if (event.button() == 0) {
            if (click(prevButton, event.x(), event.y())) {
                clickSlot(PREV_SLOT);
                return true;
            }
            if (click(nextButton, event.x(), event.y())) {
                clickSlot(NEXT_SLOT);
                return true;
            }
            for (Row row : rows) {
                if (click(row.rect(), event.x(), event.y())) {
                    clickSlot(row.slot());
                    return true;
                }
            }
        }
        // A click outside the phone frame closes the screen, but only when no button or row
        // handled it first.
        if (!inside(phoneX, phoneY, phoneW, phoneH, event.x(), event.y())) {
            onClose();
        }
        // Every click is consumed, so the base container screen never sees clicks on the hidden
        // slots.
        return true;
    }

    /**
     * A left-click pickup goes through the container screen's normal slot click handling, and only
     * for a non-empty slot.
     */
    private void clickSlot(int slotIndex) {
        Slot slot = menu.getSlot(slotIndex);
        if (slot != null && !slot.getItem().isEmpty()) {
            slotClicked(slot, 0, 0, ContainerInput.PICKUP);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only scrolling over the content area moves the list; any other scroll goes to the base
        // screen.
        if (scrollY != 0.0D && inside(contentX, contentTop, contentW, contentBottom - contentTop, mouseX, mouseY)) {
            // Each wheel event moves exactly one row whatever its size; scrolling up (positive)
            // moves toward the top.
            int direction = scrollY > 0 ? -1 : 1;
            int maxScroll = maxScrollRow(playerSlots().size());
            scrollRow = Math.max(0, Math.min(maxScroll, scrollRow + direction));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Empty stacks and stacks without a lore component both give an empty list, so callers never
     * get null.
     */
    private List<Component> lore(ItemStack stack) {
        if (stack.isEmpty()) {
            return List.of();
        }
        ItemLore itemLore = stack.get(DataComponents.LORE);
        return itemLore == null ? List.of() : itemLore.lines();
    }

    /**
     * The container screen is closed before the new phone screen is opened.
     */
    private void openPhone() {
        onClose();
        Minecraft.getInstance().gui.setScreen(new PhoneScreen(-1));
    }

    private boolean click(Rect rect, double mouseX, double mouseY) {
        return rect != null && inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
    }

    private boolean inside(int x, int y, int width, int height, double mouseX, double mouseY) {
        // Both edges are inclusive, so a rectangle of width w accepts w+1 pixel columns.
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    /**
     * Returns empty text for null or widths of 6 px or less, and otherwise cuts long text to
     * maxWidth-4 px (at least 4) plus "..", e.g. 110 gives 106 px of text.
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
     * Wraps plain text in a literal component and makes it bold on request before drawing it.
     */
    private void text(GuiGraphicsExtractor graphics, String value, int x, int y, int color, boolean bold) {
        MutableComponent component = Component.literal(value);
        if (bold) {
            component = component.withStyle(ChatFormatting.BOLD);
        }
        graphics.text(font, component, x, y, color);
    }

    /**
     * Links a drawn row's hit area to the menu slot a click on it should act on.
     */
    private record Row(int slot, Rect rect) {
    }

    /**
     * Integer rectangle given by its top-left corner, width and height.
     */
    private record Rect(int x, int y, int w, int h) {
    }
}
