// Stand-in of the game's TextureManager, for running the mod here: a map of registered textures.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public class TextureManager {
	private final Map<Identifier, DynamicTexture> textures = new ConcurrentHashMap<>();

	public void register(Identifier id, DynamicTexture texture) {
		textures.put(id, texture);
	}

	/** Forgets and closes the texture. */
	public void release(Identifier id) {
		DynamicTexture texture = textures.remove(id);
		if (texture != null) {
			texture.close();
		}
	}

	/**
	 * Unknown ids give null here; the game loads and registers a texture instead.
	 */
	public DynamicTexture getTexture(Identifier id) {
		return textures.get(id);
	}
}
