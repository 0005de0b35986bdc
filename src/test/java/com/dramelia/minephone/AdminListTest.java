/*
 * Drives the admin player list through a GameSession at 854x480 and checks both what it shows and
 * the slot clicks it sends. Rows are laid out from the filled slots only. Page buttons send clicks
 * only while their slot holds an item, and the mouse wheel scrolls the rows.
 */
package com.dramelia.minephone;

import static com.dramelia.minephone.StorageTest.sent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Admin player list (J54, J55) at 854x480: rows 30 px tall from y 133, page buttons at 607,105 and 631,105. */
class AdminListTest {
	@Test
	void rowsComeFromFilledSlotsAndAPickClicksItsSlot() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("server open 6 MinePhone Admin", "server slot 0 player_head name=\"Alex\" lore=\"En linea|Admin\"",
					"server slot 2 player_head name=\"Bob\" lore=\"Desconectado|Miembro\"", "tick 2");
			List<String> texts = game.look();
			assertTrue(texts.containsAll(List.of("2 jugadores", "Alex", "En linea", "Admin", "Bob", "Desconectado", "Miembro")),
					texts.toString());
			// Second row (Bob, slot 2), then a right click on the first row: ignored.
			game.send("click 300 175", "click 300 145 right");
			assertEquals(List.of("click 2 0 PICKUP"), sent(game.finish()));
		}
	}

	@Test
	void pageButtonsClickSlots48And50OnlyWhenFilledAndTheWheelScrolls() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("server open 6 MinePhone Admin");
			for (int slot = 0; slot < 9; slot++) {
				game.send("server slot " + slot + " player_head name=\"P" + slot + "\"");
			}
			game.send("server slot 48 arrow", "server slot 50 arrow", "tick 2");
			List<String> texts = game.look();
			// Nine players are listed but P7 is not visible, so not every row fits on the screen
			// at once.
			assertTrue(texts.containsAll(List.of("<", ">", "P0")) && !texts.contains("P7"), texts.toString());
			// After slot 48 is emptied, the same click sends nothing. The wheel's -1 scrolls down,
			// which hides P0 and brings P7 into view.
			game.send("click 616 113", "click 640 113", "server slot 48 air", "click 616 113", "scroll 400 200 -1", "tick 2");
			texts = game.look();
			assertTrue(!texts.contains("<") && !texts.contains("P0") && texts.contains("P7"), texts.toString());
			assertEquals(List.of("click 48 0 PICKUP", "click 50 0 PICKUP"), sent(game.finish()));
		}
	}
}
