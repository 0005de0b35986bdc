// Stand-in of the game's Gui, for running the mod here: owns the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public class Gui {
	private final Minecraft minecraft;
	private Screen screen;

	public Gui(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public Screen screen() {
		return screen;
	}

	/** Closes the open screen (removed()) and opens the given one; null closes. */
	public void setScreen(Screen screen) {
		if (this.screen != null) {
			this.screen.removed();
		}
		this.screen = screen;
		if (minecraft.player != null) {
			// Any other screen, or none, sets containerMenu to null, where the game falls back to
			// the player's inventory menu.
			minecraft.player.containerMenu = screen instanceof AbstractContainerScreen<?> container ? container.getMenu() : null;
		}
		System.out.println("[screen] " + (screen == null ? "none" : screen.getClass().getSimpleName()));
		if (screen != null) {
			screen.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
		}
	}
}
