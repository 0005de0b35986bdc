// Stand-in of the game's NativeImage, for running the mod here: an ARGB image read and written as PNG.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class NativeImage {
	private BufferedImage image;

	public NativeImage(int width, int height, boolean useCalloc) {
		// useCalloc is ignored and the pixels always start at zero, whereas the game's image
		// starts zeroed only when useCalloc is true.
		this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
	}

	private NativeImage(BufferedImage image) {
		this.image = image;
	}

	public static NativeImage read(InputStream stream) throws IOException {
		BufferedImage read = ImageIO.read(stream);
		if (read == null) {
			throw new IOException("not an image");
		}
		int w = read.getWidth(), h = read.getHeight();
		BufferedImage argb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		argb.setRGB(0, 0, w, h, read.getRGB(0, 0, w, h, null, 0, w), 0, w);
		return new NativeImage(argb);
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	/** Scales the rectangle (x, y, w, h) of this image onto the whole of target (nearest pixel). */
	public void resizeSubRectTo(int x, int y, int w, int h, NativeImage target) {
		int tw = target.getWidth(), th = target.getHeight();
		for (int ty = 0; ty < th; ty++) {
			for (int tx = 0; tx < tw; tx++) {
				target.image.setRGB(tx, ty, image.getRGB(x + tx * w / tw, y + ty * h / th));
			}
		}
	}

	public void writeToFile(Path file) throws IOException {
		ImageIO.write(image, "png", file.toFile());
	}

	public void close() {
		image = null;
	}
}
