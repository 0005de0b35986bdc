// Stand-in of the game's ContainerInput, for running the mod here.
package net.minecraft.world.inventory;

public enum ContainerInput {
	PICKUP
}
