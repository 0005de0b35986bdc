/*
 * Plays the phone's interface sounds at pitch 1.0 and a fixed volume per action, all through one
 * play helper that first checks whether sounds are enabled.
 */
package com.dramelia.minephone.client;

import com.dramelia.minephone.client.screen.PhoneViewState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public final class PhoneSounds {
	private PhoneSounds() {
	}

	public static void click() {
		play(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f, 0.45f);
	}

	public static void open() {
		play(SoundEvents.UI_TOAST_IN, 1.0f, 0.55f);
	}

	public static void chestOpen() {
		play(SoundEvents.CHEST_OPEN, 1.0f, 0.70f);
	}

	public static void chestClose() {
		play(SoundEvents.CHEST_CLOSE, 1.0f, 0.70f);
	}

	private static void play(SoundEvent sound, float pitch, float volume) {
		// While PhoneViewState reports active, its sounds flag decides; otherwise the saved
		// PhoneConfig value does.
		boolean enabled = PhoneViewState.active() ? PhoneViewState.sounds() : PhoneConfig.sounds();
		if (!enabled) return;
		Minecraft client = Minecraft.getInstance();
		// With no sound manager the sound is skipped silently.
		if (client.getSoundManager() == null) return;
		client.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
	}
}
