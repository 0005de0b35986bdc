// Stand-in of the game's InputConstants, for running the mod here.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
	public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

	public static boolean isKeyDown(Window window, int key) {
		return GLFW.glfwGetKey(window.handle(), key) == GLFW.GLFW_PRESS;
	}

	public enum Type {
		KEYSYM, MOUSE;

		private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

		public Key getOrCreate(int value) {
			return keys.computeIfAbsent(value, v -> new Key(this, v));
		}
	}

	public static class Key {
		private final Type type;
		private final int value;

		Key(Type type, int value) {
			this.type = type;
			this.value = value;
		}

		public Type getType() {
			return type;
		}

		public int getValue() {
			return value;
		}

		/** e.g. key.keyboard.u, key.keyboard.left.shift, key.keyboard.f5, key.keyboard.unknown */
		public String getName() {
			// The game names every key (key.keyboard.enter, key.keyboard.comma, key.mouse.left),
			// but this stub names punctuation by its character and other keys by their bare code,
			// and puts key.keyboard. even on MOUSE keys.
			String name;
			if (value == -1) name = "unknown";
			else if (value == GLFW.GLFW_KEY_SPACE) name = "space";
			else if (value == GLFW.GLFW_KEY_LEFT_SHIFT) name = "left.shift";
			else if (value == GLFW.GLFW_KEY_LEFT_CONTROL) name = "left.control";
			else if (value >= GLFW.GLFW_KEY_F1 && value <= GLFW.GLFW_KEY_F25) name = "f" + (value - GLFW.GLFW_KEY_F1 + 1);
			else if (value >= 33 && value <= 96) name = String.valueOf(Character.toLowerCase((char) value));
			else name = String.valueOf(value);
			return "key.keyboard." + name;
		}

		@Override
		public String toString() {
			return getName();
		}
	}
}
