// Stand-in of the game's Screen, for running the mod here: widgets, focus and input routing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Screen {
	protected final Component title;
	protected Minecraft minecraft;
	protected Font font;
	public int width;
	public int height;
	private final List<AbstractWidget> widgets = new ArrayList<>();
	private GuiEventListener focused;

	protected Screen(Component title) {
		this.title = title;
	}

	/** Called by Gui.setScreen: sets the fields, clears the widgets, runs init(), then setInitialFocus() if nothing took focus. */
	public void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		widgets.clear();
		focused = null;
		init();
		if (focused == null) {
			setInitialFocus();
		}
	}

	protected void init() {
	}

	protected void setInitialFocus() {
	}

	protected void setInitialFocus(GuiEventListener listener) {
		setFocused(listener);
	}

	protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
		widgets.add(widget);
		return widget;
	}

	public GuiEventListener getFocused() {
		return focused;
	}

	public void setFocused(GuiEventListener listener) {
		if (focused != null) focused.setFocused(false);
		focused = listener;
		if (listener != null) listener.setFocused(true);
	}

	public Component getTitle() {
		return title;
	}

	public boolean isPauseScreen() {
		return true;
	}

	public boolean shouldCloseOnEsc() {
		return true;
	}

	public void onClose() {
		Minecraft.getInstance().gui.setScreen(null);
	}

	public void removed() {
	}

	public void extractRenderStateWithTooltipAndSubtitles(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		// Unlike the game, no tooltip is drawn after the screen.
		extractBackground(graphics, mouseX, mouseY, delta);
		extractRenderState(graphics, mouseX, mouseY, delta);
	}

	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		graphics.fill(0, 0, width, height, 0xA0101010);
	}

	/** Draws the widgets. */
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		for (AbstractWidget widget : widgets) {
			widget.extractRenderState(graphics, mouseX, mouseY, delta);
		}
	}

	/** The focused widget first; TAB then moves focus to the next widget. ESCAPE is left to the caller. */
	public boolean keyPressed(KeyEvent event) {
		if (focused != null && focused.keyPressed(event)) return true;
		if (event.key() == GLFW.GLFW_KEY_TAB && !widgets.isEmpty()) {
			// Shift is not checked, so TAB always moves forward, where the game's shift+TAB goes
			// back.
			setFocused(widgets.get((widgets.indexOf(focused) + 1) % widgets.size()));
			return true;
		}
		return false;
	}

	public boolean charTyped(CharacterEvent event) {
		return focused != null && focused.charTyped(event);
	}

	/** The widget under the mouse takes the click and the focus. */
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		for (AbstractWidget widget : widgets) {
			if (widget.mouseClicked(event, doubleClick)) {
				setFocused(widget);
				return true;
			}
		}
		return false;
	}

	public boolean mouseReleased(MouseButtonEvent event) {
		return focused != null && focused.mouseReleased(event);
	}

	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		return focused != null && focused.mouseDragged(event, dx, dy);
	}

	public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
		for (AbstractWidget widget : widgets) {
			if (widget.isMouseOver(x, y) && widget.mouseScrolled(x, y, scrollX, scrollY)) return true;
		}
		return false;
	}
}
