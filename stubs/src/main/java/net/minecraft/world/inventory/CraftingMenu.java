// Stand-in of the game's CraftingMenu, for running the mod here: result slot 0, grid 1-9, then the
// player's 36 slots. Nothing is crafted locally.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class CraftingMenu extends AbstractContainerMenu {
	public CraftingMenu(int containerId, Inventory inventory) {
		super(containerId);
		SimpleContainer grid = new SimpleContainer(10);
		addSlot(new Slot(grid, 0, 124, 35));
		for (int i = 0; i < 9; i++) {
			addSlot(new Slot(grid, 1 + i, 30 + i % 3 * 18, 17 + i / 3 * 18));
		}
		addPlayerSlots(inventory, 8, 84);
	}
}
