/*
 * Turns a pickup click that drops a carried non-phone stack onto a phone in the player's inventory
 * into a "phone deposit" command. The checks run in order, and any failure leaves the vanilla
 * click alone. They require pickup input, an open container screen, a slot index in range, a slot
 * backed by the player's inventory, a phone in that slot, and a non-empty carried stack that is
 * not itself a phone.
 */
package com.dramelia.minephone.mixin;

import com.dramelia.minephone.client.screen.PhoneItemDetector;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MultiPlayerGameMode.class)
public class PhoneDepositMixin {
	@Inject(method = "handleContainerInput", at = @At("HEAD"), cancellable = true)
	private void dramelia$depositOnPhone(int containerId, int slotId, int button, ContainerInput input, Player player, CallbackInfo ci) {
		if (player == null || input != ContainerInput.PICKUP) {
			return;
		}
		Minecraft client = Minecraft.getInstance();
		if (client.gui == null || !(client.gui.screen() instanceof AbstractContainerScreen)) {
			return;
		}
		AbstractContainerMenu menu = player.containerMenu;
		// Negative ids, as sent for clicks outside the window, and ids past the slot list are
		// rejected before getSlot is called.
		if (menu == null || slotId < 0 || slotId >= menu.slots.size()) {
			return;
		}
		Slot slot = menu.getSlot(slotId);
		if (slot.container != player.getInventory()) {
			return;
		}
		ItemStack target = slot.getItem();
		ItemStack carried = menu.getCarried();
		if (!isPhone(target) || carried.isEmpty() || isPhone(carried)) {
			return;
		}
		ClientPacketListener connection = client.getConnection();
		if (connection == null) {
			return;
		}
		// Button 1 deposits one item and any other button deposits the whole stack. With 32
		// carried, button 1 sends "phone deposit 1" and leaves 31; button 0 sends 32 and leaves
		// the stack empty.
		int amount = button == 1 ? 1 : carried.getCount();
		connection.sendCommand("phone deposit " + amount);
		// Takes the deposited items off the carried stack locally and cancels the click, so no vanilla
		// container click is sent.
		carried.setCount(carried.getCount() - amount);
		ci.cancel();
	}

	private boolean isPhone(ItemStack stack) {
		return PhoneItemDetector.isPhone(stack);
	}
}
