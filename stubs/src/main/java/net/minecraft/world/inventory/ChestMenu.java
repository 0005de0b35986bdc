// Stand-in of the game's ChestMenu, for running the mod here: rows * 9 chest slots, then the player's 36.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
	private final int rows;

	public ChestMenu(int containerId, int rows, Inventory inventory) {
		super(containerId);
		this.rows = rows;
		Container container = new SimpleContainer(rows * 9);
		for (int i = 0; i < rows * 9; i++) {
			addSlot(new Slot(container, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
		}
		addPlayerSlots(inventory, 8, 31 + rows * 18);
	}

	public int getRowCount() {
		return rows;
	}
}
