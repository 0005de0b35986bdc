// Stand-in of the game's EditBox, for running the mod here: one line of text with a cursor, a length
// limit, a hint and a responder called on every change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int cursor;
	private int maxLength = 32;
	private Component hint;
	private Consumer<String> responder;
	private boolean bordered = true;
	private int textColor = 0xFFE0E0E0;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public String getValue() {
		return value;
	}

	/** Replaces the text (cut to the max length) and puts the cursor at its end. */
	public void setValue(String text) {
		value = text.length() > maxLength ? text.substring(0, maxLength) : text;
		cursor = value.length();
		changed();
	}

	/** Inserts at the cursor, as much as the max length leaves room for. */
	public void insertText(String text) {
		int room = maxLength - value.length();
		if (room <= 0) return;
		String part = text.length() > room ? text.substring(0, room) : text;
		value = value.substring(0, cursor) + part + value.substring(cursor);
		cursor += part.length();
		changed();
	}

	private void changed() {
		if (responder != null) responder.accept(value);
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		if (value.length() > maxLength) setValue(value);
	}

	public void setHint(Component hint) {
		this.hint = hint;
	}

	public void setResponder(Consumer<String> responder) {
		this.responder = responder;
	}

	public void setBordered(boolean bordered) {
		this.bordered = bordered;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	/**
	 * shadow is ignored, while the game uses it when drawing the text.
	 */
	public void setTextShadow(boolean shadow) {
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		// Unlike the game, this also accepts the section sign.
		if (!isFocused() || event.codepoint() < 32 || event.codepoint() == 127) return false;
		insertText(Character.toString(event.codepoint()));
		return true;
	}

	/** BACKSPACE deletes before the cursor, LEFT/RIGHT move it. */
	@Override
	public boolean keyPressed(KeyEvent event) {
		if (!isFocused()) return false;
		switch (event.key()) {
			case GLFW.GLFW_KEY_BACKSPACE -> {
				if (cursor > 0) {
					value = value.substring(0, cursor - 1) + value.substring(cursor);
					cursor--;
					changed();
				}
			}
			case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
			case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
			// Every other key goes unhandled, including DELETE, HOME, END and the copy, cut, paste
			// and select-all shortcuts the game supports.
			default -> {
				return false;
			}
		}
		return true;
	}

	/** Draws the text (its end when too long) or, when empty, the hint. */
	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		// No border, background or cursor is drawn, unlike the game.
		int inset = bordered ? 4 : 0;
		String shown = value;
		while (font.width(shown) > width - inset * 2 && !shown.isEmpty()) {
			shown = shown.substring(1);
		}
		if (shown.isEmpty() && hint != null) {
			graphics.text(font, hint, x + inset, y + (bordered ? (height - 8) / 2 : 0), 0xFF808080);
		} else if (!shown.isEmpty()) {
			graphics.text(font, shown, x + inset, y + (bordered ? (height - 8) / 2 : 0), textColor);
		}
	}
}
