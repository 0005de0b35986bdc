// Stand-in of the game's LocalPlayer, for running the mod here.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public class LocalPlayer extends Player {
	private static final PlayerSkin SKIN = new PlayerSkin(new ClientAsset.Texture(Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")));
	public final ClientPacketListener connection;
	public ClientInput input = new ClientInput();

	public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
		super(level, profile);
		this.connection = connection;
	}

	public PlayerSkin getSkin() {
		return SKIN;
	}

	public void aiStep() {
		this.input.tick();
		this.applyInput();
	}

	/** Nothing moves here: there is no world. */
	protected void applyInput() {
	}
}
