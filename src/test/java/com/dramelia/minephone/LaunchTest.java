/*
 * Checks that the game starts with the mod's mixins in effect. A local phone command opens the
 * home screen and sends only a view sync, and a server window whose title matches opens the
 * phone's storage screen at the page that title names.
 */
package com.dramelia.minephone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The game starts with the mod's mixins applied: a chat command and a server window reach the phone. */
class LaunchTest {
	@Test
	void phoneCommandOpensHomeAndNeverReachesServer() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("command phone", "tick 2");
			List<String> out = game.finish();
			assertTrue(out.contains("[screen] PhoneScreen"), String.join("\n", out));
			assertTrue(out.contains("server <- phone viewsync"));
			// `contains` compares whole lines, so this asserts the bare command itself was never
			// forwarded, while the "viewsync" line above was.
			assertFalse(out.contains("server <- phone"));
		}
	}

	@Test
	void storageWindowOpensAsPhoneStorageAtItsPage() throws Exception {
		try (GameSession game = GameSession.start()) {
			// The title's page suffix is one-based; 0 or no number is the first page.
			for (String[] title : new String[][] {{"2", "pag. 2"}, {"0", "pag. 1"}, {"x", "pag. 1"}}) {
				// The two ticks give the window time to open before `look` reads the screen; the
				// same session is reused, so each title replaces the previous window.
				game.send("server open 6 MinePhone Storage " + title[0], "tick 2");
				List<String> texts = game.look();
				assertEquals("PhoneStorageScreen", texts.get(0));
				assertTrue(texts.contains(title[1]), title[0] + ": " + texts);
			}
		}
	}
}
