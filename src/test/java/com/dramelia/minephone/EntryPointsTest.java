package com.dramelia.minephone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The ways into the phone (J1-J6) and the exchanges every phone session makes (J7-J9). */
class EntryPointsTest {
	/** Screens that really opened, what reached the server and what reached chat, in order. */
	private static List<String> events(List<String> out) {
		return out.stream().filter(line -> line.startsWith("[screen] ") || line.startsWith("server <- ") || line.startsWith("[chat] ")).toList();
	}

	/** Holds the keys down for 0.3 s on the game's window, as a user would (the game keeps ticking). */
	static void press(String... keys) throws Exception {
		List<String> command = new ArrayList<>(List.of("xdotool", "search", "--sync", "--name", "MinePhone stand-in", "windowfocus", "--sync"));
		for (String key : keys) {
			command.addAll(List.of("keydown", key));
		}
		command.addAll(List.of("sleep", "0.3"));
		for (String key : keys) {
			command.addAll(List.of("keyup", key));
		}
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}

	@Test
	void f6OpensPhoneAndF7AsksForStorageOnlyWithNoScreenOpen() throws Exception {
		try (GameSession game = GameSession.start()) {
			press("F6");
			game.waitFor("[screen] PhoneScreen");
			press("F6", "F7");
			game.send("server close");
			game.waitFor("[screen] none");
			press("F7");
			game.waitFor("server <- phone storage");
			assertEquals(List.of("[screen] PhoneScreen", "server <- phone viewsync", "[screen] none", "server <- phone storage"), events(game.finish()));
		}
	}

	@Test
	void phoneAliasesMatchInAnyCaseAndStayOffTheServer() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("command MOVIL", "command Celular");
			assertEquals(List.of("[screen] PhoneScreen", "server <- phone viewsync", "[screen] PhoneScreen", "server <- phone viewsync"), events(game.finish()));
		}
	}

	@Test
	void phoneCraftTurnsTheNextCraftingMenuIntoThePhonesOnce() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("server craft", "server close", "command phone craft", "server craft", "server close", "server craft");
			assertEquals(List.of("[screen] CraftingScreen", "[screen] none", "server <- phone craft", "server <- phone mod 2",
					"[screen] PhoneCraftingScreen", "[screen] none", "[screen] CraftingScreen"), events(game.finish()));
		}
	}

	@Test
	void usingAHeldPhoneOpensTheDefaultApp() throws Exception {
		try (GameSession game = GameSession.start()) {
			// An empty hand and an unmarked stack are no phone.
			game.send("use", "give 0 stone", "use", "give 0 stone data=minephone_phone",
					"server chat \\u0002MPS1|defaultapp|storage", "use",
					"server chat \\u0002MPS1|defaultapp|settings", "use");
			assertTrue(game.look().contains("Notificaciones"));
			// With a screen open the phone is not used.
			game.send("use", "server close", "server chat \\u0002MPS1|defaultapp|craft", "use", "server craft");
			assertEquals(List.of("server <- phone storage", "[screen] PhoneScreen", "server <- phone viewsync", "[screen] none",
					"server <- phone craft", "server <- phone mod 2", "[screen] PhoneCraftingScreen"), events(game.finish()));
		}
	}

	@Test
	void clickingAnInventoryPhoneWhileCarryingDepositsTheStack() throws Exception {
		try (GameSession game = GameSession.start()) {
			// 3-row chest: leftPos 339, topPos 156; chest slot 0 at (355,182), hotbar 0 and 1 (menu 54, 55) at (355,307), (373,307).
			game.send("give 0 stone data=minephone_phone", "give 1 stone", "server open 3 Cofre", "server slot 0 stone data=minephone_phone",
					"server carried stone count=64", "click 355 307",
					"server carried stone count=64", "click 355 307 right",
					// A right click deposits one item, and the rest stays carried.
					"click 355 307",
					// An unmarked stack and a phone in the chest take the vanilla click.
					"server carried stone count=64", "click 373 307", "click 355 182");
			assertEquals(List.of("[screen] ContainerScreen", "server <- phone deposit 64", "server <- phone deposit 1", "server <- phone deposit 63",
					"server <- click 55 0 PICKUP", "server <- click 0 0 PICKUP"), events(game.finish()));
		}
	}

	@Test
	void phoneWindowsHandshakeOnceAndOpeningThePhoneResyncs() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("command phone", "server open 6 MinePhone Storage", "server open 6 MinePhone Perfil", "command phone", "command phone");
			// One handshake for both windows; item ensure only after it, and at most every 20 s.
			assertEquals(List.of("[screen] PhoneScreen", "server <- phone viewsync", "server <- phone mod 2", "[screen] PhoneStorageScreen",
					"[screen] PhoneProfileScreen", "[screen] PhoneScreen", "server <- phone item ensure", "server <- phone viewsync",
					"[screen] PhoneScreen", "server <- phone viewsync"), events(game.finish()));
		}
	}

	@Test
	void toastsShowOverScreensAndOtherwiseFollowTheSwitches() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("command phone", "server chat \\u0002MPT1| Hola desde el servidor ");
			assertTrue(game.look().contains("Hola desde el servidor"));
			game.send("server close", "server chat \\u0002MPT1|Aviso en el chat", "server chat \\u0002MPS1|chat|off", "server chat \\u0002MPT1|Sin chat",
					// Settings, then the "Notificaciones" row.
					"command phone", "click 220 300", "click 400 205", "server chat \\u0002MPT1|Silencio");
			assertFalse(game.look().contains("Silencio"));
			assertEquals(List.of("[screen] PhoneScreen", "server <- phone viewsync", "[screen] none", "[chat] \u0002MPT1|Aviso en el chat",
					"[screen] PhoneScreen", "server <- phone viewsync", "server <- phone pref notifications off"), events(game.finish()));
		}
	}
}
