/*
 * Death list shown as plain generic rows; it has no "+", and a row click is a PICKUP on its slot.
 */
package com.dramelia.minephone.client.screen;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

/** "MinePhone DeathLog": the list of deaths, one row per item. */
public class PhoneDeathLogScreen extends PhoneAppScreen {
	public PhoneDeathLogScreen(ChestMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, Kind.DEATHLOG, "DeathLog", false);
	}
}
