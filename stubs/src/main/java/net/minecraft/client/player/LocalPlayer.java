// Stand-in of the game's LocalPlayer, for running the mod here.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.phys.Vec2;

public class LocalPlayer extends Player {
	private static final PlayerSkin SKIN = new PlayerSkin(new ClientAsset.Texture(Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")));
	public final ClientPacketListener connection;
	public ClientInput input = new ClientInput();
	private Vec2 lastMove = Vec2.ZERO;

	public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
		super(level, profile);
		this.connection = connection;
	}

	/**
	 * This always gives the wide Steve texture here, while the game takes the skin from the
	 * player's PlayerInfo.
	 */
	public PlayerSkin getSkin() {
		return SKIN;
	}

	/** There is no world to walk in: a change of the movement input is printed as `[move] <x> <y>`. */
	public void aiStep() {
		this.input.tick();
		this.applyInput();
		Vec2 move = input.getMoveVector();
		if (move.x != lastMove.x || move.y != lastMove.y) {
			System.out.println("[move] " + move.x + " " + move.y);
		}
		lastMove = move;
	}

	protected void applyInput() {
	}
}
