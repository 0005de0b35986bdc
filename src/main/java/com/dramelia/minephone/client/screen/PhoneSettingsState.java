package com.dramelia.minephone.client.screen;

import com.dramelia.minephone.client.PhoneConfig;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

public final class PhoneSettingsState {
    public static final String MARKER = "\u0002MPS1|";

    private static boolean inventoryItem = true;
    private static boolean admin;
    private static boolean chatNotices = true;
    private static boolean overflowCloud = true;
    private static boolean overflowLoaded;
    private static String defaultApp = "home";
    private static boolean defaultAppLoaded;
    private static String phoneColor = "original";
    private static String phoneName = "";

    // Colores disponibles y sus etiquetas, en el mismo orden.
    public static final String[] COLORS = {
            "original", "cyan", "violet", "red",
            "green", "gold", "pink", "white", "black"
    };
    public static final String[] COLOR_LABELS = {
            "Original", "Cian", "Violeta", "Rojo",
            "Verde", "Dorado", "Rosa", "Blanco", "Negro"
    };

    private PhoneSettingsState() {
    }

    public static boolean inventoryItem() {
        return inventoryItem;
    }

    public static void setInventoryItem(boolean inventoryItem) {
        PhoneSettingsState.inventoryItem = inventoryItem;
    }

    public static boolean admin() {
        return admin;
    }

    public static void setAdmin(boolean admin) {
        PhoneSettingsState.admin = admin;
    }

    public static boolean chatNotices() {
        return chatNotices;
    }

    public static void setChatNotices(boolean chatNotices) {
        PhoneSettingsState.chatNotices = chatNotices;
    }

    public static boolean overflowCloud() {
        // Antes del primer MPS1 usamos lo persistido en PhoneConfig.
        return overflowLoaded ? overflowCloud : PhoneConfig.overflowCloud();
    }

    public static void setOverflowCloud(boolean overflowCloud) {
        boolean firstOrChanged = !overflowLoaded || PhoneSettingsState.overflowCloud != overflowCloud;
        PhoneSettingsState.overflowCloud = overflowCloud;
        overflowLoaded = true;
        // Persistir solo en el primer valor o tras un cambio real.
        if (firstOrChanged) {
            PhoneConfig.setOverflowCloud(overflowCloud);
        }
    }

    public static String defaultApp() {
        return defaultAppLoaded ? defaultApp : PhoneConfig.defaultApp();
    }

    public static void setDefaultApp(String value) {
        String next = value == null || value.isBlank() ? "home" : value.trim().toLowerCase(Locale.ROOT);
        boolean firstOrChanged = !defaultAppLoaded || !next.equals(defaultApp);
        defaultApp = next;
        defaultAppLoaded = true;
        if (firstOrChanged) {
            PhoneConfig.setDefaultApp(defaultApp);
        }
    }

    public static String phoneColor() {
        return phoneColor;
    }

    public static void setPhoneColor(String value) {
        phoneColor = normalizeColor(value);
    }

    public static String phoneName() {
        return phoneName;
    }

    public static void setPhoneName(String value) {
        phoneName = value == null ? "" : value;
    }

    public static String colorLabel() {
        return COLOR_LABELS[colorIndex(phoneColor)];
    }

    public static String nextColor() {
        return COLORS[(colorIndex(phoneColor) + 1) % COLORS.length];
    }

    public static void resetStyle() {
        phoneColor = "original";
        phoneName = "";
    }

    private static int colorIndex(String value) {
        String color = normalizeColor(value);
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i].equals(color)) {
                return i;
            }
        }
        return 0;
    }

    private static String normalizeColor(String value) {
        if (value == null || value.isBlank()) {
            return "original";
        }
        String v = value.trim().toLowerCase(Locale.ROOT);
        for (String c : COLORS) {
            if (c.equals(v)) {
                return v;
            }
        }
        return "original";
    }

    public static boolean handle(String text) {
        if (text == null || !text.startsWith(MARKER)) {
            return false;
        }
        String[] parts = text.substring(MARKER.length()).split("\\|", -1);
        // Cada mensaje trae una clave y su valor.
        if (parts.length >= 2 && "item".equals(parts[0])) {
            inventoryItem = "on".equalsIgnoreCase(parts[1]);
        }
        if (parts.length >= 2 && "admin".equals(parts[0])) {
            admin = "on".equalsIgnoreCase(parts[1]);
        }
        if (parts.length >= 2 && "defaultapp".equals(parts[0])) {
            setDefaultApp(parts[1]);
        }
        if (parts.length >= 2 && "overflow".equals(parts[0])) {
            setOverflowCloud("on".equalsIgnoreCase(parts[1]));
        }
        if (parts.length >= 2 && "chat".equals(parts[0])) {
            chatNotices = "on".equalsIgnoreCase(parts[1]);
        }
        if (parts.length >= 2 && "color".equals(parts[0])) {
            setPhoneColor(parts[1]);
        }
        if (parts.length >= 2 && "name".equals(parts[0])) {
            try {
                phoneName = new String(Base64.getDecoder().decode(parts[1]),
                        StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
                phoneName = "";
            }
        }
        return true;
    }
}
