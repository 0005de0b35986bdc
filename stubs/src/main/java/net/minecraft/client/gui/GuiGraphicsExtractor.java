// Stand-in of the game's GuiGraphicsExtractor, for running the mod here: draws nothing, records every
// text call (string and screen position, in draw order) and reports blits of missing textures.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
	private static final Set<Identifier> CHECKED = ConcurrentHashMap.newKeySet();
	private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
	private final List<Text> texts = new ArrayList<>();

	/** One text draw: position after the pose transform (for centred text, its left edge). */
	public record Text(int x, int y, String text) {
	}

	public List<Text> texts() {
		return texts;
	}

	public Matrix3x2fStack pose() {
		return pose;
	}

	public void text(Font font, String text, int x, int y, int color) {
		Vector2f at = pose.transformPosition(x, y, new Vector2f());
		// Records the text instead of drawing it, and font and color are ignored.
		texts.add(new Text(Math.round(at.x), Math.round(at.y), text));
	}

	public void text(Font font, Component text, int x, int y, int color) {
		text(font, text.getString(), x, y, color);
	}

	public void centeredText(Font font, String text, int centerX, int y, int color) {
		text(font, text, centerX - font.width(text) / 2, y, color);
	}

	public void centeredText(Font font, Component text, int centerX, int y, int color) {
		centeredText(font, text.getString(), centerX, y, color);
	}

	/** Prints "[texture] missing <id>" once per id with no /assets/<ns>/<path> file and no registered texture. */
	public void blit(Identifier texture, int x1, int y1, int x2, int y2, float u0, float u1, float v0, float v1) {
		Minecraft minecraft = Minecraft.getInstance();
		if ((minecraft == null || minecraft.getTextureManager().getTexture(texture) == null) && CHECKED.add(texture)
				&& GuiGraphicsExtractor.class.getResource("/assets/" + texture.getNamespace() + "/" + texture.getPath()) == null) {
			System.out.println("[texture] missing " + texture);
		}
	}

	/**
	 * Empty here, as are the scissor, stratum, item and tooltip methods below, so nothing is drawn
	 * or clipped, unlike the game.
	 */
	public void fill(int x1, int y1, int x2, int y2, int color) {
	}

	public void enableScissor(int x1, int y1, int x2, int y2) {
	}

	public void disableScissor() {
	}

	public void nextStratum() {
	}

	public void item(ItemStack stack, int x, int y) {
	}

	public void itemDecorations(Font font, ItemStack stack, int x, int y) {
	}

	public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
	}

	public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
	}
}
