// Stand-in of the game's InventoryScreen, for running the mod here: only its entity preview, which
// draws nothing.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
	public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2,
			int scale, float yOffset, float mouseX, float mouseY, LivingEntity entity) {
	}
}
