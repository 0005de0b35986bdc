// Stand-in of the game's ClientAdvancements, for running the mod here: no advancements.
package net.minecraft.client.multiplayer;

public class ClientAdvancements {
}
