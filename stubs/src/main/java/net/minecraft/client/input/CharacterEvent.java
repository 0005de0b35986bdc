// Stand-in of the game's CharacterEvent, for running the mod here.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
}
