/*
 * Shows a modal phone-style screen where the player renames or deletes one contact, identified by
 * UUID. Each choice becomes a chat command sent through the player's connection. init runs
 * computeLayout and then rebuilds the name EditBox, so the rectangles it hit-tests and draws
 * always match the current window size. Drawing and clicks both branch on confirmDelete: while it
 * is set, only the No / Si, eliminar pair is drawn and every left click is consumed. Save, delete
 * and cancel close the screen, but save and delete only do so when a player connection exists.
 */
package com.dramelia.minephone.client.screen;

import com.dramelia.minephone.client.ui.UiDraw;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.lwjgl.glfw.GLFW;

public class PhoneContactEditScreen extends Screen {
    /**
     * Contact key sent in the rename and remove commands. It is stored as given, while the three
     * strings below turn null into empty.
     */
    private final UUID contact;
    private final String username;
    private final String phone;
    private final String currentName;
    /**
     * Only picks the colour of the status dot in the header.
     */
    private final boolean online;

    /**
     * Pixel layout recomputed by computeLayout on every init and read by both drawing and click
     * tests.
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

    /**
     * confirmYes and confirmNo have the same bounds as cancelRect and saveRect, so confirmDelete
     * decides which pair is drawn and tested.
     */
    private Rect nameField;
    private Rect saveRect;
    private Rect cancelRect;
    private Rect deleteRect;
    private Rect confirmYes;
    private Rect confirmNo;
    private EditBox nameBox;
    /**
     * Shown above the button row only when non-empty; opening the delete prompt clears it.
     */
    private String error = "";
    /**
     * Set by the Eliminar button; cleared by No or the first Escape.
     */
    private boolean confirmDelete;

    public PhoneContactEditScreen(UUID contact, String username, String phone, String currentName, boolean online) {
        super(Component.literal("Editar contacto"));
        this.contact = contact;
        // Null becomes empty so drawing, fit and the @ prefix never see null.
        this.username = username == null ? "" : username;
        this.phone = phone == null ? "" : phone;
        this.currentName = currentName == null ? "" : currentName;
        this.online = online;
    }

    public static void open(UUID contact, String username, String phone, String currentName, boolean online) {
        // Replaces the current screen with a fresh instance, so no typed text or prompt state
        // carries over from an earlier edit screen.
        Minecraft.getInstance().gui.setScreen(new PhoneContactEditScreen(contact, username, phone, currentName, online));
    }

    @Override
    protected void init() {
        // Keep the typed name across re-inits (e.g. window resize)
        String value = this.nameBox == null ? this.currentName : this.nameBox.getValue();
        // On first open nameBox is null, so the box starts with currentName.
        super.init();
        // Layout must come first because the EditBox is placed inside nameField.
        this.computeLayout();
        // The box is inset 10 px on each side and 5 px down, inside the rounded box drawn by
        // drawField; a 300 px field gives a 280 px box.
        this.nameBox = new EditBox(this.font, this.nameField.x() + 10, this.nameField.y() + 5, this.nameField.w() - 20, 12, Component.literal("Nombre"));
        // Borderless because drawField paints its own box behind it.
        this.nameBox.setBordered(false);
        this.nameBox.setTextColor(0xFFE2E8F0);
        this.nameBox.setTextShadow(false);
        // Same 32 limit that save applies again after trimming.
        this.nameBox.setMaxLength(32);
        this.nameBox.setHint(Component.literal("Nombre del contacto"));
        this.nameBox.setValue(value);
        this.addRenderableWidget(this.nameBox);
        this.setInitialFocus(this.nameBox);
    }

    protected void setInitialFocus() {
        this.setInitialFocus(this.nameBox);
    }

    private void computeLayout() {
        // The frame is at most 460 x 300, with 8 px side margins and 4 px top and bottom, then
        // centred. A 400 x 250 window gives 384 x 242 at (8, 4).
        this.phoneW = Math.min(this.width - 16, 460);
        this.phoneH = Math.min(this.height - 8, 300);
        this.phoneX = (this.width - this.phoneW) / 2;
        this.phoneY = (this.height - this.phoneH) / 2;
        // Bezel is phoneW/40 clamped to 8..12: 460 wide gives 11, and 384 wide gives 9.
        int bezel = Math.max(8, Math.min(12, this.phoneW / 40));
        this.screenX = this.phoneX + bezel;
        this.screenY = this.phoneY + bezel;
        this.screenW = this.phoneW - bezel * 2;
        this.screenH = this.phoneH - bezel * 2;
        // Below 260 px of inner height the header shrinks from 48 to 40, which pulls everything
        // placed from contentTop upward.
        int headerH = this.screenH < 260 ? 40 : 48;
        this.contentTop = this.screenY + headerH;
        // 30 px is kept free at the bottom; the button row sits 22 px above contentBottom.
        this.contentBottom = this.screenY + this.screenH - 30;
        this.contentX = this.screenX + 24;
        this.contentW = this.screenW - 48;
        int fieldH = 24;
        // 52 px leaves room for the phone number at +16, the delete question at +32 and the field
        // label at +40.
        int y = this.contentTop + 52;
        this.nameField = new Rect(this.contentX, y, this.contentW, fieldH);
        int buttonsY = this.contentBottom - 22;
        // Delete is left-aligned. Save fills the last 96 px, and cancel takes the 92 px before it,
        // leaving an 8 px gap.
        this.deleteRect = new Rect(this.contentX, buttonsY, 104, 20);
        this.cancelRect = new Rect(this.contentX + this.contentW - 196, buttonsY, 92, 20);
        this.saveRect = new Rect(this.contentX + this.contentW - 96, buttonsY, 96, 20);
        // Same bounds as cancel and save, so on screen Si, eliminar takes Cancelar's place and No
        // takes Guardar's.
        this.confirmYes = new Rect(this.contentX + this.contentW - 196, buttonsY, 92, 20);
        this.confirmNo = new Rect(this.contentX + this.contentW - 96, buttonsY, 96, 20);
    }

    /**
     * Left empty so nothing is drawn behind the screen; extractRenderState paints its own dim
     * overlay.
     */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Dims the whole window with black at alpha 0xB4 before the frame is drawn.
        graphics.fill(0, 0, this.width, this.height, 0xB4000000);
        this.drawPhoneFrame(graphics);
        // Everything until disableScissor, including the EditBox drawn by super, is clipped to the
        // inner screen rectangle.
        graphics.enableScissor(this.screenX, this.screenY, this.screenX + this.screenW, this.screenY + this.screenH);
        this.drawHeader(graphics);
        this.drawField(graphics, this.nameField, "Nombre");
        if (this.confirmDelete) {
            this.drawButton(graphics, this.confirmNo, "No", false, mouseX, mouseY);
            this.drawButton(graphics, this.confirmYes, "Si, eliminar", true, mouseX, mouseY);
        } else {
            this.drawButton(graphics, this.deleteRect, "Eliminar", false, mouseX, mouseY);
            this.drawButton(graphics, this.cancelRect, "Cancelar", false, mouseX, mouseY);
            this.drawButton(graphics, this.saveRect, "Guardar", true, mouseX, mouseY);
        }
        if (!this.error.isEmpty()) {
            // Drawn 14 px above the button row, in the same colour as the delete question.
            this.text(graphics, this.error, this.contentX, this.saveRect.y() - 14, -495247, false);
        }
        // Draws the added widgets, here the name EditBox, over the field box drawn above.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.disableScissor();
    }

    private void drawPhoneFrame(GuiGraphicsExtractor graphics) {
        // Radius is phoneW/16 clamped to 20..32, so 460 wide gives 28.
        int radius = Math.max(20, Math.min(32, this.phoneW / 16));
        UiDraw.softShadow(graphics, this.phoneX, this.phoneY, this.phoneW, this.phoneH, radius);
        UiDraw.roundedRect(graphics, this.phoneX, this.phoneY, this.phoneW, this.phoneH, radius, 0xFF05070B);
        UiDraw.roundedRect(graphics, this.phoneX + 3, this.phoneY + 3, this.phoneW - 6, this.phoneH - 6, radius - 3, 0xFF141B27);
        // The inner screen uses the radius minus 7, at least 16, so its corners follow the outer
        // frame inside the bezel.
        UiDraw.roundedGradient(graphics, this.screenX, this.screenY, this.screenW, this.screenH, Math.max(16, radius - 7), 0xFF0A101C, 0xFF101C30);
        UiDraw.outline(graphics, this.phoneX, this.phoneY, this.phoneW, this.phoneH, radius, 0x26FFFFFF);
    }

    private void drawHeader(GuiGraphicsExtractor graphics) {
        this.text(graphics, "Editar contacto", this.screenX + 18, this.screenY + 14, 0xFFFFFFFF, true);
        // An empty username gives an empty line rather than a lone @.
        String user = this.username.isEmpty() ? "" : "@" + this.username;
        this.text(graphics, this.fit(user, this.contentW), this.screenX + 18, this.screenY + 28, 0xFF94A3B8, false);
        int dotColor = this.online ? 0xFF34D399 : 0xFF64748B;
        // 7 px dot near the top-right: green when online, grey otherwise.
        UiDraw.roundedRect(graphics, this.screenX + this.screenW - 24, this.screenY + 16, 7, 7, 4, dotColor);
        this.text(graphics, this.fit(this.phone, this.contentW), this.contentX, this.contentTop + 16, 0xFFCBD5E1, false);
        if (this.confirmDelete) {
            // fit measures pixels, so the name gets only 24 px of text. A longer name is cut to 20
            // px plus two dots.
            String question = "\u00bfEliminar a " + this.fit(this.currentName, 24) + "?";
            this.text(graphics, question, this.contentX, this.contentTop + 32, -495247, false);
        }
        // One-pixel divider 8 px above contentTop, inset 18 px from each side.
        graphics.fill(this.screenX + 18, this.contentTop - 8, this.screenX + this.screenW - 18, this.contentTop - 7, 0x33FFFFFF);
    }

    private void drawField(GuiGraphicsExtractor graphics, Rect rect, String label) {
        this.text(graphics, label, rect.x(), rect.y() - 12, 0xFF94A3B8, false);
        UiDraw.box(graphics, rect.x(), rect.y(), rect.w(), rect.h(), 7, 0xFF0B1728, 0x33FFFFFF);
    }

    private void drawButton(GuiGraphicsExtractor graphics, Rect rect, String label, boolean primary, int mouseX, int mouseY) {
        boolean hover = this.inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
        // Primary buttons are blue and the rest translucent white. Hovering lightens the fill and
        // brightens the border.
        int fill = primary ? (hover ? 0xFF1D4F8A : 0xFF17365A) : (hover ? 0x55FFFFFF : 0x33FFFFFF);
        UiDraw.box(graphics, rect.x(), rect.y(), rect.w(), rect.h(), 7, fill, hover ? 0x66FFFFFF : 0x22FFFFFF);
        // The label is fitted 4 px narrower than the button, then centred using its measured
        // width.
        String fitted = this.fit(label, rect.w() - 4);
        int width = this.font.width(fitted);
        this.text(graphics, fitted, rect.x() + (rect.w() - width) / 2, rect.y() + 6, 0xFFFFFFFF, true);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only left clicks are handled here. Other buttons and left clicks that miss every
        // rectangle fall through to super, which reaches the EditBox.
        if (event.button() == 0) {
            if (this.confirmDelete) {
                if (this.click(this.confirmYes, event.x(), event.y())) {
                    this.deleteContact();
                    return true;
                }
                if (this.click(this.confirmNo, event.x(), event.y())) {
                    this.confirmDelete = false;
                    return true;
                }
                // Any other left click during the prompt is consumed, so the hidden buttons and
                // the name box can't react.
                return true;
            }
            if (this.click(this.saveRect, event.x(), event.y())) {
                this.save();
                return true;
            }
            if (this.click(this.cancelRect, event.x(), event.y())) {
                this.cancel();
                return true;
            }
            if (this.click(this.deleteRect, event.x(), event.y())) {
                this.confirmDelete = true;
                this.error = "";
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape first leaves the delete prompt and closes only on a second press, always through
        // cancel rather than the default close.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            if (this.confirmDelete) {
                this.confirmDelete = false;
                return true;
            }
            this.cancel();
            return true;
        }
        // Enter saves in either state, even while the delete prompt is shown, and the key never
        // reaches the EditBox.
        if (event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_KP_ENTER) {
            this.save();
            return true;
        }
        return super.keyPressed(event);
    }

    private void save() {
        // The name is trimmed, then capped at 32 characters; an empty name is still sent.
        String name = this.nameBox == null ? "" : this.nameBox.getValue().trim();
        if (name.length() > 32) {
            name = name.substring(0, 32);
        }
        Minecraft client = Minecraft.getInstance();
        // With no player connection nothing is sent and the screen stays open.
        if (client.player != null && client.player.connection != null) {
            // Name is Base64-encoded so spaces and symbols survive as a single command argument
            String encoded = Base64.getEncoder().encodeToString(name.getBytes(StandardCharsets.UTF_8));
            // The UUID is sent in its standard hyphenated text form. The name Ana, for example, is
            // sent as QW5h.
            client.player.connection.sendCommand("phone contact rename " + this.contact + " " + encoded);
            this.onClose();
        }
    }

    /**
     * Sends the remove command and closes, but only when a connection exists.
     */
    private void deleteContact() {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && client.player.connection != null) {
            client.player.connection.sendCommand("phone contact remove " + this.contact);
            this.onClose();
        }
    }

    private void cancel() {
        Minecraft client = Minecraft.getInstance();
        // Unlike save and delete, cancel always closes first; the contacts command is sent only
        // when a connection exists.
        this.onClose();
        if (client.player != null && client.player.connection != null) {
            client.player.connection.sendCommand("phone contacts");
        }
    }

    /**
     * Keeps the game running while the screen is open.
     */
    public boolean isPauseScreen() {
        return false;
    }

    private boolean click(Rect rect, double mouseX, double mouseY) {
        // A null rect counts as a miss.
        return rect != null && this.inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
    }

    private boolean inside(int x, int y, int width, int height, double mouseX, double mouseY) {
        // Edges are inclusive, so a rect w wide accepts w + 1 pixel columns.
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    /**
     * Text that fits is returned unchanged. Otherwise it is cut to maxWidth - 4 px, at least 4,
     * and two dots are added. Null input or a width of 6 or less gives empty.
     */
    private String fit(String value, int maxWidth) {
        if (value == null || maxWidth <= 6) {
            return "";
        }
        if (this.font.width(value) <= maxWidth) {
            return value;
        }
        return this.font.plainSubstrByWidth(value, Math.max(4, maxWidth - 4)) + "..";
    }

    private void text(GuiGraphicsExtractor graphics, String value, int x, int y, int color, boolean bold) {
        // The literal gets the BOLD style only when bold is set.
        MutableComponent component = Component.literal(value);
        if (bold) {
            component = component.withStyle(ChatFormatting.BOLD);
        }
        graphics.text(this.font, component, x, y, color);
    }

    private record Rect(int x, int y, int w, int h) {
    }
}
