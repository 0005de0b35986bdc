// Stand-in of the game's Component, for running the mod here: plain text, no translation.
package net.minecraft.network.chat;

public interface Component {
	String getString();

	static MutableComponent literal(String text) {
		return new MutableComponent(text);
	}

	/** Without language files the key itself is the text. */
	static MutableComponent translatable(String key) {
		return new MutableComponent(key);
	}
}
