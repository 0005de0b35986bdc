/*
 * Shows a player's profile from a chest menu as a phone-shaped screen, reading everything from
 * item stacks in fixed menu slots. The head item gives the identity and is drawn as a live or
 * preview player model, or as an enlarged item. The lore lines of the other slot items give the
 * phone number, biography, notes and birthday. init lays out all rectangles once per size and
 * moves the real slots off-screen. Each frame then draws the frame, header, cards and footer, and
 * stores the copy-button rectangle and the clamped scroll offsets back into fields that
 * mouseClicked and mouseScrolled read. The edit actions open other screens only when canEdit
 * matches the viewer to the head's owner.
 */
package com.dramelia.minephone.client.screen;

import com.dramelia.minephone.client.PhoneSounds;
import com.dramelia.minephone.client.ui.PhoneNavIcons;
import com.dramelia.minephone.client.ui.PhoneTooltip;
import com.dramelia.minephone.client.ui.UiDraw;
import com.mojang.authlib.GameProfile;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/**
 * The 500x340 passed to the base class is only the nominal image size; computeLayout overwrites
 * leftPos and topPos from the real window size.
 */
public class PhoneProfileScreen extends AbstractContainerScreen<ChestMenu> {
    /**
     * Menu slot indices read through item(); each card shows the stack in one of these slots, and
     * its lore supplies the text.
     */
    private static final int HEAD_SLOT = 4, PHONE_SLOT = 20, BIO_SLOT = 24, NOTES_SLOT = 26, BIRTHDAY_SLOT = 28;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * Formats the header date with Spanish (Mexico) weekday and month abbreviations, next to a
     * 24-hour HH:mm clock.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("EEE d MMM", Locale.forLanguageTag("es-MX"));
    private static final Identifier SERVER_LOGO = Identifier.fromNamespaceAndPath("dramelia_minephone", "textures/gui/server_logo.png");
    /**
     * Filled by computeLayout and read by both drawing and hit testing, so they stay consistent as
     * long as init reruns on resize.
     */
    private int phoneX, phoneY, phoneW, phoneH, screenX, screenY, screenW, screenH, footerH, footerY, contentTop, contentBottom, contentX, contentW, identityH;
    /**
     * copyButton stays null until the first frame draws the phone card; click() treats a null
     * rectangle as a miss.
     */
    private Rect navHome, navBack, navClose, bioRect, notesRect, birthdayRect, copyButton;
    private String notice = "";
    /**
     * Epoch milliseconds after which the header notice stops drawing, even though notice itself is
     * never cleared.
     */
    private long noticeUntil;
    /**
     * Offsets in wrapped lines; drawTextCard clamps them and writes them back each frame, so
     * shrinking lore pulls the offset back into range.
     */
    private int bioScroll, notesScroll;
    private UUID previewUuid;
    /**
     * Cached RemotePlayer for a head whose owner is not in the loaded level, so a preview entity
     * is not rebuilt on every frame.
     */
    private LivingEntity previewEntity;
    public PhoneProfileScreen(ChestMenu menu, Inventory inventory, Component title) { super(menu, inventory, title, 500, 340); }
    @Override protected void init() {
        super.init(); computeLayout(); hideSlots();
    }
    private void computeLayout() {
        // Example on a 400x300 GUI: phoneW = min(384, 520) = 384, phoneH = min(292, 340) = 292, so
        // the phone sits at (8, 4).
        phoneW = Math.min(width - 16, 520); phoneH = Math.min(height - 8, 340);
        phoneX = (width - phoneW) / 2; phoneY = (height - phoneH) / 2;
        // Keeps the container screen's own origin on the phone so base-class coordinates line up
        // with the custom drawing.
        leftPos = phoneX; topPos = phoneY;

        // The bezel is phoneW/40 kept within 8..12; with phoneW 384 it is 9, giving a screen 366
        // wide and 274 tall.
        int bezel = Math.max(8, Math.min(12, phoneW / 40));
        screenX = phoneX + bezel; screenY = phoneY + bezel;
        screenW = phoneW - bezel * 2; screenH = phoneH - bezel * 2;

        // Short screens get a slimmer header and footer; at screenH 274 the header stays 48 but
        // the footer drops to 20.
        int headerH = screenH < 260 ? 40 : 48;
        footerH = screenH < 280 ? 20 : 22; footerY = screenY + screenH - footerH - 8;
        contentTop = screenY + headerH; contentBottom = footerY - 6;
        contentX = screenX + 18; contentW = screenW - 36;

        int available = Math.max(160, contentBottom - contentTop - 8);
        // The identity panel takes half the free height, kept within 92..120; for example, 200
        // free pixels give 100.
        identityH = Math.min(120, Math.max(92, available * 50 / 100));

        int gap = 8;
        birthdayRect = new Rect(contentX, contentTop + 4 + identityH + 4, contentW, 20);
        int bioY = birthdayRect.y() + birthdayRect.h() + gap;
        // The bio and notes cards keep at least 50 pixels of height even if that pushes them past
        // contentBottom.
        int bioH = Math.max(50, contentBottom - bioY - gap);
        // Two columns with a 10-pixel gap; notes receives the remainder, so an odd leftover pixel
        // goes to the right card.
        int bioW = (contentW - 10) / 2;
        bioRect = new Rect(contentX, bioY, bioW, bioH);
        notesRect = new Rect(contentX + bioW + 10, bioY, contentW - bioW - 10, bioH);

        // Each nav button gets a third of the width left after 60 pixels of margin and two gaps,
        // kept within 70..120, and the row of three is centred.
        int navGap = 8, navWidth = Math.min(120, Math.max(70, (screenW - 60 - navGap * 2) / 3));
        int navStart = screenX + (screenW - (navWidth * 3 + navGap * 2)) / 2;
        navHome = new Rect(navStart, footerY, navWidth, footerH);
        navBack = new Rect(navStart + navWidth + navGap, footerY, navWidth, footerH);
        navClose = new Rect(navStart + (navWidth + navGap) * 2, footerY, navWidth, footerH);
    }
    // Moves every slot off-screen so only the custom phone UI is drawn.
    private void hideSlots() {
        NonNullList<Slot> slots = menu.slots;
        for (int i = 0; i < slots.size(); i++) {
            Slot old = slots.get(i);
            // Same container and container index keep getItem working, and copying index keeps the
            // menu's slot numbering; only the position changes.
            Slot replaced = new Slot(old.container, old.getContainerSlot(), -1000, -1000);
            replaced.index = old.index;
            slots.set(i, replaced);
        }
    }
    private ItemStack item(int slot) { Slot s = menu.getSlot(slot); return s == null ? ItemStack.EMPTY : s.getItem(); }
    private boolean canEdit() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return false;
        ItemStack head = item(HEAD_SLOT);
        GameProfile profile = headProfile(head);
        if (profile != null && profile.id() != null) return client.player.getUUID().equals(profile.id());
        List<Component> headLore = lore(head);
        if (!headLore.isEmpty()) {
            String handle = headLore.get(0).getString().trim();
            if (handle.startsWith("@")) handle = handle.substring(1);
            return handle.equalsIgnoreCase(client.player.getName().getString());
        }
        return false;
    }
    /**
     * Left empty so the container screen's default background is not drawn under the phone.
     */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) { }
    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        // The dim overlay and phone frame go first; the scissor then keeps header and card drawing
        // inside the screen rectangle.
        graphics.fill(0, 0, width, height, 0xB4000000);
        drawPhoneFrame(graphics);
        graphics.enableScissor(screenX, screenY, screenX + screenW, screenY + screenH);
        drawHeader(graphics);
        // The copy notice is centred on the same row as the "Perfil" title and disappears once
        // noticeUntil passes.
        if (!notice.isEmpty() && System.currentTimeMillis() < noticeUntil) {
            int nw = font.width(notice);
            text(graphics, notice, screenX + (screenW - nw) / 2, screenY + 26, 0xFF34D399, false);
        }
        drawIdentity(graphics, mouseX, mouseY); drawBirthdayCard(graphics, mouseX, mouseY);
        bioScroll = drawTextCard(graphics, bioRect, "Biografia", item(BIO_SLOT), bioScroll, mouseX, mouseY);
        notesScroll = drawTextCard(graphics, notesRect, "Notas", item(NOTES_SLOT), notesScroll, mouseX, mouseY);
        drawFooter(graphics, mouseX, mouseY);
        graphics.disableScissor();
    }
    private void drawPhoneFrame(GuiGraphicsExtractor graphics) {
        int r = Math.max(20, Math.min(34, phoneW / 16));
        UiDraw.softShadow(graphics, phoneX, phoneY, phoneW, phoneH, r);
        UiDraw.roundedRect(graphics, phoneX, phoneY, phoneW, phoneH, r, 0xFF05070B);
        UiDraw.roundedRect(graphics, phoneX + 3, phoneY + 3, phoneW - 6, phoneH - 6, r - 3, 0xFF141B27);
        UiDraw.roundedGradient(graphics, screenX, screenY, screenW, screenH, Math.max(16, r - 7), 0xFF0A101C, 0xFF101C30);
        UiDraw.outline(graphics, phoneX, phoneY, phoneW, phoneH, r, 0x26FFFFFF);
    }
    private void drawHeader(GuiGraphicsExtractor graphics) {
        graphics.blit(SERVER_LOGO, screenX + 12, screenY + 6, screenX + 28, screenY + 22, 0.0F, 1.0F, 0.0F, 1.0F);
        String status = LocalDate.now().format(DATE) + "  " + LocalTime.now().format(TIME);
        int sw = font.width(status);
        text(graphics, status, screenX + (screenW - sw) / 2, screenY + 9, 0xFFFFFFFF, true);
        int right = screenX + screenW - 14, y = screenY + 11;
        // Four bars 3 pixels wide, 4 apart, each rising 2 pixels higher than the last, drawn as a
        // signal indicator.
        for (int i = 0; i < 4; i++) graphics.fill(right - 58 + i * 4, y + 8 - i * 2, right - 55 + i * 4, y + 9, 0xFFE2E8F0);
        text(graphics, "5G", right - 40, y - 2, 0xFFE2E8F0, false);
        // Battery icon: a translucent outline, a dark interior and a green fill inset by one more
        // pixel.
        UiDraw.roundedRect(graphics, right - 17, y, 19, 10, 2, 0x66FFFFFF);
        graphics.fill(right - 16, y + 1, right, y + 9, 0xFF0B1220);
        graphics.fill(right - 15, y + 2, right - 4, y + 8, 0xFF34D399);
        text(graphics, "Perfil", screenX + 16, screenY + 26, 0xFFFFFFFF, true);
        graphics.fill(screenX + 16, contentTop - 8, screenX + screenW - 16, contentTop - 7, 0x33FFFFFF);
    }
    private void drawIdentity(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int ix = contentX, iy = contentTop + 4, iw = contentW;
        UiDraw.roundedGradient(graphics, ix, iy, iw, identityH, 14, 0xFF0D1828, 0xFF101F34);
        UiDraw.outline(graphics, ix, iy, iw, identityH, 14, 0x2AFFFFFF);
        ItemStack head = item(HEAD_SLOT);
        // The preview box is a fixed 104 pixels wide and fills the panel height minus a 10-pixel
        // margin on each side.
        int bx = ix + 10, by = iy + 10, bw = 104, bh = identityH - 20;
        LivingEntity entity = resolveEntity(head);
        if (entity != null) {
            graphics.enableScissor(bx, by, bx + bw, by + bh);
            // If entity rendering throws, the head item is drawn instead, and the scissor is still
            // disabled afterwards.
            try {
                InventoryScreen.extractEntityInInventoryFollowsMouse(graphics, bx, by, bx + bw, by + bh, 36, 0.0625F, mouseX, mouseY, entity);
            } catch (Throwable ignored) { drawHeadFallback(graphics, head, bx, by, bh); }
            graphics.disableScissor();
        } else drawHeadFallback(graphics, head, bx, by, bh);
        int tx = bx + bw + 14, ty = iy + 16;
        String name = head.isEmpty() ? "Jugador" : head.getHoverName().getString();
        // Leaves 190 pixels on the right for the phone card (158 wide plus its inset) so the name
        // never runs under it.
        text(graphics, fit(name, iw - (tx - ix) - 190), tx, ty, 0xFFFFFFFF, true);
        List<Component> lore = lore(head);
        int y = ty + 15;
        // At most three lore lines are shown; the first, which canEdit also reads as the handle,
        // uses a dimmer colour.
        for (int i = 0; i < Math.min(3, lore.size()); i++) {
            text(graphics, fit(lore.get(i).getString(), iw - (tx - ix) - 190), tx, y, i == 0 ? 0xFF94A3B8 : 0xFFCBD5E1, false);
            y += 11;
        }
        if (inside(ix, iy, iw, identityH, mouseX, mouseY)) PhoneTooltip.show(graphics, font, "Perfil de " + name, mouseX, mouseY);
        drawPhoneCard(graphics, iy, mouseX, mouseY);
    }
    private void drawHeadFallback(GuiGraphicsExtractor graphics, ItemStack head, int bx, int by, int bh) {
        if (head.isEmpty()) return;
        float s = 2.0F;
        // Scaled 2x, the 16-pixel item becomes 32 pixels, centred horizontally in the 104-wide box
        // and vertically in bh.
        int iw = Math.round(16 * s), ix = bx + (104 - iw) / 2, iy = by + (bh - iw) / 2;
        Matrix3x2fStack pose = graphics.pose(); pose.pushMatrix(); pose.translate(ix, iy); pose.scale(s, s);
        graphics.item(head, 0, 0); pose.popMatrix();
    }
    private void drawPhoneCard(GuiGraphicsExtractor graphics, int iy, int mouseX, int mouseY) {
        // The card is anchored 12 pixels in from the identity panel's right edge and is 24 pixels
        // shorter than the panel.
        int cw = 158, cx = contentX + contentW - cw - 12, cy = iy + 12, ch = identityH - 24;
        UiDraw.box(graphics, cx, cy, cw, ch, 10, 0xFF0A1626, 0x33FFFFFF);
        ItemStack phone = item(PHONE_SLOT);
        if (!phone.isEmpty()) graphics.item(phone, cx + 9, cy + 10);
        text(graphics, "Telefono", cx + 30, cy + 10, 0xFF94A3B8, false);
        String number = phoneNumber(phone);
        text(graphics, number, cx + 10, cy + 32, 0xFFFFFFFF, true);
        boolean valid = isValidNumber(number);
        // The hint line only fits when the card is at least 78 pixels tall.
        if (ch >= 78) text(graphics, "ID unico de 10 digitos", cx + 10, cy + 50, 0xFF64748B, false);
        int buttonY = cy + ch - 22;
        // Rebuilt every frame, so mouseClicked always tests the position drawn most recently.
        copyButton = new Rect(cx + 10, buttonY, cw - 20, 18);
        drawCardButton(graphics, copyButton, "Copiar numero", valid, mouseX, mouseY);
        if (inside(cx, cy, cw, ch, mouseX, mouseY)) PhoneTooltip.show(graphics, font, "Telefono \u00b7 " + number, mouseX, mouseY);
        // Drawn after the card tooltip so the button text replaces it while hovering the button.
        if (click(copyButton, mouseX, mouseY)) PhoneTooltip.show(graphics, font, valid ? "Copiar numero" : "Sin numero valido", mouseX, mouseY);
    }
    private void drawCardButton(GuiGraphicsExtractor graphics, Rect r, String label, boolean enabled, int mouseX, int mouseY) {
        boolean hover = enabled && inside(r.x(), r.y(), r.w(), r.h(), mouseX, mouseY);
        UiDraw.box(graphics, r.x(), r.y(), r.w(), r.h(), 5, enabled ? (hover ? 0x66FFFFFF : 0x33FFFFFF) : 0x22FFFFFF, enabled ? 0x44FFFFFF : 0x22FFFFFF);
        String fitted = fit(label, r.w() - 6); int w = font.width(fitted);
        text(graphics, fitted, r.x() + (r.w() - w) / 2, r.y() + (r.h() - 8) / 2, enabled ? (hover ? 0xFFFFFFFF : 0xFFE2E8F0) : 0xFF64748B, false);
    }
    private String phoneDigits(String number) {
        if (number == null) return "";
        // Keeps digits only and accepts exactly ten: "(55) 1234-5678" gives "5512345678", while
        // nine or eleven digits give "".
        String digits = number.replaceAll("[^0-9]", "");
        return digits.length() == 10 ? digits : "";
    }
    private boolean isValidNumber(String number) { return !phoneDigits(number).isEmpty(); }
    private void copyNumberToClipboard() {
        // Copies only the ten bare digits, not the lore text as written, and stops with a toast if
        // there are not exactly ten.
        String number = phoneDigits(phoneNumber(item(PHONE_SLOT)));
        if (number.isEmpty()) { PhoneToast.show("No pude leer el numero"); return; }
        Minecraft mc = Minecraft.getInstance();
        mc.keyboardHandler.setClipboard(number);
        // The digits are set through Minecraft's keyboard handler and again directly on the GLFW
        // window; a failure of the GLFW call is ignored.
        try { GLFW.glfwSetClipboardString(mc.getWindow().handle(), number); } catch (Throwable ignored) {}
        // Shows the header notice for 2.2 seconds, alongside the toast and a click sound.
        notice = "Numero copiado"; noticeUntil = System.currentTimeMillis() + 2200L;
        PhoneToast.show("Numero copiado: " + number); PhoneSounds.click();
    }
    private void drawBirthdayCard(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Rect r = birthdayRect; boolean hover = inside(r.x(), r.y(), r.w(), r.h(), mouseX, mouseY);
        UiDraw.roundedGradient(graphics, r.x(), r.y(), r.w(), r.h(), 10, 0xFF0D1828, 0xFF101F34);
        UiDraw.outline(graphics, r.x(), r.y(), r.w(), r.h(), 10, hover ? 0x55FFFFFF : 0x2AFFFFFF);
        ItemStack cake = item(BIRTHDAY_SLOT);
        if (!cake.isEmpty()) graphics.item(cake, r.x() + 6, r.y() + 2);
        text(graphics, "Cumpleanos", r.x() + 28, r.y() + 6, 0xFFFFFFFF, true);
        // An empty birthday value shows the "Sin fecha" placeholder in the muted grey.
        String bd = birthdayValue(cake); String shown = bd.isEmpty() ? "Sin fecha" : bd; int color = bd.isEmpty() ? 0xFF64748B : 0xFFE2E8F0;
        text(graphics, shown, r.x() + r.w() - 10 - font.width(shown), r.y() + 6, color, true);
        // The edit hint appears only for a viewer who passes canEdit.
        if (canEdit() && hover) PhoneTooltip.show(graphics, font, "Click para editar", mouseX, mouseY);
    }
    private int drawTextCard(GuiGraphicsExtractor graphics, Rect r, String title, ItemStack icon, int scroll, int mouseX, int mouseY) {
        UiDraw.roundedGradient(graphics, r.x(), r.y(), r.w(), r.h(), 12, 0xFF0D1828, 0xFF101F34);
        UiDraw.outline(graphics, r.x(), r.y(), r.w(), r.h(), 12, 0x2AFFFFFF);
        if (!icon.isEmpty()) graphics.item(icon, r.x() + 8, r.y() + 8);
        text(graphics, title, r.x() + 28, r.y() + 8, 0xFFFFFFFF, true);
        // The offset is clamped to lines minus visible rows; with 12 lines and 5 visible rows the
        // maximum is 7, so a stored scroll of 9 is drawn at 7.
        List<String> lines = displayLines(icon, r); int visible = visibleLines(r), max = Math.max(0, lines.size() - visible), offset = Math.max(0, Math.min(scroll, max));
        // Returning 0 for empty lore resets that card's stored scroll.
        if (lines.isEmpty()) { text(graphics, "Sin contenido.", r.x() + 10, r.y() + 27, 0xFF64748B, false); return 0; }
        int y = r.y() + 27;
        for (int i = offset; i < Math.min(lines.size(), offset + visible); i++) {
            // Lines starting with "click" in any case are greyed out as hints.
            String line = lines.get(i); text(graphics, line, r.x() + 10, y, line.toLowerCase(Locale.ROOT).startsWith("click") ? 0xFF64748B : 0xFFCBD5E1, false); y += 10;
        }
        drawScrollbar(graphics, r, offset, lines.size(), visible);
        if (inside(r.x(), r.y(), r.w(), r.h(), mouseX, mouseY)) PhoneTooltip.show(graphics, font, title, mouseX, mouseY);
        return offset;
    }
    private List<String> displayLines(ItemStack stack, Rect r) {
        List<String> out = new ArrayList<>(); int maxWidth = Math.max(20, r.w() - 24);
        for (Component c : lore(stack)) {
            String part = c.getString().trim();
            if (part.isEmpty()) continue;
            // Wraps by pixel width and not at word boundaries, trimming each remainder; stopping
            // on an empty cut prevents an endless loop when one character is wider than maxWidth.
            while (!part.isEmpty() && font.width(part) > maxWidth) { String cut = font.plainSubstrByWidth(part, maxWidth); if (cut.isEmpty()) break; out.add(cut); part = part.substring(cut.length()).trim(); }
            if (!part.isEmpty()) out.add(part);
        }
        return out;
    }
    /**
     * Rows of 10 pixels below a 32-pixel header area, at least one; an 80-pixel card shows 4.
     */
    private int visibleLines(Rect r) { return Math.max(1, (r.h() - 32) / 10); }
    private void drawScrollbar(GuiGraphicsExtractor graphics, Rect r, int offset, int lineCount, int visible) {
        // Returning early when everything fits also guarantees that max below is positive before
        // it is used as a divisor.
        if (lineCount <= visible) return;
        int x = r.x() + r.w() - 6, y = r.y() + 27, height = r.h() - 34;
        UiDraw.roundedRect(graphics, x, y, 2, height, 1, 0x22FFFFFF);
        // The thumb is proportional, with a 10-pixel minimum; height 46, 4 visible of 10 lines
        // gives thumb 18, and offset 3 of 6 puts it (46-18)*3/6 = 14 pixels down.
        int thumb = Math.max(10, height * visible / lineCount), max = lineCount - visible;
        UiDraw.roundedRect(graphics, x, y + (height - thumb) * offset / max, 2, thumb, 1, 0x77FFFFFF);
    }
    /**
     * Rewraps the lore exactly as drawTextCard does, so the scroll clamp matches what is drawn.
     */
    private int maxScroll(Rect rect, ItemStack stack) { return Math.max(0, displayLines(stack, rect).size() - visibleLines(rect)); }
    private void drawFooter(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        drawNav(graphics, navHome, "Inicio", mouseX, mouseY);
        drawNav(graphics, navBack, "Volver", mouseX, mouseY);
        drawNav(graphics, navClose, "Cerrar", mouseX, mouseY);
    }
    private void drawNav(GuiGraphicsExtractor graphics, Rect r, String label, int mouseX, int mouseY) {
        if (r == null) return; boolean hover = inside(r.x(), r.y(), r.w(), r.h(), mouseX, mouseY);
        // The icon is chosen from the label text; "Salir" also maps to the close icon.
        PhoneNavIcons.Kind kind = "Inicio".equalsIgnoreCase(label) ? PhoneNavIcons.Kind.HOME
                : "Cerrar".equalsIgnoreCase(label) || "Salir".equalsIgnoreCase(label) ? PhoneNavIcons.Kind.CLOSE : PhoneNavIcons.Kind.BACK;
        PhoneNavIcons.button(graphics, r.x(), r.y(), r.w(), r.h(), kind, hover);
        if (hover) PhoneTooltip.show(graphics, font, label, mouseX, mouseY);
    }
    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Any button other than the left is consumed without action.
        if (event.button() != 0) return true;
        // Home and back both reopen the main phone screen.
        if (click(navHome, event.x(), event.y())) { openPhone(); return true; }
        if (click(navBack, event.x(), event.y())) { openPhone(); return true; }
        if (click(navClose, event.x(), event.y())) { onClose(); return true; }
        if (click(copyButton, event.x(), event.y())) { copyNumberToClipboard(); return true; }
        // The birthday, bio and notes cards act as edit targets only for a viewer who passes
        // canEdit; the bio and notes editors start from the current lore text.
        if (canEdit()) {
            if (click(birthdayRect, event.x(), event.y())) { PhoneBirthdayScreen.open(birthdayValue(item(BIRTHDAY_SLOT))); return true; }
            if (click(bioRect, event.x(), event.y())) { PhoneTextEditScreen.open("bio", "Editar biografia", PhoneTextEditScreen.textFromLore(item(BIO_SLOT)), 200); return true; }
            if (click(notesRect, event.x(), event.y())) { PhoneTextEditScreen.open("notes", "Editar notas", PhoneTextEditScreen.textFromLore(item(NOTES_SLOT)), 500); return true; }
        }
        // A click outside the phone closes the screen; a click inside that hits nothing is still
        // consumed.
        if (!inside(phoneX, phoneY, phoneW, phoneH, event.x(), event.y())) { onClose(); return true; }
        return true;
    }
    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY != 0) {
            // Scrolling up moves one line toward the top, and scrolling down moves one line
            // further.
            int direction = scrollY > 0 ? -1 : 1;
            if (inside(bioRect.x(), bioRect.y(), bioRect.w(), bioRect.h(), mouseX, mouseY)) { bioScroll = clamp(bioScroll + direction, 0, maxScroll(bioRect, item(BIO_SLOT))); return true; }
            if (inside(notesRect.x(), notesRect.y(), notesRect.w(), notesRect.h(), mouseX, mouseY)) { notesScroll = clamp(notesScroll + direction, 0, maxScroll(notesRect, item(NOTES_SLOT))); return true; }
        }
        // Scrolls outside both text cards go to the base class.
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
    private int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }
    /**
     * Closes this screen first, then opens the main PhoneScreen with -1.
     */
    private void openPhone() { onClose(); Minecraft.getInstance().gui.setScreen(new PhoneScreen(-1)); }
    private LivingEntity resolveEntity(ItemStack head) {
        Minecraft client = Minecraft.getInstance();
        // The model is looked up in order: the viewer, a player loaded in the level, the cached
        // preview, and then a new RemotePlayer.
        if (client.player == null || client.level == null) return null;
        GameProfile profile = headProfile(head); UUID uuid = profile == null ? null : profile.id(); if (uuid == null) return null;
        if (client.player.getUUID().equals(uuid)) return client.player;
        LivingEntity live = client.level.getPlayerByUUID(uuid); if (live != null) return live;
        // The cache is reused only in the same level, so changing worlds builds a fresh preview.
        if (previewEntity != null && uuid.equals(previewUuid) && previewEntity.level() == client.level) return previewEntity;
        try {
            GameProfile fallback = profile;
            PlayerInfo info = client.getConnection() == null ? null : client.getConnection().getPlayerInfo(uuid);
            // Prefers the tab-list profile over the head's partial profile when the connection
            // knows this UUID.
            if (info != null) fallback = info.getProfile();
            RemotePlayer remote = new RemotePlayer(client.level, fallback);
            previewUuid = uuid; previewEntity = remote;
            return remote;
        } catch (Throwable ignored) { return null; }
    }
    /**
     * Returns null for an empty stack or a missing profile component; an id may still be absent
     * from the partial profile.
     */
    private GameProfile headProfile(ItemStack head) { if (head.isEmpty()) return null; ResolvableProfile profile = head.get(DataComponents.PROFILE); return profile == null ? null : profile.partialProfile(); }
    /**
     * A missing number shows the "Sin numero" placeholder, which has no digits and so fails
     * isValidNumber.
     */
    private String phoneNumber(ItemStack stack) { List<Component> lore = lore(stack); return lore.isEmpty() ? "Sin numero" : lore.get(0).getString(); }
    /**
     * Maps the placeholder "Sin fecha", with or without a full stop, to "", so the card and the
     * birthday editor both see no date.
     */
    private String birthdayValue(ItemStack stack) { List<Component> lore = lore(stack); if (lore.isEmpty()) return ""; String value = lore.get(0).getString().trim(); return value.equalsIgnoreCase("Sin fecha.") || value.equalsIgnoreCase("Sin fecha") ? "" : value; }
    private List<Component> lore(ItemStack stack) { if (stack.isEmpty()) return List.of(); ItemLore lore = stack.get(DataComponents.LORE); return lore == null ? List.of() : lore.lines(); }
    private boolean click(Rect r, double mx, double my) { return r != null && inside(r.x(), r.y(), r.w(), r.h(), mx, my); }
    /**
     * Edges are inclusive, so a rectangle registers hits across w+1 by h+1 pixels.
     */
    private boolean inside(int x, int y, int w, int h, double mx, double my) { return mx >= x && mx <= x + w && my >= y && my <= y + h; }
    private String fit(String text, int maxWidth) {
        // Widths of 6 or less give an empty string; longer text is cut 4 pixels short and ends
        // with "..".
        if (maxWidth <= 6) return "";
        if (font.width(text) <= maxWidth) return text;
        return font.plainSubstrByWidth(text, Math.max(4, maxWidth - 4)) + "..";
    }
    private void text(GuiGraphicsExtractor graphics, String value, int x, int y, int color, boolean bold) {
        MutableComponent component = Component.literal(value);
        if (bold) component = component.withStyle(ChatFormatting.BOLD);
        graphics.text(font, component, x, y, color);
    }
    /**
     * Screen-space rectangle shared by drawing and click tests.
     */
    private record Rect(int x, int y, int w, int h) { }
}
