// Stand-in of the game's SoundManager, for running the mod here: prints each sound instead of playing it.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
	public void play(SimpleSoundInstance sound) {
		System.out.println("[sound] " + sound.sound().location());
	}
}
