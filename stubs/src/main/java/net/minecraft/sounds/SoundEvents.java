// Stand-in of the game's SoundEvents, for running the mod here: only the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public class SoundEvents {
	public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(of("ui.button.click"));
	public static final SoundEvent UI_TOAST_IN = of("ui.toast.in");
	public static final SoundEvent CHEST_OPEN = of("block.chest.open");
	public static final SoundEvent CHEST_CLOSE = of("block.chest.close");

	private static SoundEvent of(String path) {
		return new SoundEvent(Identifier.withDefaultNamespace(path));
	}
}
