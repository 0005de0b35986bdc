/*
 * Checks the DeathLog screen and the generic app screen that any other "MinePhone" title opens,
 * and confirms that a plain chest title still gets the vanilla screen. The first text from look is
 * the current screen's class name, which lets each test assert which screen opened. Sent clicks
 * and the [screen] log lines are filtered out of the session output and compared in order.
 */
package com.dramelia.minephone;

import static com.dramelia.minephone.StorageTest.sent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The DeathLog (J80) and the generic app screen behind any other "MinePhone ..." title, at 854x480:
 * rows from y 133 (30 px, plus 10 per lore line past the first), page buttons 616,113 / 640,113,
 * Volver 427,379.
 */
class AppScreensTest {
	@Test
	void deathLogListsDeathsAndAClickPicksOne() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("server open 6 MinePhone DeathLog", "tick 2");
			List<String> texts = game.look();
			assertTrue(texts.get(0).equals("PhoneDeathLogScreen") && texts.containsAll(List.of("DeathLog", "Sin muertes registradas.")), texts.toString());
			game.send("server slot 0 skeleton_skull name=\"Caida al vacio\" lore=\"Mundo: overworld|x 10 y -64 z 3\"",
					"server slot 1 zombie_head name=\"Zombi\" lore=\"Mundo: nether\"", "tick 2");
			texts = game.look();
			assertTrue(texts.containsAll(List.of("Caida al vacio", "Mundo: overworld", "x 10 y -64 z 3", "Zombi", "Mundo: nether")), texts.toString());
			// Slot 0 has two lore lines, so its row is 40 px tall (133 to 173). Slot 1's row runs
			// from 173 to 203, so y 185 picks slot 1.
			game.send("click 300 185");
			assertEquals(List.of("click 1 0 PICKUP"), sent(game.finish()));
		}
	}

	@Test
	void otherPhoneTitlesOpenTheAppScreenAndVanillaChestsKeepTheirs() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("server open 6 MinePhone Tienda", "tick 2");
			List<String> texts = game.look();
			// The generic screen draws no "+" button for this title.
			assertTrue(texts.get(0).equals("PhoneAppScreen") && texts.containsAll(List.of("Tienda", "Nada por aqui.")) && !texts.contains("+"),
					texts.toString());
			for (int slot = 0; slot < 9; slot++) {
				game.send("server slot " + slot + " paper name=\"P" + slot + "\"");
			}
			game.send("server slot 48 arrow", "server slot 50 arrow", "tick 2");
			assertTrue(game.look().containsAll(List.of("<", ">", "P0")));
			// Seven rows fit: the wheel stops once the last row shows.
			game.send("click 616 113", "click 640 113", "scroll 400 200 -1", "scroll 400 200 -1", "scroll 400 200 -1", "tick 2");
			texts = game.look();
			// Nine rows with seven visible means the wheel can move at most two rows, so three
			// downward scrolls still stop with P2 through P8 showing.
			assertTrue(texts.containsAll(List.of("P2", "P8")) && !texts.contains("P1"), texts.toString());
			// y 145 is now the first visible row, which is P2 in slot 2. Volver returns to the
			// home PhoneScreen, and a non-phone title then opens ContainerScreen.
			game.send("click 300 145", "click 427 379", "tick 2", "server open 6 Cofre", "tick 2");
			assertEquals("ContainerScreen", game.look().get(0));
			List<String> out = game.finish();
			// Each screen change logs "none" in between as the old screen closes.
			assertEquals(List.of("PhoneAppScreen", "none", "PhoneScreen", "ContainerScreen"),
					out.stream().filter(line -> line.startsWith("[screen] ")).map(line -> line.substring(9)).toList());
			assertEquals(List.of("click 48 0 PICKUP", "click 50 0 PICKUP", "click 2 0 PICKUP"),
					sent(out).stream().filter(line -> line.startsWith("click")).toList());
		}
	}
}
