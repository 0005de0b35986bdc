/*
 * Opens Xaero's world map or minimap settings by simulating presses of the fixed keys M and U
 * instead of calling into that mod. press needs a loaded client and player, checks that Xaero is
 * present, and then queues the click on the client thread. The return value is true only when a
 * click was queued.
 */
package com.dramelia.minephone.client.integration;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class XaeroIntegration {
	private static final InputConstants.Key MINIMAP_SETTINGS_KEY = InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_U);
	private static final InputConstants.Key WORLD_MAP_KEY = InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_M);

	private XaeroIntegration() {
	}

	public static boolean openWorldMap() {
		return press(WORLD_MAP_KEY);
	}

	public static boolean openMinimapSettings() {
		return press(MINIMAP_SETTINGS_KEY);
	}

	private static boolean press(InputConstants.Key key) {
		Minecraft client = Minecraft.getInstance();
		// Before a world is joined this returns false without showing a message.
		if (client.options == null || client.player == null) return false;
		if (!xaeroInstalled()) {
			client.player.sendSystemMessage(Component.literal("Xaero no esta instalado."));
			return false;
		}
		// The click targets the physical key, so a player who has rebound Xaero's actions triggers
		// whatever is bound to M or U instead.
		client.execute(() -> KeyMapping.click(key));
		return true;
	}

	/** Detecta Xaero por sus clases o, si no, por alguna tecla registrada con su nombre. */
	private static boolean xaeroInstalled() {
		// Class checks come first; the key-name scan is used only when neither class loads.
		try { Class.forName("xaero.map.WorldMap"); return true; }
		catch (ClassNotFoundException ignored) { }
		try { Class.forName("xaero.minimap.XaeroMinimap"); return true; }
		catch (ClassNotFoundException ignored) { }
		for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
			if (mapping.getName().toLowerCase().contains("xaero")) return true;
		}
		return false;
	}
}
