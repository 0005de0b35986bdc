package com.dramelia.minephone.client.screen;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * Estado de vista ajena: el telefono de otro jugador anunciado por el
 * servidor. El cliente solo transcribe lo recibido.
 */
public final class PhoneViewState {

	public static final String MARKER = "\u0002MPV1|";

	private static boolean active;
	private static UUID target;
	private static String name = "";
	private static boolean actions;
	private static int theme;
	private static boolean sounds = true;
	private static boolean notifications = true;
	private static Set<String> apps = Set.of();

	private PhoneViewState() {
	}

	public static boolean active() {
		return active;
	}

	public static UUID target() {
		return target;
	}

	public static String name() {
		return name;
	}

	public static boolean actions() {
		return actions;
	}

	public static int theme() {
		return theme;
	}

	public static boolean sounds() {
		return sounds;
	}

	public static boolean notifications() {
		return notifications;
	}

	public static Set<String> apps() {
		return apps;
	}

	/** En la vista ajena solo se muestran las apps anunciadas. */
	public static boolean shows(String appId) {
		return !active || apps.contains(appId);
	}

	public static boolean handle(String raw) {
		if (raw == null || !raw.startsWith(MARKER)) {
			return false;
		}
		String[] parts = raw.substring(MARKER.length()).split("\\|", -1);
		if (parts.length == 1 && "off".equalsIgnoreCase(parts[0])) {
			clear();
			return true;
		}
		if (parts.length < 7) {
			return true;
		}
		if ("off".equalsIgnoreCase(parts[0])) {
			clear();
			return true;
		}
		try {
			target = UUID.fromString(parts[0]);
		} catch (IllegalArgumentException exception) {
			clear();
			return true;
		}
		name = parts[1];
		actions = "on".equalsIgnoreCase(parts[2]);
		try {
			theme = Math.max(0, Math.min(5, Integer.parseInt(parts[3])));
		} catch (NumberFormatException exception) {
			theme = 0;
		}
		sounds = "on".equalsIgnoreCase(parts[4]);
		notifications = "on".equalsIgnoreCase(parts[5]);
		apps = parts[6].isBlank() ? Set.of("profile", "storage", "messages") : new HashSet<>(Arrays.asList(parts[6].split(",")));
		active = true;
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.execute(() -> {
			if (!(minecraft.gui.screen() instanceof PhoneScreen)) {
				minecraft.gui.setScreen(new PhoneScreen());
			}
		});
		return true;
	}

	public static void clear() {
		active = false;
		target = null;
		name = "";
		actions = false;
		theme = 0;
		sounds = true;
		notifications = true;
		apps = Set.of();
	}
}
