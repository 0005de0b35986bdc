// Stand-in of the game's GuiEventListener, for running the mod here: input callbacks, all ignored by default.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public interface GuiEventListener {
	default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		return false;
	}

	default boolean mouseReleased(MouseButtonEvent event) {
		return false;
	}

	default boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		return false;
	}

	default boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
		return false;
	}

	default boolean keyPressed(KeyEvent event) {
		return false;
	}

	default boolean charTyped(CharacterEvent event) {
		return false;
	}

	default boolean isMouseOver(double x, double y) {
		return false;
	}

	/**
	 * Focus has default bodies that keep nothing, whereas the game's interface leaves setFocused
	 * and isFocused to each implementer.
	 */
	default void setFocused(boolean focused) {
	}

	default boolean isFocused() {
		return false;
	}
}
