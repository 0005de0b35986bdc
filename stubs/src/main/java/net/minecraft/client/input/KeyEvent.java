// Stand-in of the game's KeyEvent, for running the mod here. modifiers: GLFW_MOD_* bits (1 shift, 2 control).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
