/*
 * Shows the live world inside a phone-shaped frame, passes the held movement keys to
 * PhoneCameraInput on each drawn frame, turns the player on right-drag and takes screenshots. A
 * shutter press sets a pending flag and a frame count. The render pass then draws empty frames
 * until the count reaches zero and grabs the screenshot. The grab callback stores the file path on
 * the client thread. The render loop hands that path to a single worker thread, which reads and
 * scales the PNG and registers a texture back on the client thread. init starts the worker and the
 * movement input, and removed stops both and frees the texture.
 */
package com.dramelia.minephone.client.screen;

import com.dramelia.minephone.client.PhoneConfig;
import com.dramelia.minephone.client.PhoneSounds;
import com.dramelia.minephone.client.ui.PhoneTooltip;
import com.dramelia.minephone.client.ui.UiDraw;
import com.dramelia.minephone.mixin.KeyMappingAccessor;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

/**
 * Camera app. Movement uses the real keybindings through PhoneCameraInput;
 * right-drag inside the view turns the look.
 */
public class PhoneCameraScreen extends Screen {
    /**
     * Timestamps have one-second resolution, so two captures in the same second get the same file
     * name.
     */
    private static final DateTimeFormatter FILE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    /**
     * Phone, view and bar bounds, all set by computeLayout; the view is the phone inset by the
     * bezel, and the bar is the bottom strip of the view.
     */
    private int phoneX;
    private int phoneY;
    private int phoneW;
    private int phoneH;
    private int viewX;
    private int viewY;
    private int viewW;
    private int viewH;
    private int barY;
    private int barH;

    /**
     * Hit areas rebuilt on every init; click and drawSmallButton treat a null rect as never hit.
     */
    private Rect shutter;
    private Rect thumb;
    private Rect gallery;
    private Rect sensMinus;
    private Rect sensPlus;
    private Rect viewButton;
    private Rect backButton;

    /**
     * skipFrames counts the frames still to be drawn empty before a grab, and capturePending says
     * a grab is owed when that count reaches zero. flashUntil is the epoch millisecond at which
     * the white flash ends; the status text stays visible for 1800 ms past that.
     */
    private int skipFrames;
    private boolean capturePending;
    private long flashUntil;
    private String status = "";

    // Right-drag look state.
    private boolean looking;
    /**
     * Last mouse position seen during a drag, so each drag event turns by the distance from the
     * previous event rather than from the press point.
     */
    private double lookX;
    private double lookY;

    // Newest screenshot thumbnail.
    private Path thumbPath;
    /**
     * Only one load job runs at a time while thumbLoading is set; thumbPath holds a path waiting
     * to be loaded and is cleared once a load starts.
     */
    private boolean thumbLoading;
    private DynamicTexture thumbTexture;
    private Identifier thumbId;
    /**
     * Single worker thread for file reads and image scaling, so the render thread never blocks on
     * disk.
     */
    private ExecutorService io;

    public PhoneCameraScreen() {
        super(Component.literal("Camara"));
    }

    @Override
    protected void init() {
        // Rects must exist before the first frame or click uses them.
        computeLayout();
        PhoneCameraInput.setActive(true);
        // init can run more than once on the same instance, so the previous worker is stopped
        // before a new one replaces it.
        if (io != null) {
            io.shutdownNow();
        }
        // Daemon thread, so a load in progress never keeps the JVM alive at exit.
        io = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "MinePhone-Camera");
            thread.setDaemon(true);
            return thread;
        });
        // Shows the newest existing screenshot without waiting for a capture.
        loadNewestThumb();
    }

    @Override
    public void removed() {
        super.removed();
        // Turning the input off here stops the last polled keys from driving the player after the
        // screen closes.
        PhoneCameraInput.setActive(false);
        releaseThumb();
        // shutdownNow interrupts a running load; a load that still finishes posts to the client
        // thread, where the screen check closes its image.
        if (io != null) {
            io.shutdownNow();
            io = null;
        }
    }

    private void computeLayout() {
        // The phone is capped at 520x340 and keeps 8 px of total horizontal and 4 px of vertical
        // margin; on a 427x240 GUI this gives 411x232 at (8, 4).
        phoneW = Math.min(this.width - 16, 520);
        phoneH = Math.min(this.height - 8, 340);
        phoneX = (this.width - phoneW) / 2;
        phoneY = (this.height - phoneH) / 2;
        // One fortieth of the phone width, clamped to 8..12; for a width of 411 the bezel is 10.
        int bezel = Math.max(8, Math.min(12, phoneW / 40));
        viewX = phoneX + bezel;
        viewY = phoneY + bezel;
        viewW = phoneW - bezel * 2;
        viewH = phoneH - bezel * 2;
        barH = 46;
        barY = viewY + viewH - barH;

        // 32x32 shutter, centred horizontally in the view and vertically in the 46 px bar.
        shutter = new Rect(viewX + viewW / 2 - 16, barY + barH / 2 - 16, 32, 32);
        thumb = new Rect(viewX + 10, barY + 8, 30, 30);
        gallery = new Rect(viewX + viewW - 84, barY + 11, 74, 24);

        // drawOverlay recomputes this same box from the same numbers, so both places must change
        // together or the buttons drift off their drawn box.
        int sensBoxW = 116;
        int sensX = viewX + viewW - sensBoxW - 8;
        int sensY = viewY + 26;
        // Minus and plus sit at the right end of the sensitivity box, 16 px apart.
        sensMinus = new Rect(sensX + sensBoxW - 34, sensY + 1, 14, 12);
        sensPlus = new Rect(sensX + sensBoxW - 18, sensY + 1, 14, 12);

        viewButton = new Rect(viewX + 8, viewY + 26, 104, 14);
        backButton = new Rect(viewX + 8, viewY + 8, 16, 14);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // No background; the live world shows through.
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // During the countdown the method returns early, so neither the overlay nor movement
        // polling runs, and PhoneCameraInput keeps the values from the last polled frame.
        if (skipFrames > 0) {
            // Draw nothing for a couple of frames so the capture has no overlay on it.
            skipFrames--;
            // With the count set to 2, the first empty frame lowers it to 1, and the second lowers
            // it to 0 and grabs, so the capture happens inside the second empty frame.
            if (skipFrames == 0 && capturePending) {
                capturePending = false;
                capture();
            }
            return;
        }

        // thumbPath is set by the grab callback; until the file exists this check simply retries
        // on the next frame, and loadThumb clears the path so it is submitted only once.
        if (thumbPath != null && !thumbLoading && Files.exists(thumbPath)) {
            loadThumb(thumbPath);
        }

        pollMovement();
        drawFrame(graphics);
        drawOverlay(graphics, mouseX, mouseY);
    }

    /**
     * Reads the physical state of the player's bound movement keys, so a rebinding in the options
     * carries over; nothing is sent while there is no player or window.
     */
    private void pollMovement() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.getWindow() == null) {
            return;
        }
        Options options = minecraft.options;
        PhoneCameraInput.set(
                isDown(minecraft, options.keyUp),
                isDown(minecraft, options.keyDown),
                isDown(minecraft, options.keyLeft),
                isDown(minecraft, options.keyRight),
                isDown(minecraft, options.keyJump),
                isDown(minecraft, options.keyShift),
                isDown(minecraft, options.keySprint));
    }

    /**
     * Keys that are missing or unbound count as released.
     */
    private boolean isDown(Minecraft minecraft, KeyMapping key) {
        if (key == null) {
            return false;
        }
        // The accessor exposes the key the mapping is currently bound to.
        InputConstants.Key bound = ((KeyMappingAccessor) key).dramelia$key();
        if (bound == null || bound.getValue() == InputConstants.UNKNOWN.getValue()) {
            return false;
        }
        // A mouse binding holds a mouse button number, which is polled as a button.
        if (bound.getType() == InputConstants.Type.MOUSE) {
            return GLFW.glfwGetMouseButton(minecraft.getWindow().handle(), bound.getValue()) == GLFW.GLFW_PRESS;
        }
        // Keyboard bindings are polled straight from the window.
        return InputConstants.isKeyDown(minecraft.getWindow(), bound.getValue());
    }

    /**
     * Four fills form a 10 px border around the view, leaving its inside clear so the world shows
     * through.
     */
    private void drawFrame(GuiGraphicsExtractor graphics) {
        // Phone-like frame with corner ticks, drawn around the live view.
        int frame = 10;
        graphics.fill(viewX - frame, viewY - frame, viewX + viewW + frame, viewY, 0xFF05070B);
        graphics.fill(viewX - frame, viewY + viewH, viewX + viewW + frame, viewY + viewH + frame, 0xFF05070B);
        graphics.fill(viewX - frame, viewY, viewX, viewY + viewH, 0xFF05070B);
        graphics.fill(viewX + viewW, viewY, viewX + viewW + frame, viewY + viewH, 0xFF05070B);
        UiDraw.outline(graphics, viewX, viewY, viewW, viewH, 2, 0x55FFFFFF);

        // Each corner tick is a 16 px horizontal bar and a 16 px vertical bar, both 2 px thick and
        // inset 4 px; top-left spans x from viewX+4 to viewX+20 and y from viewY+4 to viewY+6.
        int corner = 16;
        int color = 0x99FFFFFF;
        graphics.fill(viewX + 4, viewY + 4, viewX + 4 + corner, viewY + 6, color);
        graphics.fill(viewX + 4, viewY + 4, viewX + 6, viewY + 4 + corner, color);
        graphics.fill(viewX + viewW - 4 - corner, viewY + 4, viewX + viewW - 4, viewY + 6, color);
        graphics.fill(viewX + viewW - 6, viewY + 4, viewX + viewW - 4, viewY + 4 + corner, color);
        graphics.fill(viewX + 4, viewY + viewH - 6, viewX + 4 + corner, viewY + viewH - 4, color);
        graphics.fill(viewX + 4, viewY + viewH - 4 - corner, viewX + 6, viewY + viewH - 4, color);
        graphics.fill(viewX + viewW - 4 - corner, viewY + viewH - 6, viewX + viewW - 4, viewY + viewH - 4, color);
        graphics.fill(viewX + viewW - 6, viewY + viewH - 4 - corner, viewX + viewW - 4, viewY + viewH - 4, color);
    }

    private void drawOverlay(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // One timestamp drives both the status fade-out and the flash.
        long now = System.currentTimeMillis();

        // Bottom shutter bar.
        graphics.fill(viewX, barY, viewX + viewW, viewY + viewH, 0x77000000);

        boolean backHover = inside(backButton.x(), backButton.y(), backButton.w(), backButton.h(), mouseX, mouseY);
        UiDraw.roundedRect(graphics, backButton.x(), backButton.y(), backButton.w(), backButton.h(), 5,
                backHover ? 0x88FFFFFF : 0x66000000);
        centeredText(graphics, "<", backButton.x() + backButton.w() / 2, backButton.y() + 3,
                backHover ? 0xFFFFFFFF : 0xFFCBD5E1, true);
        if (backHover) {
            PhoneTooltip.show(graphics, font, "Volver a las apps", mouseX, mouseY);
        }

        // Top-left title chip + view cycle.
        UiDraw.roundedRect(graphics, viewX + 28, viewY + 8, 62, 14, 5, 0x66000000);
        text(graphics, "Camara", viewX + 34, viewY + 11, 0xFFFFFFFF, true);

        boolean viewHover = inside(viewButton.x(), viewButton.y(), viewButton.w(), viewButton.h(), mouseX, mouseY);
        UiDraw.roundedRect(graphics, viewButton.x(), viewButton.y(), viewButton.w(), viewButton.h(), 5,
                viewHover ? 0x88FFFFFF : 0x66000000);
        text(graphics, viewLabel(), viewButton.x() + 7, viewButton.y() + 3,
                viewHover ? 0xFFFFFFFF : 0xFFCBD5E1, false);
        if (viewHover) {
            PhoneTooltip.show(graphics, font, "Cambiar vista (F5)", mouseX, mouseY);
        }

        // Controls legend, top-right.
        String hint = "WASD: mover   Clic der + arrastrar: girar   Enter: capturar";
        // The legend box is 16 px wider than its text and right-aligned 8 px from the view edge,
        // so the text starts 8 px inside the box.
        int hintW = font.width(hint) + 16;
        UiDraw.roundedRect(graphics, viewX + viewW - hintW - 8, viewY + 8, hintW, 14, 5, 0x66000000);
        text(graphics, hint, viewX + viewW - hintW, viewY + 11, 0xFFCBD5E1, false);

        // Look-sensitivity controls.
        int sensBoxW = 116;
        // Must match computeLayout, whose minus and plus rects lie over the right end of this box.
        int sensX = viewX + viewW - sensBoxW - 8;
        int sensY = viewY + 26;
        UiDraw.roundedRect(graphics, sensX, sensY, sensBoxW, 14, 5, 0x66000000);
        text(graphics, String.format(Locale.ROOT, "Sens %.2f", PhoneConfig.cameraSensitivity()),
                sensX + 8, sensY + 3, 0xFFCBD5E1, false);
        drawSmallButton(graphics, sensMinus, "-", mouseX, mouseY);
        drawSmallButton(graphics, sensPlus, "+", mouseX, mouseY);
        // The buttons lie inside the box, so they are tested first, and only one tooltip shows.
        if (click(sensMinus, mouseX, mouseY)) {
            PhoneTooltip.show(graphics, font, "Bajar sensibilidad", mouseX, mouseY);
        } else if (click(sensPlus, mouseX, mouseY)) {
            PhoneTooltip.show(graphics, font, "Subir sensibilidad", mouseX, mouseY);
        } else if (inside(sensX, sensY, sensBoxW, 14, mouseX, mouseY)) {
            PhoneTooltip.show(graphics, font, "Sensibilidad del giro", mouseX, mouseY);
        }

        // Last-screenshot thumbnail.
        boolean thumbHover = inside(thumb.x(), thumb.y(), thumb.w(), thumb.h(), mouseX, mouseY);
        UiDraw.roundedRect(graphics, thumb.x(), thumb.y(), thumb.w(), thumb.h(), 4,
                thumbHover ? 0x66FFFFFF : 0x33FFFFFF);
        // "Ver" stays until both the texture and its id are set by a finished load.
        if (thumbTexture != null && thumbId != null) {
            // The full UV range is stretched into the rect inset by 1 px, so the 60 px wide image
            // is drawn at 28x28 whatever its aspect.
            graphics.blit(thumbId,
                    thumb.x() + 1, thumb.y() + 1,
                    thumb.x() + thumb.w() - 1, thumb.y() + thumb.h() - 1,
                    0.0f, 1.0f, 0.0f, 1.0f);
        } else {
            text(graphics, "Ver", thumb.x() + 6, thumb.y() + 11, 0xFFCBD5E1, false);
        }
        if (thumbHover) {
            PhoneTooltip.show(graphics, font, "Ultima foto", mouseX, mouseY);
        }

        // Gallery button.
        boolean galleryHover = inside(gallery.x(), gallery.y(), gallery.w(), gallery.h(), mouseX, mouseY);
        UiDraw.roundedRect(graphics, gallery.x(), gallery.y(), gallery.w(), gallery.h(), 6,
                galleryHover ? 0x66FFFFFF : 0x33FFFFFF);
        centeredText(graphics, "Galeria", gallery.x() + gallery.w() / 2, gallery.y() + 8,
                galleryHover ? 0xFFFFFFFF : 0xFFCBD5E1, false);
        if (galleryHover) {
            PhoneTooltip.show(graphics, font, "Abrir galeria", mouseX, mouseY);
        }

        // Shutter (also triggered by Enter).
        boolean shutterHover = inside(shutter.x(), shutter.y(), shutter.w(), shutter.h(), mouseX, mouseY);
        int cx = shutter.x() + shutter.w() / 2;
        int cy = shutter.y() + shutter.h() / 2;
        UiDraw.circle(graphics, cx, cy, shutterHover ? 15 : 14, 0x99FFFFFF);
        UiDraw.circle(graphics, cx, cy, shutterHover ? 12 : 11, 0xFFFFFFFF);
        if (shutterHover) {
            PhoneTooltip.show(graphics, font, "Capturar", mouseX, mouseY);
        }

        // The status stays in its field but is drawn only until 1800 ms after the flash ends; at
        // startup flashUntil is 0 and the status is empty, so nothing shows.
        if (!status.isEmpty() && now < flashUntil + 1800L) {
            centeredText(graphics, status, viewX + viewW / 2, barY + 4, 0xFFE2E8F0, false);
        }

        // Capture flash, drawn last and relative to when the flash was set.
        if (now < flashUntil) {
            // Alpha fades linearly from 230 to 0 over 260 ms; with 130 ms left it is 230*130/260 =
            // 115, and it is shifted into the top byte over white.
            long left = flashUntil - now;
            int alpha = (int) Math.min(230, 230 * left / 260L);
            graphics.fill(viewX, viewY, viewX + viewW, viewY + viewH, (alpha << 24) | 0x00FFFFFF);
        }
    }

    private void drawSmallButton(GuiGraphicsExtractor graphics, Rect r, String label, int mouseX, int mouseY) {
        // A null rect draws nothing.
        if (r == null) {
            return;
        }
        boolean hover = inside(r.x(), r.y(), r.w(), r.h(), mouseX, mouseY);
        UiDraw.roundedRect(graphics, r.x(), r.y(), r.w(), r.h(), 3, hover ? 0x88FFFFFF : 0x44FFFFFF);
        centeredText(graphics, label, r.x() + r.w() / 2, r.y() + 2, hover ? 0xFFFFFFFF : 0xFFCBD5E1, true);
    }

    private void capture() {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a player, neither a status nor a flash is set.
        if (minecraft.player == null) {
            return;
        }
        // Runs after the skipped frames, with no GUI drawn.
        String name = "minephone_" + FILE_DATE.format(LocalDateTime.now()) + ".png";
        try {
            // The path is remembered once the grab reports the file written, on the client thread.
            // The render loop then loads it once the file appears.
            Path path = minecraft.gameDirectory.toPath().resolve("screenshots").resolve(name);
            // The callback hops to the client thread through execute before it writes thumbPath,
            // which the render thread reads.
            Screenshot.grab(minecraft.gameDirectory, name, minecraft.gameRenderer.mainRenderTarget(),
                    1, component -> minecraft.execute(() -> thumbPath = path));
            // Success is reported as soon as grab returns, before the callback; failure shows only
            // when grab throws.
            status = "Captura guardada";
        } catch (Throwable ignored) {
            status = "No pude tomar la captura";
        }
        // The flash starts on both success and failure.
        flashUntil = System.currentTimeMillis() + 260L;
    }

    private Rect shutterRect() {
        return shutter;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A right press starts looking only inside the view, yet it is always consumed, so
        // right-clicks never reach the default handling.
        if (event.button() == 1) {
            // Right-drag inside the view turns the camera.
            if (inside(viewX, viewY, viewW, viewH, event.x(), event.y())) {
                looking = true;
                lookX = event.x();
                lookY = event.y();
            }
            return true;
        }
        // Buttons other than left and right go to the default handling.
        if (event.button() != 0) {
            return super.mouseClicked(event, doubleClick);
        }
        if (click(backButton, event.x(), event.y())) {
            PhoneSounds.click();
            this.onClose();
            // Closes this screen before opening the phone's home screen in its place.
            Minecraft.getInstance().gui.setScreen(new PhoneScreen());
            return true;
        }
        if (click(viewButton, event.x(), event.y())) {
            cycleView();
            return true;
        }
        if (click(shutterRect(), event.x(), event.y())) {
            triggerShutter();
            return true;
        }
        if (click(sensMinus, event.x(), event.y())) {
            // Sensitivity moves in steps of 0.05; any limit on the value is left to PhoneConfig.
            PhoneConfig.setCameraSensitivity(PhoneConfig.cameraSensitivity() - 0.05);
            return true;
        }
        if (click(sensPlus, event.x(), event.y())) {
            PhoneConfig.setCameraSensitivity(PhoneConfig.cameraSensitivity() + 0.05);
            return true;
        }
        // The thumbnail and the gallery button both open the gallery.
        if (click(thumb, event.x(), event.y()) || click(gallery, event.x(), event.y())) {
            this.onClose();
            Minecraft.getInstance().gui.setScreen(new PhoneGalleryScreen());
            return true;
        }
        // Clicks outside the phone leave the camera.
        if (!inside(phoneX, phoneY, phoneW, phoneH, event.x(), event.y())) {
            this.onClose();
        }
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (looking) {
            // The turn equals the distance moved since the last event times the sensitivity; 10 px
            // right at 0.5 passes 5 to turn.
            double moveX = event.x() - lookX;
            double moveY = event.y() - lookY;
            lookX = event.x();
            lookY = event.y();
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player != null) {
                double scale = PhoneConfig.cameraSensitivity();
                minecraft.player.turn(moveX * scale, moveY * scale);
            }
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // A release of any button ends looking, including the left one.
        looking = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // F5 and Enter are handled before super, so the default key handling never sees them.
        if (key == GLFW.GLFW_KEY_F5) {
            cycleView();
            return true;
        }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            triggerShutter();
            return true;
        }
        return super.keyPressed(event);
    }

    private void triggerShutter() {
        // Presses are ignored until the pending grab has run, so one press gives exactly one
        // screenshot.
        if (capturePending || skipFrames > 0) {
            return;
        }
        capturePending = true;
        // Two frames with no overlay come before the grab. While the flag or the frame count is
        // set, a new shutter press is ignored.
        skipFrames = 2;
    }

    private void cycleView() {
        Minecraft minecraft = Minecraft.getInstance();
        // The next view follows the order CameraType.cycle defines.
        minecraft.options.setCameraType(minecraft.options.getCameraType().cycle());
        PhoneSounds.click();
    }

    private String viewLabel() {
        CameraType type = Minecraft.getInstance().options.getCameraType();
        // The switch lists every CameraType constant, so it needs no default branch.
        return switch (type) {
            case FIRST_PERSON -> "Vista 1a";
            case THIRD_PERSON_BACK -> "Vista 3a atras";
            case THIRD_PERSON_FRONT -> "Vista 3a frente";
        };
    }

    // ===== thumbnail =====

    private void loadNewestThumb() {
        // Picks the newest PNG in the screenshots folder by modified time; a file whose time
        // cannot be read counts as 0, and any listing error leaves no thumbnail.
        Path dir = Minecraft.getInstance().gameDirectory.toPath().resolve("screenshots");
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (Stream<Path> stream = Files.list(dir)) {
            Path newest = stream
                    .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
                    .max(Comparator.comparingLong(path -> {
                        try {
                            return Files.getLastModifiedTime(path).toMillis();
                        } catch (Exception ignored) {
                            return 0L;
                        }
                    }))
                    .orElse(null);
            if (newest != null) {
                loadThumb(newest);
            }
        } catch (Exception ignored) {
        }
    }

    private void loadThumb(Path path) {
        // A request made while another load runs is dropped without clearing thumbPath, so the
        // render loop tries that path again later.
        if (io == null || thumbLoading) {
            return;
        }
        thumbLoading = true;
        // Cleared here so the render loop does not submit the same path on every frame.
        thumbPath = null;
        io.submit(() -> {
            NativeImage source = null;
            NativeImage scaled = null;
            try (InputStream stream = Files.newInputStream(path)) {
                source = NativeImage.read(stream);
                int targetW = 60;
                // The image keeps its aspect at a width of 60: 1920x1080 gives 60x33, since
                // 1080*60/1920 truncates from 33.75; max keeps very wide images at least one row
                // tall.
                int targetH = Math.max(1, source.getHeight() * targetW / source.getWidth());
                scaled = new NativeImage(targetW, targetH, false);
                source.resizeSubRectTo(0, 0, source.getWidth(), source.getHeight(), scaled);
                NativeImage finalScaled = scaled;
                Minecraft.getInstance().execute(() -> {
                    // If the screen has changed, the scaled image is closed and nothing is
                    // registered.
                    if (Minecraft.getInstance().gui.screen() != this) {
                        finalScaled.close();
                        return;
                    }
                    // The old texture is released first, because the new one is registered under
                    // the same fixed id.
                    releaseThumb();
                    // The texture takes the scaled image, so only a failed load closes it.
                    DynamicTexture texture = new DynamicTexture(() -> "camera", finalScaled);
                    Identifier id = Identifier.fromNamespaceAndPath("dramelia_minephone", "camera/last");
                    Minecraft.getInstance().getTextureManager().register(id, texture);
                    thumbTexture = texture;
                    thumbId = id;
                    thumbLoading = false;
                });
            } catch (Throwable ignored) {
                // On any failure the scaled image is closed here, and the flag is reset from the
                // worker thread.
                if (scaled != null) {
                    scaled.close();
                }
                thumbLoading = false;
            } finally {
                // The source image is closed on success and failure alike; only the scaled copy is
                // kept.
                if (source != null) {
                    source.close();
                }
            }
        });
    }

    /**
     * Does nothing unless a texture is registered; otherwise it is removed from the texture
     * manager and closed.
     */
    private void releaseThumb() {
        if (thumbTexture != null && thumbId != null) {
            Minecraft.getInstance().getTextureManager().release(thumbId);
            thumbTexture.close();
            thumbTexture = null;
            thumbId = null;
        }
    }

    // ===== drawing helpers =====

    private boolean click(Rect rect, double mouseX, double mouseY) {
        // A null rect is never hit.
        return rect != null && inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
    }

    private boolean inside(int x, int y, int w, int h, double mouseX, double mouseY) {
        // Edges are inclusive, so x=10 with w=30 accepts mouse x from 10 through 40.
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }

    private void text(GuiGraphicsExtractor graphics, String value, int x, int y, int color, boolean bold) {
        MutableComponent component = Component.literal(value);
        if (bold) {
            component = component.withStyle(ChatFormatting.BOLD);
        }
        graphics.text(font, component, x, y, color);
    }

    private void centeredText(GuiGraphicsExtractor graphics, String value, int centerX, int y, int color, boolean bold) {
        // Centres by half the text width, with integer division.
        text(graphics, value, centerX - font.width(value) / 2, y, color, bold);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private record Rect(int x, int y, int w, int h) {
    }
}
