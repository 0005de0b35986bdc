// Stand-in of the game's ClientboundSystemChatPacket, for running the mod here.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSystemChatPacket(Component content) {
}
