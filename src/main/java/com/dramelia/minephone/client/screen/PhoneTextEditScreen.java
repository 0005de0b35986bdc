/*
 * A phone-styled text editor screen: computeLayout derives every rectangle from the window size,
 * init places a MultiLineEditBox in the computed area, and extractRenderState draws the frame,
 * header, buttons, counter and messages around it. The `type` string selects the behaviour: its
 * value or prefix decides the header hint, the button label, whether empty text is accepted and
 * which commands save() sends. Chat, story comment and generic edits send Base64 text as a begin
 * command, data chunks and a finish command; the phone name goes in a single command. Image
 * messages and new stories first upload pendingShot through PhoneAttachments and send the text
 * only from the success callback. Cancel closes the screen and then sends cancelCommand.
 */
package com.dramelia.minephone.client.screen;

import com.dramelia.minephone.client.ui.UiDraw;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import org.lwjgl.glfw.GLFW;

public class PhoneTextEditScreen extends Screen {
    /**
     * Either a fixed key ("storynew", "phonename") or a prefix followed by an id ("sms:",
     * "smsattach:", "storycomment:"); any other value falls through to the generic edit commands
     * and is sent verbatim after "phone editbegin".
     */
    private final String type;
    private final String heading;
    private final String initialText;
    /**
     * Used as the editor's character limit, as the truncation length in save() and as the
     * denominator of the on-screen counter.
     */
    private final int maxLength;
    private final String cancelCommand;
    /**
     * Only the openImage and openStoryNew factories pass a non-null shot; save() reports an error
     * for those types if it is missing.
     */
    private final PhoneGalleryScreen.Shot pendingShot; // imagen pendiente de subir (mensaje o historia)
    private MultiLineEditBox editor;
    private int phoneX, phoneY, phoneW, phoneH;
    private int screenX, screenY, screenW, screenH;
    private int contentTop, contentBottom;
    private int contentX, contentW;
    private int areaX, areaY, areaW, areaH;
    private Rect saveRect;
    private Rect cancelRect;
    /**
     * error takes precedence over status when drawn; sending blocks a second upload while one is
     * in flight.
     */
    private String error = "";
    private String status = "";
    private boolean sending;

    public PhoneTextEditScreen(String type, String heading, String initialText, int maxLength, String cancelCommand) {
        this(type, heading, initialText, maxLength, cancelCommand, null);
    }

    /**
     * Null initialText becomes an empty editor, and a null cancelCommand falls back to reopening
     * the profile.
     */
    private PhoneTextEditScreen(String type, String heading, String initialText, int maxLength, String cancelCommand, PhoneGalleryScreen.Shot pendingShot) {
        super(Component.literal(heading));
        this.type = type;
        this.heading = heading;
        this.initialText = initialText == null ? "" : initialText;
        this.maxLength = maxLength;
        this.cancelCommand = cancelCommand == null ? "phone profile" : cancelCommand;
        this.pendingShot = pendingShot;
    }

    public static void open(String type, String heading, String initialText, int maxLength) {
        open(type, heading, initialText, maxLength, "phone profile");
    }

    public static void open(String type, String heading, String initialText, int maxLength, String cancelCommand) {
        Minecraft.getInstance().gui.setScreen(new PhoneTextEditScreen(type, heading, initialText, maxLength, cancelCommand));
    }

    // Mensaje con imagen: adjunta `shot` y envia con el texto que se escriba aqui.
    public static void openImage(String peer, PhoneGalleryScreen.Shot shot) {
        // Type "smsattach:" plus the peer marks this as an image message; cancelling returns to
        // that conversation.
        Minecraft.getInstance().gui.setScreen(new PhoneTextEditScreen("smsattach:" + peer, "Mensaje con imagen", "", 500,
                "phone message " + peer, shot));
    }

    // Nueva historia con imagen.
    public static void openStoryNew(PhoneGalleryScreen.Shot shot) {
        Minecraft.getInstance().gui.setScreen(new PhoneTextEditScreen("storynew", "Nueva historia", "", 300,
                "phone historias", shot));
    }

    /**
     * No shot is attached, so saving uses the chunked text path with the story id taken back out
     * of the type.
     */
    public static void openStoryComment(String storyId) {
        Minecraft.getInstance().gui.setScreen(new PhoneTextEditScreen("storycomment:" + storyId, "Comentar", "", 300,
                "phone historia open " + storyId));
    }

    /**
     * Joins the non-blank lore lines with single spaces and stops at the first line starting with
     * "click" in any case; for example "Hola", "", "mundo", "Click para editar" gives "Hola
     * mundo".
     */
    public static String textFromLore(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return "";
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore == null) return "";
        StringBuilder builder = new StringBuilder();
        for (Component line : lore.lines()) {
            String value = line.getString().trim();
            if (value.isEmpty()) continue;
            if (value.toLowerCase(Locale.ROOT).startsWith("click")) break;
            if (builder.length() > 0) builder.append(' ');
            builder.append(value);
        }
        return builder.toString();
    }

    @Override
    protected void init() {
        // init runs again when the window is resized; reading the old editor's value first keeps
        // typed text across the rebuild, while the first call uses initialText.
        String current = editor == null ? initialText : editor.getValue();
        super.init();
        // Must run before the builder because the editor's position and size come from the area
        // fields set here.
        computeLayout();
        editor = MultiLineEditBox.builder()
                .setX(areaX).setY(areaY)
                .setPlaceholder(Component.literal("Escribe aqui..."))
                .setTextColor(0xFFE2E8F0).setTextShadow(false)
                .setCursorColor(0xFF38BDF8)
                .setShowBackground(false).setShowDecorations(true)
                .build(font, areaW, areaH, Component.literal(heading));
        editor.setCharacterLimit(maxLength);
        editor.setValue(current);
        addRenderableWidget(editor);
        setInitialFocus(editor);
    }

    /**
     * Points focus at the current editor instance, which is replaced on every init.
     */
    protected void setInitialFocus() {
        setInitialFocus(editor);
    }

    /**
     * Example for a 427x240 window: phone 411x232 at (8,4), bezel 10, screen 391x212 at (18,14),
     * header 40, content from y=54 to 196, editor area 339x88 at (44,70), buttons at y=174 with
     * cancel at x=36 and save at x=271.
     */
    private void computeLayout() {
        phoneW = Math.min(width - 16, 520);
        phoneH = Math.min(height - 8, 320);
        phoneX = (width - phoneW) / 2;
        phoneY = (height - phoneH) / 2;

        // The bezel scales as phoneW/40 but stays between 8 and 12 pixels.
        int bezel = Math.max(8, Math.min(12, phoneW / 40));
        screenX = phoneX + bezel;
        screenY = phoneY + bezel;
        screenW = phoneW - bezel * 2;
        screenH = phoneH - bezel * 2;

        int headerH = screenH < 260 ? 40 : 48;
        int footerH = 22;
        contentTop = screenY + headerH;
        contentBottom = screenY + screenH - footerH - 8;
        contentX = screenX + 18;
        contentW = screenW - 36;

        areaX = contentX + 8;
        areaY = contentTop + 16;
        areaW = contentW - 16;
        // The 50-pixel floor keeps the editor usable on very small windows even if it then reaches
        // into the button row.
        areaH = Math.max(50, contentBottom - areaY - 38);

        int buttonY = contentBottom - 22;
        cancelRect = new Rect(contentX, buttonY, 120, 20);
        saveRect = new Rect(contentX + contentW - 120, buttonY, 120, 20);
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Sin fondo por defecto; el oscurecido se dibuja en extractRenderState.
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole window, since the background hook draws nothing.
        graphics.fill(0, 0, width, height, 0xB4000000);
        drawPhoneFrame(graphics);
        // Everything drawn up to disableScissor, including the widgets drawn by super, is clipped
        // to the phone screen rectangle.
        graphics.enableScissor(screenX, screenY, screenX + screenW, screenY + screenH);
        drawHeader(graphics);
        UiDraw.roundedGradient(graphics, areaX - 5, areaY - 5, areaW + 10, areaH + 10, 10, 0xFF0B1728, 0xFF0E1F33);
        UiDraw.outline(graphics, areaX - 5, areaY - 5, areaW + 10, areaH + 10, 10, 0x2AFFFFFF);
        drawButton(graphics, cancelRect, "Cancelar", false, mouseX, mouseY);
        drawButton(graphics, saveRect, actionLabel(), true, mouseX, mouseY);
        // Contador de caracteres junto al boton de guardar.
        String counter = (editor == null ? 0 : editor.getValue().length()) + "/" + maxLength;
        // The counter is right-aligned to end 10 pixels left of the save button and counts the
        // untrimmed editor text.
        text(graphics, counter, saveRect.x() - font.width(counter) - 10, saveRect.y() + 6, 0xFF64748B, false);
        if (!error.isEmpty()) {
            text(graphics, error, cancelRect.x() + cancelRect.w() + 12, saveRect.y() + 6, 0xFFF87171, false);
        } else if (!status.isEmpty()) {
            text(graphics, status, cancelRect.x() + cancelRect.w() + 12, saveRect.y() + 6, 0xFF38BDF8, false);
        }
        // Called after the custom drawing so the editor widget appears on top of the rounded area
        // behind it.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.disableScissor();
    }

    private void drawPhoneFrame(GuiGraphicsExtractor graphics) {
        // The corner radius follows phoneW/16 clamped to 20..34, so a 411-pixel phone gets 25.
        int radius = Math.max(20, Math.min(34, phoneW / 16));
        UiDraw.softShadow(graphics, phoneX, phoneY, phoneW, phoneH, radius);
        UiDraw.roundedRect(graphics, phoneX, phoneY, phoneW, phoneH, radius, 0xFF05070B);
        UiDraw.roundedRect(graphics, phoneX + 3, phoneY + 3, phoneW - 6, phoneH - 6, radius - 3, 0xFF141B27);
        UiDraw.roundedGradient(graphics, screenX, screenY, screenW, screenH, Math.max(16, radius - 7), 0xFF0A101C, 0xFF101C30);
        UiDraw.outline(graphics, phoneX, phoneY, phoneW, phoneH, radius, 0x26FFFFFF);
    }

    private void drawHeader(GuiGraphicsExtractor graphics) {
        text(graphics, heading, screenX + 16, screenY + 18, 0xFFFFFFFF, true);
        String hint;
        // Checks run in this order, so only sms: chat and generic edit types show the Ctrl+Enter
        // hint.
        if (isPhoneName()) hint = "Nombre visible del telefono (vacio = predeterminado)";
        else if (isStoryNew()) hint = "Opcional: texto para la historia";
        else if (isStoryComment()) hint = "Escribe tu comentario";
        else if (isAttachment()) hint = "Opcional: texto para acompanar la imagen";
        else hint = "Ctrl+Enter para " + actionVerb();
        text(graphics, hint, screenX + 16, screenY + 32, 0xFF64748B, false);
        // One-pixel divider drawn 8 pixels above the content area, between header and editor.
        graphics.fill(screenX + 16, contentTop - 8, screenX + screenW - 16, contentTop - 7, 0x33FFFFFF);
    }

    private void drawButton(GuiGraphicsExtractor graphics, Rect rect, String label, boolean primary, int mouseX, int mouseY) {
        boolean hover = inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
        // Primary buttons use opaque blues; secondary buttons use translucent white, both brighter
        // on hover.
        int fill = primary ? (hover ? 0xFF1D4F8A : 0xFF17365A) : (hover ? 0x55FFFFFF : 0x33FFFFFF);
        int border = hover ? 0x66FFFFFF : 0x22FFFFFF;
        UiDraw.box(graphics, rect.x(), rect.y(), rect.w(), rect.h(), 7, fill, border);
        // Leaves 3 pixels of padding on each side before the label is shortened.
        String fitted = fit(label, rect.w() - 6);
        int width = font.width(fitted);
        text(graphics, fitted, rect.x() + (rect.w() - width) / 2, rect.y() + 6, 0xFFFFFFFF, true);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled, and the two buttons are tested before super so they win
        // even where the editor might overlap them.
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
        // Escape goes through cancel() so the cancel command is sent instead of just closing.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            cancel();
            return true;
        }
        // Enter o Enter del teclado numerico con Ctrl pulsado
        if ((event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_KP_ENTER) && (event.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0) {
            save();
            return true;
        }
        return super.keyPressed(event);
    }

    private String actionVerb() {
        if (isStoryComment()) return "comentar";
        if (isStoryNew()) return "publicar";
        // Both sms: and smsattach: types count as chat; every other type, including phonename,
        // gets the "guardar" wording.
        return isChat() ? "enviar" : "guardar";
    }

    private String actionLabel() {
        if (isStoryComment()) return "Comentar";
        if (isStoryNew()) return "Publicar";
        return isChat() ? "Enviar" : "Guardar";
    }

    private boolean isChat() {
        return type.startsWith("sms:") || type.startsWith("smsattach:");
    }

    private boolean isAttachment() {
        return type.startsWith("smsattach:");
    }

    private boolean isStoryNew() {
        return "storynew".equals(type);
    }

    private boolean isStoryComment() {
        return type.startsWith("storycomment:");
    }

    private boolean isPhoneName() {
        return "phonename".equals(type);
    }

    private void save() {
        if (editor == null) return;
        String value = editor.getValue().trim();
        // Empty text is accepted only for image messages, new stories and the phone name; other
        // types get an error and stay open.
        if (value.isEmpty() && !isAttachment() && !isStoryNew() && !isPhoneName()) {
            error = "Escribe algo antes de " + actionVerb() + ".";
            return;
        }
        // Truncation happens after trimming, so surrounding spaces do not use up the limit.
        if (value.length() > maxLength) value = value.substring(0, maxLength);
        Minecraft client = Minecraft.getInstance();
        // Without a player connection save() returns silently and the screen stays open.
        if (client.player == null || client.player.connection == null) return;
        // Mensaje con imagen o nueva historia: primero sube la imagen al servidor.
        if (isAttachment() || isStoryNew()) {
            if (pendingShot == null) {
                error = "No hay imagen seleccionada.";
                return;
            }
            // A second click or Ctrl+Enter during an upload is ignored until a callback clears the
            // flag.
            if (sending) return;
            sending = true;
            error = "";
            status = "Subiendo imagen...";
            // Copied into locals because the lambdas need effectively final values.
            String finalValue = value;
            boolean story = isStoryNew();
            String peer = isAttachment() ? type.substring("smsattach:".length()) : "";
            PhoneAttachments.upload(pendingShot, story ? "story" : "message", id -> {
                sending = false;
                status = "";
                // If the player has moved to another screen before the upload finishes, the text
                // is not sent and this screen is not closed.
                if (Minecraft.getInstance().gui.screen() != this) return;
                if (story) {
                    // The uploaded id goes into the begin command; the text then follows in chunks
                    // like any other message.
                    sendText(client, "phone story newbegin " + id, "phone story newdata ", "phone story newfinish", finalValue);
                } else {
                    sendAttachment(client, peer, id, finalValue);
                }
                onClose();
            }, failure -> {
                sending = false;
                status = "";
                error = failure;
            });
            return;
        }
        if (isPhoneName()) {
            // An empty name is sent as "-", which the hint presents as restoring the default name.
            String encoded = value.isEmpty() ? "-" : Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
            client.player.connection.sendCommand("phone pref name " + encoded);
            onClose();
            return;
        }
        String begin;
        String dataCommand;
        String finish;
        if (isStoryComment()) {
            String storyId = type.substring("storycomment:".length());
            begin = "phone story commentbegin " + storyId;
            dataCommand = "phone story commentdata ";
            finish = "phone story commentfinish";
        } else if (type.startsWith("sms:")) {
            begin = "phone msgbegin " + type.substring("sms:".length());
            dataCommand = "phone msgdata ";
            finish = "phone msgfinish";
        } else {
            // Any unrecognised type is treated as a generic field edit and sent as is.
            begin = "phone editbegin " + type;
            dataCommand = "phone editdata ";
            finish = "phone editfinish";
        }
        sendText(client, begin, dataCommand, finish, value);
        onClose();
    }

    private void sendAttachment(Minecraft client, String peer, String attachment, String value) {
        if (client.player == null || client.player.connection == null) return;
        // The attachment id is appended after the peer, so the server receives both in the begin
        // command.
        sendText(client, "phone msgbegin " + peer + " " + attachment, "phone msgdata ", "phone msgfinish", value);
    }

    private void sendText(Minecraft client, String begin, String dataCommand, String finish, String value) {
        // The whole text is encoded once and then split into 200-character slices; a 450-character
        // encoding gives three data commands (200, 200, 50), and an empty value sends only begin
        // and finish.
        String encoded = Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
        client.player.connection.sendCommand(begin);
        int chunkSize = 200;
        for (int i = 0; i < encoded.length(); i += chunkSize) {
            int end = Math.min(encoded.length(), i + chunkSize);
            client.player.connection.sendCommand(dataCommand + encoded.substring(i, end));
        }
        client.player.connection.sendCommand(finish);
    }

    private void cancel() {
        Minecraft client = Minecraft.getInstance();
        // The screen is closed before the cancel command is sent, so it closes even when there is
        // no connection to send that command on.
        onClose();
        // Sent only when a connection exists; the screen has already closed either way.
        if (client.player != null && client.player.connection != null) {
            client.player.connection.sendCommand(cancelCommand);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * The rectangles are null until computeLayout runs, so a click before init hits nothing.
     */
    private boolean click(Rect rect, double mouseX, double mouseY) {
        return rect != null && inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
    }

    private boolean inside(int x, int y, int width, int height, double mouseX, double mouseY) {
        // Bounds are inclusive, so a point exactly on the right or bottom edge still counts as
        // inside.
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    /**
     * Labels that overflow are cut to at least 4 pixels less than maxWidth (never below 4) and end
     * with "..".
     */
    private String fit(String value, int maxWidth) {
        if (maxWidth <= 6) return "";
        if (font.width(value) <= maxWidth) return value;
        return font.plainSubstrByWidth(value, Math.max(4, maxWidth - 4)) + "..";
    }

    private void text(GuiGraphicsExtractor graphics, String value, int x, int y, int color, boolean bold) {
        MutableComponent part = Component.literal(value);
        if (bold) part = part.withStyle(ChatFormatting.BOLD);
        graphics.text(font, part, x, y, color);
    }

    /**
     * Immutable pixel rectangle used for button drawing and hit testing.
     */
    private record Rect(int x, int y, int w, int h) {
    }
}
