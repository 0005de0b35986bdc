// Stand-in of the game's ClientAsset, for running the mod here.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public final class ClientAsset {
	private ClientAsset() {
	}

	public record Texture(Identifier texturePath) {
	}
}
