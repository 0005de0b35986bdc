package com.dramelia.minephone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The home grid's tiles, dock and view mode (J10-J26), and how MPV1 lines are read. */
class HomeTest {
	/** A view line for another player's phone; the fields after the name follow. */
	static final String VIEW = "server chat \\u0002MPV1|0f5a7c3e-1111-4222-8333-123456789abc|";

	/** Clicks home-grid slot n (6 columns of 79 px from x 208, rows of 64 px from y 138 at 854x480). */
	static String tile(int slot) {
		return "click " + (228 + slot % 6 * 79) + " " + (158 + slot / 6 * 64);
	}

	@Test
	void serverTilesCloseThePhoneThenSendTheirCommand() throws Exception {
		try (GameSession game = GameSession.start()) {
			String[][] tiles = {{"0", "profile"}, {"1", "storage"}, {"2", "craft"}, {"5", "contacts"},
					{"6", "messages"}, {"9", "deathlog"}, {"11", "historias"}};
			for (String[] tile : tiles) {
				game.send("command phone", tile(Integer.parseInt(tile[0])));
				game.waitFor("[screen] none");
				assertEquals("server <- phone " + tile[1], game.waitFor("server <- "));
			}
			List<String> out = game.finish();
			// The open sound plays once for each phone opened.
			assertEquals(tiles.length, out.stream().filter("[sound] minecraft:ui.toast.in"::equals).count());
		}
	}

	@Test
	void localTilesOpenTheirScreens() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("command phone", tile(3));
			game.waitFor("[screen] none");
			assertEquals("[screen] PhoneGalleryScreen", game.waitFor("[screen] "));
			game.send("command phone", tile(4));
			game.waitFor("[screen] none");
			assertEquals("[screen] PhoneCameraScreen", game.waitFor("[screen] "));
			game.send("command phone", tile(8));
			game.waitFor("[chat] Xaero no esta instalado.");
			game.send(tile(7));
			game.waitFor("[chat] Xaero no esta instalado.");
			assertEquals("PhoneScreen", game.look().get(0));
			game.send(tile(10));
			game.waitFor("[screen] none");
			assertEquals("[screen] AdvancementsScreen", game.waitFor("[screen] "));
		}
	}

	@Test
	void mapsAndGpsClickXaerosKeysAndCloseThePhoneWhenItIsInstalled() throws Exception {
		try (GameSession game = GameSession.start(Files.createTempDirectory("minephone-game"), "target/xaero-classes")) {
			game.send("command phone", tile(8), "tick 2", "command phone", tile(7), "tick 2");
			List<String> events = game.finish().stream().filter(line -> line.startsWith("[screen] ") || line.startsWith("[key] ")
					|| line.startsWith("[chat] ")).toList();
			assertEquals(List.of("[screen] PhoneScreen", "[screen] none", "[key] click key.keyboard.m",
					"[screen] PhoneScreen", "[screen] none", "[key] click key.keyboard.u"), events);
		}
	}

	@Test
	void aboutDockScrollAndOutsideClick() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("command phone", tile(13));
			List<String> about = game.look();
			assertTrue(about.containsAll(List.of("MinePhone 0.21.12-beta", "Network Dramelia", "by DemoOwner")), about.toString());
			// Inicio in the detail dock, then a wheel turn over the grid: there is no row to scroll to.
			game.send("click 270 366", "scroll 300 200 -1");
			List<String> home = game.look();
			assertTrue(home.contains("Perfil") && home.contains("Acerca"), home.toString());
			assertFalse(home.contains("MinePhone 0.21.12-beta"));
			// A right click outside is ignored; Cerrar in the dock closes.
			game.send("click 10 10 right");
			assertEquals("PhoneScreen", game.look().get(0));
			game.send("click 450 366");
			game.waitFor("[screen] none");
			game.send("command phone", "click 10 10");
			game.waitFor("[screen] PhoneScreen");
			game.waitFor("[screen] none");
		}
	}

	@Test
	void adminAndPovTilesNeedTheAdminLine() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("command phone");
			List<String> before = game.look();
			assertFalse(before.contains("Admin") || before.contains("POV"), before.toString());
			game.send("server chat \\u0002MPS1|admin|on");
			List<String> after = game.look();
			assertEquals(List.of("Historias", "Admin", "POV", "Ajustes", "Acerca"), after.subList(after.size() - 5, after.size()));
			game.send(tile(12));
			game.waitFor("[screen] none");
			assertEquals("server <- phone admin", game.waitFor("server <- "));
			game.send("command phone", tile(13));
			game.waitFor("[screen] none");
			assertEquals("server <- phone pov", game.waitFor("server <- "));
		}
	}

	@Test
	void viewModeShowsTheOtherPhone() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("command phone", "key ESCAPE");
			game.waitFor("[screen] none");
			game.send(VIEW + "Ana|off|4|on|on|profile,settings");
			game.waitFor("[screen] PhoneScreen");
			List<String> texts = game.look();
			assertEquals(List.of("Perfil", "Ajustes", "Viendo como Ana", "Acciones: No", "Salir"), texts.subList(3, texts.size()));
			game.send("click 570 117");
			assertEquals("server <- phone admin actions on", game.waitFor("server <- "));
			game.send("click 638 117");
			assertEquals("server <- phone admin exit", game.waitFor("server <- "));
			// Ajustes (first row moved down by the banner) shows Ana's theme.
			game.send("click 307 176");
			texts = game.look();
			assertEquals("Atardecer", texts.get(texts.indexOf("Tema") + 1));
			game.send("server chat \\u0002MPV1|off");
			texts = game.look();
			assertEquals("Oscuro", texts.get(texts.indexOf("Tema") + 1));
			assertFalse(texts.contains("Viendo como Ana"));
		}
	}

	@Test
	void viewLinesAreParsed() throws Exception {
		try (GameSession game = GameSession.start()) {
			// A theme above 5 is clamped to the last one.
			game.send("command phone", VIEW + "Ana|on|9|on|on|settings");
			List<String> texts = game.look();
			assertEquals(List.of("Ajustes", "Viendo como Ana", "Acciones: Si", "Salir"), texts.subList(3, texts.size()));
			game.send("click 228 176");
			texts = game.look();
			assertEquals("Bosque", texts.get(texts.indexOf("Tema") + 1));
			// A bad theme gives 0; a line with fewer than 7 fields is ignored; blank apps give three.
			game.send(VIEW + "Bea|off|abc|on|on|", VIEW + "Cid|on");
			texts = game.look();
			assertTrue(texts.contains("Viendo como Bea"), texts.toString());
			assertEquals("Oscuro", texts.get(texts.indexOf("Tema") + 1));
			game.send("click 270 366");
			texts = game.look();
			assertEquals(List.of("Perfil", "Almacen", "Mensajes"), texts.subList(3, 6));
			assertFalse(texts.contains("Mapas"));
			// A bad UUID ends the view.
			game.send("server chat \\u0002MPV1|nope|Dan|on|1|on|on|");
			texts = game.look();
			assertTrue(texts.contains("Mapas") && !texts.contains("Viendo como Dan"), texts.toString());
			assertFalse(game.finish().stream().anyMatch(line -> line.startsWith("[chat]")));
		}
	}
}
