// Stand-in of the game's ClientLevel, for running the mod here: only the players in it.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
	private final List<Player> players = new CopyOnWriteArrayList<>();

	public List<Player> players() {
		return players;
	}

	public Player getPlayerByUUID(UUID uuid) {
		for (Player player : players) {
			if (player.getUUID().equals(uuid)) {
				return player;
			}
		}
		return null;
	}
}
