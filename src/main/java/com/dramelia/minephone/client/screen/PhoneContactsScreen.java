/*
 * Shows the server's contact list but handles "+" and contact rows on the client. "+" closes the
 * window and opens the add screen. A row whose head carries a profile id opens the contact editor
 * with that id, its "usuario" and "tel" lore values, its display name and its online state.
 */
package com.dramelia.minephone.client.screen;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

/** "MinePhone Contactos": the contact list; "+" and the rows open the local contact editors. */
public class PhoneContactsScreen extends PhoneAppScreen {
	public PhoneContactsScreen(ChestMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, Kind.CONTACTS, "Contactos", true);
	}

	@Override
	protected void add() {
		onClose();
		PhoneContactAddScreen.open();
	}

	// A contact is a head whose profile is the contact; a row without one goes to the server.
	@Override
	protected void clickRow(int slot, ItemStack stack) {
		UUID contact = profileId(stack);
		if (contact == null) {
			super.clickRow(slot, stack);
			return;
		}
		// Online if any lore line passes isOnline, not just the first.
		boolean online = false;
		for (Component line : lore(stack)) {
			online |= isOnline(line.getString());
		}
		String name = stack.getHoverName().getString();
		onClose();
		PhoneContactEditScreen.open(contact, loreValue(stack, "usuario"), loreValue(stack, "tel"), name, online);
	}
}
