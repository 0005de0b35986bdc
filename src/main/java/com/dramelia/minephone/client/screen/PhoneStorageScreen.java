/*
 * Shows a chest menu inside a drawn phone frame, with the storage page on one side and the player
 * inventory or a second captured storage page (the ghost) on the other. computeLayout derives
 * every rectangle from the window size and layoutSlots then rebuilds the menu's slots at those
 * positions; init runs both, and setLeftCloud reruns them when the sides swap. Each frame
 * extractRenderState first advances the page-sync state machine in updateSync, then draws the
 * frame, header, panels, slots, items, search results and hints inside a scissor over the phone
 * screen. Page changes, ghost captures, sorting, searches and item moves are sent as "phone ..."
 * commands, and the shared client state lives in PhoneStorageState and PhoneSearchState.
 */
package com.dramelia.minephone.client.screen;

import com.dramelia.minephone.client.PhoneSounds;
import com.dramelia.minephone.client.ui.PhoneNavIcons;
import com.dramelia.minephone.client.ui.PhoneTooltip;
import com.dramelia.minephone.client.ui.UiDraw;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

/**
 * Phone-styled storage screen: a storage page and the player inventory side by
 * side, an optional second (ghost) storage page, page chips and a search overlay.
 */
public class PhoneStorageScreen extends AbstractContainerScreen<ChestMenu> {
    /**
     * The storage grid is 9 columns by 6 rows; STORAGE_SLOTS is their product and bounds every
     * loop over storage slots, snapshots and ghost cells.
     */
    private static final int STORAGE_COLS = 9, STORAGE_ROWS = 6, STORAGE_SLOTS = 54;
    /**
     * Coordinate that position() gives player-inventory slots when the cloud is on the left.
     * Drawing and hit tests skip any slot whose x is at most -10000, and since the stored x is
     * OFFSCREEN minus phoneX, it always lands below that bound.
     */
    private static final int OFFSCREEN = -20000;
    /**
     * Lets the open sound play only once per screen instance, even though init runs again on every
     * resize.
     */
    private boolean chestSoundPlayed;

    /**
     * Parallel arrays: entry i gives the player inventory index read for the i-th equipment cell,
     * the word appended to the "phone equip" command, and the name shown when that cell is empty.
     * buildEquipRects uses this array's length as the cell count, so all three must stay the same
     * length.
     */
    private static final int[]    EQUIP_INVENTORY_SLOTS = {39, 38, 37, 36, 40};
    private static final String[] EQUIP_COMMAND_IDS     = {"helmet", "chestplate", "leggings", "boots", "offhand"};
    private static final String[] EQUIP_NAMES           = {"Casco", "Pecho", "Piernas", "Botas", "Escudo"};

    /**
     * Formatters for the clock text in the status bar; the date uses a fixed Mexican Spanish
     * locale rather than the player's.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("d MMM", Locale.forLanguageTag("es-MX"));

    private static final Identifier SERVER_LOGO =
            Identifier.fromNamespaceAndPath("dramelia_minephone", "textures/gui/server_logo.png");

    private static final boolean DUAL_VIEW = false;

    // item icons for search results, keyed by material name
    private static final Map<String, ItemStack> ICON_CACHE = new HashMap<>();

    /**
     * A clickable page chip; page is zero-based while the label drawn on it is page + 1.
     */
    private record PageChip(int page, Rect rect) { }
    /**
     * Rectangles hold absolute screen pixels. inside() counts the right and bottom edges as hits,
     * so the hit area is one pixel wider and taller than w by h.
     */
    private record Rect(int x, int y, int w, int h) { }

    /**
     * Zero-based page shown in the real menu grid. The constructor clamps it to at least 0,
     * changePage sets it before the server confirms, and updateSync adopts the server's page while
     * no sync is running.
     */
    private int page;
    private final boolean adminMode;
    private final boolean playerMode;
    private final String targetName;
    /**
     * Layout fields below are all derived by computeLayout and its builders from the window size,
     * so they are stale until init has run.
     */
    private int phoneX, phoneY, phoneW, phoneH;
    private int screenX, screenY, screenW, screenH;
    private int contentTop, contentBottom, contentY, footerY, footerH;
    private int cell, gridW, columnGap;
    private int leftX, rightX, titleY, chipsY, gridTop, playerGridTop, hotbarTop, equipY;
    /**
     * Rectangles for buttons and arrows; a null rect means the control is absent, and clickRect
     * and the draw helpers treat null as never hit.
     */
    private Rect navHome, navBack, navClose;
    private Rect togglePlayer, toggleCloud, searchBox;
    private Rect leftPrev, leftNext, rightPrev, rightNext;
    private Rect leftGoto, rightGoto;
    private Rect ghostLoad;
    private Rect resultsPanel, resultsClose;
    /**
     * Upper rows hold chips for pages 0 to 8, lower rows for pages 9 to 19; the left lists are
     * only drawn and clickable while the cloud is on the left.
     */
    private final List<PageChip> leftChips = new ArrayList<>();
    private final List<PageChip> rightChips = new ArrayList<>();
    private final List<PageChip> leftLowerChips = new ArrayList<>();
    private final List<PageChip> rightLowerChips = new ArrayList<>();
    private final List<Rect> equipRects = new ArrayList<>();
    private final List<Rect> ghostRects = new ArrayList<>();

    /**
     * Which goto box is open: 0 none, 1 left panel, 2 right panel. The value is compared with the
     * gotoSideValue passed to drawPageChips and decides which picker submitGoto calls.
     */
    private int gotoSide;
    private String gotoInput = "";
    /**
     * While true, typed characters and keys go to searchInput instead of the menu.
     */
    private boolean searchActive;
    private String searchInput = "";
    /**
     * While true, the results panel captures hover, clicks, scrolling and Escape.
     */
    private boolean showResults;
    private int resultScroll;
    /**
     * Set when a press lands on a ghost slot, so that the matching mouseReleased does not place
     * the carried stack a second time.
     */
    private boolean ghostPress;

    /**
     * The sort button needs two clicks; confirmSort marks the armed state and sortConfirmUntil is
     * the time in milliseconds at which it lapses.
     */
    private Rect sortRect;
    private boolean confirmSort;
    private long sortConfirmUntil;

    /**
     * Hover targets recomputed at the start of each frame by updateHovered; -1 means nothing is
     * hovered in that group.
     */
    private Slot hoveredSlot;
    private int hoveredIndex = -1, hoveredEquip = -1, hoveredGhost = -1, hoveredResult = -1;

    /**
     * Sync state machine: 0 idle, 1 waiting for a requested ghost page to appear in the menu, 2
     * waiting for the menu to return to captureReturn, 3 waiting for a requested real page change
     * to arrive.
     */
    private int syncPhase;
    /**
     * pendingGhostPage is the page being captured (-1 when none); captureReturn is the real page
     * to go back to after the capture.
     */
    private int pendingGhostPage = -1, captureReturn;
    /**
     * Copy of the storage slots taken when a sync starts. menuDiffers compares the live menu
     * against it, and displayStack shows it instead of the live menu while syncing.
     */
    private ItemStack[] frozenReal;
    /**
     * When true, displayStack shows empty storage slots during the sync instead of the frozen
     * copy.
     */
    private boolean blankReal;
    /**
     * Time in milliseconds after which the current sync phase gives up waiting.
     */
    private long syncDeadline;

    /**
     * Short message shown above the footer until hintUntil; an empty string shows nothing.
     */
    private String hint = "";
    private long hintUntil;

    public PhoneStorageScreen(ChestMenu menu, Inventory inventory, Component title,
                              int pageNumber, boolean adminMode, boolean playerMode, String targetName) {
        // The 500 by 310 image size passed to the parent is only a starting value; computeLayout
        // shrinks the phone to fit the window and moves leftPos and topPos onto it.
        super(menu, inventory, title, 500, 310);
        this.page = Math.max(0, pageNumber);
        this.adminMode = adminMode;
        this.playerMode = playerMode;
        // A null target name is stored as empty so the isEmpty checks in drawing need no null
        // test.
        this.targetName = targetName == null ? "" : targetName;
    }

    @Override
    protected void init() {
        super.init();
        // init also runs on every window resize, so this flag keeps the sound to the first call.
        if (!chestSoundPlayed) {
            chestSoundPlayed = true;
            PhoneSounds.chestOpen();
        }
        PhoneStorageState.ensureHandshake();
        // Each init, the resize case included, puts the local inventory back on the left, and the
        // state machine and snapshot below are cleared to match.
        PhoneStorageState.setLeftCloud(false);
        gotoSide = 0;
        gotoInput = "";
        hint = "";
        syncPhase = 0;
        frozenReal = null;
        blankReal = false;
        // computeLayout must come first: layoutSlots reads cell, gridTop, leftX and rightX through
        // position().
        computeLayout();
        layoutSlots();
    }

    private void computeLayout() {
        // The phone is at most 500 by 310 and keeps an 8px side margin and a 4px top and bottom
        // margin. Example: a 427 by 240 window gives phoneW 411 and phoneH 232, centered at phoneX
        // 8 and phoneY 4.
        phoneW = Math.min(width - 16, 500);
        phoneH = Math.min(height - 8, 310);
        phoneX = (width - phoneW) / 2;
        phoneY = (height - phoneH) / 2;
        // Slot coordinates are stored relative to leftPos and topPos, so pinning them to the phone
        // origin lets layoutSlots subtract phoneX and phoneY.
        leftPos = phoneX;
        topPos = phoneY;

        // Bezel is phoneW / 40 kept between 8 and 12; phoneW 411 gives 10, so screenW is 391.
        int bezel = Math.max(8, Math.min(12, phoneW / 40));
        screenX = phoneX + bezel;
        screenY = phoneY + bezel;
        screenW = phoneW - bezel * 2;
        screenH = phoneH - bezel * 2;
        // Smaller screens get a shorter header and footer; contentTop and contentBottom bound the
        // area between them used by the panels and the results overlay.
        int header = screenH < 260 ? 40 : 48;
        footerH = screenH < 280 ? 20 : 22;
        footerY = screenY + screenH - footerH - 8;
        contentTop = screenY + header;
        contentBottom = footerY - 6;

        // cell size from the available width
        int aw = Math.max(190, screenW - 24);
        // Two 9-cell grids plus the gap must fit in aw, so cell is (aw - gap) / 18 kept between 10
        // and 18. Example: screenW 391 gives aw 367, columnGap 367 / 15 = 24, cell (367 - 24) / 18
        // = 19 capped to 18, gridW 162 and totalW 348.
        columnGap = Math.max(14, Math.min(30, aw / 15));
        cell = Math.max(10, Math.min(18, (aw - columnGap) / 18));
        gridW = 9 * cell;

        int totalW = gridW * 2 + columnGap;
        leftX = screenX + (screenW - totalW) / 2;
        rightX = leftX + gridW + columnGap;

        // the block (title, chips and grid) is centered vertically in the free space
        int blockH = 30 + STORAGE_ROWS * cell;
        int freeH = Math.max(80, contentBottom - contentTop);
        contentY = contentTop + Math.max(0, (freeH - blockH) / 2);
        titleY = contentY;
        chipsY = titleY + 15;
        gridTop = chipsY + 15;
        // The player inventory starts level with the storage grid: three rows of main inventory,
        // the hotbar 2px below them and the equipment strip 10px below the fourth row.
        playerGridTop = gridTop;
        hotbarTop = playerGridTop + 3 * cell + 2;
        equipY = playerGridTop + 4 * cell + 10;

        // The builders read the fields set above, so they must run after them; buildEquipRects
        // also reads which side holds the cloud, which is why a side swap reruns computeLayout.
        buildHeader();
        buildChips();
        buildEquipRects();
        buildGhostRects();
        buildNav();
        buildResults();
    }

    private void buildHeader() {
        // toggleX stays 0 without admin mode; it is only used for the sort button position in
        // admin mode.
        int toggleX = 0;
        if (!adminMode) {
            togglePlayer = null;
            toggleCloud = null;
        } else {
            // The two-segment toggle is as wide as a grid, kept between 96 and 150, split in half
            // with the odd pixel going to the second segment.
            int tw = Math.min(150, Math.max(96, gridW));
            toggleX = screenX + screenW - 14 - tw;
            int ty = screenY + (screenH < 260 ? 22 : 24);
            if (adminMode) {
                toggleCloud = new Rect(toggleX, ty, tw / 2, 14);
                togglePlayer = new Rect(toggleX + tw / 2, ty, tw - tw / 2, 14);
            } else {
                togglePlayer = new Rect(toggleX, ty, tw / 2, 14);
                toggleCloud = new Rect(toggleX + tw / 2, ty, tw - tw / 2, 14);
            }
        }
        // Player mode has no search box and no sort button; drawing and clicks check playerMode or
        // null before using these rects.
        if (playerMode) { searchBox = null; sortRect = null; return; }

        // The search box is right-aligned in the status row, gridW - 20 wide and kept between 96
        // and 140.
        int sw = Math.min(140, Math.max(96, gridW - 20));
        searchBox = new Rect(screenX + screenW - 14 - sw, screenY + 5, sw, 14);

        int sortW = 86;
        // in admin mode the sort button sits left of the toggle, otherwise at the right edge
        int sortX = adminMode
                ? toggleX - 6 - sortW
                : screenX + screenW - 14 - sortW;
        // Same row as the toggle; in admin mode it sits 6px left of toggleX.
        sortRect = new Rect(sortX, screenY + (screenH < 260 ? 22 : 24), sortW, 14);
    }

    private void buildChips() {
        leftChips.clear();
        rightChips.clear();
        int gap = 2;
        // The goto box takes an eighth of the grid width, at least 16px.
        int gotoW = Math.max(16, gridW / 8);
        // chips span the full panel width, with the goto box at the end
        int chipW = Math.max(8, (gridW - gotoW - gap * 9) / 9);
        // Nine chips plus nine gaps plus the goto box are centered in the grid width. Example:
        // gridW 162 gives gotoW 20, chipW (162 - 20 - 18) / 9 = 13, totalW 155, so the row starts
        // 3px in.
        int totalW = chipW * 9 + gap * 9 + gotoW;

        int sx = leftX + (gridW - totalW) / 2;
        for (int page = 0; page < 9; page++) {
            leftChips.add(new PageChip(page, new Rect(sx, chipsY, chipW, 13)));
            sx += chipW + gap;
        }
        // The goto box follows the last chip after its trailing 2px gap.
        leftGoto = new Rect(sx, chipsY, gotoW, 13);

        sx = rightX + (gridW - totalW) / 2;
        for (int page = 0; page < 9; page++) {
            rightChips.add(new PageChip(page, new Rect(sx, chipsY, chipW, 13)));
            sx += chipW + gap;
        }
        rightGoto = new Rect(sx, chipsY, gotoW, 13);

        // Both sides get lower rows; drawing and clicks decide which are shown.
        buildLowerChips(leftLowerChips, leftX);
        buildLowerChips(rightLowerChips, rightX);
    }

    private void buildLowerChips(List<PageChip> out, int baseX) {
        out.clear();
        // Eleven chips for pages 9 to 19, labelled 10 to 20.
        int first = 9;
        int total = 11;
        int gap = 2;
        // Chip width splits the grid width among 11 chips with 2px gaps, at least 9px. Example:
        // gridW 162 gives w 12 and a 152px row, starting 5px in.
        int w = Math.max(9, (gridW - gap * (total - 1)) / total);
        int totalW = w * total + gap * (total - 1);
        int x = baseX + (gridW - totalW) / 2;
        // Placed 4px under the storage grid but never closer than 15px above the footer, so short
        // windows pull the row up over the grid's last row.
        int y = Math.min(gridTop + STORAGE_ROWS * cell + 4, footerY - 15);
        for (int page = 0; page < total; page++) {
            out.add(new PageChip(first + page, new Rect(x, y, w, 13)));
            x += w + gap;
        }
    }

    private void buildEquipRects() {
        equipRects.clear();
        // the equipment strip only exists under the local inventory
        if (PhoneStorageState.leftCloud() || playerMode) return;
        // Example: cell 18 gives gap 2 and a strip width sw of 5 * 18 + 4 * 2 = 98.
        int gap = cell >= 16 ? 2 : 1;
        int sw = EQUIP_INVENTORY_SLOTS.length * cell + (EQUIP_INVENTORY_SLOTS.length - 1) * gap;
        int label = font.width("Equipo") + 8;
        // The strip starts after the label's width plus 8, but never so far right that it would
        // pass the grid's right edge; with gridW 162 and sw 98 the offset is at most 64.
        int startX = leftX + Math.min(label, Math.max(4, gridW - sw));
        int x = startX;
        for (int i = 0; i < EQUIP_INVENTORY_SLOTS.length; i++) {
            equipRects.add(new Rect(x, equipY, cell, cell));
            x += cell + gap;
        }
    }

    private void buildGhostRects() {
        ghostRects.clear();
        // The ghost grid always sits on the right, with the same 9 by 6 geometry as the storage
        // grid.
        for (int i = 0; i < STORAGE_SLOTS; i++) {
            int col = i % STORAGE_COLS;
            int row = i / STORAGE_COLS;
            ghostRects.add(new Rect(rightX + col * cell, gridTop + row * cell, cell, cell));
        }
        // The load button sits 30px down inside the empty ghost grid, 10px in from each side.
        ghostLoad = new Rect(rightX + 10, gridTop + 30, gridW - 20, 20);
    }

    private void buildNav() {
        int gap = 8;
        // Three equal footer buttons, each a third of screenW minus 60 and the two gaps, kept
        // between 70 and 120. Example: screenW 391 gives (391 - 76) / 3 = 105.
        int buttonW = Math.min(120, Math.max(70, (screenW - 60 - gap * 2) / 3));
        int startX = screenX + (screenW - (buttonW * 3 + gap * 2)) / 2;
        navHome = new Rect(startX, footerY, buttonW, footerH);
        navBack = new Rect(startX + buttonW + gap, footerY, buttonW, footerH);
        navClose = new Rect(startX + (buttonW + gap) * 2, footerY, buttonW, footerH);
    }

    private void buildResults() {
        // The results panel is at most 340 by 196, centered in the content area, with the close
        // box 20px in from its right edge.
        int rw = Math.min(screenW - 40, 340);
        int rh = Math.min(contentBottom - contentTop, 196);
        int rx = screenX + (screenW - rw) / 2;
        int ry = contentTop + (contentBottom - contentTop - rh) / 2;
        resultsPanel = new Rect(rx, ry, rw, rh);
        resultsClose = new Rect(rx + rw - 20, ry + 7, 13, 13);
    }

    private void layoutSlots() {
        NonNullList<Slot> slots = this.menu.slots;
        // A menu with fewer than six rows has fewer storage slots; a 3-row menu gives storageCount
        // 27, and every later slot is treated as player inventory.
        int storageCount = Math.min(STORAGE_SLOTS, this.menu.getRowCount() * STORAGE_COLS);
        // Storage goes in the left grid when the cloud is on the left and in the right grid
        // otherwise.
        int baseX = PhoneStorageState.leftCloud() ? leftX : rightX;

        for (int i = 0; i < slots.size(); i++) {
            Slot old = slots.get(i);
            int[] pos = position(i, storageCount, baseX);
            // Each slot is rebuilt on the same container and container index at the new position,
            // stored relative to the phone origin that computeLayout copied into leftPos and
            // topPos.
            Slot repositioned = new Slot(old.container, old.getContainerSlot(),
                    pos[0] - phoneX, pos[1] - phoneY);
            // Carries over the menu index so the replacement answers to the same index as the slot
            // it replaces.
            repositioned.index = old.index;
            slots.set(i, repositioned);
        }
    }

    private int[] position(int menuSlot, int storageCount, int baseX) {
        // Storage slots fill row by row: slot 20 is column 2, row 2 of the storage grid.
        if (menuSlot < storageCount) {
            int col = menuSlot % STORAGE_COLS;
            int row = menuSlot / STORAGE_COLS;
            return new int[] { baseX + col * cell, gridTop + row * cell };
        }
        // with the cloud on the left the player inventory is moved off screen
        if (PhoneStorageState.leftCloud())
            return new int[] { OFFSCREEN, OFFSCREEN };
        // Player slots count from the first slot after storage: the first 27 fill three rows on
        // the left, and the rest form the hotbar row. Example with 54 storage slots: menu slot 60
        // is index 6 (main row 0, column 6), and slot 85 is index 31 (hotbar column 4).
        int index = menuSlot - storageCount;
        if (index < 27) {
            int col = index % 9;
            int row = index / 9;
            return new int[] { leftX + col * cell, playerGridTop + row * cell };
        }
        int hotbarIndex = index - 27;
        return new int[] { leftX + hotbarIndex * cell, hotbarTop };
    }

    /**
     * Left empty; the dimming and every panel are drawn in extractRenderState instead.
     */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Runs before drawing so the page number and the frozen or live slot contents used below
        // are current for this frame.
        updateSync();
        graphics.fill(0, 0, width, height, 0xB4000000);

        drawPhoneFrame(graphics);
        // Everything up to disableScissor is clipped to the phone screen; the carried item and
        // item tooltips are drawn after it so they can extend past the frame.
        graphics.enableScissor(screenX, screenY, screenX + screenW, screenY + screenH);
        drawHeader(graphics, mouseX, mouseY);
        drawSections(graphics, mouseX, mouseY);
        drawFooter(graphics, mouseX, mouseY);
        // Hover is worked out before the slot backgrounds because they and the hover outline read
        // hoveredIndex, hoveredEquip and hoveredGhost.
        updateHovered(mouseX, mouseY);
        drawSlotBackgrounds(graphics, mouseX, mouseY);
        drawHoveredSlot(graphics);
        // items go in their own stratum so they draw above the slot backgrounds
        graphics.nextStratum();
        drawItems(graphics);
        drawHighlight(graphics);
        drawResults(graphics, mouseX, mouseY);
        drawHint(graphics);
        graphics.disableScissor();
        extractCarriedItem(graphics, mouseX, mouseY);
        drawHoveredTooltip(graphics, mouseX, mouseY);
    }

    private void updateSync() {
        int serverPage = PhoneStorageState.currentPage();
        // While idle, a page reported by the server that differs from the local one is adopted and
        // the stale snapshot is dropped; a negative value means no page is known.
        if (syncPhase == 0 && serverPage >= 0 && serverPage != page) {
            page = serverPage;
            frozenReal = null;
            blankReal = false;
        }
        if (syncPhase == 0) return;
        long now = System.currentTimeMillis();
        if (syncPhase == 1) {
            // wait for the requested page to arrive, capture it as the ghost,
            // then switch the menu back to the page that was showing
            boolean pageChanged = PhoneStorageState.currentPage() == pendingGhostPage;
            // Phase 1 keeps waiting while the menu still matches the snapshot, the server has not
            // reported the pending page, and the 700ms deadline has not passed.
            if (!menuDiffers() && !pageChanged && now < syncDeadline) return;
            // Either signal means the requested page is now in the menu, so it is copied as the
            // ghost before asking the server to switch back.
            if (pageChanged || menuDiffers()) {
                PhoneStorageState.setGhost(pendingGhostPage, snapshotMenu());
                runCommand("phone storage " + captureReturn);
                // Phase 2 allows 400ms for the menu to return to the snapshot page.
                syncPhase = 2;
                syncDeadline = now + 400L;
            } else {
                // Deadline passed with no sign of the page: the capture is dropped and nothing is
                // stored as the ghost.
                syncPhase = 0; frozenReal = null; blankReal = false; pendingGhostPage = -1;
            }
        } else if (syncPhase == 2) {
            // Phase 2 ends once the menu matches the pre-request snapshot again, or when time runs
            // out.
            if (!menuDiffers() || now >= syncDeadline) {
                syncPhase = 0; frozenReal = null; blankReal = false; pendingGhostPage = -1;
            }
        } else {
            // Phase 3 ends as soon as the menu no longer matches the page shown before the change,
            // or after the 600ms deadline.
            if (menuDiffers() || now >= syncDeadline) {
                syncPhase = 0; frozenReal = null; blankReal = false;
            }
        }
    }

    private ItemStack[] snapshotMenu() {
        // Empty slots become null, and entries past the menu's slot count stay null; it copies the
        // first min(54, slot count) menu slots.
        ItemStack[] snap = new ItemStack[STORAGE_SLOTS];
        int count = Math.min(STORAGE_SLOTS, this.menu.slots.size());
        for (int i = 0; i < count; i++) {
            ItemStack item = this.menu.slots.get(i).getItem();
            snap[i] = item.isEmpty() ? null : item.copy();
        }
        return snap;
    }

    private boolean menuDiffers() {
        // With no snapshot there is nothing to compare, so it reports no change.
        if (frozenReal == null) return false;
        int count = Math.min(STORAGE_SLOTS, this.menu.slots.size());
        for (int i = 0; i < count; i++) {
            ItemStack item = this.menu.slots.get(i).getItem();
            ItemStack old = frozenReal[i] == null ? ItemStack.EMPTY : frozenReal[i];
            // Two empty stacks count as equal; otherwise any change in count, item or components
            // counts as a difference.
            if (!item.isEmpty() || !old.isEmpty()) {
                if (item.getCount() != old.getCount()
                        || !ItemStack.isSameItemSameComponents(item, old)) return true;
            }
        }
        return false;
    }

    private ItemStack displayStack(int index) {
        // During a sync the storage grid shows the snapshot, or nothing when blankReal is set, so
        // a page passing through the menu is never drawn in the real grid.
        if (syncPhase != 0 && frozenReal != null && index < frozenReal.length) {
            if (blankReal) return ItemStack.EMPTY;
            return frozenReal[index] == null ? ItemStack.EMPTY : frozenReal[index];
        }
        // Outside a sync, or for indexes past the snapshot, the live slot is shown; an index
        // outside the menu gives EMPTY.
        if (index >= 0 && index < this.menu.slots.size())
            return this.menu.slots.get(index).getItem();
        return ItemStack.EMPTY;
    }

    private void drawPhoneFrame(GuiGraphicsExtractor graphics) {
        // Corner radius is phoneW / 16 kept between 20 and 34; the screen inset uses 7px less,
        // with a floor of 16.
        int radius = Math.max(20, Math.min(34, phoneW / 16));
        UiDraw.softShadow(graphics, phoneX, phoneY, phoneW, phoneH, radius);
        roundedRect(graphics, phoneX, phoneY, phoneW, phoneH, radius, 0xFF05070B);
        roundedRect(graphics, phoneX + 3, phoneY + 3, phoneW - 6, phoneH - 6, radius - 3, 0xFF141B27);

        UiDraw.roundedGradient(graphics, screenX, screenY, screenW, screenH,
                Math.max(16, radius - 7), 0xFF0A101C, 0xFF101C30);
        UiDraw.outline(graphics, phoneX, phoneY, phoneW, phoneH, radius, 0x26FFFFFF);

        // The two background circles are clipped so they stay inside the screen area.
        graphics.enableScissor(screenX, screenY, screenX + screenW, screenY + screenH);
        circle(graphics, screenX + screenW - 36, screenY + 100, Math.max(60, screenW / 3), 0x332DD4A7);
        circle(graphics, screenX + 42, screenY + screenH - 100, Math.max(65, screenW / 3), 0x337C4DFF);
        graphics.disableScissor();

        roundedRect(graphics, screenX, screenY, screenW, screenH, Math.max(16, radius - 7), 0x33000000);
        int notchW = Math.min(84, screenW / 3);
        // The notch is a third of screenW, at most 84px, centered on the top edge.
        roundedRect(graphics, phoneX + phoneW / 2 - notchW / 2, phoneY + 1, notchW, 13, 6, 0xFF05070B);
        circle(graphics, phoneX + phoneW / 2, phoneY + 7, 2, 0xFF1E3A8A);
        roundedRect(graphics, phoneX + phoneW - 2, phoneY + 110, 3, 38, 2, 0xFF2A3140);
        roundedRect(graphics, phoneX + phoneW - 2, phoneY + 156, 3, 22, 2, 0xFF2A3140);
    }

    private void drawHeader(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // This threshold (250) differs from the header-height threshold in computeLayout (260), so
        // a screen 250 to 259 high uses the short header but non-compact text offsets.
        boolean compact = screenH < 250;
        // server logo, with the current date and time centered in the status bar
        graphics.blit(SERVER_LOGO, screenX + 12, screenY + 6, screenX + 28, screenY + 22, 0f, 1f, 0f, 1f);
        // Read from the system clock on every frame, so the text updates while the screen stays
        // open.
        String clock = LocalDate.now().format(DATE) + "  " + LocalTime.now().format(TIME);
        int clockW = font.width(clock);
        text(graphics, clock, screenX + (screenW - clockW) / 2,
                screenY + (compact ? 7 : 9), 0xFFFFFFFF, true);

        // no search bar while viewing another player's inventory
        if (!playerMode) drawSearchBox(graphics, mouseX, mouseY);
        int titleY = screenY + (compact ? 21 : 26);
        text(graphics, "Almacen", screenX + 14, titleY, 0xFFFFFFFF, true);
        if (adminMode) drawToggle(graphics, mouseX, mouseY);
        if (!playerMode) drawSortButton(graphics, mouseX, mouseY);

        // A 1px divider 8px above contentTop, inset 14px from each side.
        graphics.fill(screenX + 14, contentTop - 8, screenX + screenW - 14, contentTop - 7, 0x33FFFFFF);
    }

    private void drawSearchBox(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Rect box = searchBox;
        boolean hovered = inside(box.x(), box.y(), box.w(), box.h(), mouseX, mouseY);
        // The border shows three states: focused, hovered or idle.
        int border = searchActive ? 0xAA38BDF8 : hovered ? 0x66FFFFFF : 0x33FFFFFF;
        UiDraw.box(graphics, box.x(), box.y(), box.w(), box.h(), 5, 0xFF0B1422, border);

        // drawn magnifier
        int iconX = box.x() + 5, iconY = box.y() + 4;
        // A ring is drawn by filling a circle and covering its middle with the box color, then a
        // small square adds the handle.
        circle(graphics, iconX + 3, iconY + 3, 3, 0xFF9AA8BD);
        circle(graphics, iconX + 3, iconY + 3, 2, 0xFF0B1422);
        graphics.fill(iconX + 5, iconY + 5, iconX + 8, iconY + 7, 0xFF9AA8BD);

        // Width left for text after the icon and padding; charTyped uses the same limit, so typed
        // input normally fits and fit() only trims after a resize.
        int maxW = box.w() - 26;
        String display = fit(searchInput, maxW);
        text(graphics, display, box.x() + 16, box.y() + 3, 0xFFFFFFFF, false);

        // The caret blinks: shown for 500ms, hidden for 500ms.
        if (searchActive && (System.currentTimeMillis() / 500L) % 2L == 0L) {
            int caretX = box.x() + 17 + Math.min(maxW, font.width(display));
            graphics.fill(caretX, box.y() + 3, caretX + 1, box.y() + 11, 0xFF9AA8BD);
        }
        if (hovered)
            PhoneTooltip.show(graphics, font, "Buscar objeto", mouseX, mouseY);
    }

    private void drawSortButton(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // An armed confirmation lapses after its deadline even without a click; mouseClicked
        // checks the time again on its own.
        if (confirmSort && System.currentTimeMillis() > sortConfirmUntil) confirmSort = false;
        boolean hovered = inside(sortRect.x(), sortRect.y(), sortRect.w(), sortRect.h(), mouseX, mouseY);
        int fill = confirmSort
                ? (hovered ? 0xFFB91C1C : 0xFF7F1D1D)
                : (hovered ? 0x55FFFFFF : 0x22FFFFFF);
        roundedRect(graphics, sortRect.x(), sortRect.y(), sortRect.w(), sortRect.h(), 5, fill);
        String label = confirmSort ? "Seguro?" : "Ordenar";
        centeredText(graphics, label, sortRect.x() + sortRect.w() / 2, sortRect.y() + 3,
                confirmSort || hovered ? 0xFFFFFFFF : 0xFFCBD5E1, false);
        if (hovered)
            PhoneTooltip.show(graphics, font, confirmSort ? "Confirmar ordenar" : "Ordenar almacen", mouseX, mouseY);
    }

    private void drawToggle(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // In admin mode the highlighted segment follows playerMode: the cloud segment when viewing
        // storage, the player segment when viewing a player's inventory.
        if (adminMode) {
            drawToggleSegment(graphics, toggleCloud, "Nube", !playerMode, mouseX, mouseY);
            drawToggleSegment(graphics, togglePlayer, "Jugador", playerMode, mouseX, mouseY);
            if (toggleCloud != null && inside(toggleCloud.x(), toggleCloud.y(), toggleCloud.w(), toggleCloud.h(), mouseX, mouseY))
                PhoneTooltip.show(graphics, font, "Ver el almacen en la nube", mouseX, mouseY);
            else if (togglePlayer != null && inside(togglePlayer.x(), togglePlayer.y(), togglePlayer.w(), togglePlayer.h(), mouseX, mouseY))
                PhoneTooltip.show(graphics, font, "Ver el inventario local de "
                        + (targetName.isEmpty() ? "el jugador" : targetName), mouseX, mouseY);
            return;
        }

        boolean leftCloud = PhoneStorageState.leftCloud();
        drawToggleSegment(graphics, togglePlayer, "Local", !leftCloud, mouseX, mouseY);
        drawToggleSegment(graphics, toggleCloud, "Nube", leftCloud, mouseX, mouseY);
    }

    private void drawToggleSegment(GuiGraphicsExtractor graphics, Rect rect, String label,
                                   boolean selected, int mouseX, int mouseY) {
        // A null rect draws nothing.
        if (rect == null) return;
        boolean hovered = inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
        int fill = selected ? 0xCC38BDF8 : hovered ? 0x55FFFFFF : 0x22FFFFFF;
        roundedRect(graphics, rect.x(), rect.y(), rect.w(), rect.h(), 5, fill);
        int color = selected ? 0xFF04070C : hovered ? 0xFFFFFFFF : 0xFFCBD5E1;
        centeredText(graphics, label, rect.x() + rect.w() / 2, rect.y() + 3, color, selected);
    }

    private void drawSections(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        boolean cloud = PhoneStorageState.leftCloud();
        // which panel shows the "..." loading marker for the current sync phase
        boolean leftWantsLoad = syncPhase == 3 && cloud;
        boolean rightWantsLoad = syncPhase == 1 || syncPhase == 2
                || (syncPhase == 3 && !cloud);

        if (cloud) {
            // These arrow rects are rebuilt every frame and stored for mouseClicked, so clicks
            // test what was last drawn.
            drawPanelTitle(graphics, leftX, page, leftWantsLoad);
            leftPrev = drawArrow(graphics, page, leftX, "<", mouseX, mouseY);
            leftNext = drawArrow(graphics, page, leftX, ">", mouseX, mouseY);
            drawPagesTotal(graphics, leftNext, PhoneStorageState.pages());
        } else {
            // With the cloud on the right the left panel is the local inventory; its arrows are
            // cleared so clicks there miss.
            text(graphics, adminMode ? "Tu inventario" : "Inventario local", leftX, titleY, 0xFFFFFFFF, true);
            leftPrev = null;
            leftNext = null;
        }

        // Player mode shows the other player's inventory on the right, with no paging controls.
        if (playerMode) {
            text(graphics, "Jugador", rightX, titleY, 0xFFFFFFFF, true);
            if (!targetName.isEmpty()) {
                String sub = fit(targetName, Math.max(10, gridW - boldWidth("Jugador") - 6));
                text(graphics, sub, rightX + boldWidth("Jugador") + 5, titleY, 0xFF94A3B8, false);
            }
            rightPrev = null;
            rightNext = null;
            // Divider under the fourth row of the right grid, with the equipment label beside it.
            int divider = gridTop + 4 * cell - 2;
            graphics.fill(rightX, divider, rightX + gridW, divider + 1, 0x33FFFFFF);
            text(graphics, "Equipo", rightX + 5 * cell + 5,
                    gridTop + 4 * cell + (cell - 8) / 2, 0xFF94A3B8, false);
        } else {
            drawPanelTitle(graphics, rightX, rightPage(), rightWantsLoad);
            rightPrev = drawArrow(graphics, rightPage(), rightX, "<", mouseX, mouseY);
            rightNext = drawArrow(graphics, rightPage(), rightX, ">", mouseX, mouseY);
            drawPagesTotal(graphics, rightNext, PhoneStorageState.pages());
        }

        // Left chips appear only when the cloud is on the left; the ghost page is passed as
        // blocked so its chip is drawn greyed.
        if (cloud) {
            drawPageChips(graphics, leftChips, leftGoto, leftX, page, ghostPage(), 1, mouseX, mouseY);
            drawLowerChips(graphics, leftLowerChips, page, ghostPage(), mouseX, mouseY);
        } else if (!playerMode) {
            text(graphics, "Equipo", leftX, equipY + (cell - 8) / 2, 0xFF94A3B8, false);
        }
        // no page chips while viewing another player's inventory
        if (!playerMode)
            drawPageChips(graphics, rightChips, rightGoto, rightX,
                    rightPage(), cloud ? page : -1, 2, mouseX, mouseY);
        // While the cloud is on the left, the real page is passed as blocked on the right side so
        // its chips grey it out; otherwise -1 blocks no chip.
        if (!playerMode) {
            drawLowerChips(graphics, rightLowerChips, rightPage(), cloud ? page : -1, mouseX, mouseY);
        }

        // The title tooltip area is a fixed 100 by 12 box, whatever the title's width.
        if (inside(leftX, titleY - 2, 100, 12, mouseX, mouseY))
            PhoneTooltip.show(graphics, font, cloud ? "Almacen \u00b7 pagina " + (page + 1)
                    : adminMode ? "Tu inventario" : "Inventario local", mouseX, mouseY);
        if (!playerMode
                && inside(rightX, titleY - 2, 100, 12, mouseX, mouseY)) {
            PhoneTooltip.show(graphics, font, "Almacen \u00b7 pagina " + (rightPage() + 1),
                    mouseX, mouseY);
        }

        if (leftPrev != null && inside(leftPrev.x(), leftPrev.y(), leftPrev.w(), leftPrev.h(), mouseX, mouseY))
            PhoneTooltip.show(graphics, font, "Pagina anterior", mouseX, mouseY);
        else if (leftNext != null && inside(leftNext.x(), leftNext.y(), leftNext.w(), leftNext.h(), mouseX, mouseY))
            PhoneTooltip.show(graphics, font, "Pagina siguiente", mouseX, mouseY);
        else if (rightPrev != null && inside(rightPrev.x(), rightPrev.y(), rightPrev.w(), rightPrev.h(), mouseX, mouseY))
            PhoneTooltip.show(graphics, font, "Pagina anterior", mouseX, mouseY);
        else if (rightNext != null && inside(rightNext.x(), rightNext.y(), rightNext.w(), rightNext.h(), mouseX, mouseY))
            PhoneTooltip.show(graphics, font, "Pagina siguiente", mouseX, mouseY);
    }

    private void drawPanelTitle(GuiGraphicsExtractor graphics, int baseX, int pageNumber, boolean loading) {
        text(graphics, "Almacen", baseX, titleY, 0xFFFFFFFF, true);
        // Pages are stored zero-based and shown one-based, and "  ..." marks a panel waiting on a
        // sync.
        String txt = "pag. " + (pageNumber + 1) + (loading ? "  ..." : "");
        text(graphics, txt, baseX + boldWidth("Almacen") + 6, titleY, 0xFF94A3B8, false);
    }

    /** The page count, placed just past the next arrow. */
    private void drawPagesTotal(GuiGraphicsExtractor graphics, Rect nextArrow, int total) {
        // With no next arrow there is nothing to anchor the total to; negative totals are shown as
        // 0.
        if (nextArrow == null) return;
        String txt = "de " + Math.max(0, total);
        text(graphics, txt, nextArrow.x() + nextArrow.w() + 6, titleY, 0xFF94A3B8, false);
    }

    /** Width of the "pag. NNN  ..." cell drawn right of the "Almacen" title. */
    private int pageAreaWidth() {
        // Sized for a three-digit page plus the loading marker, so the arrows drawn after it do
        // not move as the page number changes.
        return font.width("pag. 000  ...") + 8;
    }

    private Rect drawArrow(GuiGraphicsExtractor graphics, int pageNumber, int baseX, String glyph, int mouseX, int mouseY) {
        // placed after the title and the page cell
        int textEnd = baseX + boldWidth("Almacen") + 6 + pageAreaWidth();
        // The next arrow sits 15px right of the previous one: 13px wide plus a 2px gap.
        int offset = "<".equals(glyph) ? 0 : 15;
        Rect arrow = new Rect(textEnd + offset, titleY - 2, 13, 13);

        boolean hovered = inside(arrow.x(), arrow.y(), arrow.w(), arrow.h(), mouseX, mouseY);
        if (hovered) roundedRect(graphics, arrow.x(), arrow.y(), arrow.w(), arrow.h(), 4, 0x44FFFFFF);
        centeredText(graphics, glyph, arrow.x() + arrow.w() / 2, arrow.y() + 3,
                hovered ? 0xFFFFFFFF : 0xFFCBD5E1, true);
        return arrow;
    }

    private void drawPageChips(GuiGraphicsExtractor graphics, List<PageChip> chips, Rect gotoRect,
                               int panelX, int selected, int blocked, int gotoSideValue,
                               int mouseX, int mouseY) {
        // While this side's goto box is open it replaces the whole chip row.
        if (gotoSide == gotoSideValue) {
            // the goto input replaces the chip row while it is open
            roundedRect(graphics, panelX, chipsY, gridW, 13, 4, 0x55FFFFFF);
            String shown = "Pagina: " + gotoInput + "_";
            text(graphics, shown, panelX + 5, chipsY + 3, 0xFFFFFFFF, false);
            // gotoOkRect returns the same rect that mouseClicked tests, so the drawn button and
            // its hit area match.
            drawSmallButton(graphics, gotoOkRect(gotoSideValue), "Ir", mouseX, mouseY);
            return;
        }

        for (PageChip chip : chips) {
            boolean hovered = inside(chip.rect().x(), chip.rect().y(), chip.rect().w(), chip.rect().h(), mouseX, mouseY);
            // blocked is -1 when no page is blocked, which matches no chip since chip pages start
            // at 0.
            boolean isSelected = chip.page() == selected;
            boolean isBlocked = chip.page() == blocked;
            int fill = isSelected ? 0xAA38BDF8 : hovered ? 0x66FFFFFF : 0x33FFFFFF;
            roundedRect(graphics, chip.rect().x(), chip.rect().y(), chip.rect().w(), chip.rect().h(), 4, fill);
            String label = String.valueOf(chip.page() + 1);
            int lw = font.width(label);
            int color = isBlocked ? 0xFF5A6472 : 0xFFE2E8F0;
            text(graphics, label, chip.rect().x() + (chip.rect().w() - lw) / 2, chip.rect().y() + 3, color, false);
        }
        boolean hovered = inside(gotoRect.x(), gotoRect.y(), gotoRect.w(), gotoRect.h(), mouseX, mouseY);
        roundedRect(graphics, gotoRect.x(), gotoRect.y(), gotoRect.w(), gotoRect.h(), 4, hovered ? 0x66FFFFFF : 0x33FFFFFF);
        String label = "Ir";
        int lw = font.width(label);
        text(graphics, label, gotoRect.x() + (gotoRect.w() - lw) / 2, gotoRect.y() + 3,
                0xFFE2E8F0, false);
    }

    private void drawLowerChips(GuiGraphicsExtractor graphics, List<PageChip> chips, int selected,
                                int blocked, int mouseX, int mouseY) {
        for (PageChip chip : chips) {
            boolean hovered = inside(chip.rect().x(), chip.rect().y(), chip.rect().w(), chip.rect().h(), mouseX, mouseY);
            boolean isSelected = chip.page() == selected;
            boolean isBlocked = chip.page() == blocked;
            int fill = isSelected ? 0xAA38BDF8 : hovered ? 0x66FFFFFF : 0x33FFFFFF;
            roundedRect(graphics, chip.rect().x(), chip.rect().y(), chip.rect().w(), chip.rect().h(), 4, fill);
            String label = String.valueOf(chip.page() + 1);
            int lw = font.width(label);
            int color = isBlocked ? 0xFF5A6472 : 0xFFE2E8F0;
            text(graphics, label, chip.rect().x() + (chip.rect().w() - lw) / 2, chip.rect().y() + 3, color, false);
            if (hovered)
                PhoneTooltip.show(graphics, font, "Ir a pagina " + (chip.page() + 1), mouseX, mouseY);
        }
    }

    private void drawFooter(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        drawNav(graphics, navHome, "Inicio", mouseX, mouseY);
        drawNav(graphics, navBack, "Volver", mouseX, mouseY);
        drawNav(graphics, navClose, "Cerrar", mouseX, mouseY);
    }

    private void drawNav(GuiGraphicsExtractor graphics, Rect rect, String label, int mouseX, int mouseY) {
        if (rect == null) return;
        boolean hovered = inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
        // The icon is picked by label text; any label other than the home and close words gets the
        // back icon.
        PhoneNavIcons.Kind kind = "Inicio".equalsIgnoreCase(label)
                ? PhoneNavIcons.Kind.HOME
                : ("Cerrar".equalsIgnoreCase(label) || "Salir".equalsIgnoreCase(label)
                ? PhoneNavIcons.Kind.CLOSE
                : PhoneNavIcons.Kind.BACK);
        PhoneNavIcons.button(
                graphics, rect.x(), rect.y(), rect.w(), rect.h(), kind, hovered);
        if (hovered) PhoneTooltip.show(graphics, font, label, mouseX, mouseY);
    }

    private void drawSmallButton(GuiGraphicsExtractor graphics, Rect rect, String label, int mouseX, int mouseY) {
        if (rect == null) return;
        boolean hovered = inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
        roundedRect(graphics, rect.x(), rect.y(), rect.w(), rect.h(), 4, hovered ? 0x66FFFFFF : 0x33FFFFFF);
        UiDraw.outline(graphics, rect.x(), rect.y(), rect.w(), rect.h(), 4, hovered ? 0x55FFFFFF : 0x22FFFFFF);
        int lw = font.width(label);
        text(graphics, label, rect.x() + (rect.w() - lw) / 2, rect.y() + 3, hovered ? 0xFFFFFFFF : 0xFFCBD5E1, false);
    }

    private void drawSlotBackgrounds(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        for (int i = 0; i < this.menu.slots.size(); i++) {
            // in player mode menu slots 41-53 are not shown
            if (playerMode && i > 40 && i < STORAGE_SLOTS) continue;
            // Slots moved off screen by position() are skipped here, in hover and in item drawing
            // alike.
            Slot slot = this.menu.slots.get(i);
            if (slot.x <= -10000) continue;
            int screenXSlot = leftPos + slot.x;
            int screenYSlot = topPos + slot.y;
            UiDraw.slot(graphics, screenXSlot, screenYSlot, cell, i == hoveredIndex);
        }

        for (int i = 0; i < equipRects.size(); i++) {
            Rect rect = equipRects.get(i);
            UiDraw.slot(graphics, rect.x(), rect.y(), rect.w(), i == hoveredEquip);
        }

        // The ghost grid exists only while the cloud is on the left; until a page is captured, a
        // load button stands in its place.
        if (!PhoneStorageState.leftCloud()) return;

        if (!PhoneStorageState.ghostLoaded()) {
            drawGhostPlaceholder(graphics, mouseX, mouseY);
            return;
        }
        for (int i = 0; i < ghostRects.size(); i++) {
            Rect rect = ghostRects.get(i);
            UiDraw.slot(graphics, rect.x(), rect.y(), cell, i == hoveredGhost);
        }
    }

    private void drawGhostPlaceholder(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Shows the ghost page number the load button will request.
        String msg = "Pagina " + (ghostPage() + 1) + " no cargada";
        centeredText(graphics, msg, rightX + gridW / 2, gridTop + 10, 0xFF94A3B8, false);
        boolean hovered = inside(ghostLoad.x(), ghostLoad.y(), ghostLoad.w(), ghostLoad.h(), mouseX, mouseY);
        roundedRect(graphics, ghostLoad.x(), ghostLoad.y(), ghostLoad.w(), ghostLoad.h(), 6,
                hovered ? 0x66FFFFFF : 0x33FFFFFF);
        String button = "Cargar pagina " + (ghostPage() + 1);
        centeredText(graphics, button, ghostLoad.x() + ghostLoad.w() / 2, ghostLoad.y() + 6, 0xFFFFFFFF, false);
    }

    private void updateHovered(int mouseX, int mouseY) {
        // Hover is cleared every frame, and none is set during a sync, so no hover outline or
        // tooltip appears until the menu has settled.
        hoveredSlot = null;
        hoveredIndex = -1;
        hoveredEquip = -1;
        hoveredGhost = -1;
        hoveredResult = -1;
        if (syncPhase != 0) return;

        // The results panel takes all hover while open, even over slots behind it.
        if (showResults) {
            hoveredResult = resultAt(mouseX, mouseY);
            return;
        }
        // With the cloud on the left, ghost cells win, and only storage slots can be hovered,
        // since the player inventory is off screen.
        if (PhoneStorageState.leftCloud()) {
            if (PhoneStorageState.ghostLoaded()) {
                int ghost = ghostSlotAt(mouseX, mouseY);
                if (ghost >= 0) { hoveredGhost = ghost; return; }
            }
            int real = realSlotAt(mouseX, mouseY);
            if (real >= 0) {
                hoveredIndex = real;
                hoveredSlot = this.menu.slots.get(real);
            }
            return;
        }

        // Equipment cells are checked before the menu slots.
        for (int i = 0; i < equipRects.size(); i++) {
            Rect rect = equipRects.get(i);
            if (inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY)) {
                hoveredEquip = i;
                return;
            }
        }
        for (int i = 0; i < this.menu.slots.size(); i++) {
            if (playerMode && i > 40 && i < STORAGE_SLOTS) continue;
            Slot slot = this.menu.slots.get(i);
            if (slot.x <= -10000) continue;
            int screenXSlot = leftPos + slot.x;
            int screenYSlot = topPos + slot.y;
            if (inside(screenXSlot, screenYSlot, cell, cell, mouseX, mouseY)) {
                hoveredSlot = slot;
                hoveredIndex = i;
                return;
            }
        }
    }

    private void drawHoveredSlot(GuiGraphicsExtractor graphics) {
        // Only one hover outline is drawn, in the order equipment, ghost, menu slot.
        if (hoveredEquip >= 0) {
            Rect rect = equipRects.get(hoveredEquip);
            roundedRect(graphics, rect.x() - 1, rect.y() - 1, rect.w() + 2, rect.h() + 2, 4, 0x55FFFFFF);
            return;
        }
        if (hoveredGhost >= 0 && hoveredGhost < ghostRects.size()) {
            Rect rect = ghostRects.get(hoveredGhost);
            roundedRect(graphics, rect.x() - 1, rect.y() - 1, rect.w() + 2, rect.h() + 2, 4, 0x55FFFFFF);
            return;
        }

        if (hoveredSlot == null) return;
        int x = leftPos + hoveredSlot.x;
        int y = topPos + hoveredSlot.y;
        roundedRect(graphics, x - 1, y - 1, cell + 2, cell + 2, 4, 0x55FFFFFF);
    }

    private void drawItems(GuiGraphicsExtractor graphics) {
        for (int i = 0; i < this.menu.slots.size(); i++) {
            if (playerMode && i > 40 && i < STORAGE_SLOTS) continue;
            Slot slot = this.menu.slots.get(i);
            if (slot.x <= -10000) continue;
            // Storage slots go through displayStack so the frozen or blank view shows during a
            // sync; player inventory slots are always live.
            ItemStack item = i < STORAGE_SLOTS ? displayStack(i) : slot.getItem();
            if (item.isEmpty()) continue;
            drawSlotItem(graphics, item, leftPos + slot.x, topPos + slot.y);
        }

        for (int i = 0; i < equipRects.size(); i++) {
            ItemStack item = equipmentStack(i);
            if (item.isEmpty()) continue;
            Rect rect = equipRects.get(i);
            drawSlotItem(graphics, item, rect.x(), rect.y());
        }

        if (!PhoneStorageState.leftCloud() || !PhoneStorageState.ghostLoaded()) return;
        for (int i = 0; i < ghostRects.size(); i++) {
            ItemStack item = PhoneStorageState.ghostItem(i);
            if (item.isEmpty()) continue;
            Rect rect = ghostRects.get(i);
            drawSlotItem(graphics, item, rect.x(), rect.y());
        }
    }

    private ItemStack equipmentStack(int equipIndex) {
        Minecraft client = Minecraft.getInstance();
        // Returns EMPTY with no player or an index outside the equipment arrays.
        if (client.player == null || equipIndex < 0 || equipIndex >= EQUIP_INVENTORY_SLOTS.length)
            return ItemStack.EMPTY;
        return client.player.getInventory().getItem(EQUIP_INVENTORY_SLOTS[equipIndex]);
    }

    private void drawHoveredTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // No tooltips during a sync, matching the hover rule.
        if (syncPhase != 0) return;

        if (hoveredGhost >= 0) {
            ItemStack item = PhoneStorageState.ghostItem(hoveredGhost);
            if (!item.isEmpty())
                graphics.setTooltipForNextFrame(font, item, mouseX, mouseY);
            return;
        }

        if (hoveredEquip >= 0) {
            ItemStack item = equipmentStack(hoveredEquip);
            if (!item.isEmpty()) {
                graphics.setTooltipForNextFrame(font, item, mouseX, mouseY);
                return;
            }

            // empty equipment slot: show the slot's name
            String name = EQUIP_NAMES[hoveredEquip];
            // The label box is kept 4px inside the window's right edge and at least 4px from the
            // top.
            int tooltipW = font.width(name) + 8;
            int tooltipX = Math.min(mouseX + 8, width - tooltipW - 4);
            int tooltipY = Math.max(4, mouseY - 14);
            // A new stratum keeps the label above the items drawn earlier.
            graphics.nextStratum();
            roundedRect(graphics, tooltipX - 2, tooltipY - 2, tooltipW + 4, 13, 4, 0xEE0B1220);
            text(graphics, name, tooltipX + 2, tooltipY + 2, 0xFFE2E8F0, false);
            return;
        }

        // Real slots show the live stack; drawItems shows the same stack outside a sync.
        if (hoveredIndex < 0 || hoveredIndex >= this.menu.slots.size()) return;
        ItemStack item = this.menu.slots.get(hoveredIndex).getItem();
        if (!item.isEmpty())
            graphics.setTooltipForNextFrame(font, item, mouseX, mouseY);
    }

    private void drawSlotItem(GuiGraphicsExtractor graphics, ItemStack item, int x, int y) {
        // Items are 16px, so cells of 16 or more draw at full size and centered. Example: cell 18
        // gives offset 1.
        float scale = Math.min(1f, cell / 16f);
        if (scale >= 0.999f) {
            int offset = (cell - 16) / 2;
            graphics.item(item, x + offset, y + offset);
            // The decoration layer, count or durability bar, is only drawn when there is something
            // to show.
            if (item.getCount() > 1 || item.isBarVisible())
                graphics.itemDecorations(font, item, x + offset, y + offset);
            return;
        }
        // cells smaller than 16px: draw the item scaled down and centered
        int pixels = Math.round(16f * scale);
        int ox = x + (cell - pixels) / 2;
        int oy = y + (cell - pixels) / 2;
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(ox, oy);
        pose.scale(scale, scale);
        graphics.item(item, 0, 0);
        if (item.getCount() > 1 || item.isBarVisible())
            graphics.itemDecorations(font, item, 0, 0);
        pose.popMatrix();
    }

    private void drawHighlight(GuiGraphicsExtractor graphics) {
        long now = System.currentTimeMillis();
        // jumpTo sets the highlight with an expiry time; once it passes, nothing is drawn.
        if (now >= PhoneStorageState.highlightUntil()) return;
        int side = PhoneStorageState.highlightSide();
        int hp = PhoneStorageState.highlightPage();
        int hs = PhoneStorageState.highlightSlot();
        if (hs < 0 || hs >= STORAGE_SLOTS) return;

        int baseX;
        int baseY;
        boolean onPage;
        // Side 0 marks a slot on the real page, wherever storage currently sits; side 1 marks a
        // ghost slot, always on the right and only while that same ghost page is loaded.
        if (side == 0) {
            onPage = hp == page;
            baseX = (PhoneStorageState.leftCloud() ? leftX : rightX) + (hs % STORAGE_COLS) * cell;
            baseY = gridTop + (hs / STORAGE_COLS) * cell;
        } else {
            onPage = PhoneStorageState.leftCloud() && PhoneStorageState.ghostLoaded() && hp == ghostPage();
            baseX = rightX + (hs % STORAGE_COLS) * cell;
            baseY = gridTop + (hs / STORAGE_COLS) * cell;
        }
        if (!onPage) return;

        // pulse swings between 0 and 1 over about 1.13 seconds, so alpha runs from 0x66 (102) to
        // 0xEE (238); the outer ring uses a third of that.
        double pulse = 0.5 + 0.5 * Math.sin(now / 180.0);
        int alpha = (int) Math.round(0x66 + 0x88 * pulse);
        int color = (alpha << 24) | 0xFBBF24;
        UiDraw.outline(graphics, baseX - 1, baseY - 1, cell + 2, cell + 2, 3, color);
        UiDraw.outline(graphics, baseX - 3, baseY - 3, cell + 6, cell + 6, 4, ((alpha / 3) << 24) | 0xFBBF24);
    }

    private void drawResults(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The panel is drawn at the end of the screen scissor, above items and slots.
        if (!showResults || resultsPanel == null) return;
        Rect rect = resultsPanel;
        graphics.fill(rect.x(), rect.y(), rect.x() + rect.w(), rect.y() + rect.h(), 0xF20B1220);
        UiDraw.outline(graphics, rect.x(), rect.y(), rect.w(), rect.h(), 8, 0x66FFFFFF);

        int count = PhoneSearchState.count();
        String title = PhoneSearchState.loading() ? "Buscando..." : "Resultados: " + count;
        int titleW = boldWidth(title);
        text(graphics, title, rect.x() + 10, rect.y() + 8, 0xFFFFFFFF, true);
        String query = fit("\"" + PhoneSearchState.query() + "\"", rect.w() - titleW - 60);
        text(graphics, query, rect.x() + 10 + titleW + 8, rect.y() + 9, 0xFF7C8BA1, false);
        boolean closeHovered = inside(resultsClose.x(), resultsClose.y(), resultsClose.w(), resultsClose.h(), mouseX, mouseY);
        roundedRect(graphics, resultsClose.x(), resultsClose.y(), resultsClose.w(), resultsClose.h(), 4,
                closeHovered ? 0x66FFFFFF : 0x33FFFFFF);
        centeredText(graphics, "x", resultsClose.x() + resultsClose.w() / 2, resultsClose.y() + 3, 0xFFFFFFFF, true);

        // Rows are 16px, starting 26px below the panel top. Example: panel height 196 gives (196 -
        // 32) / 16 = 10 rows.
        int listTop = rect.y() + 26;
        int rowH = 16;
        int maxRows = Math.max(1, (rect.h() - 32) / rowH);

        // After 4 seconds without a reply the message changes, and expireIfStuck is called with
        // the same 4000ms limit on every frame while loading.
        if (PhoneSearchState.loading()) {
            long waited = System.currentTimeMillis() - PhoneSearchState.startedAt();
            String msg = waited > 4000L ? "Sin respuesta del servidor" : "Buscando en tu almacen...";
            centeredText(graphics, msg, rect.x() + rect.w() / 2, rect.y() + rect.h() / 2 - 4, 0xFF94A3B8, false);
            PhoneSearchState.expireIfStuck(4000L);
            return;
        }
        List<PhoneSearchState.Result> rows = PhoneSearchState.results();
        if (rows.isEmpty()) {
            // A search that expireIfStuck ended keeps saying so: it leaves finishedAt == startedAt.
            String empty = PhoneSearchState.finishedAt() == PhoneSearchState.startedAt() ? "Sin respuesta del servidor" : "Sin resultados";
            // The text is chosen by the line above.
            centeredText(graphics, empty, rect.x() + rect.w() / 2, rect.y() + rect.h() / 2 - 4, 0xFF94A3B8, false);
            return;
        }

        // The scroll is clamped here as well as in mouseScrolled, since the result count can
        // change after scrolling.
        int maxScroll = Math.max(0, rows.size() - maxRows);
        resultScroll = Math.max(0, Math.min(resultScroll, maxScroll));

        for (int row = 0; row < maxRows; row++) {
            int index = resultScroll + row;
            if (index >= rows.size()) break;
            PhoneSearchState.Result result = rows.get(index);
            int y = listTop + row * rowH;
            if (index == hoveredResult)
                roundedRect(graphics, rect.x() + 5, y - 1, rect.w() - 10, rowH, 4, 0x33FFFFFF);

            // Icons are looked up by material name and cached; an unknown name draws no icon.
            ItemStack icon = iconFor(result.material());
            if (!icon.isEmpty()) graphics.item(icon, rect.x() + 8, y);

            String where = "Pag. " + (result.page() + 1);
            int whereW = font.width(where);
            String countText = "x" + result.count();
            int gemSpace = result.enchants().isEmpty() ? 0 : 12;
            // The name gets what is left after the 28px icon column, the page and count text,
            // margins and the gem space, with a 20px floor.
            int nameMax = rect.w() - 30 - whereW - font.width(countText) - 24 - gemSpace;
            String name = fit(result.name(), Math.max(20, nameMax));
            text(graphics, name, rect.x() + 28, y + 4, 0xFFE2E8F0, false);

            if (!result.enchants().isEmpty()) {
                // The gem sits 9px left of the count text, in the space reserved by gemSpace.
                int gemX = rect.x() + rect.w() - 14 - whereW - 6 - font.width(countText) - 9;
                drawDiamond(graphics, gemX, y + 6, 0xFFFBBF24);
            }
            text(graphics, countText, rect.x() + rect.w() - 14 - whereW - 6 - font.width(countText), y + 4, 0xFF94A3B8, false);
            text(graphics, where, rect.x() + rect.w() - 14 - whereW, y + 4, 0xFF38BDF8, false);
        }

        if (maxScroll > 0) {
            int barX = rect.x() + rect.w() - 5;
            int barTop = listTop;
            int barH = maxRows * rowH;
            UiDraw.roundedRect(graphics, barX, barTop, 2, barH, 1, 0x22FFFFFF);
            // The thumb is sized by the visible share of rows, at least 10px. Example: 25 rows
            // with 10 visible gives barH 160, thumbH 64, maxScroll 15, and at scroll 15 the thumb
            // starts 96px down.
            int thumbH = Math.max(10, barH * maxRows / rows.size());
            int thumbY = barTop + (barH - thumbH) * resultScroll / maxScroll;
            UiDraw.roundedRect(graphics, barX, thumbY, 2, thumbH, 1, 0x77FFFFFF);
        }

        // Drawn last so the tooltip covers the rows.
        if (hoveredResult >= 0 && hoveredResult < rows.size())
            drawResultTooltip(graphics, rows.get(hoveredResult), mouseX, mouseY);
    }

    /** A vanilla-style tooltip for a search result: name, decoded enchants, lore. */
    private void drawResultTooltip(GuiGraphicsExtractor graphics, PhoneSearchState.Result result,
                                   int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(result.name()).withStyle(ChatFormatting.WHITE));
        if (!result.enchants().isEmpty()) {
            // enchants come as "id.level" entries joined by '+'
            for (String enchantment : result.enchants().split("\\+")) {
                // Empty pieces, such as those from a doubled '+', are skipped.
                if (enchantment.isEmpty()) continue;
                // The level follows the last dot. An entry with no dot or a leading dot is
                // dropped, and a level that does not parse stays 1. Example: "sharpness.5" gives
                // the key for sharpness and the numeral V.
                int dot = enchantment.lastIndexOf('.');
                if (dot <= 0) continue;
                String id = enchantment.substring(0, dot);
                int level = 1;
                try { level = Integer.parseInt(enchantment.substring(dot + 1)); }
                catch (NumberFormatException ignored) { }
                MutableComponent line = Component.translatable("enchantment.minecraft." + id)
                        .withStyle(ChatFormatting.GRAY);
                // Level 1 shows no numeral.
                if (level > 1)
                    line = line.append(Component.literal(" " + roman(level)).withStyle(ChatFormatting.GRAY));
                lines.add(line);
            }
        }
        // Lore lines are split on newlines, and blank ones are skipped.
        if (!result.lore().isEmpty())
            for (String part : result.lore().split("\n"))
                if (!part.isBlank()) lines.add(Component.literal(part).withStyle(ChatFormatting.DARK_PURPLE));
        // The last line repeats the result's one-based page and count.
        lines.add(Component.literal("Pag. " + (result.page() + 1) + "  -  x" + result.count())
                .withStyle(ChatFormatting.DARK_GRAY));

        int pad = 6;
        int lineH = 10;
        int widest = 0;
        for (Component line : lines) widest = Math.max(widest, font.width(line));
        int boxW = widest + pad * 2;
        // Each line is 10px, with 6px padding top and bottom minus 2.
        int boxH = lines.size() * lineH + pad * 2 - 2;
        // The box is kept 4px inside the window's right and bottom edges.
        int boxX = Math.min(mouseX + 10, width - boxW - 4);
        int boxY = Math.min(mouseY + 10, height - boxH - 4);

        graphics.nextStratum();
        // The box may reach past the phone screen, so the screen scissor is lifted while it draws.
        graphics.disableScissor();
        // Drawn in its own stratum so it covers the results rows.
        roundedRect(graphics, boxX, boxY, boxW, boxH, 5, 0xF00B1220);
        UiDraw.outline(graphics, boxX, boxY, boxW, boxH, 5, 0x66FFFFFF);
        for (int i = 0; i < lines.size(); i++)
            graphics.text(font, lines.get(i), boxX + pad, boxY + pad + i * lineH, 0xFFFFFFFF);
        // Restores the same phone-screen scissor that extractRenderState set, since the rest of
        // the frame expects it.
        graphics.enableScissor(screenX, screenY, screenX + screenW, screenY + screenH);
    }

    private String roman(int level) {
        return switch (Math.max(1, Math.min(level, 10))) {
            case 1 -> "I"; case 2 -> "II"; case 3 -> "III"; case 4 -> "IV"; case 5 -> "V";
            case 6 -> "VI"; case 7 -> "VII"; case 8 -> "VIII"; case 9 -> "IX"; default -> "X";
        };
    }

    /** A small diamond marker for enchanted results. */
    private void drawDiamond(GuiGraphicsExtractor graphics, int x, int y, int color) {
        // Three fills make a 6 by 4 diamond: 2px wide, then 4px wide for two rows, then 2px wide.
        graphics.fill(x + 2, y, x + 4, y + 1, color);
        graphics.fill(x + 1, y + 1, x + 5, y + 3, color);
        graphics.fill(x + 2, y + 3, x + 4, y + 4, color);
    }

    private ItemStack iconFor(String material) {
        // A blank or null material gives no icon and is not cached.
        if (material == null || material.isBlank()) return ItemStack.EMPTY;
        // The cache key is the raw name while the lookup uses its lower-case form in the minecraft
        // namespace, so each spelling is looked up once and the result is kept for the life of the
        // game.
        return ICON_CACHE.computeIfAbsent(material, key -> {
            Identifier id = Identifier.fromNamespaceAndPath("minecraft", key.toLowerCase(Locale.ROOT));
            Item item = BuiltInRegistries.ITEM.getValue(id);
            return item == null ? ItemStack.EMPTY : new ItemStack(item);
        });
    }

    private void drawHint(GuiGraphicsExtractor graphics) {
        // Nothing shows when there is no hint or its 2.2 seconds have passed.
        if (hint.isEmpty() || System.currentTimeMillis() > hintUntil) return;
        int w = font.width(hint) + 16;
        int x = screenX + (screenW - w) / 2;
        int y = contentBottom - 14;
        roundedRect(graphics, x, y, w, 14, 5, 0xEE7F1D1D);
        centeredText(graphics, hint, x + w / 2, y + 3, 0xFFFFFFFF, false);
    }

    private void showHint(String message) {
        // A null message clears the hint.
        hint = message == null ? "" : message;
        hintUntil = System.currentTimeMillis() + 2200L;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean consumed) {
        int button = click.button();
        // Only left and right clicks are handled here; other buttons go straight to the parent
        // screen.
        if (button != 0 && button != 1) return super.mouseClicked(click, consumed);
        // Each press starts with no ghost press recorded; only a ghost-slot press below sets it
        // again.
        ghostPress = false;

        if (syncPhase != 0) return true; // ignore clicks while a page is syncing
        // While the results panel is open every click goes to it, including those outside it.
        if (showResults) return clickResults(click);

        // Clicking the search box focuses it and clears any previous query.
        if (!playerMode && clickRect(searchBox, click.x(), click.y())) {
            searchActive = true;
            searchInput = "";
            gotoSide = 0;
            return true;
        }

        // sorting needs a second click within three seconds to confirm
        if (!playerMode && clickRect(sortRect, click.x(), click.y())) {
            // A second click within the 3-second window runs the sort for the whole storage;
            // otherwise the click arms the confirmation.
            if (confirmSort && System.currentTimeMillis() <= sortConfirmUntil) {
                confirmSort = false;
                runCommand("phone storage sortall");
            } else {
                confirmSort = true;
                sortConfirmUntil = System.currentTimeMillis() + 3000L;
            }
            return true;
        }

        // a click elsewhere ends search input
        if (searchActive) searchActive = false;

        // Clicking the segment that is already selected does nothing; the other segment sends the
        // admin command that switches views.
        if (button == 0 && adminMode) {
            if (clickRect(toggleCloud, click.x(), click.y())) {
                if (!playerMode) return true;
                runCommand("phone admin inv cloud");
                return true;
            }
            if (clickRect(togglePlayer, click.x(), click.y())) {
                if (playerMode) return true;
                runCommand("phone admin inv player");
                return true;
            }
        }

        // the goto box owns the clicks while it is open
        if (gotoSide != 0) {
            // A click on its OK button submits; any other click closes the box and clears its
            // input.
            if (clickRect(gotoOkRect(gotoSide), click.x(), click.y())) submitGoto();
            else { gotoSide = 0; gotoInput = ""; }
            return true;
        }

        if (button == 0) {
            // Home and back both close this screen and open the phone home screen.
            if (clickRect(navHome, click.x(), click.y()) || clickRect(navBack, click.x(), click.y())) {
                openPhone();
                return true;
            }
            if (clickRect(navClose, click.x(), click.y())) {
                onClose();
                return true;
            }
        }

        // Read once here so the checks below agree on which side holds the cloud.
        boolean cloud = PhoneStorageState.leftCloud();

        if (button == 0) {
            // page navigation is unavailable in player mode
            if (!playerMode && clickRect(leftPrev, click.x(), click.y())) {
                // Stepping skips the page held by the ghost panel.
                pickLeftPage(skipPage(page, -1, ghostPage()));
                return true;
            }
            if (!playerMode && clickRect(leftNext, click.x(), click.y())) {
                pickLeftPage(skipPage(page, 1, ghostPage()));
                return true;
            }
            // skip the page that is showing in the other panel
            if (!playerMode && clickRect(rightPrev, click.x(), click.y())) {
                // The right arrows skip the real page only when the cloud is on the left, since
                // that is when both panels show storage pages.
                pickRightPage(skipPage(rightPage(), -1, cloud ? page : -1));
                return true;
            }
            if (!playerMode && clickRect(rightNext, click.x(), click.y())) {
                pickRightPage(skipPage(rightPage(), 1, cloud ? page : -1));
                return true;
            }

            // Upper chips come before lower chips, and left before right; the first hit wins.
            if (!playerMode && cloud) {
                PageChip chip = chipAt(leftChips, click.x(), click.y());
                if (chip != null) { pickLeftPage(chip.page()); return true; }
            }
            if (!playerMode) {
                PageChip chip = chipAt(rightChips, click.x(), click.y());
                if (chip != null) { pickRightPage(chip.page()); return true; }
            }
            if (!playerMode && cloud) {
                PageChip chip = chipAt(leftLowerChips, click.x(), click.y());
                if (chip != null) { pickLeftPage(chip.page()); return true; }
            }
            if (!playerMode) {
                PageChip chip = chipAt(rightLowerChips, click.x(), click.y());
                if (chip != null) { pickRightPage(chip.page()); return true; }
            }
            // The left goto box only exists while the cloud is on the left.
            if (!playerMode && clickRect(leftGoto, click.x(), click.y()) && cloud) {
                beginGoto(1);
                return true;
            }
            if (!playerMode && clickRect(rightGoto, click.x(), click.y())) {
                beginGoto(2);
                return true;
            }
        }

        // With the cloud on the left, ghost cells and the load button are handled here, and any
        // other click goes to the parent so storage slots work as usual.
        if (cloud) {
            if (!PhoneStorageState.ghostLoaded()
                    && clickRect(ghostLoad, click.x(), click.y())) {
                requestGhost(ghostPage());
                return true;
            }
            int ghost = PhoneStorageState.ghostLoaded()
                    ? ghostSlotAt(click.x(), click.y()) : -1;
            if (ghost >= 0) {
                clickGhost(ghost, button, click.hasShiftDown());
                ghostPress = true;
                return true;
            }
            return super.mouseClicked(click, consumed);
        }

        // Equipment clicks are not menu slots, so they send the equip command for that cell
        // instead.
        int equip = equipAt(click.x(), click.y());
        if (equip >= 0) {
            runCommand("phone equip " + EQUIP_COMMAND_IDS[equip]);
            return true;
        }
        return super.mouseClicked(click, consumed);
    }

    private boolean clickResults(MouseButtonEvent click) {
        // The close box shuts the panel without acting on any row.
        if (clickRect(resultsClose, click.x(), click.y())) {
            showResults = false;
            return true;
        }
        int index = resultAt(click.x(), click.y());
        if (index >= 0 && index < PhoneSearchState.results().size()) {
            PhoneSearchState.Result result = PhoneSearchState.results().get(index);
            // right click opens the result in the ghost panel when the cloud is on the left
            jumpTo(result, click.button() == 1);
            // Clicks are consumed whatever the result.
            return true;
        }
        // A click outside the panel closes it; a click inside that misses every row is just
        // swallowed.
        if (!clickRect(resultsPanel, click.x(), click.y())) showResults = false;
        return true;
    }

    private int resultAt(double mouseX, double mouseY) {
        if (!showResults || resultsPanel == null) return -1;
        if (!inside(resultsPanel.x(), resultsPanel.y(), resultsPanel.w(), resultsPanel.h(), mouseX, mouseY)) return -1;
        // Example: with the list 26px below the panel top, a click 35px into the list is row 2, so
        // the result index is resultScroll + 2; points past the visible rows or the result count
        // give -1.
        int top = resultsPanel.y() + 26;
        int rowH = 16;
        int maxRows = Math.max(1, (resultsPanel.h() - 32) / rowH);
        if (mouseY < top || mouseY >= top + maxRows * rowH) return -1;
        int row = (int) ((mouseY - top) / rowH);
        int index = resultScroll + row;
        return index < PhoneSearchState.count() ? index : -1;
    }

    private void jumpTo(PhoneSearchState.Result result, boolean rightSide) {
        // A right click with the cloud on the left opens the result's page in the ghost panel,
        // requesting it only if that page is not already loaded there, and highlights the slot on
        // side 1.
        if (PhoneStorageState.leftCloud() && rightSide) {
            if (PhoneStorageState.ghostPage() != result.page() || !PhoneStorageState.ghostLoaded())
                requestGhost(result.page());
            PhoneStorageState.setHighlight(1, result.page(), result.slot());
        } else {
            // Otherwise the real page changes if needed and the slot is highlighted on side 0.
            if (page != result.page()) changePage(result.page());
            PhoneStorageState.setHighlight(0, result.page(), result.slot());
        }
        showResults = false;
    }

    /** Switches which side holds the cloud, keeping the page on screen. */
    private void setLeftCloud(boolean cloud) {
        // Already on the requested side: nothing to do.
        if (PhoneStorageState.leftCloud() == cloud) return;
        if (cloud) {
            int realPage = page;
            // The real menu moves to a neighbouring page so the two panels differ. Example: page 0
            // moves to 1, page 3 moves to 2.
            int sharePage = (realPage > 0) ? realPage - 1 : realPage + 1;
            // the current page becomes the ghost on the right
            PhoneStorageState.setGhost(realPage, snapshotMenu());
            // The state flips before the layout is rebuilt, because buildEquipRects and
            // layoutSlots read which side holds the cloud.
            PhoneStorageState.setLeftCloud(true);
            computeLayout();
            layoutSlots();
            changePage(sharePage);
        } else {
            PhoneStorageState.setLeftCloud(false);
            // Switching back makes the ghost page, if one is loaded, the real page again.
            int target = PhoneStorageState.ghostLoaded() ? PhoneStorageState.ghostPage() : page;
            if (target != page) changePage(target);
            computeLayout();
            layoutSlots();
        }
    }

    /** A real page change: hide the old side until the new one is in. */
    private void startPageChange() {
        // The snapshot is taken before page changes so menuDiffers can see the new page arrive;
        // blankReal hides the old contents meanwhile, for at most 600ms.
        frozenReal = snapshotMenu();
        blankReal = true;
        syncPhase = 3;
        syncDeadline = System.currentTimeMillis() + 600L;
    }

    private void requestGhost(int targetPage) {
        // clampPage limits the page to the known range; a negative result, or the page already in
        // the real grid, is refused with a hint.
        targetPage = PhoneStorageState.clampPage(targetPage);
        if (targetPage < 0 || targetPage == page) {
            showHint("Esa pagina ya esta en el otro panel");
            return;
        }
        // Only one sync runs at a time; a request during one is dropped without a hint.
        if (syncPhase != 0) return;
        pendingGhostPage = targetPage;
        // remember the page to return to once the ghost has been captured
        captureReturn = page;
        // The current page is frozen so the real grid keeps showing it while the menu briefly
        // holds the requested page, and so menuDiffers can detect that page arriving within 700ms.
        frozenReal = snapshotMenu();
        syncPhase = 1;
        syncDeadline = System.currentTimeMillis() + 700L;
        runCommand("phone storage ghost " + targetPage);
    }

    private void pickLeftPage(int newPage) {
        // Negative pages are ignored, and the page already in the ghost panel is refused with a
        // hint.
        if (newPage < 0) return;
        if (newPage == ghostPage()) { showHint("Esa pagina ya esta en el otro panel"); return; }
        changePage(newPage);
    }

    /** The right panel shows the ghost page while the cloud is on the left. */
    private void pickRightPage(int newPage) {
        if (newPage < 0) return;
        // With the cloud on the right the right panel is the real page, so this is a plain page
        // change; with the cloud on the left it requests a ghost capture.
        if (!PhoneStorageState.leftCloud()) {
            changePage(newPage);
            return;
        }
        if (newPage == page) { showHint("Esa pagina ya esta en el otro panel"); return; }
        requestGhost(newPage);
    }

    /** Steps one page, hopping over the page that is showing in the other panel. */
    private int skipPage(int current, int direction, int blockedPage) {
        // Example: current 3, direction +1, blocked 4 gives 5. Stepping below 0 returns 0. From 1
        // going back with page 0 blocked, target becomes -1 and is raised to 0, which the pick
        // methods then refuse with the hint. There is no upper bound here; changePage and
        // requestGhost clamp.
        int target = current + direction;
        if (target < 0) return 0;
        if (blockedPage >= 0 && target == blockedPage) target += direction;
        return Math.max(0, target);
    }

    private void beginGoto(int side) {
        // Opening a goto box ends search input so keys reach the goto handler.
        gotoSide = side;
        gotoInput = "";
        searchActive = false;
    }

    private void submitGoto() {
        // Submitting an empty box just closes it.
        if (gotoInput.isEmpty()) { gotoSide = 0; return; }
        int side = gotoSide;
        int target;
        // Input that does not parse closes the box and clears it.
        try { target = Integer.parseInt(gotoInput); } catch (NumberFormatException e) {
            gotoSide = 0;
            gotoInput = "";
            return;
        }
        gotoSide = 0;
        gotoInput = "";
        // Input is one-based; 0 is ignored, and 5 becomes page index 4.
        if (target < 1) return;
        if (side == 1) pickLeftPage(target - 1);
        else pickRightPage(target - 1);
    }

    private void submitSearch() {
        // Surrounding spaces are dropped and an empty query sends nothing.
        String query = searchInput.trim();
        searchActive = false;
        if (query.isEmpty()) return;
        // At most 24 characters, the same limit charTyped applies while typing.
        if (query.length() > 24) query = query.substring(0, 24);
        searchInput = query;
        // The id from begin goes in the command with the query, and inner spaces become '+' so the
        // query is sent as a single word.
        int searchId = PhoneSearchState.begin(query);
        runCommand("phone storage find " + searchId + " " + query.replace(' ', '+'));
        // The panel opens right away and shows its loading state until results arrive.
        showResults = true;
        resultScroll = 0;
    }

    /** Moves items from the ghost page into the open storage page. */
    private void transferFromGhost(int ghostIndex, int stackAmount) {
        ItemStack item = PhoneStorageState.ghostItem(ghostIndex);
        if (item.isEmpty()) return;
        // stackAmount of 0 or less moves the whole stack; otherwise it is capped at the stack
        // size.
        int moving = stackAmount <= 0 ? item.getCount() : Math.min(stackAmount, item.getCount());
        // Room is checked on a copy sized to the amount moving, so the ghost stack is untouched if
        // it does not fit.
        ItemStack probe = item.copy();
        probe.setCount(moving);
        if (!containerHasRoom(probe)) {
            showHint("El almacen esta lleno");
            return;
        }
        // The ghost copy is updated locally before the command is sent, so the grid changes
        // without waiting for the server.
        PhoneStorageState.takeFromGhost(ghostIndex, moving);
        runCommand("phone storage frompage " + ghostPage() + " " + ghostIndex + " " + moving);
    }

    /** Grabs from the cloud slot under the cursor, vanilla style. */
    private void clickGhost(int ghostIndex, int button, boolean shift) {
        ItemStack cursor = this.menu.getCarried();
        // When the cursor holds a stack, the click places onto the cell: a right click places one
        // item, a left click the whole carried stack.
        if (cursor != null && !cursor.isEmpty()) {
            placeCarriedOnGhost(ghostIndex, button == 1 ? 1 : cursor.getCount());
            return;
        }
        if (shift && button == 1) { // shift + right click sorts the cloud page
            PhoneStorageState.sortGhost();
            runCommand("phone storage sortpage " + ghostPage());
            return;
        }
        ItemStack item = PhoneStorageState.ghostItem(ghostIndex);
        if (item.isEmpty()) return;
        // Shift with a left click moves the whole stack into the open storage page.
        if (shift) { transferFromGhost(ghostIndex, item.getCount()); return; }

        // A right click takes half, rounded up: 5 gives 3 and 1 gives 1; a left click takes the
        // whole stack.
        int amount = button == 1 ? Math.max(1, (item.getCount() + 1) / 2) : item.getCount();
        if (amount > item.getCount()) amount = item.getCount();
        // The ghost is updated locally first, then the server is told to put the same amount on
        // the cursor.
        PhoneStorageState.takeFromGhost(ghostIndex, amount);
        runCommand("phone storage cursorfrom " + ghostPage() + " " + ghostIndex + " " + amount);
    }

    /** Puts the carried stack down on a cloud slot, vanilla style. */
    private void placeCarriedOnGhost(int ghostIndex, int amount) {
        ItemStack cursor = this.menu.getCarried();
        if (cursor == null || cursor.isEmpty()) return;
        // An amount of 0 or less means the whole carried stack; the result is kept between 1 and
        // the carried count.
        int requested = amount <= 0 ? cursor.getCount() : amount;
        int placing = Math.max(1, Math.min(requested, cursor.getCount()));
        // Refuses with a hint when the cell cannot take the stack.
        if (!PhoneStorageState.canPlaceAt(ghostIndex, cursor, placing)) {
            showHint("Aqui no cabe");
            return;
        }
        // The ghost is updated locally, then the same move is sent to the server.
        PhoneStorageState.placeAt(ghostIndex, cursor, placing);
        runCommand("phone storage cursorto " + ghostPage() + " " + ghostIndex + " " + placing);
    }

    /** Checks whether the stack can be added to a copy of the open storage page. */
    private boolean containerHasRoom(ItemStack stack) {
        // Builds the same kind of copy as snapshotMenu, so the live menu is never changed by the
        // check.
        ItemStack[] snap = new ItemStack[STORAGE_SLOTS];
        int count = Math.min(STORAGE_SLOTS, this.menu.slots.size());
        for (int i = 0; i < count; i++) {
            ItemStack item = this.menu.slots.get(i).getItem();
            snap[i] = item.isEmpty() ? null : item.copy();
        }
        // There is room only when add returns null for the copied stack.
        return PhoneStorageState.add(snap, stack.copy()) == null;
    }

    private int equipAt(double mouseX, double mouseY) {
        for (int i = 0; i < equipRects.size(); i++) {
            Rect rect = equipRects.get(i);
            if (inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY)) return i;
        }
        return -1;
    }

    private int realSlotAt(double mouseX, double mouseY) {
        // Only storage slots are hit-tested, and off-screen slots are skipped.
        for (int i = 0; i < this.menu.slots.size() && i < STORAGE_SLOTS; i++) {
            Slot slot = this.menu.slots.get(i);
            if (slot.x <= -10000) continue;
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            if (inside(x, y, cell, cell, mouseX, mouseY)) return i;
        }
        return -1;
    }

    private int ghostSlotAt(double mouseX, double mouseY) {
        for (int i = 0; i < ghostRects.size(); i++) {
            Rect rect = ghostRects.get(i);
            if (inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY)) return i;
        }
        return -1;
    }

    private PageChip chipAt(List<PageChip> chips, double mouseX, double mouseY) {
        // Returns the first chip under the point, or null.
        for (PageChip chip : chips)
            if (inside(chip.rect().x(), chip.rect().y(), chip.rect().w(), chip.rect().h(), mouseX, mouseY))
                return chip;
        return null;
    }

    private Rect gotoOkRect(int side) {
        // The OK button takes the last 30px of the chip row on that side, over the space the
        // hidden chips used.
        int baseX = side == 1 ? leftX : rightX;
        return new Rect(baseX + gridW - 30, chipsY, 30, 13);
    }

    private void runCommand(String command) {
        Minecraft client = Minecraft.getInstance();
        // Without a player or connection the command is dropped without notice.
        if (client.player != null && client.player.connection != null)
            client.player.connection.sendCommand(command);
    }

    @Override
    public boolean charTyped(CharacterEvent input) {
        // The goto box takes digits through keyPressed, so typed characters are swallowed here.
        if (gotoSide != 0) return true;
        if (searchActive) {
            int codePoint = input.codepoint();
            // Only printable characters are accepted, up to 24, and only while the text still fits
            // the box width used for drawing.
            if (codePoint >= 32 && codePoint != 127 && searchInput.length() < 24) {
                String candidate = searchInput + Character.toString((char) codePoint);
                if (font.width(candidate) <= searchBox.w() - 26) searchInput = candidate;
            }
            return true;
        }
        return super.charTyped(input);
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        int key = input.key();
        // While searching, every key is consumed, so keys that would normally close the screen do
        // nothing.
        if (searchActive) {
            if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER
                    || key == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) { submitSearch(); return true; }
            if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) { searchActive = false; return true; }
            if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE) {
                if (!searchInput.isEmpty()) searchInput = searchInput.substring(0, searchInput.length() - 1);
                return true;
            }
            return true;
        }
        // Escape closes the results panel before the parent screen could react to it.
        if (showResults && key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            showResults = false;
            return true;
        }

        // while the goto box is open it takes every key
        if (gotoSide == 0) return super.keyPressed(input);
        // From here on the goto box is open and consumes every key.
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER
                || key == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) { submitGoto(); return true; }
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) { gotoSide = 0; gotoInput = ""; return true; }
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE) {
            if (!gotoInput.isEmpty()) gotoInput = gotoInput.substring(0, gotoInput.length() - 1);
            return true;
        }
        // Digits from the top row or the keypad are appended, up to four, so the largest page that
        // can be typed is 9999.
        if (key >= org.lwjgl.glfw.GLFW.GLFW_KEY_0 && key <= org.lwjgl.glfw.GLFW.GLFW_KEY_9) {
            if (gotoInput.length() < 4) gotoInput += (char) ('0' + (key - org.lwjgl.glfw.GLFW.GLFW_KEY_0));
            return true;
        }
        if (key >= org.lwjgl.glfw.GLFW.GLFW_KEY_KP_0 && key <= org.lwjgl.glfw.GLFW.GLFW_KEY_KP_9) {
            if (gotoInput.length() < 4) gotoInput += (char) ('0' + (key - org.lwjgl.glfw.GLFW.GLFW_KEY_KP_0));
            return true;
        }
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // the release that ends a ghost click is not handled again
        boolean blocked = ghostPress;
        // The flag is cleared on every release so it never carries over to the next click.
        ghostPress = false;
        // releasing a carried stack over the ghost grid places it there
        if (!blocked && PhoneStorageState.leftCloud()
                && syncPhase == 0 && PhoneStorageState.ghostLoaded()) {
            // Releasing a carried stack over a ghost cell places it: one item for the right
            // button, the whole stack otherwise.
            int ghost = ghostSlotAt(click.x(), click.y());
            ItemStack cursor = this.menu.getCarried();
            if (ghost >= 0 && cursor != null && !cursor.isEmpty()) {
                // right button places a single item
                placeCarriedOnGhost(ghost, click.button() == 1 ? 1 : cursor.getCount());
                return true;
            }
        }
        // Other releases go to the parent, which handles normal slot dragging.
        return super.mouseReleased(click);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY,
                                 double scrollX, double scrollY) {
        // Scrolling inside the open panel moves one row per step: upward scrolling moves toward
        // the first result.
        if (showResults && resultsPanel != null
                && inside(resultsPanel.x(), resultsPanel.y(), resultsPanel.w(), resultsPanel.h(),
                          mouseX, mouseY) && scrollY != 0) {
            int maxRows = Math.max(1, (resultsPanel.h() - 32) / 16);
            // Same maximum as drawResults, so the scroll cannot pass the last full page of rows.
            int maxScroll = Math.max(0, PhoneSearchState.count() - maxRows);
            int direction = scrollY > 0 ? -1 : 1;
            resultScroll = Math.max(0, Math.min(maxScroll, resultScroll + direction));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void changePage(int newPage) {
        // The target is clamped first; a negative result or the current page means no change and
        // no sync.
        newPage = PhoneStorageState.clampPage(newPage);
        if (newPage < 0 || newPage == page) return;
        // startPageChange runs before page is updated so its snapshot holds the old page's
        // contents.
        startPageChange();
        page = newPage;
        runCommand("phone storage " + newPage);
    }

    private void openPhone() {
        // This screen is closed before the phone screen opens, so removed() runs first.
        onClose();
        Minecraft.getInstance().gui.setScreen(new PhoneScreen(-1));
    }

    private int rightPage() {
        // With the cloud on the left the right panel shows the ghost page; otherwise it shows the
        // real page.
        return PhoneStorageState.leftCloud() ? PhoneStorageState.ghostPage() : page;
    }

    private int ghostPage() {
        return PhoneStorageState.ghostPage();
    }

    private boolean clickRect(Rect rect, double mouseX, double mouseY) {
        return rect != null && inside(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
    }

    private String fit(String value, int maxPixels) {
        // Returns empty for null or widths of 6 or less; longer text is cut to 4px under the limit
        // and ends with "..".
        if (value == null || maxPixels <= 6) return "";
        if (font.width(value) <= maxPixels) return value;
        return font.plainSubstrByWidth(value, maxPixels - 4) + "..";
    }

    private void text(GuiGraphicsExtractor graphics, String value, int x, int y, int color, boolean bold) {
        // Bold is applied as a style on the component, which changes its width; boldWidth measures
        // that case.
        MutableComponent component = Component.literal(value);
        if (bold) component = component.withStyle(ChatFormatting.BOLD);
        graphics.text(font, component, x, y, color);
    }

    private int boldWidth(String value) {
        return font.width(Component.literal(value).withStyle(ChatFormatting.BOLD));
    }

    private void centeredText(GuiGraphicsExtractor graphics, String value, int centerX, int y, int color, boolean bold) {
        // Centering uses the plain width, so bold labels sit slightly right of center.
        text(graphics, value, centerX - font.width(value) / 2, y, color, bold);
    }

    @Override
    public void removed() {
        // forget the tracked page when the screen closes
        PhoneStorageState.resetCurrentPage();
        // The tracked page is cleared before the parent's removal runs, and the close sound plays
        // after it.
        super.removed();
        PhoneSounds.chestClose();
    }

    private boolean inside(int x, int y, int width, int height, double mouseX, double mouseY) {
        // Edges are inclusive, so a point on the right or bottom edge counts as inside.
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    private void roundedRect(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int radius, int color) {
        UiDraw.roundedRect(graphics, x, y, width, height, radius, color);
    }

    private void circle(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int color) {
        UiDraw.circle(graphics, cx, cy, radius, color);
    }
}
