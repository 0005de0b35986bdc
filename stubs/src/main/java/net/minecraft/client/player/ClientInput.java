// Stand-in of the game's ClientInput, for running the mod here: the movement keys read from the window.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

public class ClientInput {
	public Input keyPresses = Input.EMPTY;
	private Vec2 moveVector = Vec2.ZERO;

	/** An open screen takes the keyboard, as in the game: the movement keys then read as released. */
	public void tick() {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.gui.screen() != null) {
			keyPresses = Input.EMPTY;
			moveVector = Vec2.ZERO;
			return;
		}
		// The game's base ClientInput.tick does nothing; reading the movement keys like this
		// happens in its KeyboardInput subclass.
		Options o = minecraft.options;
		keyPresses = new Input(o.keyUp.isDown(), o.keyDown.isDown(), o.keyLeft.isDown(), o.keyRight.isDown(),
				o.keyJump.isDown(), o.keyShift.isDown(), o.keySprint.isDown());
		float forward = (keyPresses.forward() ? 1 : 0) - (keyPresses.backward() ? 1 : 0);
		float left = (keyPresses.left() ? 1 : 0) - (keyPresses.right() ? 1 : 0);
		moveVector = new Vec2(left, forward).normalized();
	}

	public Vec2 getMoveVector() {
		return moveVector;
	}
}
