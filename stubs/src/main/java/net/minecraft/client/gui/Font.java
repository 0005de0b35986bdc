// Stand-in of the game's Font, for running the mod here: every character is 6 px wide, lines 9 px.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
	public final int lineHeight = 9;

	public int width(String text) {
		return text.codePointCount(0, text.length()) * 6;
	}

	public int width(Component text) {
		// Styles are ignored here, while the game draws bold text wider.
		return width(text.getString());
	}

	/** The longest prefix of text that is at most maxWidth wide. */
	public String plainSubstrByWidth(String text, int maxWidth) {
		int chars = Math.min(text.codePointCount(0, text.length()), Math.max(0, maxWidth / 6));
		return text.substring(0, text.offsetByCodePoints(0, chars));
	}
}
