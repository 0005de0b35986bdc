/*
 * Conversation list with the generic row behaviour; only its kind (empty text "Sin
 * conversaciones."), its header and having no "+" differ.
 */
package com.dramelia.minephone.client.screen;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

/**
 * "MinePhone Mensajes": one row per conversation; a row is a PICKUP click and the server opens
 * that conversation ("MinePhone Chat <peer>", a PhoneAppScreen of kind CHAT).
 */
public class PhoneMessagesScreen extends PhoneAppScreen {
	public PhoneMessagesScreen(ChestMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, Kind.MESSAGES, "Mensajes", false);
	}
}
