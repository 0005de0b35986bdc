/*
 * Draws the crafting menu inside a phone-style panel, while the superclass keeps placing and
 * handling the slots. computePanel runs after super.init, sizing the panel from the window and
 * laying out the three nav rectangles. Those rectangles are read by both drawFooter and
 * mouseClicked. extractBackground paints the frame, clipped decorative circles, a date/time status
 * header, slot backgrounds and the nav buttons. Home and back both close this screen and open
 * PhoneScreen with -1, while close only closes.
 */
package com.dramelia.minephone.client.screen;

import com.dramelia.minephone.client.ui.PhoneNavIcons;
import com.dramelia.minephone.client.ui.PhoneTooltip;
import com.dramelia.minephone.client.ui.UiDraw;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.Slot;

public class PhoneCraftingScreen extends CraftingScreen {
    /**
     * 24-hour clock shown in the header.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * Weekday, day and month in the Spanish (Mexico) locale.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("EEE d MMM", Locale.forLanguageTag("es-MX"));
    private static final Identifier SERVER_LOGO = Identifier.fromNamespaceAndPath("dramelia_minephone", "textures/gui/server_logo.png");
    /**
     * Set by computePanel on every init; drawing and click handling read them.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int headerH;
    private int footerH;
    private int footerY;
    private Rect navHome;
    private Rect navBack;
    private Rect navClose;

    public PhoneCraftingScreen(CraftingMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        this.computePanel();
    }

    private void computePanel() {
        // The panel is capped at 450 x 310 with a 4 px margin. If a side would drop under 220, it
        // fills the window minus 2 px per side instead, so a 200 px wide window gives 192, then
        // 196.
        this.panelW = Math.min(this.width - 8, 450);
        this.panelH = Math.min(this.height - 8, 310);
        if (this.panelW < 220) {
            this.panelW = this.width - 4;
        }
        if (this.panelH < 220) {
            this.panelH = this.height - 4;
        }
        this.panelX = (this.width - this.panelW) / 2;
        this.panelY = (this.height - this.panelH) / 2;
        // Panels under 260 px tall get a 36 px header and 18 px footer instead of 46 and 22.
        this.headerH = this.panelH < 260 ? 36 : 46;
        this.footerH = this.panelH < 260 ? 18 : 22;
        // The footer row ends 8 px above the panel bottom.
        this.footerY = this.panelY + this.panelH - this.footerH - 8;
        int gap = 6;
        // Three equal buttons with 6 px gaps share the width minus 40, at least 56 each, and are
        // centred. For 450 wide that is (450-40-12)/3 = 132, a 408 px row starting 21 px in.
        int navWidth = Math.max(56, (this.panelW - 40 - gap * 2) / 3);
        int startX = this.panelX + (this.panelW - (navWidth * 3 + gap * 2)) / 2;
        this.navHome = new Rect(startX, this.footerY, navWidth, this.footerH);
        this.navBack = new Rect(startX + navWidth + gap, this.footerY, navWidth, this.footerH);
        this.navClose = new Rect(startX + (navWidth + gap) * 2, this.footerY, navWidth, this.footerH);
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, this.width, this.height, 0xB4000000);
        // Radius is panelW/18 with a floor of 20, so 450 wide gives 25.
        int radius = Math.max(20, this.panelW / 18);
        UiDraw.softShadow(graphics, this.panelX, this.panelY, this.panelW, this.panelH, radius);
        this.roundedRect(graphics, this.panelX, this.panelY, this.panelW, this.panelH, radius, 0xFF05070B);
        this.roundedRect(graphics, this.panelX + 3, this.panelY + 3, this.panelW - 6, this.panelH - 6, radius - 3, 0xFF141B27);
        UiDraw.roundedGradient(graphics, this.panelX + 8, this.panelY + 8, this.panelW - 16, this.panelH - 16, Math.max(14, radius - 7), 0xFF0A101C, 0xFF101C30);
        UiDraw.outline(graphics, this.panelX, this.panelY, this.panelW, this.panelH, radius, 0x26FFFFFF);

        // Clips the 100 px decorative circles to the inner screen so they don't spill over the
        // frame.
        graphics.enableScissor(this.panelX + 8, this.panelY + 8, this.panelX + this.panelW - 8, this.panelY + this.panelH - 8);
        this.circle(graphics, this.panelX + this.panelW - 60, this.panelY + 90, 100, 0x332DD4A7);
        this.circle(graphics, this.panelX + 50, this.panelY + this.panelH - 80, 100, 0x337C4DFF);
        graphics.disableScissor();

        // Header, slot boxes and nav buttons are all painted in this background pass.
        this.drawHeader(graphics);
        this.drawSlotBackgrounds(graphics);
        this.drawFooter(graphics, mouseX, mouseY);
    }

    private void drawHeader(GuiGraphicsExtractor graphics) {
        // Logo drawn 16 x 16 from the full texture, with UV 0..1.
        graphics.blit(SERVER_LOGO, this.panelX + 18, this.panelY + 14, this.panelX + 34, this.panelY + 30, 0.0f, 1.0f, 0.0f, 1.0f);
        String status = LocalDate.now().format(DATE) + "  " + LocalTime.now().format(TIME);
        int statusWidth = this.font.width(status);
        // The short 36 px header moves the status text and bars up 5 px.
        this.text(graphics, status, this.panelX + (this.panelW - statusWidth) / 2, this.panelY + (this.headerH < 42 ? 12 : 17), 0xFFFFFFFF, true);
        int right = this.panelX + this.panelW - 20;
        int barY = this.panelY + (this.headerH < 42 ? 15 : 20);
        // Four signal bars, 3 px wide and 4 px apart, with heights 1, 3, 5 and 7 px.
        for (int i = 0; i < 4; i++) {
            graphics.fill(right - 58 + i * 4, barY + 8 - i * 2, right - 55 + i * 4, barY + 9, 0xFFE2E8F0);
        }
        this.text(graphics, "5G", right - 40, barY - 2, 0xFFE2E8F0, false);
        // Battery: outline, dark body, then a green level bar over most of it.
        this.roundedRect(graphics, right - 17, barY, 19, 10, 2, 0x66FFFFFF);
        graphics.fill(right - 16, barY + 1, right, barY + 9, 0xFF0B1220);
        graphics.fill(right - 15, barY + 2, right - 4, barY + 8, 0xFF34D399);

        this.text(graphics, "Mesa de crafteo", this.panelX + 20, this.panelY + 34, 0xFFFFFFFF, true);
        // Divider 8 px below the header.
        graphics.fill(this.panelX + 20, this.panelY + this.headerH + 8, this.panelX + this.panelW - 20, this.panelY + this.headerH + 9, 0x33FFFFFF);
    }

    private void drawSlotBackgrounds(GuiGraphicsExtractor graphics) {
        for (Slot slot : this.menu.slots) {
            // Slot coordinates are relative to the container, so leftPos and topPos shift them
            // onto the screen; each background is 18 px.
            UiDraw.slot(graphics, this.leftPos + slot.x, this.topPos + slot.y, 18, false);
        }
    }

    /**
     * Coordinates here are container-relative, unlike the panel drawing. super is not called, so
     * these labels are the only ones drawn.
     */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        text(graphics, "Crafteo", 30, 4, 0xFF94A3B8, false);
        text(graphics, "Resultado", 112, 4, 0xFF94A3B8, false);
        text(graphics, ">", 100, 36, 0xFF64748B, true);
        text(graphics, "Tu inventario", 8, 72, 0xFF94A3B8, false);
    }

    private void drawFooter(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        this.drawNav(graphics, this.navHome, "Inicio", mouseX, mouseY);
        this.drawNav(graphics, this.navBack, "Volver", mouseX, mouseY);
        this.drawNav(graphics, this.navClose, "Cerrar", mouseX, mouseY);
    }

    private void drawNav(GuiGraphicsExtractor graphics, Rect rect, String label, int mouseX, int mouseY) {
        if (rect == null) {
            return;
        }
        boolean hover = this.inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
        // The icon comes from the label: Inicio is home, Cerrar or Salir is close, and anything
        // else is back.
        PhoneNavIcons.Kind kind = "Inicio".equalsIgnoreCase(label) ? PhoneNavIcons.Kind.HOME
                : ("Cerrar".equalsIgnoreCase(label) || "Salir".equalsIgnoreCase(label)) ? PhoneNavIcons.Kind.CLOSE
                : PhoneNavIcons.Kind.BACK;
        PhoneNavIcons.button(graphics, rect.x(), rect.y(), rect.w(), rect.h(), kind, hover);
        // Hovering shows the label as a tooltip.
        if (hover) {
            PhoneTooltip.show(graphics, this.font, label, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Nav buttons get left clicks before the slots; all other clicks go to the crafting
        // screen.
        if (event.button() == 0) {
            if (this.clickRect(this.navHome, event.x(), event.y())) {
                openPhone();
                return true;
            }
            if (this.clickRect(this.navBack, event.x(), event.y())) {
                openPhone();
                return true;
            }
            if (this.clickRect(this.navClose, event.x(), event.y())) {
                this.onClose();
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Closes this screen first, then opens PhoneScreen with -1.
     */
    private void openPhone() {
        this.onClose();
        Minecraft.getInstance().gui.setScreen(new PhoneScreen(-1));
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int xo, int yo) {
        // Clicks anywhere on the phone panel count as inside, not only the vanilla container area
        boolean insidePanel = this.inside(this.panelX, this.panelY, this.panelW, this.panelH, mouseX, mouseY);
        // A click counts as outside only when it misses both the panel and the superclass's own
        // area.
        return !insidePanel && super.hasClickedOutside(mouseX, mouseY, xo, yo);
    }

    public boolean isPauseScreen() {
        return false;
    }

    private boolean clickRect(Rect rect, double mouseX, double mouseY) {
        return rect != null && this.inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
    }

    /**
     * Text that fits is returned unchanged. Otherwise it is cut to maxWidth - 4 px and two dots
     * are added; widths of 6 or less give empty.
     */
    private String fit(String value, int maxWidth) {
        if (maxWidth <= 6) {
            return "";
        }
        if (this.font.width(value) <= maxWidth) {
            return value;
        }
        return this.font.plainSubstrByWidth(value, maxWidth - 4) + "..";
    }

    private void text(GuiGraphicsExtractor graphics, String value, int x, int y, int color, boolean bold) {
        MutableComponent component = Component.literal(value);
        if (bold) {
            component = component.withStyle(ChatFormatting.BOLD);
        }
        graphics.text(this.font, component, x, y, color);
    }

    private boolean inside(int x, int y, int width, int height, double mouseX, double mouseY) {
        // Inclusive on every edge.
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    private record Rect(int x, int y, int w, int h) {
    }

    /**
     * Forwards to UiDraw, as circle below does.
     */
    private void roundedRect(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int radius, int color) {
        UiDraw.roundedRect(graphics, x, y, width, height, radius, color);
    }

    private void circle(GuiGraphicsExtractor graphics, int centerX, int centerY, int radius, int color) {
        UiDraw.circle(graphics, centerX, centerY, radius, color);
    }
}
