// Stand-in console (own code): the player's input and the paired server plugin's plain stand-in.
package standin.host;

import java.util.Map;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.CraftingMenu;

/**
 * Runs the lines typed on standard input on the game thread, as the player (command, click, key,
 * give...) and as the plain server, which answers only what is typed (server chat, open, slot,
 * craft, carried, close, images). Commands and container clicks it receives are printed by the
 * game's ClientPacketListener and MultiPlayerGameMode.
 */
public final class Console {
	private static final Map<String, Integer> KEYS = Map.of("ENTER", GLFW.GLFW_KEY_ENTER, "ESCAPE", GLFW.GLFW_KEY_ESCAPE,
		"BACKSPACE", GLFW.GLFW_KEY_BACKSPACE, "LEFT", GLFW.GLFW_KEY_LEFT, "RIGHT", GLFW.GLFW_KEY_RIGHT,
		"UP", GLFW.GLFW_KEY_UP, "DOWN", GLFW.GLFW_KEY_DOWN, "TAB", GLFW.GLFW_KEY_TAB);

	private final Minecraft minecraft;
	/** Ticks the game runs before it reads the next line. */
	public int ticks;
	/** The menu the server opened last (null when closed). */
	private AbstractContainerMenu menu;
	private int containerId;

	public Console(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	/** A line that cannot be done: only its message is printed. */
	static final class Bad extends RuntimeException {
		Bad(String message) {
			super(message);
		}
	}

	/** Runs one line; nothing it throws stops the game. */
	public void run(String line) {
		try {
			if (!line.isBlank()) {
				handle(line.stripLeading());
			}
		} catch (Bad e) {
			System.out.println("[console] error " + e.getMessage());
		} catch (Throwable t) {
			t.printStackTrace();
			System.out.println("[console] error " + t);
		}
	}

	private void handle(String line) {
		String[] words = line.split(" +");
		String rest = words.length > 1 ? line.substring(line.indexOf(' ')).strip() : "";
		LocalPlayer player = minecraft.player;
		switch (words[0]) {
			case "command" -> {
				args(words, 2, Integer.MAX_VALUE);
				player.connection.sendCommand(rest);
			}
			case "click" -> {
				args(words, 3, 4);
				double x = number(words[1]), y = number(words[2]);
				MouseButtonEvent event = new MouseButtonEvent(x, y, button(words, 3), 0);
				Screen screen = screen();
				minecraft.setMouse(x, y);
				screen.mouseClicked(event, false);
				screen.mouseReleased(event);
			}
			case "drag" -> {
				args(words, 5, 6);
				double x1 = number(words[1]), y1 = number(words[2]), x2 = number(words[3]), y2 = number(words[4]);
				int button = button(words, 5);
				Screen screen = screen();
				minecraft.setMouse(x1, y1);
				screen.mouseClicked(new MouseButtonEvent(x1, y1, button, 0), false);
				double x = x1, y = y1;
				for (int step = 1; step <= 8; step++) {
					double nx = x1 + (x2 - x1) * step / 8, ny = y1 + (y2 - y1) * step / 8;
					minecraft.setMouse(nx, ny);
					screen.mouseDragged(new MouseButtonEvent(nx, ny, button, 0), nx - x, ny - y);
					x = nx;
					y = ny;
				}
				screen.mouseReleased(new MouseButtonEvent(x2, y2, button, 0));
			}
			case "scroll" -> {
				args(words, 4, 4);
				double x = number(words[1]), y = number(words[2]), amount = number(words[3]);
				Screen screen = screen();
				minecraft.setMouse(x, y);
				screen.mouseScrolled(x, y, 0, amount);
			}
			case "key" -> {
				args(words, 2, 2);
				key(words[1].toUpperCase());
			}
			case "type" -> {
				Screen screen = screen();
				(line.length() > 5 ? line.substring(5) : "").codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c, 0)));
			}
			case "use" -> minecraft.startUseItem();
			case "give" -> {
				args(words, 3, Integer.MAX_VALUE);
				int slot = integer(words[1], 40);
				player.getInventory().setItem(slot, ItemSyntax.parse(rest.substring(words[1].length()).strip()));
			}
			case "select" -> {
				args(words, 2, 2);
				player.getInventory().setSelectedSlot(integer(words[1], 8));
			}
			case "tick" -> {
				args(words, 1, 2);
				ticks = words.length > 1 ? integer(words[1], Integer.MAX_VALUE) - 1 : 0;
			}
			case "look" -> {
				Screen screen = minecraft.gui.screen();
				System.out.println("look " + (screen == null ? "none" : screen.getClass().getSimpleName()));
				for (GuiGraphicsExtractor.Text text : minecraft.lastFrame().texts()) {
					System.out.println("text " + text.x() + " " + text.y() + " " + text.text());
				}
				System.out.println("look end");
			}
			case "server" -> server(words, words.length > 1 ? rest.substring(words[1].length()).strip() : "");
			default -> throw new Bad("unknown line: " + line);
		}
	}

	private void server(String[] words, String rest) {
		LocalPlayer player = minecraft.player;
		switch (words.length > 1 ? words[1] : "") {
			case "chat" -> chat(unescape(rest));
			case "open" -> {
				args(words, 4, Integer.MAX_VALUE);
				int rows = integer(words[2], 6);
				if (rows == 0) throw new Bad("rows must be 1-6: " + words[2]);
				ChestMenu chest = new ChestMenu(++containerId, rows, player.getInventory());
				minecraft.gui.setScreen(new ContainerScreen(chest, player.getInventory(), Component.literal(rest.substring(words[2].length()).strip())));
				opened(chest);
			}
			case "slot" -> {
				args(words, 4, Integer.MAX_VALUE);
				int index = integer(words[2], open().slots.size() - 1);
				menu.getSlot(index).set(ItemSyntax.parse(rest.substring(words[2].length()).strip()));
			}
			case "craft" -> {
				CraftingMenu crafting = new CraftingMenu(++containerId, player.getInventory());
				minecraft.gui.setScreen(new CraftingScreen(crafting, player.getInventory(), Component.literal("Crafting")));
				opened(crafting);
			}
			case "carried" -> {
				args(words, 3, Integer.MAX_VALUE);
				open().setCarried(ItemSyntax.parse(rest));
			}
			case "close" -> {
				menu = null;
				minecraft.gui.setScreen(null);
			}
			case "images" -> {
				// The store's address and token, printed so that a line with a wrong token can be typed.
				String line = ImageStore.start();
				System.out.println("[images] " + line.substring(line.indexOf('|') + 1));
				chat(line);
			}
			default -> throw new Bad("unknown line: " + String.join(" ", words));
		}
	}

	/** The open screen (the mod may have swapped in its own) works on the server's menu. */
	private void opened(AbstractContainerMenu opened) {
		menu = opened;
		minecraft.player.containerMenu = opened;
	}

	private AbstractContainerMenu open() {
		if (menu == null) throw new Bad("no container open");
		return menu;
	}

	private void chat(String text) {
		minecraft.player.connection.handleSystemChat(new ClientboundSystemChatPacket(Component.literal(text)));
	}

	/** name: ENTER, ESCAPE, BACKSPACE, LEFT, RIGHT, UP, DOWN, TAB, F1-F12, A-Z, 0-9, after ctrl+ / shift+ prefixes. */
	private void key(String name) {
		int modifiers = 0;
		while (name.startsWith("CTRL+") || name.startsWith("SHIFT+")) {
			modifiers |= name.startsWith("CTRL+") ? GLFW.GLFW_MOD_CONTROL : GLFW.GLFW_MOD_SHIFT;
			name = name.substring(name.indexOf('+') + 1);
		}
		Integer key = KEYS.get(name);
		if (key == null && name.length() == 1 && (name.charAt(0) >= 'A' && name.charAt(0) <= 'Z' || name.charAt(0) >= '0' && name.charAt(0) <= '9')) {
			key = (int) name.charAt(0);
		} else if (key == null && name.matches("F([1-9]|1[0-2])")) {
			key = GLFW.GLFW_KEY_F1 + Integer.parseInt(name.substring(1)) - 1;
		}
		if (key == null) throw new Bad("unknown key " + name);
		Screen screen = screen();
		if (!screen.keyPressed(new KeyEvent(key, 0, modifiers)) && key == GLFW.GLFW_KEY_ESCAPE && screen.shouldCloseOnEsc()) {
			screen.onClose();
		}
	}

	private Screen screen() {
		Screen screen = minecraft.gui.screen();
		if (screen == null) throw new Bad("no screen open");
		return screen;
	}

	private static void args(String[] words, int min, int max) {
		if (words.length < min || words.length > max) throw new Bad("wrong arguments: " + String.join(" ", words));
	}

	private static int button(String[] words, int index) {
		if (words.length <= index) return 0;
		if (!words[index].equals("right")) throw new Bad("expected right: " + words[index]);
		return 1;
	}

	/** A whole number from 0 to max. */
	static int integer(String word, int max) {
		double value = number(word);
		if (value != (int) value || value < 0 || value > max) throw new Bad("expected 0-" + max + ": " + word);
		return (int) value;
	}

	private static double number(String word) {
		try {
			return Double.parseDouble(word);
		} catch (NumberFormatException e) {
			throw new Bad("not a number: " + word);
		}
	}

	/** Java escapes: \\uXXXX first (as javac does), then \n, \t, \\, octal... */
	private static String unescape(String text) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u') {
				try {
					out.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
				} catch (NumberFormatException e) {
					throw new Bad("bad escape in: " + text);
				}
				i += 5;
			} else if (c == '\\' && i + 1 < text.length()) {
				out.append(c).append(text.charAt(++i));
			} else {
				out.append(c);
			}
		}
		try {
			return out.toString().translateEscapes();
		} catch (IllegalArgumentException e) {
			throw new Bad("bad escape in: " + text);
		}
	}
}
