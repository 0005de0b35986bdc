package com.dramelia.minephone.client.screen;

import net.minecraft.client.Minecraft;

/**
 * Cliente → plugin: pide (con rate-limit) que el plugin asegure el item físico del teléfono.
 */
public final class PhoneItemSync {
    private static long lastSentAt = 0L;

    private PhoneItemSync() {}

    /** Envía el comando como mucho una vez cada 20s y solo si se detectó el plugin. */
    public static void ensure() {
        if (!PhoneStorageState.pluginDetected()) return;
        long now = System.currentTimeMillis();
        if (now - lastSentAt < 20_000L) return;
        Minecraft mc = Minecraft.getInstance();
        // lastSentAt is set only after a connection exists, so a call without a player does not
        // start the 20-second wait.
        if (mc.player == null || mc.player.connection == null) return;
        lastSentAt = now;
        mc.player.connection.sendCommand("phone item ensure");
    }
}
