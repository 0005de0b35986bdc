/*
 * Shows one screenshot at a time from a shared list inside a phone-shaped frame, with stepping,
 * zoom, pan, delete, open-folder and a return to the gallery screen. init creates a single-thread
 * executor and computes every rectangle, then load reads and decodes the file on that thread and
 * hands the image back to the client thread, where it is registered as a dynamic texture.
 * loadToken plus a check that this screen is still current drop any result that arrives after a
 * newer load or after the screen was replaced. Drawing and mouse hit-testing both read the same
 * rectangles from computeLayout, and delete removes entries from the list passed to the
 * constructor.
 */
package com.dramelia.minephone.client.screen;

import com.dramelia.minephone.client.ui.UiDraw;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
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
import net.minecraft.util.Util;
import org.lwjgl.glfw.GLFW;

public class PhoneGalleryViewerScreen extends Screen {
    /**
     * Shared by every viewer instance, so each registered texture gets a path suffix never used
     * before in this run.
     */
    private static final AtomicInteger TEXTURE_IDS = new AtomicInteger();
    private static final DateTimeFormatter SHOT_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    private final List<PhoneGalleryScreen.Shot> shots;
    /**
     * Kept within 0..size-1 whenever the list is not empty, and left at 0 when it is.
     */
    private int index;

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
    private Rect prevRect;
    private Rect nextRect;
    private Rect deleteRect;
    private Rect folderRect;
    private Rect closeRect;
    private Rect yesRect;
    private Rect noRect;

    /**
     * Set together on the client thread once a load finishes, and cleared together by
     * closeTexture.
     */
    private DynamicTexture texture;
    private Identifier textureId;
    /**
     * Bumped by every load; async callbacks compare the value they captured against it to detect a
     * newer request.
     */
    private int loadToken;
    private int imageWidth;
    private int imageHeight;
    private boolean loading;
    private String error = "";
    /**
     * Zoom stays between 1 and 5; the pan offsets only move while zoom is above 1 and are reset to
     * 0 at 1.
     */
    private float zoom = 1f;
    private float panX;
    private float panY;
    private boolean dragging;
    private double dragX;
    private double dragY;
    /**
     * While true, left clicks only reach the Yes and No buttons and Escape closes the dialog
     * instead of the screen.
     */
    private boolean confirmDelete;
    /**
     * Recreated by every init and shut down in removed, so there is at most one live worker per
     * viewer.
     */
    private ExecutorService io;

    public PhoneGalleryViewerScreen(List<PhoneGalleryScreen.Shot> shots, int index) {
        super(Component.literal("Captura"));
        this.shots = shots;
        // Clamps the starting index: 7 with three shots becomes 2, and any index with an empty
        // list becomes 0.
        this.index = Math.max(0, Math.min(index, Math.max(0, shots.size() - 1)));
    }

    @Override
    protected void init() {
        // init can run more than once, so the previous worker and texture are discarded before new
        // ones are made and the current shot is reloaded.
        if (this.io != null) this.io.shutdownNow();
        this.closeTexture();
        this.io = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "MinePhone-GalleryViewer");
            t.setDaemon(true);
            return t;
        });
        this.computeLayout();
        this.load(this.index);
    }

    @Override
    public void removed() {
        super.removed();
        // Frees the texture and stops the worker; a callback still queued then fails the
        // current-screen check and closes its image.
        this.closeTexture();
        if (this.io != null) {
            this.io.shutdownNow();
            this.io = null;
        }
    }

    private void computeLayout() {
        // The phone keeps an 8 or 4 pixel margin and is capped at 520x340; a 400-wide window gives
        // phoneW 384 and phoneX 8.
        this.phoneW = Math.min(this.width - 16, 520);
        this.phoneH = Math.min(this.height - 8, 340);
        this.phoneX = (this.width - this.phoneW) / 2;
        this.phoneY = (this.height - this.phoneH) / 2;

        // Bezel is phoneW/40 clamped to 8..12: 520 gives 13, clamped to 12; 384 gives 9.
        int bezel = Math.max(8, Math.min(12, this.phoneW / 40));
        this.screenX = this.phoneX + bezel;
        this.screenY = this.phoneY + bezel;
        this.screenW = this.phoneW - bezel * 2;
        this.screenH = this.phoneH - bezel * 2;

        // Short screens get a slimmer header and footer so more height is left for the image.
        int topH = this.screenH < 260 ? 40 : 48;
        int footerH = this.screenH < 280 ? 20 : 22;
        int bottomY = this.screenY + this.screenH - footerH - 8;
        this.contentTop = this.screenY + topH;
        this.contentBottom = bottomY - 6;
        this.contentX = this.screenX + 18;
        this.contentW = this.screenW - 36;

        int navY = this.contentBottom - 22;
        this.imageY = this.contentTop + 4;
        // The image area fills the space between the header and the button row, never less than 50
        // pixels tall.
        this.imageH = Math.max(50, navY - this.imageY - 6);

        int buttonGap = 6;
        // Six equal buttons share contentW with five 6-pixel gaps; contentW 460 gives (460 - 30) /
        // 6 = 71 each, and 54 is the floor.
        int buttonW = Math.max(54, (this.contentW - buttonGap * 5) / 6);
        int x = this.contentX;
        this.backRect = new Rect(x, navY, buttonW, 20); x += buttonW + buttonGap;
        this.prevRect = new Rect(x, navY, buttonW, 20); x += buttonW + buttonGap;
        this.nextRect = new Rect(x, navY, buttonW, 20); x += buttonW + buttonGap;
        this.deleteRect = new Rect(x, navY, buttonW, 20); x += buttonW + buttonGap;
        this.folderRect = new Rect(x, navY, buttonW, 20); x += buttonW + buttonGap;
        this.closeRect = new Rect(x, navY, buttonW, 20);

        // The dialog geometry is repeated in drawConfirm; both must change together or the Yes and
        // No hit areas will not match what is drawn.
        int dialogW = Math.min(this.contentW - 20, 260);
        int dialogH = 70;
        int dialogX = this.screenX + (this.screenW - dialogW) / 2;
        int dialogY = this.imageY + (this.imageH - dialogH) / 2;
        this.yesRect = new Rect(dialogX + 20, dialogY + dialogH - 26, 90, 18);
        this.noRect = new Rect(dialogX + dialogW - 110, dialogY + dialogH - 26, 90, 18);
    }

    private void load(int newIndex) {
        // With no shots nothing is loaded, texture stays null and drawImage shows the no-image
        // message.
        if (this.shots.isEmpty()) return;
        this.index = Math.max(0, Math.min(newIndex, this.shots.size() - 1));
        // The old texture is released first so the viewer shows the loading text rather than the
        // previous picture.
        this.closeTexture();
        this.loading = true;
        this.error = "";
        this.zoom = 1f;
        this.panX = 0f;
        this.panY = 0f;
        PhoneGalleryScreen.Shot shot = this.shots.get(this.index);
        // The token captured here travels with both callbacks of this request.
        int token = ++this.loadToken;
        this.io.submit(() -> {
            NativeImage image = null;
            // File reading and decoding happen on the worker thread; width and height are read
            // there before the image is handed over.
            try (InputStream input = Files.newInputStream(shot.path())) {
                image = NativeImage.read(input);
                int w = image.getWidth();
                int h = image.getHeight();
                NativeImage finalImage = image;
                // Texture creation and registration must happen on the client thread, so they are
                // queued with execute.
                Minecraft.getInstance().execute(() -> {
                    // Descarta la imagen si entretanto se pidio otra o se cerro la pantalla.
                    if (token != this.loadToken || Minecraft.getInstance().gui.screen() != this) {
                        // A stale image is closed here, because nothing else holds it and its
                        // native memory would otherwise stay allocated.
                        finalImage.close();
                        return;
                    }
                    DynamicTexture tex = new DynamicTexture(() -> shot.name(), finalImage);
                    // A fresh path per load, so a released id is never registered again.
                    Identifier id = Identifier.fromNamespaceAndPath("dramelia_minephone", "gallery/view_" + TEXTURE_IDS.incrementAndGet());
                    Minecraft.getInstance().getTextureManager().register(id, tex);
                    this.texture = tex;
                    this.textureId = id;
                    this.imageWidth = w;
                    this.imageHeight = h;
                    this.loading = false;
                });
            } catch (Throwable e) {
                // image is still null if reading failed; it is only non-null when decoding
                // succeeded and a later step threw.
                if (image != null) image.close();
                Minecraft.getInstance().execute(() -> {
                    // Same staleness check, so an old failure never overwrites the state of a
                    // newer load.
                    if (token != this.loadToken || Minecraft.getInstance().gui.screen() != this) return;
                    this.loading = false;
                    this.error = "No pude abrir la captura.";
                });
            }
        });
    }

    private void closeTexture() {
        if (this.texture != null) {
            // The id is released from the texture manager before the texture itself is closed.
            Minecraft.getInstance().getTextureManager().release(this.textureId);
            this.texture.close();
            this.texture = null;
            this.textureId = null;
        }
    }

    /**
     * Left empty because extractRenderState paints its own translucent backdrop over the whole
     * window.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xB4000000);
        this.drawPhoneFrame(graphics);
        // Everything after the frame is clipped to the phone's screen area.
        graphics.enableScissor(this.screenX, this.screenY, this.screenX + this.screenW, this.screenY + this.screenH);
        this.drawHeader(graphics);
        this.drawImage(graphics);
        this.drawButtons(graphics, mouseX, mouseY);
        // The dialog is drawn last so it covers the image and buttons.
        if (this.confirmDelete) this.drawConfirm(graphics, mouseX, mouseY);
        graphics.disableScissor();
    }

    private void drawPhoneFrame(GuiGraphicsExtractor graphics) {
        // Corner radius is phoneW/16 clamped to 20..34; 520 gives 32.
        int radius = Math.max(20, Math.min(34, this.phoneW / 16));
        UiDraw.softShadow(graphics, this.phoneX, this.phoneY, this.phoneW, this.phoneH, radius);
        UiDraw.roundedRect(graphics, this.phoneX, this.phoneY, this.phoneW, this.phoneH, radius, 0xFF05070B);
        UiDraw.roundedRect(graphics, this.phoneX + 3, this.phoneY + 3, this.phoneW - 6, this.phoneH - 6, radius - 3, 0xFF141B27);
        UiDraw.roundedGradient(graphics, this.screenX, this.screenY, this.screenW, this.screenH, Math.max(16, radius - 7), 0xFF0A101C, 0xFF101C30);
        UiDraw.outline(graphics, this.phoneX, this.phoneY, this.phoneW, this.phoneH, radius, 0x26FFFFFF);
    }

    private void drawHeader(GuiGraphicsExtractor graphics) {
        this.text(graphics, "Galeria", this.screenX + 16, this.screenY + 18, 0xFFFFFFFF, true);
        if (!this.shots.isEmpty()) {
            PhoneGalleryScreen.Shot shot = this.shots.get(this.index);
            // modified is read as epoch milliseconds and shown in the system time zone.
            String date = SHOT_DATE.format(Instant.ofEpochMilli(shot.modified()).atZone(ZoneId.systemDefault()));
            this.text(graphics, date, this.screenX + 16, this.screenY + 31, 0xFF64748B, false);
        }
        graphics.fill(this.screenX + 16, this.contentTop - 8, this.screenX + this.screenW - 16, this.contentTop - 7, 0x33FFFFFF);
    }

    private void drawImage(GuiGraphicsExtractor graphics) {
        graphics.fill(this.contentX, this.imageY, this.contentX + this.contentW, this.imageY + this.imageH, 0xFF05080F);
        UiDraw.outline(graphics, this.contentX, this.imageY, this.contentW, this.imageH, 8, 0x22FFFFFF);
        // Checked in order: loading text, then error or missing texture in red, then the image
        // itself.
        if (loading) {
            String text = "Cargando captura...";
            this.text(graphics, text, this.screenX + (this.screenW - this.font.width(text)) / 2, this.imageY + this.imageH / 2 - 4, 0xFF64748B, false);
            return;
        }
        if (!error.isEmpty() || texture == null) {
            String text = error.isEmpty() ? "Sin imagen." : error;
            this.text(graphics, text, this.screenX + (this.screenW - this.font.width(text)) / 2, this.imageY + this.imageH / 2 - 4, 0xFFF87171, false);
            return;
        }
        // Scale that fits the whole image inside a 6-pixel margin; a 1920x1080 image in a 460x200
        // area takes min(448/1920, 188/1080) ≈ 0.174, drawn about 334x188.
        float fit = Math.min((this.contentW - 12f) / this.imageWidth, (this.imageH - 12f) / this.imageHeight);
        float scale = fit * this.zoom;
        int w = Math.max(1, Math.round(this.imageWidth * scale));
        int h = Math.max(1, Math.round(this.imageHeight * scale));
        // Centered in the image area, then shifted by the pan offsets; the inner scissor clips
        // whatever is panned past the frame.
        int x = this.contentX + (this.contentW - w) / 2 + Math.round(this.panX);
        int y = this.imageY + (this.imageH - h) / 2 + Math.round(this.panY);
        // Inset one pixel so the image never covers the frame's outline.
        graphics.enableScissor(this.contentX + 1, this.imageY + 1, this.contentX + this.contentW - 1, this.imageY + this.imageH - 1);
        // UV 0..1 maps the whole texture onto the w by h rectangle.
        graphics.blit(this.textureId, x, y, x + w, y + h, 0f, 1f, 0f, 1f);
        graphics.disableScissor();

        if (!this.shots.isEmpty()) {
            PhoneGalleryScreen.Shot shot = this.shots.get(this.index);
            // Reads like "1920x1080  -  date  -  2.3 MB", trimmed to the image width minus 12.
            String meta = this.imageWidth + "x" + this.imageHeight + "  -  "
                    + SHOT_DATE.format(Instant.ofEpochMilli(shot.modified()).atZone(ZoneId.systemDefault()))
                    + "  -  " + this.size(shot.size());
            this.text(graphics, this.fit(meta, this.contentW - 12), this.contentX + 6, this.imageY + this.imageH - 12, 0xFF94A3B8, false);
        }
    }

    private void drawButtons(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        this.drawButton(graphics, this.backRect, "Volver", false, mouseX, mouseY);
        this.drawButton(graphics, this.prevRect, "<", false, mouseX, mouseY);
        this.drawButton(graphics, this.nextRect, ">", false, mouseX, mouseY);
        this.drawButton(graphics, this.deleteRect, "Eliminar", false, mouseX, mouseY);
        this.drawButton(graphics, this.folderRect, "Carpeta", false, mouseX, mouseY);
        this.drawButton(graphics, this.closeRect, "Cerrar", true, mouseX, mouseY);
    }

    private void drawButton(GuiGraphicsExtractor graphics, Rect rect, String label, boolean emphasis, int mouseX, int mouseY) {
        boolean hover = this.inside(rect.x, rect.y, rect.w, rect.h, mouseX, mouseY);
        // Emphasised buttons use blue fills; hover brightens the fill and border and makes the
        // label bold.
        int fill = emphasis ? (hover ? 0xFF1D4F8A : 0xFF17365A) : (hover ? 0x55FFFFFF : 0x33FFFFFF);
        UiDraw.box(graphics, rect.x, rect.y, rect.w, rect.h, 7, fill, hover ? 0x66FFFFFF : 0x22FFFFFF);
        String fitted = this.fit(label, rect.w - 4);
        int w = this.font.width(fitted);
        this.text(graphics, fitted, rect.x + (rect.w - w) / 2, rect.y + 6, 0xFFFFFFFF, hover);
    }

    private void drawConfirm(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Must match the dialog values in computeLayout, where the Yes and No rectangles are
        // placed.
        int dialogW = Math.min(this.contentW - 20, 260);
        int dialogH = 70;
        int dialogX = this.screenX + (this.screenW - dialogW) / 2;
        int dialogY = this.imageY + (this.imageH - dialogH) / 2;
        UiDraw.roundedRect(graphics, dialogX, dialogY, dialogW, dialogH, 10, 0xFF0B1220);
        UiDraw.outline(graphics, dialogX, dialogY, dialogW, dialogH, 10, 0x66FFFFFF);
        String title = "Eliminar esta captura?";
        this.text(graphics, title, dialogX + (dialogW - this.font.width(title)) / 2, dialogY + 14, 0xFFFFFFFF, true);
        this.drawButton(graphics, this.yesRect, "Si", true, mouseX, mouseY);
        this.drawButton(graphics, this.noRect, "No", false, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // Only the left button does anything, but every click returns true so none reaches the
        // base screen.
        if (click.button() == 0) {
            if (this.confirmDelete) {
                // While the dialog is open, clicks outside Yes and No leave it open.
                if (this.click(this.yesRect, click.x(), click.y())) this.deleteCurrent();
                else if (this.click(this.noRect, click.x(), click.y())) this.confirmDelete = false;
                return true;
            }
            if (this.click(this.backRect, click.x(), click.y())) { this.openGallery(); return true; }
            // load clamps the index, so Prev on the first shot or Next on the last reloads the
            // same shot and resets zoom and pan.
            if (this.click(this.prevRect, click.x(), click.y())) { this.load(this.index - 1); return true; }
            if (this.click(this.nextRect, click.x(), click.y())) { this.load(this.index + 1); return true; }
            if (this.click(this.deleteRect, click.x(), click.y())) { this.confirmDelete = true; return true; }
            if (this.click(this.folderRect, click.x(), click.y())) {
                if (!this.shots.isEmpty()) {
                    // Opens the shot's parent directory through the platform; any failure is
                    // ignored.
                    try { Util.getPlatform().openPath(this.shots.get(this.index).path().getParent()); } catch (Exception ignored) {}
                }
                return true;
            }
            if (this.click(this.closeRect, click.x(), click.y())) { this.onClose(); return true; }
            // A press anywhere in the image area arms dragging, though mouseDragged only pans when
            // zoomed in.
            if (this.inside(this.contentX, this.imageY, this.contentW, this.imageH, click.x(), click.y())) {
                this.dragging = true;
                this.dragX = click.x();
                this.dragY = click.y();
                return true;
            }
            // Clicks outside the phone return to the gallery; empty clicks inside it do nothing.
            if (!this.inside(this.phoneX, this.phoneY, this.phoneW, this.phoneH, click.x(), click.y())) {
                this.openGallery();
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        if (this.dragging && this.zoom > 1f) {
            // Pan follows the cursor one to one, measured from the position of the previous drag
            // event.
            this.panX += (float) (click.x() - this.dragX);
            this.panY += (float) (click.y() - this.dragY);
            this.dragX = click.x();
            this.dragY = click.y();
            return true;
        }
        return super.mouseDragged(click, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Any release, on any button, ends a drag.
        this.dragging = false;
        return super.mouseReleased(click);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        if (this.inside(this.contentX, this.imageY, this.contentW, this.imageH, mouseX, mouseY)) {
            // Each notch multiplies or divides by 1.2; from 1, eight notches reach about 4.30 and
            // the ninth is clamped to 5.
            float next = vertical > 0 ? this.zoom * 1.2f : this.zoom / 1.2f;
            this.zoom = Math.max(1f, Math.min(5f, next));
            // A small tolerance absorbs float error, such as zooming in then out landing just
            // above 1, so pan still resets.
            if (this.zoom <= 1.001f) {
                this.panX = 0f;
                this.panY = 0f;
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        // Escape first cancels the dialog, and only then leaves.
        if (input.key() == GLFW.GLFW_KEY_ESCAPE) {
            if (this.confirmDelete) this.confirmDelete = false;
            else this.openGallery();
            return true;
        }
        // Arrow keys step like the Prev and Next buttons, with the same clamping.
        if (input.key() == GLFW.GLFW_KEY_LEFT) { this.load(this.index - 1); return true; }
        if (input.key() == GLFW.GLFW_KEY_RIGHT) { this.load(this.index + 1); return true; }
        return super.keyPressed(input);
    }

    private void deleteCurrent() {
        if (this.shots.isEmpty()) return;
        PhoneGalleryScreen.Shot shot = this.shots.get(this.index);
        // The texture is closed before the file is deleted; a failed delete is ignored and the
        // shot is still removed from the list.
        this.closeTexture();
        try { Files.deleteIfExists(shot.path()); } catch (Exception ignored) {}
        // After removal the same index points at the following shot; deleting the last of three
        // leaves size 2, so load(1) runs.
        this.shots.remove(this.index);
        this.confirmDelete = false;
        if (this.shots.isEmpty()) this.openGallery();
        else this.load(Math.min(this.index, this.shots.size() - 1));
    }

    private void openGallery() {
        // onClose tears down this screen before a new gallery screen is set.
        this.onClose();
        Minecraft.getInstance().gui.setScreen(new PhoneGalleryScreen());
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the viewer is open.
        return false;
    }

    private boolean click(Rect rect, double mouseX, double mouseY) {
        // Rectangles are null until computeLayout runs, so clicks before init match nothing.
        return rect != null && this.inside(rect.x, rect.y, rect.w, rect.h, mouseX, mouseY);
    }

    private boolean inside(int x, int y, int w, int h, double mouseX, double mouseY) {
        // Both edges are inclusive, so a rectangle accepts w + 1 by h + 1 pixel positions.
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }

    private String size(long bytes) {
        // 500 gives "500 B", 1536 gives "1.5 KB", 1048576 gives "1.0 MB"; Locale.ROOT keeps the
        // decimal point a dot.
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0);
        return String.format(Locale.ROOT, "%.1f MB", bytes / 1048576.0);
    }

    private String fit(String value, int width) {
        if (value == null) return "";
        // Widths of 6 or less are too narrow to show anything and give an empty string.
        if (width <= 6) return "";
        if (this.font.width(value) <= width) return value;
        // Text that is too wide is cut to at most width minus 4 pixels (never less than 4) and
        // ".." is appended.
        return this.font.plainSubstrByWidth(value, Math.max(4, width - 4)) + "..";
    }

    private void text(GuiGraphicsExtractor graphics, String value, int x, int y, int color, boolean bold) {
        MutableComponent component = Component.literal(value);
        if (bold) component = component.withStyle(ChatFormatting.BOLD);
        graphics.text(this.font, component, x, y, color);
    }

    /**
     * Screen-space hit and draw area: top-left corner plus width and height.
     */
    private record Rect(int x, int y, int w, int h) {}
}
