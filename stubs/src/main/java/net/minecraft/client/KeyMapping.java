// Stand-in of the game's KeyMapping, for running the mod here: a named binding to one key.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
	private final String name;
	private InputConstants.Key key;

	public KeyMapping(String name, int keyCode) {
		this.name = name;
		this.key = InputConstants.Type.KEYSYM.getOrCreate(keyCode);
	}

	public String getName() {
		return name;
	}

	/** Whether the bound key is held in the window now. */
	public boolean isDown() {
		return key.getValue() >= 0 && InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), key.getValue());
	}

	public static void click(InputConstants.Key key) {
		// Only prints, unlike the game, which counts a click on the mapping bound to this key.
		System.out.println("[key] click " + key.getName());
	}
}
