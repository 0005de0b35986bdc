// Stand-in of the game's MutableComponent, for running the mod here: text, siblings and style flags.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
	private final String text;
	private final List<Component> siblings = new ArrayList<>();
	private final Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);

	MutableComponent(String text) {
		this.text = text;
	}

	@Override
	public String getString() {
		StringBuilder out = new StringBuilder(text);
		for (Component sibling : siblings) {
			out.append(sibling.getString());
		}
		return out.toString();
	}

	public MutableComponent append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	/**
	 * Only adds formats; in the game a new colour replaces the old.
	 */
	public MutableComponent withStyle(ChatFormatting format) {
		formats.add(format);
		return this;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof MutableComponent c && text.equals(c.text) && siblings.equals(c.siblings)
				&& formats.equals(c.formats);
	}

	@Override
	public int hashCode() {
		return Objects.hash(text, siblings, formats);
	}

	/**
	 * The game's toString shows contents and style instead.
	 */
	@Override
	public String toString() {
		return getString();
	}
}
