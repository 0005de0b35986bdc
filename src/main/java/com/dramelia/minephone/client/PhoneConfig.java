/*
 * Holds the player's phone settings as static fields that stay null until a getter first reads
 * them from the properties file, so later reads come from memory. Each setter normalizes its
 * input, updates the cached field and calls write. write reloads the whole file, replaces one key
 * and stores every key back. Read and write errors are ignored, so a missing or broken file simply
 * yields the defaults.
 */
package com.dramelia.minephone.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Ajustes locales del jugador: sensibilidad de la cámara, tema, sonidos,
 * notificaciones, nube de desbordamiento y app por defecto. Se guardan en un
 * archivo de propiedades dentro de la carpeta config del juego.
 */
public final class PhoneConfig {

	private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("dramelia_minephone.properties");
	private static final double DEFAULT_SENSITIVITY = 1.5;
	private static final double MIN_SENSITIVITY = 0.05;
	private static final double MAX_SENSITIVITY = 2.0;

	/**
	 * A null field means the value has not been loaded yet; each getter fills its own field on
	 * first call.
	 */
	private static Double sensitivity;
	private static Integer theme;
	private static Boolean sounds;
	private static Boolean notifications;
	private static Boolean overflowCloud;
	private static String defaultApp;
	private static final Set<String> APPS = Set.of(
			"home", "storage", "profile", "contacts", "messages", "stories", "deathlog",
			"craft", "settings");

	private PhoneConfig() {
	}

	/** Sensibilidad de la cámara, limitada entre MIN_SENSITIVITY y MAX_SENSITIVITY. */
	public static double cameraSensitivity() {
		if (sensitivity == null) {
			sensitivity = clamp(readDouble("camera.sensitivity", DEFAULT_SENSITIVITY));
			// Runs after the clamped read and may overwrite it, so the first call can return the
			// migrated default rather than the stored value.
			migrateSensitivity();
		}
		return sensitivity;
	}

	private static void migrateSensitivity() {
		Properties properties = read();
		// Once config.version exists the migration never runs again for this file.
		if (properties.containsKey("config.version")) return;
		String raw = properties.getProperty("camera.sensitivity");
		// Example: a stored "0.35" or no key at all becomes 1.5 and is saved as "1.50"; a stored
		// "0.80" keeps 0.8, and only the version is written.
		if (raw == null || "0.35".equals(raw.trim())) {
			sensitivity = DEFAULT_SENSITIVITY;
			write("camera.sensitivity", String.format(Locale.ROOT, "%.2f", DEFAULT_SENSITIVITY));
		}
		write("config.version", "2");
	}

	public static void setCameraSensitivity(double value) {
		sensitivity = clamp(value);
		// Locale.ROOT keeps a dot as the decimal separator, so Double.parseDouble can read it
		// back; 0.123 is cached as 0.123 but saved as "0.12".
		write("camera.sensitivity", String.format(Locale.ROOT, "%.2f", sensitivity));
	}

	public static int theme() {
		// Limited to 0..5, the six PhoneTheme constants; 9 becomes 5 and -2 becomes 0.
		if (theme == null) theme = Math.max(0, Math.min(5, readInt("theme", 0)));
		return theme;
	}

	public static void setTheme(int value) {
		theme = Math.max(0, Math.min(5, value));
		write("theme", String.valueOf(theme));
	}

	public static boolean sounds() {
		if (sounds == null) sounds = readBoolean("sounds", true);
		return sounds;
	}

	public static void setSounds(boolean value) {
		sounds = value;
		write("sounds", value ? "true" : "false");
	}

	public static boolean notifications() {
		if (notifications == null) notifications = readBoolean("notifications", true);
		return notifications;
	}

	public static void setNotifications(boolean value) {
		notifications = value;
		write("notifications", value ? "true" : "false");
	}

	public static boolean overflowCloud() {
		if (overflowCloud == null) overflowCloud = readBoolean("overflow-cloud", true);
		return overflowCloud;
	}

	public static void setOverflowCloud(boolean value) {
		overflowCloud = value;
		write("overflow-cloud", value ? "true" : "false");
	}

	public static String defaultApp() {
		if (defaultApp == null) {
			String value = readString("default-app", "home").toLowerCase(Locale.ROOT);
			// Lowercasing lets "Messages" match; an unknown name such as "map" falls back to
			// "home".
			defaultApp = APPS.contains(value) ? value : "home";
		}
		return defaultApp;
	}

	public static void setDefaultApp(String value) {
		String normalized = value == null ? "home" : value.toLowerCase(Locale.ROOT);
		defaultApp = APPS.contains(normalized) ? normalized : "home";
		write("default-app", defaultApp);
	}

	/**
	 * Example: 3.0 becomes 2.0 and 0.0 becomes 0.05.
	 */
	private static double clamp(double value) {
		return Math.max(MIN_SENSITIVITY, Math.min(MAX_SENSITIVITY, value));
	}

	private static Properties read() {
		Properties properties = new Properties();
		try {
			// A missing file gives empty properties, so every reader returns its fallback.
			if (Files.isRegularFile(FILE)) {
				try (InputStream input = Files.newInputStream(FILE)) {
					properties.load(input);
				}
			}
		} catch (Exception ignored) {
		}
		return properties;
	}

	/**
	 * If any step fails the cached field keeps the new value while the file keeps the old one.
	 */
	private static void write(String key, String value) {
		try {
			Files.createDirectories(FILE.getParent());
			Properties properties = read();
			properties.setProperty(key, value);
			try (OutputStream output = Files.newOutputStream(FILE)) {
				properties.store(output, "MinePhone - configuracion del cliente");
			}
		} catch (Exception ignored) {
		}
	}

	private static double readDouble(String key, double fallback) {
		try {
			// An absent key parses the fallback's own text; a malformed number returns the
			// fallback.
			return Double.parseDouble(read().getProperty(key, String.valueOf(fallback)));
		} catch (Exception exception) {
			return fallback;
		}
	}

	private static int readInt(String key, int fallback) {
		try {
			return Integer.parseInt(read().getProperty(key, String.valueOf(fallback)));
		} catch (Exception exception) {
			return fallback;
		}
	}

	private static boolean readBoolean(String key, boolean fallback) {
		// Only "true" or "on" in any case, or "1", count as true; "yes" reads as false even when
		// the fallback is true.
		String value = read().getProperty(key, fallback ? "true" : "false");
		return "true".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value) || "1".equals(value);
	}

	private static String readString(String key, String fallback) {
		return read().getProperty(key, fallback);
	}
}
