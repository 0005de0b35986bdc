package com.dramelia.minephone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import net.fabricmc.loader.standin.Launch;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings view (J27-J36), the MPS1 lines that fill it and the config file's rules. */
class SettingsTest {
	/** The Ajustes tile on the home grid. */
	private static final String AJUSTES = HomeTest.tile(12);

	/** Clicks settings row i (rows 17 px apart from y 182). */
	private static String row(int i) {
		return "click 300 " + (189 + 17 * i);
	}

	/** The value drawn after a settings row's label. */
	private static String value(List<String> texts, String label) {
		return texts.get(texts.indexOf(label) + 1);
	}

	private static Properties config(Path dir) throws Exception {
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(dir.resolve("config/dramelia_minephone.properties"))) {
			properties.load(reader);
		}
		return properties;
	}

	@Test
	void togglesWriteConfigAndSendTheirCommands() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("command phone", AJUSTES, row(0), row(1), row(3), row(7), row(8));
			game.waitFor("server <- phone viewsync");
			for (String command : List.of("phone pref sounds off", "phone pref notifications off", "phone item off",
					"phone pref overflow off", "phone pref chat off")) {
				assertEquals("server <- " + command, game.waitFor("server <- phone "));
			}
			List<String> texts = game.look();
			assertEquals(List.of("Desactivados", "Desactivadas", "No", "No", "No"), List.of(value(texts, "Sonidos"),
					value(texts, "Notificaciones"), value(texts, "Telefono en inventario"),
					value(texts, "Sobrante a la nube"), value(texts, "Avisos en el chat")));
			game.finish();
			Properties config = config(game.dir);
			assertEquals(List.of("false", "false", "false"), List.of(config.getProperty("sounds"),
					config.getProperty("notifications"), config.getProperty("overflow-cloud")));
		}
	}

	@Test
	void themeColourAndNameRows() throws Exception {
		try (GameSession game = GameSession.start()) {
			// Theme: the Bosque card, then back to settings.
			game.send("command phone", AJUSTES, row(2));
			game.waitFor("[screen] PhoneThemeScreen");
			game.send("click 580 295");
			assertEquals("server <- phone pref theme 5", game.waitFor("server <- phone pref"));
			assertEquals("Bosque", value(game.look(), "Tema"));
			// Name: typed, then empty.
			game.send(row(5), "type Mi movil", "key ctrl+ENTER");
			assertEquals("server <- phone pref name TWkgbW92aWw=", game.waitFor("server <- phone pref"));
			game.send("command phone", AJUSTES, row(5), "key ctrl+ENTER");
			assertEquals("server <- phone pref name -", game.waitFor("server <- phone pref"));
			// Colour: left to the server.
			game.send("command phone", AJUSTES, row(4));
			game.waitFor("server <- phone viewsync");
			game.waitFor("[screen] none");
			assertEquals("server <- phone color", game.waitFor("server <- "));
			// The server's heads, slot 12 empty: slot 19's card takes the third cell, and hovering it previews it.
			game.send("server open 6 MinePhone Colores", "server slot 10 player_head name=\"Original\" lore=\"color: original\"",
					"server slot 11 player_head name=\"Rojo\" lore=\"color: red\"", "server slot 19 player_head name=\"Oro\" lore=\"color: gold\"",
					"server slot 20 player_head name=\"Misterio\"", "tick 2", "click 590 215", "tick 2");
			assertEquals("server <- click 19 0 PICKUP", game.waitFor("server <- click"));
			List<String> texts = game.look();
			assertEquals("Oro", value(texts, "Elige un color para el item"));
			// A head with no colour line is not the current one, and clicking it keeps the colour.
			assertEquals(1, texts.stream().filter("Actual"::equals).count());
			game.send("click 260 270", "tick 2");
			assertEquals("server <- click 20 0 PICKUP", game.waitFor("server <- click"));
			assertTrue(game.look().contains("Actual: Dorado"));
			game.finish();
			assertEquals("5", config(game.dir).getProperty("theme"));
		}
	}

	@Test
	void defaultAppIsKeptAcrossRestarts() throws Exception {
		Path dir;
		try (GameSession game = GameSession.start()) {
			dir = game.dir;
			game.send("command phone", AJUSTES, row(6));
			game.waitFor("[screen] PhoneDefaultAppScreen");
			game.send("click 580 240");
			assertEquals("server <- phone pref defaultapp stories", game.waitFor("server <- phone pref"));
			assertEquals("Historias", value(game.look(), "App default"));
			game.finish();
			assertEquals("stories", config(dir).getProperty("default-app"));
		}
		try (GameSession game = GameSession.start(dir)) {
			game.send("give 0 paper data=minephone_phone", "use");
			assertEquals("server <- phone historias", game.waitFor("server <- "));
		}
	}

	@Test
	void settingLinesAreParsed() throws Exception {
		try (GameSession game = GameSession.start()) {
			// Values are trimmed and lower-cased; anything but "on" is off; a missing value or an
			// unknown key changes nothing but is still hidden from chat.
			game.send("command phone", AJUSTES);
			for (String line : List.of("color| Gold ", "defaultapp| Craft ", "name|TWkgbW92aWw=", "overflow|off", "chat|yes", "item", "foo|bar")) {
				game.send("server chat \\u0002MPS1|" + line);
			}
			List<String> texts = game.look();
			assertEquals(List.of("Dorado", "Mesa", "Mi movil", "No", "No", "Si"), List.of(value(texts, "Color del telefono"),
					value(texts, "App default"), value(texts, "Nombre del telefono"), value(texts, "Sobrante a la nube"),
					value(texts, "Avisos en el chat"), value(texts, "Telefono en inventario")));
			// An unknown colour, a name that is not Base64 and a blank default app fall back.
			for (String line : List.of("color|purple", "name|-", "defaultapp|")) {
				game.send("server chat \\u0002MPS1|" + line);
			}
			texts = game.look();
			assertEquals(List.of("Original", "Predeterminado", "Inicio"), List.of(value(texts, "Color del telefono"),
					value(texts, "Nombre del telefono"), value(texts, "App default")));
			assertFalse(game.finish().stream().anyMatch(line -> line.startsWith("[chat]")));
			assertEquals("home", config(game.dir).getProperty("default-app"));
			assertEquals("false", config(game.dir).getProperty("overflow-cloud"));
		}
	}

	@Test
	void configFileRules(@TempDir Path dir) throws Exception {
		Launch.loader = () -> dir.resolve("config");
		Files.createDirectories(dir.resolve("config"));
		Files.writeString(dir.resolve("config/dramelia_minephone.properties"), "theme=9\ncamera.sensitivity=0.35\ndefault-app=Banco\n");
		Class<?> phoneConfig = restart();
		// Out-of-range values are clamped, the old 0.35 sensitivity is migrated once, unknown apps are "home".
		assertEquals(5, call(phoneConfig, "theme"));
		assertEquals(1.5, call(phoneConfig, "cameraSensitivity"));
		assertEquals("home", call(phoneConfig, "defaultApp"));
		call(phoneConfig, "setTheme", -3);
		call(phoneConfig, "setCameraSensitivity", 7.0);
		call(phoneConfig, "setDefaultApp", "Stories");
		Properties config = config(dir);
		assertEquals(List.of("0", "2.00", "stories", "2"), List.of(config.getProperty("theme"),
				config.getProperty("camera.sensitivity"), config.getProperty("default-app"), config.getProperty("config.version")));
		call(phoneConfig, "setCameraSensitivity", 0.35);
		call(phoneConfig, "setDefaultApp", "Mercado");
		phoneConfig = restart();
		assertEquals(0.35, call(phoneConfig, "cameraSensitivity"));
		assertEquals("home", call(phoneConfig, "defaultApp"));
	}

	/** Loads PhoneConfig afresh, as a new game start does, so nothing it read before is kept. */
	private static Class<?> restart() throws Exception {
		String name = "com.dramelia.minephone.client.PhoneConfig";
		URL classes = Path.of("target/classes").toUri().toURL();
		return new URLClassLoader(new URL[] {classes}, SettingsTest.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
				if (!className.equals(name)) {
					return super.loadClass(className, resolve);
				}
				Class<?> loaded = findLoadedClass(className);
				return loaded != null ? loaded : findClass(className);
			}
		}.loadClass(name);
	}

	private static Object call(Class<?> type, String method, Object... args) throws Exception {
		for (Method candidate : type.getMethods()) {
			if (candidate.getName().equals(method)) {
				return candidate.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(method);
	}
}
