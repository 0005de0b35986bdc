// Stand-in of the game's MouseButtonEvent, for running the mod here. button: 0 left, 1 right;
// modifiers: GLFW_MOD_* bits (1 shift, 2 control).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) {
	public boolean hasShiftDown() {
		return (modifiers & 1) != 0;
	}
}
