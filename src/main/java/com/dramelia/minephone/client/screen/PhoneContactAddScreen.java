/*
 * Phone-styled form that collects a contact name and a number and submits them as a chat command.
 * Each init recomputes the layout and rebuilds both EditBox widgets, carrying their text and which
 * one had focus across the rebuild. Saving comes from the Save button or Enter: it trims the name,
 * strips non-digits from the number, and needs exactly ten digits, otherwise it sets an error
 * line. The name is sent Base64-encoded from UTF-8, so it travels as one token with no spaces.
 * Cancel and Escape close the form and request the contacts list.
 */
package com.dramelia.minephone.client.screen;

import com.dramelia.minephone.client.ui.UiDraw;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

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

// Formulario "Nuevo contacto" del telefono: nombre + numero (10 digitos). Guarda via comando.
public class PhoneContactAddScreen extends Screen {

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
    private Rect saveRect;
    private Rect cancelRect;
    private Rect nameField;
    private Rect numberField;
    private EditBox nameBox;
    private EditBox numberBox;
    private String error = "";

    public PhoneContactAddScreen() {
        super(Component.literal("Nuevo contacto"));
    }

    public static void open() {
        Minecraft.getInstance().gui.setScreen(new PhoneContactAddScreen());
    }

    @Override
    protected void init() {
        // Read from the old boxes before they are replaced, so a resize keeps the typed text and
        // the focus. On the first init both boxes are null and both values start empty.
        boolean focusNumber = numberBox != null && getFocused() == numberBox;
        String nameValue = nameBox == null ? "" : nameBox.getValue();
        String numberValue = numberBox == null ? "" : numberBox.getValue();
        super.init();
        computeLayout();

        nameBox = new EditBox(font, nameField.x() + 10, nameField.y() + 5, nameField.w() - 20, 12, Component.literal("Nombre"));
        nameBox.setBordered(false);
        nameBox.setTextColor(0xFFE2E8F0);
        nameBox.setTextShadow(false);
        nameBox.setMaxLength(32);
        nameBox.setHint(Component.literal("Nombre del contacto"));
        nameBox.setValue(nameValue);
        addRenderableWidget(nameBox);

        numberBox = new EditBox(font, numberField.x() + 10, numberField.y() + 5, numberField.w() - 20, 12, Component.literal("Numero"));
        numberBox.setBordered(false);
        numberBox.setTextColor(0xFFE2E8F0);
        numberBox.setTextShadow(false);
        // The box allows 14 characters while save keeps only digits, so input with spaces between
        // digit groups still passes as long as exactly ten digits remain.
        numberBox.setMaxLength(14);
        numberBox.setHint(Component.literal("10 digitos"));
        numberBox.setValue(numberValue);
        addRenderableWidget(numberBox);
        // Focus goes back to the number box only if it held focus before the rebuild.
        setInitialFocus(focusNumber ? numberBox : nameBox);
    }

    @Override
    protected void setInitialFocus() {
        setInitialFocus(nameBox);
    }

    private void computeLayout() {
        // Example on a 640 by 360 window: phoneW 460, phoneH 300, phoneX 90, phoneY 30. The bezel
        // is 460 / 40 = 11, so screenH = 278 and the header is 48.
        phoneW = Math.min(width - 16, 460);
        phoneH = Math.min(height - 8, 300);
        phoneX = (width - phoneW) / 2;
        phoneY = (height - phoneH) / 2;

        int bezel = Math.max(8, Math.min(12, phoneW / 40));
        screenX = phoneX + bezel;
        screenY = phoneY + bezel;
        screenW = phoneW - bezel * 2;
        screenH = phoneH - bezel * 2;

        int headerH = screenH < 260 ? 40 : 48;
        contentTop = screenY + headerH;
        contentBottom = screenY + screenH - 30;
        contentX = screenX + 24;
        contentW = screenW - 48;

        int fieldH = 24;
        // Each field sits below room for the label that drawField puts 12 pixels above its box.
        // The number field starts 48 pixels below the name field.
        int y = contentTop + 16;
        nameField = new Rect(contentX, y, contentW, fieldH);
        numberField = new Rect(contentX, y + 48, contentW, fieldH);

        // Both 120-wide buttons sit 22 pixels above contentBottom, Cancel at the left edge and
        // Save at the right.
        int buttonsY = contentBottom - 22;
        cancelRect = new Rect(contentX, buttonsY, 120, 20);
        saveRect = new Rect(contentX + contentW - 120, buttonsY, 120, 20);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, width, height, 0xB4000000);
        drawPhoneFrame(graphics);
        graphics.enableScissor(screenX, screenY, screenX + screenW, screenY + screenH);

        drawHeader(graphics);
        drawField(graphics, nameField, "Nombre");
        drawField(graphics, numberField, "Numero de telefono");
        drawButton(graphics, cancelRect, "Cancelar", false, mouseX, mouseY);
        drawButton(graphics, saveRect, "Guardar", true, mouseX, mouseY);
        // Drawn only after a failed save, 14 pixels above the buttons.
        if (!error.isEmpty()) {
            text(graphics, error, contentX, saveRect.y() - 14, 0xFFF87171, false);
        }
        // The base class draws the EditBox widgets after the field boxes, so the typed text
        // appears on top, still inside the scissor.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.disableScissor();
    }

    private void drawPhoneFrame(GuiGraphicsExtractor graphics) {
        int radius = Math.max(20, Math.min(32, phoneW / 16));
        UiDraw.softShadow(graphics, phoneX, phoneY, phoneW, phoneH, radius);
        UiDraw.roundedRect(graphics, phoneX, phoneY, phoneW, phoneH, radius, 0xFF05070B);
        UiDraw.roundedRect(graphics, phoneX + 3, phoneY + 3, phoneW - 6, phoneH - 6, radius - 3, 0xFF141B27);
        UiDraw.roundedGradient(graphics, screenX, screenY, screenW, screenH, Math.max(16, radius - 7), 0xFF0A101C, 0xFF101C30);
        UiDraw.outline(graphics, phoneX, phoneY, phoneW, phoneH, radius, 0x26FFFFFF);
    }

    private void drawHeader(GuiGraphicsExtractor graphics) {
        text(graphics, "Nuevo contacto", screenX + 18, screenY + 18, 0xFFFFFFFF, true);
        text(graphics, "Nombre y numero de 10 digitos", screenX + 18, screenY + 32, 0xFF64748B, false);
        graphics.fill(screenX + 18, contentTop - 8, screenX + screenW - 18, contentTop - 7, 0x33FFFFFF);
    }

    private void drawField(GuiGraphicsExtractor graphics, Rect rect, String label) {
        text(graphics, label, rect.x(), rect.y() - 12, 0xFF94A3B8, false);
        UiDraw.box(graphics, rect.x(), rect.y(), rect.w(), rect.h(), 7, 0xFF0B1728, 0x33FFFFFF);
    }

    private void drawButton(GuiGraphicsExtractor graphics, Rect rect, String label, boolean primary, int mouseX, int mouseY) {
        boolean hover = inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
        int fill = primary ? (hover ? 0xFF1D4F8A : 0xFF17365A) : (hover ? 0x55FFFFFF : 0x33FFFFFF);
        UiDraw.box(graphics, rect.x(), rect.y(), rect.w(), rect.h(), 7, fill, hover ? 0x66FFFFFF : 0x22FFFFFF);
        String fitted = fit(label, rect.w() - 4);
        int width = font.width(fitted);
        text(graphics, fitted, rect.x() + (rect.w() - width) / 2, rect.y() + 6, 0xFFFFFFFF, true);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button can hit Save or Cancel; all other clicks fall through to the base
        // class, which gives focus to the EditBoxes.
        if (event.button() == 0) {
            if (click(saveRect, event.x(), event.y())) {
                save();
                return true;
            }
            if (click(cancelRect, event.x(), event.y())) {
                cancel();
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape goes through cancel instead of only closing the screen. Enter and keypad Enter
        // save from either field.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            cancel();
            return true;
        }
        if (event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_KP_ENTER) {
            save();
            return true;
        }
        // Other keys reach the focused EditBox through the base class.
        return super.keyPressed(event);
    }

    private void save() {
        String name = nameBox == null ? "" : nameBox.getValue().trim();
        // Removes every non-digit, so "12 34 56 78 90" becomes "1234567890" and passes the length
        // check.
        String digits = numberBox == null ? "" : numberBox.getValue().replaceAll("\\D", "");
        if (name.isEmpty()) {
            error = "Escribe un nombre.";
            return;
        }
        if (digits.length() != 10) {
            error = "El numero debe tener 10 digitos.";
            return;
        }
        Minecraft client = Minecraft.getInstance();
        // With no player connection, save returns without sending, keeping the screen open.
        if (client.player == null || client.player.connection == null) {
            return;
        }
        String encoded = Base64.getEncoder().encodeToString(name.getBytes(StandardCharsets.UTF_8));
        client.player.connection.sendCommand("phone contact add " + encoded + " " + digits);
        // The form closes only after the command is sent.
        onClose();
    }

    private void cancel() {
        Minecraft client = Minecraft.getInstance();
        // The client is fetched first, then the form closes before the contacts command goes out.
        onClose();
        if (client.player != null && client.player.connection != null) {
            client.player.connection.sendCommand("phone contacts");
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private boolean click(Rect rect, double mouseX, double mouseY) {
        return rect != null && inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
    }

    private boolean inside(int x, int y, int width, int height, double mouseX, double mouseY) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    private String fit(String value, int maxWidth) {
        // Unlike the color screen's version, there is no null check here; labels passed in are
        // literals.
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

    private record Rect(int x, int y, int w, int h) {
    }
}
