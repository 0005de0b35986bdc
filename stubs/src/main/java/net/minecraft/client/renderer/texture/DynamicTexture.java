// Stand-in of the game's DynamicTexture, for running the mod here: holds its image, uploads nothing.
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture {
	private final Supplier<String> label;
	private NativeImage pixels;

	public DynamicTexture(Supplier<String> label, NativeImage pixels) {
		this.label = label;
		this.pixels = pixels;
	}

	public void close() {
		if (pixels != null) {
			pixels.close();
			pixels = null;
		}
	}

	@Override
	public String toString() {
		return label.get();
	}
}
