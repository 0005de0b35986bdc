// Stand-in of the game's AbstractContainerMenu, for running the mod here: slots and the carried stack.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
	public final int containerId;
	public final NonNullList<Slot> slots = NonNullList.create();
	private ItemStack carried = ItemStack.EMPTY;

	protected AbstractContainerMenu(int containerId) {
		this.containerId = containerId;
	}

	protected Slot addSlot(Slot slot) {
		slot.index = slots.size();
		slots.add(slot);
		return slot;
	}

	/** The player's 27 main slots (inventory 9-35) at (x, y), then the 9 hotbar slots 58 px below. */
	protected void addPlayerSlots(Inventory inventory, int x, int y) {
		for (int i = 0; i < 27; i++) {
			addSlot(new Slot(inventory, 9 + i, x + i % 9 * 18, y + i / 9 * 18));
		}
		for (int i = 0; i < 9; i++) {
			addSlot(new Slot(inventory, i, x + i * 18, y + 58));
		}
	}

	public Slot getSlot(int index) {
		return slots.get(index);
	}

	public ItemStack getCarried() {
		return carried;
	}

	public void setCarried(ItemStack stack) {
		carried = stack;
	}
}
