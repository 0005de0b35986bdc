// Stand-in of the game's Window, for running the mod here: a real GLFW window without a GL context.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public class Window {
	private final long handle;
	private final int width;
	private final int height;

	public Window(int width, int height, String title) {
		if (!GLFW.glfwInit()) {
			throw new IllegalStateException("glfwInit failed");
		}
		GLFW.glfwDefaultWindowHints();
		GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
		GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_TRUE);
		handle = GLFW.glfwCreateWindow(width, height, title, 0L, 0L);
		if (handle == 0L) {
			throw new IllegalStateException("glfwCreateWindow failed");
		}
		this.width = width;
		this.height = height;
	}

	public long handle() {
		return handle;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The GUI scale is fixed at 1 here, so this is the window size, whereas the game divides the
	 * framebuffer size by its GUI scale.
	 */
	public int getGuiScaledWidth() {
		return width;
	}

	public int getGuiScaledHeight() {
		return height;
	}
}
