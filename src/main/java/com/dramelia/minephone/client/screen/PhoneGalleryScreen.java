/*
 * Shows up to 200 PNG files from the game's screenshots folder, newest first, as a scrollable
 * two-column grid of cards drawn inside a phone frame. Folder scanning and thumbnail decoding run
 * on a two-thread pool created in init, and each result is handed back to the client thread
 * through Minecraft.execute, which drops it unless this screen is still the current one. Each
 * frame, extractRenderState first requests thumbnails for the visible rows, then draws the screen;
 * drawGrid rebuilds the cards list that mouseClicked hit-tests. With an onPick callback a clicked
 * card is handed to it, otherwise the viewer opens. Deleting takes two clicks on the trash button
 * within 3 seconds, and removed frees every texture and stops the pool.
 */
package com.dramelia.minephone.client.screen;

import com.dramelia.minephone.client.ui.PhoneNavIcons;
import com.dramelia.minephone.client.ui.PhoneTooltip;
import com.dramelia.minephone.client.ui.UiDraw;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

public class PhoneGalleryScreen extends Screen {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * Weekday and month abbreviations in the header come from the es-MX locale, whatever the game
     * language is.
     */
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("EEE d MMM", Locale.forLanguageTag("es-MX"));
    /**
     * Formats each card's file modification time, converted in the system default zone.
     */
    private static final DateTimeFormatter SHOT_DATE =
            DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    private static final Identifier SERVER_LOGO =
            Identifier.fromNamespaceAndPath("dramelia_minephone", "textures/gui/server_logo.png");
    /**
     * Static, so ids keep growing across screen instances: every registered thumbnail gets a new
     * path thumb_1, thumb_2 and so on, and this class never reuses one.
     */
    private static final AtomicInteger TEXTURE_IDS = new AtomicInteger();

    /**
     * All layout fields are filled by computeLayout from width and height; none are valid before
     * init runs.
     */
    private int phoneX, phoneY, phoneW, phoneH;
    private int screenX, screenY, screenW, screenH;
    private int footerY, footerH;
    private int contentTop, contentBottom, contentX, contentW;
    private int cardW, cardH;
    private int rowsVisible;
    /**
     * Index of the first visible grid row; each row holds two shots, so the first visible shot
     * index is scrollRow * 2.
     */
    private int scrollRow;

    private Rect navHome, navBack, navClose, refreshRect;
    private final List<Card> cards = new ArrayList<>();
    /**
     * Index into shots of the card whose trash button got the first click, or -1 for none;
     * armedUntil is the System.currentTimeMillis deadline for the confirming click.
     */
    private int armedIndex = -1;
    private long armedUntil;

    // Estado de datos.
    private final List<Shot> shots = new ArrayList<>();
    /**
     * scanning stops overlapping scans and switches the refresh label; loaded tells an empty
     * folder apart from a scan that has not finished yet.
     */
    private boolean scanning;
    private boolean loaded;

    /**
     * Cuando esta definido, la galeria es un SELECTOR de foto (no visor): tocar una miniatura le
     * entrega ese archivo al callback y cierra la galeria. Cuando es null, tocar una miniatura
     * abre el visor.
     */
    private final Consumer<Shot> onPick;

    /** Abre la galeria directamente en modo selector (el callback recibe la foto elegida). */
    public static void openPicker(Consumer<Shot> onPick) {
        // Replaces whatever screen is open with a new gallery in picker mode.
        Minecraft.getInstance().gui.setScreen(new PhoneGalleryScreen(onPick));
    }

    /**
     * Owned by this screen: created in init and shut down in removed, and null in between, which
     * turns scan and requestVisibleThumbs into no-ops.
     */
    private ExecutorService io;

    public PhoneGalleryScreen() {
        this(null);
    }

    public PhoneGalleryScreen(Consumer<Shot> onPick) {
        // The title also decides the header text, which is picked again from onPick in drawHeader.
        super(Component.literal(onPick == null ? "Galeria" : "Elegir imagen"));
        this.onPick = onPick;
    }

    /**
     * modified is the last-modified time in epoch milliseconds and size is in bytes; the record is
     * public because both the picker callback and the viewer receive it.
     */
    public record Shot(Path path, String name, long modified, long size) {}

    // Miniatura ya cargada como textura dinamica. La imagen full-res NUNCA queda retenida:
    // se decodifica en un NativeImage efimero, se reduce para la miniatura, se cierra al
    // instante y solo vive la textura chica de preview.
    private record Thumb(Identifier id, DynamicTexture tex, int w, int h) {}

    /** Miniaturas cargadas, indexadas por ruta del archivo. Se liberan al salir de la pantalla. */
    private final Map<Path, Thumb> thumbs =
            new ConcurrentHashMap<>();
    /** Rutas cuya miniatura se esta cargando en background (para no pedirlas dos veces). */
    private final Set<Path> loading =
            ConcurrentHashMap.newKeySet();

    @Override
    protected void init() {
        // init can run more than once on the same instance, so the previous pool is stopped first;
        // shutdownNow interrupts its running tasks.
        if (io != null) io.shutdownNow();
        io = Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "MinePhone-Gallery");
            t.setDaemon(true);
            return t;
        });
        // Reset so the scan below can start even when a scan on the old pool never cleared the
        // flag.
        scanning = false;
        computeLayout();
        scan();
    }

    @Override
    public void removed() {
        // Tasks still queued after shutdown find that this screen is no longer current in their
        // Minecraft.execute callbacks and return without touching state.
        super.removed();
        clearThumbs();
        if (io != null) {
            io.shutdownNow();
            io = null;
        }
    }

    private void computeLayout() {
        // Worked example for a 640x360 window: phone 520x340 at (60,10), bezel 12, screen 496x316
        // at (72,22), header 48, footer 22 at y=308, content from y=70 to y=302, cards 226 wide,
        // two visible rows.
        phoneW = Math.min(width - 16, 520);
        phoneH = Math.min(height - 8, 340);
        phoneX = (width - phoneW) / 2;
        phoneY = (height - phoneH) / 2;

        int bezel = Math.max(8, Math.min(12, phoneW / 40));
        screenX = phoneX + bezel;
        screenY = phoneY + bezel;
        screenW = phoneW - bezel * 2;
        screenH = phoneH - bezel * 2;

        int header = screenH < 260 ? 40 : 48;
        footerH = screenH < 280 ? 20 : 22;
        footerY = screenY + screenH - footerH - 8;
        contentTop = screenY + header;
        contentBottom = footerY - 6;

        contentX = screenX + 18;
        contentW = screenW - 36;
        cardW = (contentW - 8) / 2;
        cardH = 100;

        int gap = 6;
        int areaH = Math.max(cardH, contentBottom - contentTop - 8);
        // n cards plus the gaps between them take n*cardH + (n-1)*gap pixels, so the rows that fit
        // are (areaH + gap) / (cardH + gap); with areaH 224 that is 230 / 106 = 2.
        rowsVisible = Math.max(1, (areaH + gap) / (cardH + gap));

        int navGap = 8;
        // Each nav button is between 70 and 120 pixels wide and the three of them, with two gaps,
        // are centred in the screen.
        int navW = Math.min(120, Math.max(70, (screenW - 60 - navGap * 2) / 3));
        int navX = screenX + (screenW - ((navW * 3) + (navGap * 2))) / 2;
        navHome = new Rect(navX, footerY, navW, footerH);
        navBack = new Rect(navX + navW + navGap, footerY, navW, footerH);
        navClose = new Rect(navX + (navW + navGap) * 2, footerY, navW, footerH);
        refreshRect = new Rect(screenX + screenW - 104, screenY + 22, 88, 18);
    }

    // =====================================================================
    // Escaneo de la carpeta de capturas (en background). La lista sale
    // ordenada por fecha de modificacion: la mas reciente primero.
    // =====================================================================
    private void scan() {
        // Refresh clicks made while a scan is running are ignored rather than queued.
        if (scanning || io == null) return;
        scanning = true;
        Path dir = Minecraft.getInstance().gameDirectory.toPath()
                .resolve("screenshots");
        io.submit(() -> {
            List<Shot> found = new ArrayList<>();
            if (Files.isDirectory(dir)) {
                // The directory stream is closed by try-with-resources; any listing error leaves
                // found empty, which still reaches the client thread as an empty gallery.
                try (Stream<Path> files = Files.list(dir)) {
                    files.filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
                            .sorted((a, b) -> {
                                try {
                                    return Files.getLastModifiedTime(b)
                                            .compareTo(Files.getLastModifiedTime(a));
                                } catch (Exception e) {
                                    return 0;
                                }
                            })
                            .limit(200)
                            .forEach(p -> {
                                // A file that vanishes or fails to stat between the sort and this
                                // read is skipped.
                                try {
                                    found.add(new Shot(p, p.getFileName().toString(),
                                            Files.getLastModifiedTime(p).toMillis(),
                                            Files.size(p)));
                                } catch (Exception ignored) {
                                }
                            });
                } catch (Exception ignored) {
                }
            }
            // shots and the thumbnail state are changed only on the client thread; when the screen
            // has changed meanwhile the result is dropped and scanning stays set until the next
            // init.
            Minecraft.getInstance().execute(() -> {
                if (Minecraft.getInstance().gui.screen() != this) return;
                // Thumbnails are keyed by path, so they are freed before the list is replaced, and
                // scrolling goes back to the top.
                clearThumbs();
                shots.clear();
                shots.addAll(found);
                scrollRow = 0;
                loaded = true;
                scanning = false;
            });
        });
    }

    /**
     * Dispara la carga de miniatura (en background) de cada captura VISIBLE que aun no la tiene.
     * Se llama cada frame; el flag {@code loading} evita pedir la misma dos veces.
     */
    private void requestVisibleThumbs() {
        if (io == null) return;
        // shots may have shrunk since the last frame, so scrollRow is clamped before it is used.
        // Example: scrollRow 3 and two visible rows request indices 6 to 9.
        scrollRow = Math.max(0, Math.min(scrollRow, maxScrollRow()));
        int first = scrollRow * 2;
        int last = Math.min(shots.size(), first + rowsVisible * 2);
        for (int i = first; i < last; i++) {
            Shot shot = shots.get(i);
            if (thumbs.containsKey(shot.path()) || loading.contains(shot.path())) continue;
            // The path is marked before the task is submitted, so the next frame does not queue it
            // again.
            loading.add(shot.path());
            io.submit(() -> loadThumb(shot));
        }
    }

    /**
     * Lee el PNG a un NativeImage efimero, lo reduce a miniatura, lo registra como textura y
     * cierra la imagen grande de inmediato. La imagen grande nunca se retiene en memoria.
     * Corre en el hilo {@code MinePhone-Gallery}.
     */
    private void loadThumb(Shot shot) {
        // Size example: a 1920x1080 capture gives 220 by 123, which is over 120, so it becomes 213
        // by 120; a 1080x1920 one becomes 67 by 120.
        NativeImage full = null;
        NativeImage small = null;
        try (InputStream in = Files.newInputStream(shot.path())) {
            full = NativeImage.read(in); // imagen completa (efimera, se cierra abajo)
            int maxW = 220;
            int tw = maxW;
            // Math.max keeps both sides at least 1 for very wide or very tall images, because
            // NativeImage needs a positive size.
            int th = Math.max(1, full.getHeight() * maxW / full.getWidth());
            int maxH = 120;
            if (th > maxH) { // acota por alto para que una captura muy alta no genere aspect ridiculo
                th = maxH;
                tw = Math.max(1, full.getWidth() * maxH / full.getHeight());
            }
            small = new NativeImage(tw, th, false);
            // Scales the whole source image into small in one call.
            full.resizeSubRectTo(0, 0, full.getWidth(), full.getHeight(), small);

            // Copies into effectively final locals so the lambda below can capture them.
            int fw = tw, fh = th;
            NativeImage reduced = small;
            // From here small belongs to the lambda: it is either closed there or becomes owned by
            // the DynamicTexture.
            Minecraft.getInstance().execute(() -> {
                // Si ya salimos de la pantalla, o otra carga ya registro esta ruta, no registres nada
                // para no dejar vivo lo efimero.
                if (Minecraft.getInstance().gui.screen() != this || thumbs.containsKey(shot.path())) {
                    reduced.close();
                    return;
                }
                DynamicTexture tex = new DynamicTexture(shot::name, reduced);
                Identifier id = Identifier.fromNamespaceAndPath("dramelia_minephone",
                        "gallery/thumb_" + TEXTURE_IDS.incrementAndGet());
                Minecraft.getInstance().getTextureManager().register(id, tex);
                thumbs.put(shot.path(), new Thumb(id, tex, fw, fh));
                // The loading mark is cleared only after the thumbs entry exists, so
                // requestVisibleThumbs never sees the path in neither set during a successful
                // load.
                loading.remove(shot.path());
            });
        } catch (Throwable t) {
            // Archivo corrupto/ilegible: libera la miniatura y quita la marca de carga.
            if (small != null) small.close();
            // Once the mark is gone, requestVisibleThumbs submits this path again on a later frame
            // while it is still visible.
            loading.remove(shot.path());
        } finally {
            // Runs on success and on failure, so the full-size image never outlives this method.
            if (full != null) full.close(); // libera la imagen full-res de inmediato
        }
    }

    /** Libera todas las texturas de miniaturas cargadas. Se llama al salir de la pantalla y al reescanear. */
    private void clearThumbs() {
        // Each texture is released from the texture manager and then closed; loading is also
        // emptied so every path can be requested again.
        TextureManager tm = Minecraft.getInstance().getTextureManager();
        for (Thumb t : thumbs.values()) {
            tm.release(t.id());
            t.tex().close();
        }
        thumbs.clear();
        loading.clear();
    }

    private int maxScrollRow() {
        // (n + 1) / 2 is the row count rounded up; for example 7 shots make 4 rows, so with two
        // visible rows the limit is 2.
        return Math.max(0, ((shots.size() + 1) / 2) - rowsVisible);
    }

    /**
     * The body is empty; extractRenderState draws its own dim fill instead.
     */
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {}

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // Cada frame: dispara la carga en background de las miniaturas visibles (no bloquea).
        requestVisibleThumbs();

        // Translucent black over the whole window dims the world behind the phone.
        g.fill(0, 0, width, height, 0xB4000000);
        drawPhoneFrame(g);
        // The scissor clips header, grid, footer and scrollbar to the phone's screen area.
        g.enableScissor(screenX, screenY, screenX + screenW, screenY + screenH);
        drawHeader(g, mx, my);
        drawGrid(g, mx, my);
        drawFooter(g, mx, my);
        drawScrollbar(g);
        g.disableScissor();
    }

    private void drawPhoneFrame(GuiGraphicsExtractor g) {
        // The corner radius stays between 20 and 34; a 520-wide phone gets 32.
        int radius = Math.max(20, Math.min(34, phoneW / 16));
        UiDraw.softShadow(g, phoneX, phoneY, phoneW, phoneH, radius);
        UiDraw.roundedRect(g, phoneX, phoneY, phoneW, phoneH, radius, 0xFF05070B);
        UiDraw.roundedRect(g, phoneX + 3, phoneY + 3, phoneW - 6, phoneH - 6, radius - 3, 0xFF141B27);
        UiDraw.roundedGradient(g, screenX, screenY, screenW, screenH, Math.max(16, radius - 7),
                0xFF0A101C, 0xFF101C30);
        UiDraw.outline(g, phoneX, phoneY, phoneW, phoneH, radius, 0x26FFFFFF);
    }

    private void drawHeader(GuiGraphicsExtractor g, int mx, int my) {
        // Draws the whole logo texture, UV 0 to 1, into a 16x16 box.
        g.blit(SERVER_LOGO, screenX + 12, screenY + 6, screenX + 28, screenY + 22,
                0, 1, 0, 1);
        String status = LocalDate.now().format(DATE) + "  " + LocalTime.now().format(TIME);
        int statusW = font.width(status);
        text(g, status, screenX + (screenW - statusW) / 2, screenY + 9, 0xFFFFFFFF, true);

        int iconRight = screenX + screenW - 14;
        int iconY = screenY + 11;
        // Four signal bars, each 3 pixels wide and 2 pixels taller than the one on its left.
        for (int i = 0; i < 4; i++) {
            g.fill(iconRight - 58 + i * 4, iconY + 8 - i * 2, iconRight - 55 + i * 4,
                    iconY + 9, 0xFFE2E8F0);
        }
        text(g, "5G", iconRight - 40, iconY - 2, 0xFFE2E8F0, false);
        UiDraw.roundedRect(g, iconRight - 17, iconY, 19, 10, 2, 0x66FFFFFF);
        g.fill(iconRight - 16, iconY + 1, iconRight, iconY + 9, 0xFF0B1220);
        g.fill(iconRight - 15, iconY + 2, iconRight - 4, iconY + 8, 0xFF34D399);

        // Titulo + contador.
        String title = onPick == null ? "Galeria" : "Elegir imagen";
        text(g, title, screenX + 16, screenY + 26, 0xFFFFFFFF, true);
        text(g, shots.size() + (shots.size() == 1 ? " captura" : " capturas"),
                screenX + 16 + font.width(title) + 10, screenY + 27, 0xFF64748B, false);

        // Boton Actualizar.
        boolean hover = inside(refreshRect.x(), refreshRect.y(), refreshRect.w(), refreshRect.h(), mx, my);
        UiDraw.box(g, refreshRect.x(), refreshRect.y(), refreshRect.w(), refreshRect.h(), 7,
                hover ? 0xFF1D4F8A : 0xFF17365A, hover ? 0x88FFFFFF : 0x44FFFFFF);
        String label = scanning ? "Leyendo..." : "Actualizar";
        text(g, label, refreshRect.x() + (refreshRect.w() - font.width(label)) / 2,
                refreshRect.y() + 5, 0xFFFFFFFF, false);

        g.fill(screenX + 16, contentTop - 8, screenX + screenW - 16, contentTop - 7, 0x33FFFFFF);
    }

    private void drawGrid(GuiGraphicsExtractor g, int mx, int my) {
        // Rebuilt on every frame, so mouseClicked only hits cards that the last frame drew.
        cards.clear();
        // Desarma el borrado tras 3 s sin segundo toque (seguridad: evita el borrado accidental).
        if (armedIndex >= 0 && System.currentTimeMillis() > armedUntil) armedIndex = -1;
        if (shots.isEmpty()) {
            // With no shots, loaded chooses between the empty-folder hint and the reading message.
            String msg = loaded ? "Sin capturas. Usa F2 en el juego." : "Leyendo capturas...";
            text(g, msg, screenX + (screenW - font.width(msg)) / 2, contentTop + 28, 0xFF64748B, false);
            return;
        }
        scrollRow = Math.max(0, Math.min(scrollRow, maxScrollRow()));
        int first = scrollRow * 2;

        // Example: first 4 with two visible rows covers indices 4 to 7; index 5 gives visible 1,
        // column 1, row 0.
        for (int idx = first; idx < Math.min(shots.size(), first + rowsVisible * 2); idx++) {
            int visible = idx - first;
            int col = visible % 2;
            int row = visible / 2;
            int cx = contentX + col * (cardW + 8);
            int cy = contentTop + 4 + row * (cardH + 6);
            Rect rect = new Rect(cx, cy, cardW, cardH);
            // A 14x14 trash button inset 5 pixels from the card's top-right corner.
            Rect trash = new Rect(rect.x() + rect.w() - 19, rect.y() + 5, 14, 14);
            cards.add(new Card(idx, rect, trash));
            boolean hover = inside(rect.x(), rect.y(), rect.w(), rect.h(), mx, my);
            drawCard(g, rect, trash, shots.get(idx), hover, idx == armedIndex, mx, my);
        }
    }

    private void drawCard(GuiGraphicsExtractor g, Rect rect, Rect trash, Shot shot,
                          boolean hover, boolean armed, int mx, int my) {
        UiDraw.roundedGradient(g, rect.x(), rect.y(), rect.w(), rect.h(), 9, 0xFF0D1828, 0xFF101F34);
        UiDraw.outline(g, rect.x(), rect.y(), rect.w(), rect.h(), 9, hover ? 0x88FFFFFF : 0x25FFFFFF);
        int thumbX = rect.x() + 6;
        int thumbY = rect.y() + 6;
        int thumbW = rect.w() - 12;
        // The thumbnail box keeps a fixed height of 68, leaving space under it for the date line.
        int thumbH = 68;
        // Lienzo de la miniatura (fondo oscuro).
        g.fill(thumbX, thumbY, thumbX + thumbW, thumbY + thumbH, 0xFF05080F);

        Thumb thumb = thumbs.get(shot.path());
        if (thumb != null) {
            // Miniatura escalada para caber en el recuadro sin deformar, centrada.
            float s = Math.min((float) thumbW / thumb.w(), (float) thumbH / thumb.h());
            int dw = Math.max(1, Math.round(thumb.w() * s));
            int dh = Math.max(1, Math.round(thumb.h() * s));
            int dx = thumbX + (thumbW - dw) / 2;
            int dy = thumbY + (thumbH - dh) / 2;
            g.blit(thumb.id(), dx, dy, dx + dw, dy + dh, 0f, 1f, 0f, 1f);
        } else {
            // Shown while the load is queued, and also for files that failed to decode.
            String iconLabel = "Cargando...";
            text(g, iconLabel, thumbX + (thumbW - font.width(iconLabel)) / 2,
                    thumbY + thumbH / 2 - 4, 0xFF64748B, false);
        }
        String date = SHOT_DATE.format(Instant.ofEpochMilli(shot.modified())
                .atZone(ZoneId.systemDefault()));
        text(g, date, rect.x() + (rect.w() - font.width(date)) / 2, rect.y() + 84, 0xFF94A3B8, false);

        // Boton borrar (dos toques: armado + rojo).
        boolean trashHover = inside(trash.x(), trash.y(), trash.w(), trash.h(), mx, my);
        drawTrash(g, trash, trashHover, armed);
        // The trash tooltip takes priority over the card tooltip, and in picker mode the card
        // tooltip names the action instead of the date.
        if (trashHover) {
            PhoneTooltip.show(g, font, armed ? "Confirmar borrar" : "Borrar foto", mx, my);
        } else if (hover) {
            PhoneTooltip.show(g, font, onPick == null ? date : "Enviar esta captura", mx, my);
        }
    }

    private void drawTrash(GuiGraphicsExtractor g, Rect rect, boolean hover, boolean armed) {
        // Red background when armed; otherwise darker on hover.
        UiDraw.roundedRect(g, rect.x(), rect.y(), rect.w(), rect.h(), 4,
                armed ? 0xCCB91C1C : (hover ? 0x88000000 : 0x66000000));
        int c = armed ? 0xFFFFFFFF : (hover ? 0xFFFF9A9A : 0xFFE2E8F0);
        // The icon is built from six fills: handle, lid, rim, both sides and the bottom.
        int x = rect.x() + 2, y = rect.y() + 3;
        g.fill(x + 3, y - 1, x + 7, y, c);
        g.fill(x + 1, y, x + 9, y + 1, c);
        g.fill(x, y + 2, x + 10, y + 3, c);
        g.fill(x + 1, y + 3, x + 2, y + 9, c);
        g.fill(x + 8, y + 3, x + 9, y + 9, c);
        g.fill(x + 1, y + 9, x + 9, y + 10, c);
    }

    /**
     * Borra del disco una captura y libera su miniatura.
     */
    private void deleteShot(int idx) {
        // Indexes come from the last drawn frame, so one outside the current list does nothing.
        if (idx < 0 || idx >= shots.size()) return;
        Shot shot = shots.get(idx);
        // The texture is freed before the file goes, so no thumbnail stays registered for a path
        // that is no longer in shots.
        Thumb thumb = thumbs.remove(shot.path());
        if (thumb != null) {
            Minecraft.getInstance().getTextureManager().release(thumb.id());
            thumb.tex().close();
        }
        loading.remove(shot.path());
        try {
            // A delete error is ignored; the entry still leaves the list below.
            Files.deleteIfExists(shot.path());
        } catch (Exception ignored) {
        }
        // Every later index shifts down by one, which is why the armed index is cleared and
        // scrolling is clamped again.
        shots.remove(idx);
        armedIndex = -1;
        scrollRow = Math.max(0, Math.min(scrollRow, maxScrollRow()));
    }

    private void drawScrollbar(GuiGraphicsExtractor g) {
        int maxRow = maxScrollRow();
        if (maxRow <= 0) return;
        int trackX = screenX + screenW - 8;
        int trackY = contentTop + 4;
        // With two visible rows the track is 2 * 106 - 6 = 206 pixels, matching the height of the
        // grid.
        int trackH = Math.max(20, rowsVisible * (cardH + 6) - 6);
        UiDraw.roundedRect(g, trackX, trackY, 2, trackH, 1, 0x22FFFFFF);
        // Example: two visible rows and a limit of 2 give a 206 * 2 / 4 = 103 pixel thumb; at
        // scrollRow 1 it sits (206 - 103) * 1 / 2 = 51 pixels down.
        int thumbH = Math.max(12, trackH * rowsVisible / (rowsVisible + maxRow));
        int thumbY = trackY + (trackH - thumbH) * scrollRow / maxRow;
        UiDraw.roundedRect(g, trackX, thumbY, 2, thumbH, 1, 0x77FFFFFF);
    }

    private void drawFooter(GuiGraphicsExtractor g, int mx, int my) {
        drawNav(g, navHome, "Inicio", mx, my);
        drawNav(g, navBack, "Volver", mx, my);
        drawNav(g, navClose, "Cerrar", mx, my);
    }

    private void drawNav(GuiGraphicsExtractor g, Rect rect, String label, int mx, int my) {
        if (rect == null) return;
        boolean hover = inside(rect.x(), rect.y(), rect.w(), rect.h(), mx, my);
        // The icon kind comes from the label text: Inicio maps to home, Cerrar or Salir to close,
        // anything else to back.
        PhoneNavIcons.Kind kind = "Inicio".equalsIgnoreCase(label) ? PhoneNavIcons.Kind.HOME
                : "Cerrar".equalsIgnoreCase(label) || "Salir".equalsIgnoreCase(label)
                ? PhoneNavIcons.Kind.CLOSE : PhoneNavIcons.Kind.BACK;
        PhoneNavIcons.button(g, rect.x(), rect.y(), rect.w(), rect.h(), kind, hover);
        if (hover) PhoneTooltip.show(g, font, label, mx, my);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Only the left button acts; the return value is true on every path, so no click reaches
        // the base class.
        if (click.button() == 0) {
            // Home and Back both return to the phone screen.
            if (click(navHome, click.x(), click.y()) || click(navBack, click.x(), click.y())) {
                openPhone();
                return true;
            }
            if (click(navClose, click.x(), click.y())) {
                onClose();
                return true;
            }
            if (click(refreshRect, click.x(), click.y())) {
                scan();
                return true;
            }
            for (Card card : cards) {
                if (!click(card.rect(), click.x(), click.y())) continue;
                if (click(card.trash(), click.x(), click.y())) {
                    // A second trash click on the same card before the deadline deletes it; any
                    // other trash click arms that card and restarts the 3-second window.
                    if (armedIndex == card.index() && System.currentTimeMillis() <= armedUntil) {
                        armedIndex = -1;
                        deleteShot(card.index());
                    } else {
                        armedIndex = card.index();
                        armedUntil = System.currentTimeMillis() + 3000L;
                    }
                } else if (onPick != null) {
                    // Modo selector: entrega la foto elegida y cierra la galeria.
                    Shot picked = shots.get(card.index());
                    // The callback runs after onClose, so a screen it opens is not cleared by the
                    // close.
                    onClose();
                    onPick.accept(picked);
                } else {
                    onClose();
                    // The viewer gets its own copy of the list and starts at the clicked index.
                    Minecraft.getInstance().gui.setScreen(
                            new PhoneGalleryViewerScreen(new ArrayList<>(shots), card.index()));
                }
                return true;
            }
            // A click outside the phone frame closes the gallery; clicks on empty parts of the
            // frame do nothing.
            if (!inside(phoneX, phoneY, phoneW, phoneH, click.x(), click.y())) onClose();
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sh, double sv) {
        // Only wheel movement over the content area scrolls, one row per event, and a positive
        // value scrolls up.
        if (sv != 0 && inside(contentX, contentTop, contentW, contentBottom - contentTop, mx, my)) {
            int direction = sv > 0 ? -1 : 1;
            scrollRow = Math.max(0, Math.min(maxScrollRow(), scrollRow + direction));
            return true;
        }
        return super.mouseScrolled(mx, my, sh, sv);
    }

    private void openPhone() {
        onClose();
        // Replaces this screen with a new PhoneScreen built with -1.
        Minecraft.getInstance().gui.setScreen(new PhoneScreen(-1));
    }

    private boolean click(Rect rect, double x, double y) {
        return rect != null && inside(rect.x(), rect.y(), rect.w(), rect.h(), x, y);
    }

    private boolean inside(int x, int y, int w, int h, double mx, double my) {
        // Edges are inclusive, so a rect of width w accepts w + 1 pixel columns.
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    private String fit(String value, int maxWidth) {
        if (value == null) return "";
        // Returns an empty string for null text or for widths of 6 or less; longer text is cut to
        // maxWidth - 4 pixels and gets "..".
        if (maxWidth <= 6) return "";
        if (font.width(value) <= maxWidth) return value;
        return font.plainSubstrByWidth(value, Math.max(4, maxWidth - 4)) + "..";
    }

    private void text(GuiGraphicsExtractor g, String value, int x, int y, int color, boolean bold) {
        MutableComponent component = Component.literal(value);
        // Bold is applied as a text style, so the font itself never changes.
        if (bold) component = component.withStyle(ChatFormatting.BOLD);
        g.text(font, component, x, y, color);
    }

    /**
     * index points into shots as it stood when the card was drawn.
     */
    private record Card(int index, Rect rect, Rect trash) {}
    private record Rect(int x, int y, int w, int h) {}
}
