// Stand-in of the game's Options, for running the mod here: movement keys and the camera type.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
	public final KeyMapping keyUp = new KeyMapping("key.forward", GLFW.GLFW_KEY_W);
	public final KeyMapping keyDown = new KeyMapping("key.back", GLFW.GLFW_KEY_S);
	public final KeyMapping keyLeft = new KeyMapping("key.left", GLFW.GLFW_KEY_A);
	public final KeyMapping keyRight = new KeyMapping("key.right", GLFW.GLFW_KEY_D);
	public final KeyMapping keyJump = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE);
	public final KeyMapping keyShift = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT);
	public final KeyMapping keySprint = new KeyMapping("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL);
	/**
	 * Only these seven, while the game's array holds every binding, such as the inventory and chat
	 * keys.
	 */
	public final KeyMapping[] keyMappings = { keyUp, keyDown, keyLeft, keyRight, keyJump, keyShift, keySprint };
	private CameraType cameraType = CameraType.FIRST_PERSON;

	public CameraType getCameraType() {
		return cameraType;
	}

	public void setCameraType(CameraType cameraType) {
		this.cameraType = cameraType;
	}
}
