package com.dramelia.minephone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dramelia.minephone.client.screen.PhoneSearchState;
import com.dramelia.minephone.client.screen.PhoneStorageState;

/**
 * Storage (J43-J51): what its controls send to the server and what it shows, on a 6-row window at
 * 854x480 (phone at 177,85; right grid at 442,207; chips at y 192, lower chips at y 319).
 */
class StorageTest {
	/** The commands and clicks that reached the server, without the handshake. */
	static List<String> sent(List<String> out) {
		return out.stream().filter(line -> line.startsWith("server <- ") && !line.equals("server <- phone mod 2"))
				.map(line -> line.substring(10)).toList();
	}

	static String b64(String text) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void pagesByArrowsChipsAndGotoAreClampedToTheLastPage() throws Exception {
		try (GameSession game = GameSession.start()) {
			// Each page change waits 600 ms for new contents before the next click is taken.
			game.send("server open 6 MinePhone Storage 1", "server chat \\u0002MPP1|12|12", "tick 2",
					"click 597 181", "tick 14", // >
					"click 481 198", "tick 14", // chip 3
					"click 593 325", "tick 14", // chip 20, past the last page
					"click 582 181", "tick 14", // <
					"click 590 198", "key 4", "key ENTER", "tick 14", // Ir, 4, Enter
					"click 590 198", "key 9", "key 9", "click 589 198", "tick 14", // Ir, 99, the Ir button
					"server chat \\u0002MPG1|6", "tick 2");
			List<String> texts = game.look();
			assertTrue(texts.contains("pag. 7") && texts.contains("de 12"), texts.toString());
			List<String> out = game.finish();
			assertEquals(List.of("phone storage 1", "phone storage 2", "phone storage 11", "phone storage 10",
					"phone storage 3", "phone storage 11"), sent(out));
			assertFalse(out.stream().anyMatch(line -> line.contains("MPP1") || line.contains("MPG1")), String.join("\n", out));
		}
	}

	@Test
	void searchShowsChunkedResultsAndAResultJumpsToItsPage() throws Exception {
		String data = "3:5:2:DIAMOND_SWORD:" + b64("Espada") + ":sharpness.3;0:1:64:STONE:" + b64("Piedra");
		try (GameSession game = GameSession.start()) {
			game.send("server open 6 MinePhone Storage 1", "tick 2", "click 580 108", "type diamond sword", "key ENTER",
					"server chat \\u0002MPF1|1|1|2|" + data.substring(20), "server chat \\u0002MPF1|1|2|2|x",
					"server chat \\u0002MPF1|2|0|1|0:1:1:DIRT:" + b64("Tierra"), "server chat \\u0002MPF1|1|0|2|" + data.substring(0, 20),
					"tick 2");
			// Chunks join in index order; another search's chunk and an index past the total are dropped.
			List<String> texts = game.look();
			assertTrue(texts.containsAll(List.of("Resultados: 2", "Espada", "x2", "Pag. 4", "Piedra", "x64", "Pag. 1")) && !texts.contains("Tierra"),
					texts.toString());
			// The first row, then a query longer than the box holds (19 characters) less one by Backspace.
			game.send("click 400 180", "tick 14", "click 580 108", "type abcdefghijklmnopqrstuvwxyz", "key BACKSPACE", "key ENTER");
			List<String> out = game.finish();
			assertEquals(List.of("phone storage find 1 diamond+sword", "phone storage 3", "phone storage find 2 abcdefghijklmnopqr"), sent(out));
			assertFalse(out.stream().anyMatch(line -> line.contains("MPF1")));
		}
	}

	@Test
	void searchWithoutReplySaysSoAfterFourSeconds() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("server open 6 MinePhone Storage 1", "tick 2", "click 580 108", "type oro", "key ENTER", "tick 2");
			assertTrue(game.look().contains("Buscando en tu almacen..."));
			game.send("tick 90");
			List<String> texts = game.look();
			assertTrue(texts.contains("Sin respuesta del servidor"), texts.toString());
		}
	}

	@Test
	void sortAllNeedsASecondClickWithinThreeSeconds() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("server open 6 MinePhone Storage 1", "tick 2", "click 600 127", "tick 1");
			assertTrue(game.look().contains("Seguro?"));
			// Confirmed; then armed again, left to expire, and clicked once more: armed, not sent.
			game.send("click 600 127", "click 600 127", "tick 62", "click 600 127", "tick 1");
			assertTrue(game.look().contains("Seguro?"));
			assertEquals(List.of("phone storage sortall"), sent(game.finish()));
		}
	}

	@Test
	void slotClicksStayVanillaAndTheEquipStripSendsEquip() throws Exception {
		try (GameSession game = GameSession.start()) {
			// Storage slot 0, first main inventory slot, first hotbar slot, helmet cell, offhand cell (right).
			game.send("server open 6 MinePhone Storage 1", "tick 2", "click 443 208", "click 251 208", "click 251 264",
					"click 300 295", "click 380 295 right");
			assertEquals(List.of("click 0 0 PICKUP", "click 54 0 PICKUP", "click 81 0 PICKUP", "phone equip helmet",
					"phone equip offhand"), sent(game.finish()));
		}
	}

	@Test
	void adminSwitchesBetweenCloudAndPlayerViews() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("server open 6 MinePhone Admin Storage 2", "tick 2");
			List<String> cloud = game.look();
			assertTrue(cloud.containsAll(List.of("Tu inventario", "pag. 2", "Nube", "Jugador", "Ordenar")), cloud.toString());
			// Nube (already shown), Jugador, then the sort button left of the toggle, twice.
			game.send("click 538 127", "click 613 127", "click 450 127", "click 450 127",
					"server open 6 MinePhone Admin Jugador Alex", "tick 2");
			List<String> player = game.look();
			assertTrue(player.containsAll(List.of("Jugador", "Alex", "Equipo", "Nube")), player.toString());
			assertFalse(player.contains("Ordenar") || player.stream().anyMatch(text -> text.startsWith("pag.")), player.toString());
			// Jugador (already shown), Nube, then slot 36 (first "Equipo" cell of the player's grid).
			game.send("click 613 127", "click 538 127", "click 443 280");
			assertEquals(List.of("phone admin inv player", "phone storage sortall", "phone admin inv cloud", "click 36 0 PICKUP"),
					sent(game.finish()));
		}
	}

	@Test
	void pageLinesSetTotalsClampingAndCurrentPage() {
		assertFalse(PhoneStorageState.handlePages("MPP1|3|3"));
		assertTrue(PhoneStorageState.handlePages("\u0002MPP1|7|5"));
		assertEquals(7, PhoneStorageState.pages());
		assertEquals(4, PhoneStorageState.clampPage(9));
		assertEquals(0, PhoneStorageState.clampPage(-2));
		assertTrue(PhoneStorageState.handlePages("\u0002MPP1|3|2|6"));
		assertEquals(6, PhoneStorageState.clampPage(9));
		// Bad or negative totals: no limit, so pages are not clamped.
		assertTrue(PhoneStorageState.handlePages("\u0002MPP1|x|-4"));
		assertEquals(0, PhoneStorageState.pages());
		assertEquals(50, PhoneStorageState.clampPage(50));
		assertTrue(PhoneStorageState.handleCurrentPage("\u0002MPG1| 4 "));
		assertEquals(4, PhoneStorageState.currentPage());
		PhoneStorageState.handleCurrentPage("\u0002MPG1|-3");
		assertEquals(0, PhoneStorageState.currentPage());
		PhoneStorageState.handleCurrentPage("\u0002MPG1|abc");
		assertEquals(-1, PhoneStorageState.currentPage());
	}

	@Test
	void malformedSearchRowsAreSkipped() {
		int id = PhoneSearchState.begin("piedra");
		// Too few parts: claimed, nothing happens.
		assertTrue(PhoneSearchState.handle(PhoneSearchState.MARKER + id + "|0"));
		assertTrue(PhoneSearchState.loading());
		String rows = "x:1:1:STONE:" + b64("A") + ";1:2:3;2:3:4:STONE:@@@;;5:0:9:STONE:" + b64("Piedra") + ";6:1:1:DIRT:" + b64("B") + "::%%";
		assertTrue(PhoneSearchState.handle(PhoneSearchState.MARKER + id + "|0|1|" + rows));
		assertEquals(List.of(new PhoneSearchState.Result(5, 0, 9, "STONE", "Piedra", "", "")), PhoneSearchState.results());
	}
}
