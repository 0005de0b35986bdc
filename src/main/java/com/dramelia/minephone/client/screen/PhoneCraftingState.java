/*
 * Keeps one shared five-second window, opened by markPending. consumePending reports whether it is
 * still open, once, then clears it.
 */
package com.dramelia.minephone.client.screen;

public final class PhoneCraftingState {
    private static long pendingUntil;

    private PhoneCraftingState() {
    }

    public static void markPending() {
        pendingUntil = System.currentTimeMillis() + 5000L;
    }

    public static boolean consumePending() {
        boolean pending = System.currentTimeMillis() <= pendingUntil;
        pendingUntil = 0L;
        return pending;
    }
}
