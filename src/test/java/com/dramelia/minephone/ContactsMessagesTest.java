package com.dramelia.minephone;

import static com.dramelia.minephone.StorageTest.sent;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Contacts (J71-J73) and messages (J74-J76) at 854x480. App windows: rows from y 133, "+" 590,112,
 * camera 568,112, Volver 427,379; the gallery picker's first card 300,200. Contact forms: Enter
 * saves, TAB moves to the number; edit buttons at y 337: Eliminar 280, Cancelar / Si 470,
 * Guardar / No 570. Image viewer buttons at y 350: Volver 260, Descargar 420.
 */
class ContactsMessagesTest {
	static final String UUID = "8667ba71-b85a-4004-af54-457a9734eed7";
	private static final String ALI = "server slot 0 player_head profile=" + UUID + "/Alex name=\"Ali\" lore=\"usuario: Alex|tel: 5551234567|en linea\"";
	static final String PICK_SHOT = "click 300 200";

	/** A game folder whose screenshots folder holds one 32x16 PNG, screenshots/shot.png. */
	static Path withShot() throws IOException {
		Path shots = Files.createDirectories(Files.createTempDirectory("minephone-game").resolve("screenshots"));
		ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_ARGB), "png", shots.resolve("shot.png").toFile());
		return shots.getParent();
	}

	/** Looks again every 2 ticks until a text starts with {@code prefix} (an image loads off the game thread). */
	static List<String> lookFor(GameSession game, String prefix) throws IOException {
		for (int i = 0; ; i++) {
			List<String> texts = game.look();
			if (i == 100 || texts.stream().anyMatch(text -> text.startsWith(prefix))) {
				return texts;
			}
			game.send("tick 2");
		}
	}

	@Test
	void contactListAddsAContactAndRefusesABadNumber() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("server open 6 MinePhone Contactos", ALI, "server slot 2 paper name=\"Invitacion\" lore=\"desconectado\"", "tick 2");
			List<String> texts = game.look();
			assertTrue(texts.containsAll(List.of("Contactos", "Ali", "usuario: Alex", "tel: 5551234567", "en linea", "Invitacion")), texts.toString());
			// A row without a profile goes to the server; "+" opens the add form.
			game.send("click 300 200", "click 590 112", "tick 2", "key ENTER", "tick 1");
			assertTrue(game.look().contains("Escribe un nombre."));
			game.send("type Ana Maria", "key TAB", "type 555-12-3456", "key ENTER", "tick 1");
			assertTrue(game.look().contains("El numero debe tener 10 digitos."));
			game.send("type 7", "key ENTER", "tick 2", "server open 6 MinePhone Contactos", "tick 2", "click 590 112", "tick 2", "key ESCAPE");
			assertEquals(List.of("click 2 0 PICKUP", "phone contact add QW5hIE1hcmlh 5551234567", "phone contacts"), sent(game.finish()));
		}
	}

	@Test
	void contactRowOpensTheEditorThatRenamesOrRemovesAfterConfirming() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("server open 6 MinePhone Contactos", ALI, "tick 2", "click 300 150", "tick 2");
			List<String> texts = game.look();
			assertTrue(texts.get(0).equals("PhoneContactEditScreen") && texts.containsAll(List.of("@Alex", "5551234567", "Ali")), texts.toString());
			game.send("type cia", "key ENTER", "tick 2", "server open 6 MinePhone Contactos", ALI, "tick 2", "click 300 150", "tick 2",
					"click 280 337", "tick 1");
			assertTrue(game.look().stream().anyMatch(text -> text.endsWith("Eliminar a Ali?")));
			game.send("click 570 337", "tick 1");
			assertTrue(game.look().contains("Guardar"));
			game.send("click 280 337", "click 470 337", "tick 2");
			assertEquals(List.of("phone contact rename " + UUID + " QWxpY2lh", "phone contact remove " + UUID), sent(game.finish()));
		}
	}

	@Test
	void conversationSendsTextAndAnImageThatDownloadsByteForByte() throws Exception {
		Path dir = withShot();
		try (GameSession game = GameSession.start(dir)) {
			game.send("server open 6 MinePhone Mensajes", "server slot 0 player_head name=\"Bob\" lore=\"Hola!\"", "tick 2");
			assertTrue(game.look().containsAll(List.of("Mensajes", "Bob", "Hola!")));
			game.send("click 300 150", "server open 6 MinePhone Chat Bob", "server slot 0 paper name=\"Bob\" lore=\"Hola\"", "tick 2");
			List<String> texts = game.look();
			assertTrue(texts.get(0).equals("PhoneAppScreen") && texts.containsAll(List.of("Chat Bob", "+", "Hola")), texts.toString());
			game.send("click 590 112", "tick 2", "type Hola Bob", "key ctrl+ENTER", "server open 6 MinePhone Chat Bob", "server images",
					"click 568 112", "tick 4", PICK_SHOT, "tick 2", "type mira", "key ctrl+ENTER");
			String id = game.waitFor("server <- phone msgbegin Bob ").substring(29);
			game.waitFor("server <- phone msgfinish");
			game.send("server open 6 MinePhone Chat Bob", "server slot 0 paper name=\"Steve\" lore=\"mira|imagen: " + id + "\"", "tick 2");
			assertTrue(game.look().contains("Imagen - clic para verla"));
			game.send("click 300 150");
			texts = lookFor(game, "32x16");
			assertTrue(texts.contains("32x16  -  " + Files.size(dir.resolve("screenshots/shot.png")) + " B"), texts.toString());
			game.send("click 420 350", "tick 1");
			assertTrue(game.look().contains("Guardada: minephone_" + id + ".png"));
			assertArrayEquals(Files.readAllBytes(dir.resolve("screenshots/shot.png")), Files.readAllBytes(dir.resolve("screenshots/minephone_" + id + ".png")));
			game.send("click 260 350", "server open 6 MinePhone Chat Bob", "tick 2", "click 427 379");
			assertEquals(List.of("click 0 0 PICKUP", "phone msgbegin Bob", "phone msgdata SG9sYSBCb2I=", "phone msgfinish",
					"phone msgbegin Bob " + id, "phone msgdata bWlyYQ==", "phone msgfinish", "phone message Bob", "phone messages"), sent(game.finish()));
		}
	}

	@Test
	void imageStoreErrorsShowInTheViewerAndTheEditor() throws Exception {
		try (GameSession game = GameSession.start(withShot())) {
			// No store announced yet: the viewer asks to reopen the phone and has nothing to save.
			game.send("server open 6 MinePhone Chat Bob", "server slot 0 paper name=\"Bob\" lore=\"imagen: img9\"", "tick 2", "click 300 150");
			assertTrue(lookFor(game, "Abre").contains("Abre el telefono de nuevo para ver imagenes."));
			game.send("click 420 350", "tick 1");
			assertTrue(game.look().contains("Aun no se descarga la imagen"));
			// The store refuses a wrong token: the upload fails and the editor says so.
			game.send("key ESCAPE", "server images");
			String url = game.waitFor("[images] ").substring(9).split("\\|")[0];
			game.send("server chat \\u0002MPA1|" + url + "|wrong", "server open 6 MinePhone Chat Bob", "tick 2",
					"click 568 112", "tick 4", PICK_SHOT, "tick 2", "key ctrl+ENTER");
			List<String> texts = lookFor(game, "No pude");
			assertTrue(texts.get(0).equals("PhoneTextEditScreen") && texts.contains("No pude subir la imagen."), texts.toString());
			// The real store, asked for an id it does not have.
			game.send("server images", "server open 6 MinePhone Chat Bob", "server slot 0 paper name=\"Bob\" lore=\"imagen: nada\"", "tick 2", "click 300 150");
			assertTrue(lookFor(game, "La imagen").contains("La imagen ya no existe."));
			assertEquals(List.of("phone message Bob"), sent(game.finish()));
		}
	}
}
