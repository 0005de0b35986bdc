// Stand-in of the game's MultiLineEditBox, for running the mod here: like EditBox, but ENTER inserts a
// line break and the text is drawn wrapped to the box width.
package net.minecraft.client.gui.components;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
	private final Font font;
	private final EditBox text;
	private final Component placeholder;
	private final int textColor;

	private MultiLineEditBox(Font font, int x, int y, int width, int height, Component message, Component placeholder, int textColor) {
		super(x, y, width, height, message);
		this.font = font;
		this.placeholder = placeholder;
		this.textColor = textColor;
		text = new EditBox(font, x, y, width, height, message);
		text.setMaxLength(Integer.MAX_VALUE);
		text.setFocused(true);
	}

	public static Builder builder() {
		return new Builder();
	}

	public String getValue() {
		return text.getValue();
	}

	public void setValue(String value) {
		text.setValue(value);
	}

	public void setCharacterLimit(int limit) {
		text.setMaxLength(limit);
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		return isFocused() && text.charTyped(event);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (!isFocused()) return false;
		if (event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_KP_ENTER) {
			text.insertText("\n");
			return true;
		}
		// UP and DOWN go unhandled, while in the game they move between lines.
		return text.keyPressed(event);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		String value = text.getValue();
		if (value.isEmpty()) {
			if (placeholder != null) graphics.text(font, placeholder, x + 4, y + 4, 0xFF808080);
			return;
		}
		int lineY = y + 4;
		for (String line : value.split("\n", -1)) {
			do {
				// Wraps at any character, where the game breaks lines at spaces, and nothing
				// scrolls when the text grows past the box height.
				String part = font.plainSubstrByWidth(line, width - 8);
				if (part.isEmpty()) part = line.isEmpty() ? "" : line.substring(0, 1);
				if (!part.isEmpty()) graphics.text(font, part, x + 4, lineY, textColor);
				line = line.substring(part.length());
				lineY += font.lineHeight;
			} while (!line.isEmpty());
		}
	}

	public static class Builder {
		private int x;
		private int y;
		private Component placeholder;
		private int textColor = 0xFFE0E0E0;

		public Builder setX(int x) {
			this.x = x;
			return this;
		}

		public Builder setY(int y) {
			this.y = y;
			return this;
		}

		public Builder setPlaceholder(Component placeholder) {
			this.placeholder = placeholder;
			return this;
		}

		public Builder setTextColor(int color) {
			textColor = color;
			return this;
		}

		/**
		 * This setter and the three below ignore their arguments, while the game's builder keeps
		 * them for drawing.
		 */
		public Builder setTextShadow(boolean shadow) {
			return this;
		}

		public Builder setCursorColor(int color) {
			return this;
		}

		public Builder setShowBackground(boolean show) {
			return this;
		}

		public Builder setShowDecorations(boolean show) {
			return this;
		}

		public MultiLineEditBox build(Font font, int width, int height, Component message) {
			return new MultiLineEditBox(font, x, y, width, height, message, placeholder, textColor);
		}
	}
}
