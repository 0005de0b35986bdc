// Stand-in of the game's MultiPlayerGameMode, for running the mod here: container clicks go to the
// plain server on stdout; nothing is simulated locally.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
	public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input, Player player) {
		System.out.println("server <- click " + slotId + " " + button + " " + input.name());
	}
}
