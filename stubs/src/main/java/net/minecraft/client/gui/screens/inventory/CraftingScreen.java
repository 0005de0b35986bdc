// Stand-in of the game's CraftingScreen, for running the mod here.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingMenu;

public class CraftingScreen extends AbstractContainerScreen<CraftingMenu> {
	public CraftingScreen(CraftingMenu menu, Inventory inventory, Component title) {
		// No recipe book here, unlike the game.
		super(menu, inventory, title, 176, 166);
	}
}
