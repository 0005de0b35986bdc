// Stand-in of the game's Inventory, for running the mod here: 41 slots (0-8 hotbar, 9-35 main,
// 36-39 armour feet..head, 40 offhand) and the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
	private int selected;

	public Inventory() {
		super(41);
	}

	public void setSelectedSlot(int slot) {
		selected = slot;
	}

	public ItemStack getSelectedItem() {
		return getItem(selected);
	}
}
