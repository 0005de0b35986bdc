// Stand-in console's item syntax (own code), standing in for the server's items.
package standin.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;

/**
 * The item syntax of give / server slot / server carried:
 * {@code <id> [count=<n>] [name="<text>"] [lore="<line1>|<line2>"] [profile=<uuid>[/<name>]] [data=<key>[:<value>][,...]]};
 * the id may omit "minecraft:"; "air" is the empty stack.
 */
final class ItemSyntax {
	private ItemSyntax() {
	}

	/**
	 * Reads space-separated key=value words after the id, unlike the game's own give command,
	 * which takes components in square brackets right after the id and the count as a separate
	 * argument.
	 */
	static ItemStack parse(String text) {
		List<String> words = words(text);
		if (words.isEmpty()) throw new Console.Bad("missing item");
		String id = words.get(0);
		if (id.equals("air") || id.equals("minecraft:air")) return ItemStack.EMPTY;
		Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
		if (item == null) throw new Console.Bad("unknown item " + id);
		ItemStack stack = new ItemStack(item);
		for (String word : words.subList(1, words.size())) {
			int equals = word.indexOf('=');
			String value = word.substring(equals + 1);
			switch (equals < 0 ? word : word.substring(0, equals)) {
				case "count" -> stack.setCount(Console.integer(value, Integer.MAX_VALUE));
				case "name" -> stack.set(DataComponents.CUSTOM_NAME, Component.literal(value));
				case "lore" -> {
					List<Component> lines = new ArrayList<>();
					for (String line : value.split("\\|", -1)) {
						lines.add(Component.literal(line));
					}
					stack.set(DataComponents.LORE, new ItemLore(lines));
				}
				case "profile" -> {
					int slash = value.indexOf('/');
					try {
						UUID uuid = UUID.fromString(slash < 0 ? value : value.substring(0, slash));
						stack.set(DataComponents.PROFILE, new ResolvableProfile(new GameProfile(uuid, slash < 0 ? "" : value.substring(slash + 1))));
					} catch (IllegalArgumentException e) {
						throw new Console.Bad("bad uuid in " + word);
					}
				}
				case "data" -> {
					Map<String, String> values = new LinkedHashMap<>();
					for (String entry : value.split(",")) {
						int colon = entry.indexOf(':');
						values.put(colon < 0 ? entry : entry.substring(0, colon), colon < 0 ? "" : entry.substring(colon + 1));
					}
					stack.set(DataComponents.CUSTOM_DATA, new CustomData(values));
				}
				default -> throw new Console.Bad("unknown item part " + word);
			}
		}
		return stack;
	}

	/** Splits at spaces outside double quotes; the quotes themselves are dropped. */
	private static List<String> words(String text) {
		List<String> words = new ArrayList<>();
		StringBuilder word = new StringBuilder();
		boolean quoted = false;
		boolean started = false;
		for (char c : text.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				started = true;
			} else if (c == ' ' && !quoted) {
				if (started) words.add(word.toString());
				word.setLength(0);
				started = false;
			} else {
				word.append(c);
				started = true;
			}
		}
		if (quoted) throw new Console.Bad("unclosed quote in " + text);
		if (started) words.add(word.toString());
		return words;
	}
}
