// Stand-in of the game's KeyboardHandler, for running the mod here: only the clipboard.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
	private final Minecraft minecraft;

	public KeyboardHandler(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public void setClipboard(String text) {
		GLFW.glfwSetClipboardString(minecraft.getWindow().handle(), text);
		// Also prints the text, which the game does not do.
		System.out.println("[clipboard] " + text);
	}
}
