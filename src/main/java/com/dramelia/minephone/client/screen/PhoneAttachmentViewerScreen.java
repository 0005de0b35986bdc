/*
 * Shows one phone attachment as an image inside a phone-shaped frame. The bytes are fetched and
 * decoded on a background thread, then registered as a dynamic texture on the client thread. init
 * rebuilds the single-thread executor, frees any old texture, computes the layout and starts a
 * load; load uses a token so only the latest fetch may install its texture or error. Rendering
 * reads the layout fields, scales the image to fit its box and then applies the zoom and pan set
 * by the mouse wheel and drags. The buttons go back through a chat command, save the fetched bytes
 * or close; removed frees the texture and stops the executor.
 */
package com.dramelia.minephone.client.screen;

import com.dramelia.minephone.client.ui.UiDraw;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public class PhoneAttachmentViewerScreen extends Screen {
    /**
     * Shared by all instances so each registered texture gets a fresh identifier (view_1, view_2,
     * ...); it is never reset.
     */
    private static final AtomicInteger TEXTURE_IDS = new AtomicInteger();
    private final String attachmentId;
    private final String backCommand;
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
    private int imageY;
    private int imageH;
    private Rect backRect;
    private Rect downloadRect;
    private Rect closeRect;
    private DynamicTexture texture;
    private Identifier textureId;
    /**
     * Raw fetched bytes, used for the size label and for saving; null until a load succeeds.
     */
    private byte[] data;
    private int imageWidth;
    private int imageHeight;
    private boolean loading;
    /**
     * Incremented by every load and compared on the client thread to reject stale results.
     */
    private int loadToken;
    private String error = "";
    private String status = "";
    /**
     * Epoch milliseconds until which the status text is drawn in the header.
     */
    private long statusUntil;
    /**
     * Multiplies the fit-to-box scale and is kept between 1 and 5; panX and panY are pixel offsets
     * added to the centered position.
     */
    private float zoom = 1F;
    private float panX;
    private float panY;
    private boolean dragging;
    private double dragX;
    private double dragY;
    private ExecutorService io;

    public PhoneAttachmentViewerScreen(String attachmentId, String backCommand) {
        super(Component.literal("Imagen"));
        this.attachmentId = attachmentId;
        this.backCommand = backCommand == null || backCommand.isBlank() ? "phone messages" : backCommand;
    }

    @Override
    protected void init() {
        // init also runs on resize, so the previous executor is stopped with an interrupt and its
        // texture freed before a fresh load starts.
        if (io != null) io.shutdownNow();
        closeTexture();
        // A daemon worker never keeps the JVM alive on exit.
        io = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "MinePhone-AttachmentViewer");
            thread.setDaemon(true);
            return thread;
        });
        computeLayout();
        load();
    }

    @Override
    public void removed() {
        super.removed();
        closeTexture();
        if (io != null) {
            io.shutdownNow();
            io = null;
        }
    }

    /**
     * Example with a 400x300 window: phoneW 384, phoneH 292, bezel 9, screenW 366, screenH 274,
     * giving headerH 48 and footerH 20, then imageH 160, contentW 330 and buttonW 104.
     */
    private void computeLayout() {
        phoneW = Math.min(width - 16, 520);
        phoneH = Math.min(height - 8, 340);
        phoneX = (width - phoneW) / 2;
        phoneY = (height - phoneH) / 2;
        int bezel = Math.max(8, Math.min(12, phoneW / 40));
        screenX = phoneX + bezel;
        screenY = phoneY + bezel;
        screenW = phoneW - bezel * 2;
        screenH = phoneH - bezel * 2;
        int headerH = screenH < 260 ? 40 : 48;
        int footerH = screenH < 280 ? 20 : 22;
        int footerY = screenY + screenH - footerH - 8;
        contentTop = screenY + headerH;
        contentBottom = footerY - 6;
        contentX = screenX + 18;
        contentW = screenW - 36;
        int buttonY = contentBottom - 22;
        imageY = contentTop + 4;
        // The image box is at least 50 pixels tall however small the window is.
        imageH = Math.max(50, buttonY - imageY - 6);
        int gap = 8;
        // Three equal buttons with two 8-pixel gaps, each at least 60 wide.
        int buttonW = Math.max(60, (contentW - gap * 2) / 3);
        backRect = new Rect(contentX, buttonY, buttonW, 20);
        downloadRect = new Rect(contentX + buttonW + gap, buttonY, buttonW, 20);
        closeRect = new Rect(contentX + (buttonW + gap) * 2, buttonY, buttonW, 20);
    }

    private void load() {
        loading = true;
        error = "";
        // Only the most recent request may install its result, e.g. after a resize started another.
        int token = ++loadToken;
        io.submit(() -> {
            try {
                // Both fetching and decoding run off the client thread, so any failure, including
                // a decode error, reaches the catch below.
                byte[] bytes = PhoneAttachments.fetchOriginal(attachmentId);
                NativeImage image = NativeImage.read(new ByteArrayInputStream(bytes));
                // Dimensions are read here because the image itself is handed to the texture, or
                // closed, on the client thread.
                int width = image.getWidth();
                int height = image.getHeight();
                Minecraft.getInstance().execute(() -> {
                    // Runs on the client thread. If this screen was closed or replaced, or another
                    // load started, while the fetch ran, the decoded image is freed here and never
                    // registered as a texture.
                    if (token != loadToken || Minecraft.getInstance().gui.screen() != this) {
                        image.close();
                        return;
                    }
                    // data is set only on this success path, so download reports "not yet" until
                    // an image has been installed.
                    data = bytes;
                    DynamicTexture dynamic = new DynamicTexture(() -> "phone_attach_" + attachmentId, image);
                    Identifier id = Identifier.fromNamespaceAndPath("dramelia_minephone", "phone_attach/view_" + TEXTURE_IDS.incrementAndGet());
                    Minecraft.getInstance().getTextureManager().register(id, dynamic);
                    texture = dynamic;
                    textureId = id;
                    imageWidth = width;
                    imageHeight = height;
                    loading = false;
                });
            } catch (Throwable exception) {
                // If PhoneAttachments.ready() is false, the user is told to reopen the phone;
                // otherwise the exception message is shown, or a generic text when it is null or
                // blank.
                String message = PhoneAttachments.ready() ? exception.getMessage() == null || exception.getMessage().isBlank() ? "No pude abrir la imagen." : exception.getMessage() : "Abre el telefono de nuevo para ver imagenes.";
                Minecraft.getInstance().execute(() -> {
                    // The same token and screen check keeps a stale failure from overwriting the
                    // state of a newer load.
                    if (token == loadToken && Minecraft.getInstance().gui.screen() == this) {
                        loading = false;
                        error = message;
                    }
                });
            }
        });
    }

    /**
     * Releases the identifier from the texture manager and closes the texture, clearing both
     * fields together so a later call does nothing.
     */
    private void closeTexture() {
        if (texture != null) {
            Minecraft.getInstance().getTextureManager().release(textureId);
            texture.close();
            texture = null;
            textureId = null;
        }
    }

    /**
     * Left empty so the default background is not drawn; the translucent fill in
     * extractRenderState takes its place.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, width, height, 0xB4000000);
        drawPhoneFrame(graphics);
        // Clips the header, image and buttons to the phone's screen area.
        graphics.enableScissor(screenX, screenY, screenX + screenW, screenY + screenH);
        drawHeader(graphics);
        drawImage(graphics);
        drawButtons(graphics, mouseX, mouseY);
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

    private void drawHeader(GuiGraphicsExtractor graphics) {
        text(graphics, "Imagen", screenX + 16, screenY + 18, 0xFFFFFFFF, true);
        text(graphics, "Rueda: zoom  -  Arrastra para mover", screenX + 16, screenY + 31, 0xFF64748B, false);
        // The status is fitted to screenW - 80 and right-aligned 16 pixels from the screen edge
        // until statusUntil passes.
        if (System.currentTimeMillis() < statusUntil && !status.isEmpty()) {
            text(graphics, fit(status, screenW - 80), screenX + screenW - 16 - font.width(fit(status, screenW - 80)), screenY + 31, 0xFF34D399, false);
        }
        // One-pixel divider 8 pixels above the content area.
        graphics.fill(screenX + 16, contentTop - 8, screenX + screenW - 16, contentTop - 7, 0x33FFFFFF);
    }

    private void drawImage(GuiGraphicsExtractor graphics) {
        graphics.fill(contentX, imageY, contentX + contentW, imageY + imageH, 0xFF05080F);
        UiDraw.outline(graphics, contentX, imageY, contentW, imageH, 8, 0x22FFFFFF);
        // Loading takes priority, then an error or a missing texture, and only then the image
        // itself.
        if (loading) {
            String label = "Descargando imagen...";
            text(graphics, label, screenX + (screenW - font.width(label)) / 2, imageY + imageH / 2 - 4, 0xFF64748B, false);
            return;
        }
        if (!error.isEmpty() || texture == null) {
            String label = error.isEmpty() ? "Sin imagen." : error;
            text(graphics, label, screenX + (screenW - font.width(label)) / 2, imageY + imageH / 2 - 4, 0xFFF87171, false);
            return;
        }
        // Example: contentW 330, imageH 160 and an 800x400 image give min(318/800, 148/400) =
        // 0.37, so at zoom 1 the image is drawn 296x148, centered and then shifted by the pan.
        float base = Math.min((float) (contentW - 12) / imageWidth, (float) (imageH - 12) / imageHeight);
        float scale = base * zoom;
        // The max(1) keeps the drawn size from rounding to zero for tiny images or scales.
        int drawW = Math.max(1, Math.round(imageWidth * scale));
        int drawH = Math.max(1, Math.round(imageHeight * scale));
        int drawX = contentX + (contentW - drawW) / 2 + Math.round(panX);
        int drawY = imageY + (imageH - drawH) / 2 + Math.round(panY);
        // The inner scissor is inset by 1 pixel so a zoomed or panned image stays inside the box
        // outline.
        graphics.enableScissor(contentX + 1, imageY + 1, contentX + contentW - 1, imageY + imageH - 1);
        // UV 0 to 1 on both axes stretches the whole texture over the target rectangle.
        graphics.blit(textureId, drawX, drawY, drawX + drawW, drawY + drawH, 0F, 1F, 0F, 1F);
        graphics.disableScissor();
        String info = imageWidth + "x" + imageHeight + "  -  " + size(data == null ? 0 : data.length);
        text(graphics, fit(info, contentW - 12), contentX + 6, imageY + imageH - 12, 0xFF94A3B8, false);
    }

    private void drawButtons(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        drawButton(graphics, backRect, "Volver", false, mouseX, mouseY);
        drawButton(graphics, downloadRect, "Descargar", true, mouseX, mouseY);
        drawButton(graphics, closeRect, "Cerrar", false, mouseX, mouseY);
    }

    private void drawButton(GuiGraphicsExtractor graphics, Rect rect, String label, boolean primary, int mouseX, int mouseY) {
        boolean hover = inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
        // The primary button is blue and the others translucent white; hover brightens the fill
        // and the border.
        int fill = primary ? hover ? 0xFF1D4F8A : 0xFF17365A : hover ? 0x55FFFFFF : 0x33FFFFFF;
        UiDraw.box(graphics, rect.x(), rect.y(), rect.w(), rect.h(), 7, fill, hover ? 0x66FFFFFF : 0x22FFFFFF);
        String fitted = fit(label, rect.w() - 4);
        int width = font.width(fitted);
        text(graphics, fitted, rect.x() + (rect.w() - width) / 2, rect.y() + 6, 0xFFFFFFFF, hover);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0) {
            if (click(backRect, event.x(), event.y())) {
                backToChat();
                return true;
            }
            if (click(downloadRect, event.x(), event.y())) {
                download();
                return true;
            }
            if (click(closeRect, event.x(), event.y())) {
                onClose();
                return true;
            }
            if (inside(contentX, imageY, contentW, imageH, event.x(), event.y())) {
                // A drag is armed even at zoom 1, but mouseDragged pans only while zoomed in.
                dragging = true;
                dragX = event.x();
                dragY = event.y();
                return true;
            }
            if (!inside(phoneX, phoneY, phoneW, phoneH, event.x(), event.y())) onClose();
        }
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double offsetX, double offsetY) {
        if (dragging && zoom > 1F) {
            // Pans by the distance from the last recorded pointer position; the pan has no bounds.
            panX += (float) (event.x() - this.dragX);
            panY += (float) (event.y() - this.dragY);
            this.dragX = event.x();
            this.dragY = event.y();
            return true;
        }
        return super.mouseDragged(event, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        dragging = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (inside(contentX, imageY, contentW, imageH, mouseX, mouseY)) {
            // Each wheel step scales by 1.2 either way, e.g. 1 to 1.2 to 1.44, clamped to 1 to 5.
            float next = scrollY > 0 ? zoom * 1.2F : zoom / 1.2F;
            zoom = Math.max(1F, Math.min(5F, next));
            // Back at the minimum, within a float tolerance, the pan is cleared so the image
            // recenters.
            if (zoom <= 1.001F) {
                panX = 0F;
                panY = 0F;
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape returns to the chat via backCommand, not just closing the screen.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            backToChat();
            return true;
        }
        return super.keyPressed(event);
    }

    private void download() {
        // Status messages last 2.5 s before the data exists, 4 s on success (showing the file
        // name) and 3 s on failure.
        if (data == null) {
            status = "Aun no se descarga la imagen";
            statusUntil = System.currentTimeMillis() + 2500L;
            return;
        }
        try {
            // Saves the originally fetched bytes, not pixels read back from the texture.
            Path saved = PhoneAttachments.saveToScreenshots(attachmentId, data);
            status = "Guardada: " + saved.getFileName();
            statusUntil = System.currentTimeMillis() + 4000L;
        } catch (Exception exception) {
            status = "No pude guardar la imagen";
            statusUntil = System.currentTimeMillis() + 3000L;
        }
    }

    private void backToChat() {
        // Closes first, then sends backCommand only when a player connection exists; the command
        // is sent as stored, with no leading slash.
        onClose();
        Minecraft client = Minecraft.getInstance();
        if (!backCommand.isBlank() && client.player != null && client.player.connection != null) {
            client.player.connection.sendCommand(backCommand);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private boolean click(Rect rect, double mouseX, double mouseY) {
        // Tolerates a rectangle that has not been computed yet.
        return rect != null && inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
    }

    private boolean inside(int x, int y, int width, int height, double mouseX, double mouseY) {
        // Both edges are inclusive, so a box of width w accepts w + 1 pixel columns.
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    /**
     * Example: 512 gives "512 B", 1536 gives "1.5 KB" and 1048576 gives "1.0 MB"; Locale.ROOT
     * keeps a dot as the decimal separator.
     */
    private String size(long bytes) {
        if (bytes < 1024L) return bytes + " B";
        if (bytes < 1048576L) return String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0);
        return String.format(Locale.ROOT, "%.1f MB", bytes / 1048576.0);
    }

    /**
     * Returns "" for null or for widths of 6 or less; otherwise text that overflows is cut to
     * maxWidth - 4 (at least 4) pixels and ".." is appended.
     */
    private String fit(String value, int maxWidth) {
        if (value == null) return "";
        if (maxWidth <= 6) return "";
        if (font.width(value) <= maxWidth) return value;
        return font.plainSubstrByWidth(value, Math.max(4, maxWidth - 4)) + "..";
    }

    private void text(GuiGraphicsExtractor graphics, String value, int x, int y, int color, boolean bold) {
        MutableComponent component = Component.literal(value);
        if (bold) component = component.withStyle(ChatFormatting.BOLD);
        // Draws a literal component, bold when requested, in the given ARGB color.
        graphics.text(font, component, x, y, color);
    }

    private record Rect(int x, int y, int w, int h) {}
}
