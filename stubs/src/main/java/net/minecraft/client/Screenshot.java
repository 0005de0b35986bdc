// Stand-in of the game's Screenshot, for running the mod here: nothing is rendered, so the PNG is blank.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.network.chat.Component;

public class Screenshot {
	public static void grab(File gameDirectory, String name, RenderTarget target, int downscale, Consumer<Component> callback) {
		File file = new File(new File(gameDirectory, "screenshots"), name);
		file.getParentFile().mkdirs();
		NativeImage image = new NativeImage(target.width, target.height, false);
		try {
			image.writeToFile(file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			image.close();
		}
		System.out.println("[screenshot] " + file.getPath());
		// downscale is ignored, and the callback gets only the name, not the game's message
		// linking to the file.
		callback.accept(Component.literal(name));
	}
}
