package com.dramelia.minephone;

import static com.dramelia.minephone.StorageTest.sent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dramelia.minephone.client.screen.PhoneStoriesCache;

/**
 * Stories feed (J80) and story (J77-J79) at 854x480. Feed: tray bubbles 46 px apart centred from
 * 217,150, cards 62 px tall from y 180, "+" 590,112. Story: arrows 209,246 / 461,246, heart
 * 495,352, comments 535,352, trash 648,352, Volver 427,379.
 */
class StoriesTest {
	private static final String PAGE = "server slot 49 paper name=\"Pagina\" lore=\"pagina: ";

	/** Puts story {@code id} of {@code author} (owner uuid ends in {@code tag}) in a window slot. */
	private static String story(int slot, String id, String author, String tag, int likes, int comments, String caption) {
		return "server slot " + slot + " player_head profile=8667ba71-b85a-4004-af54-457a9734e" + tag + "/" + author + " name=\"" + author
				+ "\" lore=\"id: " + id + "|imagen: a" + id + "|fecha: 1767225600000|likes: " + likes + "|liked: false|comentarios: "
				+ comments + "|texto: " + caption + "\"";
	}

	@Test
	void feedOpensStoriesAndAppendsTheNextPage() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("server open 6 MinePhone Historias", story(0, "s1", "Alex", "ed7", 2, 1, "Hola"), story(1, "s2", "Alex", "ed7", 0, 0, "Segunda"),
					story(2, "s3", "Bob", "bbb", 0, 0, "Tercera"), "server slot 50 arrow", PAGE + "0\"", "tick 2");
			List<String> texts = game.look();
			assertTrue(texts.containsAll(List.of("Historias", "A", "Alex", "B", "Bob", "Hola", "Segunda", "Tercera", "Ver mas")), texts.toString());
			// A card, Bob's bubble, then two scrolls past the end: one request for the next page.
			game.send("click 400 200", "click 263 150", "scroll 400 300 -1", "scroll 400 300 -1", "tick 2");
			assertTrue(game.look().contains("Cargando..."));
			// Page 1 arrives with its story before the page item: it is still appended, not put in front.
			game.send("server open 6 MinePhone Historias", story(0, "s4", "Cy", "ccc", 0, 0, "Cuarta"), "server slot 50 arrow", "tick 2", PAGE + "1\"", "tick 2");
			texts = game.look();
			assertTrue(texts.indexOf("Hola") < texts.indexOf("Tercera") && texts.indexOf("Tercera") < texts.indexOf("Cuarta"), texts.toString());
			// Page 2 comes empty, with no next page: the feed ends there.
			game.send("scroll 400 300 -1", "scroll 400 300 -1", "scroll 400 300 -1", "server open 6 MinePhone Historias", PAGE + "2\"", "tick 2");
			texts = game.look();
			assertTrue(texts.contains("Cuarta") && !texts.contains("Ver mas") && !texts.contains("Cargando..."), texts.toString());
			// Page 0 again (back from a story): its stories go to the front, and "Ver mas" stays gone after the last page.
			game.send("server open 6 MinePhone Historias", story(0, "n1", "Dee", "ddd", 0, 0, "Nueva"), story(1, "s1", "Alex", "ed7", 2, 1, "Hola"),
					"server slot 50 arrow", PAGE + "0\"", "scroll 400 300 5", "tick 10");
			texts = game.look();
			assertTrue(texts.indexOf("Nueva") >= 0 && texts.indexOf("Nueva") < texts.indexOf("Hola") && !texts.contains("Ver mas"), texts.toString());
			assertEquals(List.of("phone historia open s1", "phone historia open s3", "click 50 0 PICKUP", "click 50 0 PICKUP"), sent(game.finish()));
		}
		long now = System.currentTimeMillis(), minute = 60_000L, hour = 60 * minute;
		long old = now - 240 * hour;
		assertEquals(List.of("", "ahora", "hace 5 min", "hace 3 h", "ayer", "hace 3 d",
				DateTimeFormatter.ofPattern("dd/MM/yy").format(Instant.ofEpochMilli(old).atZone(ZoneId.systemDefault()))),
				List.of(PhoneStoriesCache.ago(0L), PhoneStoriesCache.ago(now - 30_000L), PhoneStoriesCache.ago(now - 5 * minute - 1000),
						PhoneStoriesCache.ago(now - 3 * hour - 1000), PhoneStoriesCache.ago(now - 30 * hour), PhoneStoriesCache.ago(now - 72 * hour - 1000),
						PhoneStoriesCache.ago(old)));
	}

	@Test
	void storyLikesCommentsStepsToTheNextAndDeletes() throws Exception {
		String open = "server open 6 MinePhone Historia";
		String s1 = story(0, "s1", "Alex", "ed7", 2, 1, "Hola");
		try (GameSession game = GameSession.start()) {
			game.send("server open 6 MinePhone Historias", s1, story(1, "s2", "Alex", "ed7", 0, 0, "Segunda"), PAGE + "0\"",
					"tick 2", open, s1, "server slot 45 red_dye", "server slot 53 barrier", "tick 2");
			List<String> texts = game.look();
			assertTrue(texts.get(0).equals("PhoneStoryScreen") && texts.containsAll(List.of("Alex", "Hola", "2", "1")), texts.toString());
			// s1 is Alex's newest: no previous arrow, the next one opens s2.
			game.send("click 209 246", "click 461 246", "click 495 352", "server chat \\u0002MPL1|s1|true|3", "server chat \\u0002MPC1|s1|5", "tick 2");
			texts = game.look();
			assertTrue(texts.containsAll(List.of("3", "5")) && !texts.contains("2"), texts.toString());
			game.send("click 535 352", "tick 2", "type Genial", "key ctrl+ENTER", "tick 2");
			// The window comes again with the item's old counters: the cached ones stay.
			game.send(open, s1, "server slot 45 red_dye", "server slot 53 barrier", "tick 2");
			assertTrue(game.look().containsAll(List.of("3", "5")));
			game.send("click 648 352", "click 427 379", "server open 6 MinePhone Historias", PAGE + "0\"", "tick 2");
			texts = game.look();
			assertTrue(texts.contains("Segunda") && !texts.contains("Hola"), texts.toString());
			List<String> out = game.finish();
			assertFalse(out.stream().anyMatch(line -> line.startsWith("[chat]")), String.join("\n", out));
			assertEquals(List.of("phone historia open s2", "click 45 0 PICKUP", "phone story commentbegin s1", "phone story commentdata R2VuaWFs",
					"phone story commentfinish", "click 53 0 PICKUP", "phone historias"), sent(out));
		}
	}

	@Test
	void newStoryUploadsThePickedImageThenPublishes() throws Exception {
		try (GameSession game = GameSession.start(ContactsMessagesTest.withShot())) {
			game.send("server open 6 MinePhone Historias", PAGE + "0\"", "tick 2");
			assertTrue(game.look().contains("Sin historias. Toca + para publicar una."));
			game.send("server images", "click 590 112", "tick 4", ContactsMessagesTest.PICK_SHOT, "tick 2");
			assertTrue(game.look().containsAll(List.of("Nueva historia", "Publicar")));
			game.send("type Mi foto", "key ctrl+ENTER");
			game.waitFor("server <- phone story newfinish");
			assertEquals(List.of("phone story newbegin img1", "phone story newdata TWkgZm90bw==", "phone story newfinish"), sent(game.finish()));
		}
	}
}
