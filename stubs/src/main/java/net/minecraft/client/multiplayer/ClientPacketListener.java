// Stand-in of the game's ClientPacketListener, for running the mod here: commands go to the plain
// server on stdout, system chat lines are shown in chat.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;

public class ClientPacketListener {
	private final ClientAdvancements advancements = new ClientAdvancements();

	public void sendCommand(String command) {
		System.out.println("server <- " + command);
	}

	public void handleSystemChat(ClientboundSystemChatPacket packet) {
		System.out.println("[chat] " + packet.content().getString());
	}

	public ClientAdvancements getAdvancements() {
		return advancements;
	}

	/** Only the local player is listed. */
	public PlayerInfo getPlayerInfo(UUID uuid) {
		LocalPlayer player = Minecraft.getInstance().player;
		return player != null && player.getUUID().equals(uuid) ? new PlayerInfo(player.getGameProfile()) : null;
	}
}
