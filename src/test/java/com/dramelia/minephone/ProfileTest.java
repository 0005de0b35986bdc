/*
 * Builds the server's profile window slot by slot from console lines. It then checks what the
 * phone's profile screen draws from them, and drives the birthday, bio and notes editors with keys
 * and clicks. Each editor save is expected as three server messages in order: begin with the field
 * name, the Base64 data, and finish.
 */
package com.dramelia.minephone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The profile window (J37-J42): what its slots show, the copied number and the three editors. */
class ProfileTest {
	/** Opens a profile window whose head slot carries this lore (its first line names the owner). */
	private static String[] profile(String headLore, String bio, String notes) {
		// Slot 4 holds the head, slot 20 the number, slots 24 and 26 the bio and notes, and slot
		// 28 the birthday.
		return new String[] {"server open 6 MinePhone Perfil",
				"server slot 4 player_head name=\"Ana Lopez\" lore=\"" + headLore + "\"",
				"server slot 20 paper lore=\"555-123-4567\"",
				"server slot 24 book lore=\"" + bio + "\"",
				"server slot 26 book lore=\"" + notes + "\"",
				"server slot 28 cake lore=\"07/03\""};
	}

	@Test
	void slotsShowTheProfileAndTheNumberIsCopied() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send(profile("@Ana|Nivel 12", "uno|dos|tres|cuatro|cinco", "Nota de Ana"));
			List<String> texts = game.look();
			assertEquals("PhoneProfileScreen", texts.get(0));
			assertTrue(texts.containsAll(List.of("Ana Lopez", "@Ana", "Nivel 12", "555-123-4567", "07/03", "uno", "Nota de Ana")),
					texts.toString());
			// With five bio lines only the first four fit, so "cinco" is hidden until the card is
			// scrolled.
			assertFalse(texts.contains("cinco"));
			game.send("click 560 220");
			// Copying keeps only the digits of the number, so "555-123-4567" becomes "5551234567".
			assertEquals("[clipboard] 5551234567", game.waitFor("[clipboard]"));
			// The bio card scrolls one line; Ana's cards are not editable by Steve.
			game.send("scroll 300 310 -1", "click 300 310", "click 300 258");
			texts = game.look();
			assertEquals("PhoneProfileScreen", texts.get(0));
			assertTrue(texts.contains("cinco") && !texts.contains("uno"), texts.toString());
		}
	}

	@Test
	void birthdayEditorSendsTheDateAndRefusesABadOne() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send(profile("@Steve", "Bio", "Notas"));
			// Two backspaces followed by typing "32" make the day 32. Enter is then refused with
			// the range message and the editor stays open.
			game.send("click 300 258", "key BACKSPACE", "key BACKSPACE", "type 32", "key ENTER");
			List<String> texts = game.look();
			assertEquals("PhoneBirthdayScreen", texts.get(0));
			assertTrue(texts.contains("Dia 1-31 y mes 1-12."), texts.toString());
			// Replacing the last digit with 1 gives day 31, which is in range, so this time Enter
			// sends the edit.
			game.send("key BACKSPACE", "type 1", "key ENTER");
			// "31/03": the month comes from the slot's "07/03".
			for (String command : List.of("phone editbegin birthday", "phone editdata MzEvMDM=", "phone editfinish")) {
				// Each `waitFor` consumes one matching line, so the three assertions also prove
				// the begin, data and finish order.
				assertEquals("server <- " + command, game.waitFor("server <- phone edit"));
			}
		}
	}

	@Test
	void bioAndNotesEditorsSendTheTextAndRefuseEmptyText() throws Exception {
		try (GameSession game = GameSession.start()) {
			// The bio editor starts with the lore up to the "click" hint and saves it as is.
			game.send(profile("@Steve", "Me gusta minar|click para editar", ""));
			// Ctrl+Enter saves without any typing, so the sent data is exactly the text the editor
			// was prefilled with.
			game.send("click 300 310", "key ctrl+ENTER");
			for (String command : List.of("phone editbegin bio", "phone editdata TWUgZ3VzdGEgbWluYXI=", "phone editfinish")) {
				assertEquals("server <- " + command, game.waitFor("server <- phone edit"));
			}
			game.send(profile("@Steve", "Bio", ""));
			// The notes lore is empty, so saving at once is refused and the text editor stays open
			// with its warning.
			game.send("click 500 310", "key ctrl+ENTER");
			List<String> texts = game.look();
			assertEquals("PhoneTextEditScreen", texts.get(0));
			assertTrue(texts.contains("Escribe algo antes de guardar."), texts.toString());
			// After typing text the same save goes through, sending "notes" as the field name.
			game.send("type Hola", "key ctrl+ENTER");
			for (String command : List.of("phone editbegin notes", "phone editdata SG9sYQ==", "phone editfinish")) {
				assertEquals("server <- " + command, game.waitFor("server <- phone edit"));
			}
		}
	}
}
