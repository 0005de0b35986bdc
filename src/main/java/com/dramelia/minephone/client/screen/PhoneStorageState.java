package com.dramelia.minephone.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class PhoneStorageState {
    public static final int SLOTS = 54;
    public static final String PAGES_MARKER = "\u0002MPP1|";
    public static final String PAGE_MARKER = "\u0002MPG1|";

    private static int pages;
    private static int limit;
    private static int maxPage = -1;
    private static int currentPage = -1;
    private static boolean leftCloud;
    private static int ghostPage = 1;
    private static ItemStack[] ghost = new ItemStack[SLOTS];
    private static boolean ghostLoaded;
    private static String ghostServer = "";
    private static Integer pendingCapture;
    private static long pendingSince;
    private static int pendingReturnPage;
    private static int highlightSide;
    private static int highlightPage;
    private static int highlightSlot = -1;
    private static long highlightUntil;
    private static Object handshakeConnection;
    private static boolean pluginDetected;

    private PhoneStorageState() {
    }

    public static boolean leftCloud() {
        return leftCloud;
    }

    public static void setLeftCloud(boolean left) {
        leftCloud = left;
    }

    public static int pages() {
        return Math.max(0, pages);
    }

    public static int lastPageIndex() {
        if (limit <= 0) {
            return -1;
        }
        return Math.max(limit - 1, maxPage);
    }

    public static int clampPage(int page) {
        int safe = Math.max(0, page);
        int last = lastPageIndex();
        return last < 0 ? safe : Math.min(safe, last);
    }

    public static boolean handlePages(String text) {
        if (text == null || !text.startsWith(PAGES_MARKER)) {
            return false;
        }
        String[] parts = text.substring(PAGES_MARKER.length()).trim().split("\\|");
        pages = Math.max(0, parse(parts, 0, 0));
        limit = Math.max(0, parse(parts, 1, 0));
        maxPage = parts.length > 2 ? parse(parts, 2, -1) : -1;
        return true;
    }

    private static int parse(String[] parts, int index, int fallback) {
        if (index >= parts.length) {
            return fallback;
        }
        try {
            return Integer.parseInt(parts[index].trim());
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    public static int currentPage() {
        return currentPage;
    }

    public static void resetCurrentPage() {
        currentPage = -1;
    }

    public static boolean handleCurrentPage(String text) {
        if (text == null || !text.startsWith(PAGE_MARKER)) {
            return false;
        }
        try {
            currentPage = Math.max(0, Integer.parseInt(text.substring(PAGE_MARKER.length()).trim()));
        } catch (NumberFormatException ignored) {
            currentPage = -1;
        }
        return true;
    }

    public static int ghostPage() {
        return Math.max(0, ghostPage);
    }

    public static void setGhostPage(int page) {
        ghostPage = Math.max(0, page);
    }

    public static ItemStack ghostItem(int slot) {
        if (slot < 0 || slot >= ghost.length || ghost[slot] == null) {
            return ItemStack.EMPTY;
        }
        return ghost[slot];
    }

    public static boolean ghostLoaded() {
        return ghostLoaded && ghostServer.equals(currentServer());
    }

    public static void setGhost(int page, ItemStack[] items) {
        ghostPage = Math.max(0, page);
        ghost = new ItemStack[SLOTS];
        if (items != null) {
            int max = Math.min(SLOTS, items.length);
            for (int i = 0; i < max; i++) {
                ghost[i] = items[i] == null ? null : items[i].copy();
            }
        }
        ghostLoaded = true;
        ghostServer = currentServer();
    }

    public static void clearGhost() {
        ghost = new ItemStack[SLOTS];
        ghostLoaded = false;
    }

    public static void requestCapture(int page, int returnPage) {
        pendingCapture = page;
        pendingReturnPage = Math.max(0, returnPage);
        pendingSince = System.currentTimeMillis();
    }

    public static Integer pendingCapture() {
        if (pendingCapture == null) {
            return null;
        }
        if (System.currentTimeMillis() - pendingSince > 5000L) {
            pendingCapture = null;
            return null;
        }
        return pendingCapture;
    }

    public static int pendingReturnPage() {
        return pendingReturnPage;
    }

    public static void clearPending() {
        pendingCapture = null;
    }

    public static void setHighlight(int side, int page, int slot) {
        highlightSide = side;
        highlightPage = Math.max(0, page);
        highlightSlot = slot;
        highlightUntil = System.currentTimeMillis() + 6000L;
    }

    public static int highlightSide() {
        return highlightSide;
    }

    public static int highlightPage() {
        return highlightPage;
    }

    public static int highlightSlot() {
        return highlightSlot;
    }

    public static long highlightUntil() {
        return highlightUntil;
    }

    public static void ensureHandshake() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.player.connection == null) {
            return;
        }
        if (client.player.connection != handshakeConnection) {
            handshakeConnection = client.player.connection;
            pluginDetected = true;
            client.player.connection.sendCommand("phone mod 2");
        }
    }

    public static boolean pluginDetected() {
        return pluginDetected;
    }

    public static String currentServer() {
        ServerData data = Minecraft.getInstance().getCurrentServer();
        if (data == null) {
            return "local";
        }
        return data.ip == null ? "" : data.ip;
    }

    public static ItemStack add(ItemStack[] page, ItemStack stack) {
        if (page == null || stack == null || stack.isEmpty()) {
            return null;
        }
        ItemStack remaining = stack.copy();
        int max = Math.max(1, remaining.getMaxStackSize());
        for (int i = 0; i < page.length && remaining.getCount() > 0; i++) {
            ItemStack slot = page[i];
            if (slot == null || slot.isEmpty() || !ItemStack.isSameItemSameComponents(slot, remaining)) {
                continue;
            }
            int limit = Math.min(max, slot.getMaxStackSize());
            int space = limit - slot.getCount();
            if (space > 0) {
                int move = Math.min(space, remaining.getCount());
                slot.setCount(slot.getCount() + move);
                remaining.setCount(remaining.getCount() - move);
            }
        }
        for (int i = 0; i < page.length && remaining.getCount() > 0; i++) {
            ItemStack slot = page[i];
            if (slot != null && !slot.isEmpty()) {
                continue;
            }
            int move = Math.min(max, remaining.getCount());
            ItemStack placed = remaining.copy();
            placed.setCount(move);
            page[i] = placed;
            remaining.setCount(remaining.getCount() - move);
        }
        return remaining.getCount() > 0 ? remaining : null;
    }

    public static boolean addToGhost(ItemStack stack) {
        return add(ghost, stack) == null;
    }

    public static boolean canPlaceAt(int slot, ItemStack stack, int amount) {
        if (stack == null || stack.isEmpty() || amount <= 0) {
            return false;
        }
        if (slot < 0 || slot >= ghost.length) {
            return false;
        }
        ItemStack current = ghost[slot];
        if (current == null || current.isEmpty()) {
            return amount <= stack.getMaxStackSize();
        }
        if (!ItemStack.isSameItemSameComponents(current, stack)) {
            return false;
        }
        int limit = Math.min(current.getMaxStackSize(), stack.getMaxStackSize());
        return current.getCount() + amount <= limit;
    }

    public static void placeAt(int slot, ItemStack stack, int amount) {
        if (!canPlaceAt(slot, stack, amount)) {
            return;
        }
        ItemStack current = ghost[slot];
        if (current == null || current.isEmpty()) {
            ItemStack placed = stack.copy();
            placed.setCount(amount);
            ghost[slot] = placed;
            return;
        }
        current.setCount(current.getCount() + amount);
    }

    public static void takeFromGhost(int slot, int count) {
        if (slot < 0 || slot >= ghost.length || ghost[slot] == null) {
            return;
        }
        int left = ghost[slot].getCount() - Math.max(1, count);
        if (left <= 0) {
            ghost[slot] = null;
        } else {
            ghost[slot].setCount(left);
        }
    }

    public static void sortGhost() {
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack stack : ghost) {
            if (stack != null && !stack.isEmpty()) {
                items.add(stack);
            }
        }
        items.sort((left, right) -> {
            int compare = itemId(left).compareTo(itemId(right));
            return compare != 0 ? compare : Integer.compare(right.getCount(), left.getCount());
        });
        ghost = new ItemStack[SLOTS];
        for (int i = 0; i < items.size() && i < SLOTS; i++) {
            ghost[i] = items.get(i);
        }
    }

    private static String itemId(ItemStack stack) {
        Identifier key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key == null ? "" : key.toString();
    }
}
