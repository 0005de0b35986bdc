// Stand-in of the game's AbstractWidget, for running the mod here: a focusable rectangle that draws itself.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
	protected int x;
	protected int y;
	protected int width;
	protected int height;
	private boolean focused;

	protected AbstractWidget(int x, int y, int width, int height, Component message) {
		this.x = x;
		this.y = y;
		this.width = width;
		// message is dropped, while the game's widget keeps it.
		this.height = height;
	}

	public abstract void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta);

	@Override
	public boolean isMouseOver(double mouseX, double mouseY) {
		return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}

	/** A click on the widget is taken (the screen then focuses it). */
	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Any button counts, without the game's active and visible checks.
		return isMouseOver(event.x(), event.y());
	}

	@Override
	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	@Override
	public boolean isFocused() {
		return focused;
	}
}
