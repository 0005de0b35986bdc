/*
 * Exercises the camera, the gallery and the screenshot viewer by starting a game, clicking from
 * the phone's home grid and reading the on-screen texts and log lines. The camera tests cover the
 * sensitivity setting and how it persists to the config file, movement and turning while a screen
 * is open, the perspective cycle and the shutter. The gallery and viewer tests prepare a temporary
 * game folder of PNGs with staggered modification times, so the card order is known in advance,
 * then check the listing, the two-tap and confirmed deletes, stepping between shots and the
 * recovery from an unreadable file.
 */
package com.dramelia.minephone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Camera (J58-J62), gallery (J63-J65) and viewer (J67, J69, J70), opened from the home grid at
 * 854x480. Camera: view button 187,108, sensitivity -/+ 633/649,109, shutter 411,359, Galeria
 * 591,363. Gallery: Actualizar 571,104, cards 226x100 from 197,134, trash at card right - 19.
 * Viewer buttons at y 340, 71 px wide from x 197: Volver, <, >, Eliminar, Carpeta, Cerrar.
 */
class CameraGalleryTest {
	/**
	 * Home-grid taps that open the camera and the gallery apps.
	 */
	private static final String CAMERA = "click 544 165", GALLERY = "click 465 165";

	/** A game folder whose screenshots folder holds PNGs of the given widths (10 px tall), newest first. */
	private static Path withShots(int... widths) throws Exception {
		Path shots = Files.createDirectories(Files.createTempDirectory("minephone-game").resolve("screenshots"));
		for (int i = 0; i < widths.length; i++) {
			Path file = shots.resolve("shot" + i + ".png");
			ImageIO.write(new BufferedImage(widths[i], 10, BufferedImage.TYPE_INT_ARGB), "png", file.toFile());
			// Each file is one minute older than the one before, so shot0 is the newest and takes
			// the first card.
			Files.setLastModifiedTime(file, FileTime.fromMillis(1_700_000_000_000L - i * 60_000L));
		}
		return shots.getParent();
	}

	private static boolean startsWith(List<String> texts, String prefix) {
		return texts.stream().anyMatch(text -> text.startsWith(prefix));
	}

	@Test
	void sensitivityStepsAreClampedAndSaved() throws Exception {
		try (GameSession game = GameSession.start()) {
			// One press of "+" raises the sensitivity to 1.55, and the new value is written to the
			// properties file straight away.
			game.send("command phone", "tick 2", CAMERA, "tick 2", "click 656 115", "tick 1");
			assertTrue(game.look().contains("Sens 1.55"));
			Path config = game.dir.resolve("config/dramelia_minephone.properties");
			assertTrue(Files.readString(config).contains("camera.sensitivity=1.55"));
			for (int i = 0; i < 10; i++) {
				game.send("click 656 115");
			}
			// Ten more presses run into the upper bound, so a single "-" leaves 1.95. The saved
			// file also carries config.version=2.
			game.send("click 640 115", "tick 1");
			assertTrue(game.look().contains("Sens 1.95"));
			String saved = Files.readString(config);
			assertTrue(saved.contains("camera.sensitivity=1.95") && saved.contains("config.version=2"), saved);
		}
	}

	@Test
	void movementKeysWalkThroughTheCameraAndRightDragTurns() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("command phone", "tick 2", CAMERA, "tick 60");
			game.waitFor("[screen] PhoneCameraScreen");
			// An open screen takes the keyboard, so only LocalPlayerMixin can hand W+A to the player.
			EntryPointsTest.press("w", "a");
			// W+A on its own gives a diagonal normalised to length 1, so each axis is about
			// 0.7071, and the movement drops back to zero once the keys are released.
			game.waitFor("[move] 0.70710677 0.70710677");
			game.waitFor("[move] 0.0 0.0");
			// Opposite keys cancel: W+S+D walks right only.
			EntryPointsTest.press("w", "s", "d");
			// W and S cancel each other, which leaves D, and the right strafe shows up as -1 on
			// the first axis.
			game.waitFor("[move] -1.0 0.0");
			game.waitFor("[move] 0.0 0.0");
			game.send("drag 380 240 400 240 right");
			String[] turn = game.waitFor("[turn] ").split(" ");
			// A horizontal right-button drag produces a positive turn on the first axis and no
			// turn on the second.
			assertTrue(Float.parseFloat(turn[1]) > 0 && Float.parseFloat(turn[2]) == 0, String.join(" ", turn));
		}
	}

	@Test
	void perspectiveCyclesByButtonAndF5() throws Exception {
		try (GameSession game = GameSession.start()) {
			// The view button and F5 step through the same cycle: first person, third person
			// behind, third person in front, then back to first person.
			game.send("command phone", "tick 2", CAMERA, "tick 2", "click 200 115", "tick 1");
			assertTrue(game.look().contains("Vista 3a atras"));
			game.send("key F5", "tick 1");
			assertTrue(game.look().contains("Vista 3a frente"));
			game.send("key F5", "tick 1");
			assertTrue(game.look().contains("Vista 1a"));
		}
	}

	@Test
	void shutterWritesAPngAndShowsItsThumbnail() throws Exception {
		try (GameSession game = GameSession.start()) {
			game.send("command phone", "tick 2", CAMERA, "tick 2");
			assertTrue(game.look().contains("Ver"));
			game.send("click 427 375");
			String shot = game.waitFor("[screenshot] ").substring(13);
			// The shot is named minephone_ with a date and time stamp and is stored in the game
			// folder's screenshots directory.
			assertTrue(Path.of(shot).getFileName().toString().matches("minephone_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.png"), shot);
			assertEquals(game.dir.resolve("screenshots"), Path.of(shot).getParent());
			assertTrue(Files.size(Path.of(shot)) > 0);
			// The thumbnail loads off the game thread, so look again every 2 ticks while "Ver" still shows.
			List<String> texts = game.send("tick 4").look();
			// Polls for at most 100 rounds of 2 ticks so the test ends even if the thumbnail never
			// loads.
			for (int i = 0; i < 100 && texts.contains("Ver"); i++) {
				texts = game.send("tick 2").look();
			}
			assertTrue(texts.contains("Captura guardada") && !texts.contains("Ver"), texts.toString());
		}
	}

	@Test
	void cameraOpensTheGalleryAndLeavesByBackOrOutside() throws Exception {
		try (GameSession game = GameSession.start()) {
			// Galeria button; gallery Volver; camera "<"; camera again, then a click outside the phone.
			game.send("command phone", "tick 2", CAMERA, "tick 2", "click 628 375", "tick 2", "click 427 379", "tick 2",
					CAMERA, "tick 2", "click 195 97", "tick 2", CAMERA, "tick 2", "click 20 20", "tick 2");
			List<String> screens = game.finish().stream().filter(line -> line.startsWith("[screen] ")).map(line -> line.substring(9)).toList();
			// The expected path is camera, then gallery, back to home, camera, "<" to home, camera
			// again, and a click outside the phone that closes the phone entirely.
			assertEquals(List.of("PhoneScreen", "none", "PhoneCameraScreen", "none", "PhoneGalleryScreen", "none", "PhoneScreen",
					"none", "PhoneCameraScreen", "none", "PhoneScreen", "none", "PhoneCameraScreen", "none"), screens);
		}
	}

	@Test
	void galleryListsPngsOnlyUpTo200AndRefreshRescans() throws Exception {
		Path dir = withShots(10, 20);
		// The .txt file is left out, while the upper-case .PNG is counted, which gives 2 shots.
		Files.writeString(dir.resolve("screenshots/notes.txt"), "");
		Files.move(dir.resolve("screenshots/shot1.png"), dir.resolve("screenshots/SHOT1.PNG"));
		try (GameSession game = GameSession.start(dir)) {
			game.send("command phone", "tick 2", GALLERY, "tick 4");
			assertTrue(game.look().contains("2 capturas"));
			for (int i = 0; i < 200; i++) {
				Files.createFile(dir.resolve("screenshots/empty" + i + ".png"));
			}
			// The 200 empty PNGs bring the folder to 202 files, yet after the rescan the listing
			// stops at 200.
			game.send("click 615 113", "tick 4");
			List<String> texts = game.look();
			assertTrue(texts.contains("200 capturas"), texts.toString());
		}
	}

	@Test
	void trashDeletesOnASecondTapWithinThreeSeconds() throws Exception {
		Path dir = withShots(10, 20);
		try (GameSession game = GameSession.start(dir)) {
			// The first tap on the first card's trash only arms it, so shot0 is still on disk.
			game.send("command phone", "tick 2", GALLERY, "tick 4", "click 411 146", "tick 1");
			assertTrue(Files.exists(dir.resolve("screenshots/shot0.png")));
			game.send("click 411 146", "tick 1");
			assertTrue(game.look().contains("1 captura"));
			assertFalse(Files.exists(dir.resolve("screenshots/shot0.png")));
			// Armed, expired, tapped again: armed once more, not deleted.
			game.send("click 411 146", "tick 62", "click 411 146", "tick 1");
			assertTrue(game.look().contains("1 captura"));
			assertTrue(Files.exists(dir.resolve("screenshots/shot1.png")));
		}
	}

	@Test
	void viewerOpensTheTappedShotAndSteps() throws Exception {
		try (GameSession game = GameSession.start(withShots(10, 20, 30))) {
			// The second card, then > , Right (past the end: stays), Left and < (past the start: stays).
			game.send("command phone", "tick 2", GALLERY, "tick 4", "click 550 200", "tick 4");
			assertTrue(startsWith(game.look(), "20x10"));
			// The viewer buttons are 71 px wide from x 197, so x 386 is ">" (339 to 410) and x 309
			// is "<" (268 to 339).
			game.send("click 386 350", "tick 4");
			assertTrue(startsWith(game.look(), "30x10"));
			game.send("key RIGHT", "tick 4");
			assertTrue(startsWith(game.look(), "30x10"));
			// LEFT goes back to 20x10, the first "<" reaches 10x10, and the second "<" stays at
			// the start.
			game.send("key LEFT", "click 309 350", "click 309 350", "tick 4");
			List<String> texts = game.look();
			assertTrue(texts.get(0).equals("PhoneGalleryViewerScreen") && startsWith(texts, "10x10"), texts.toString());
		}
	}

	@Test
	void viewerShowsTheShotSteppedToBeforeAnUnreadableOneFailed() throws Exception {
		Path dir = withShots(20, 10);
		Files.writeString(dir.resolve("screenshots/shot0.png"), "no png");
		try (GameSession game = GameSession.start(dir)) {
			// The unreadable first card, then Right on the next tick, before its failure is reported.
			game.send("command phone", "tick 2", GALLERY, "tick 4", "click 300 200", "key RIGHT", "tick 4");
			List<String> texts = game.look();
			assertTrue(startsWith(texts, "10x10") && !texts.contains("No pude abrir la captura."), texts.toString());
		}
	}

		@Test
	void viewerDeletesOnlyAfterConfirming() throws Exception {
		Path dir = withShots(10, 20);
		try (GameSession game = GameSession.start(dir)) {
			// x 463 is the Eliminar button (410 to 481), and it opens a confirmation instead of
			// deleting.
			game.send("command phone", "tick 2", GALLERY, "tick 4", "click 300 200", "tick 4", "click 463 350", "tick 1");
			assertTrue(game.look().contains("Eliminar esta captura?"));
			// Esc and No close the dialog; Si deletes and shows the next shot.
			game.send("key ESCAPE", "tick 1");
			List<String> texts = game.look();
			assertTrue(texts.get(0).equals("PhoneGalleryViewerScreen") && !texts.contains("Eliminar esta captura?"), texts.toString());
			// y 252 holds the dialog answers: x 492 is No, which keeps the file, and x 362 is Si.
			game.send("click 463 350", "click 492 252", "tick 1");
			assertFalse(game.look().contains("Eliminar esta captura?"));
			assertTrue(Files.exists(dir.resolve("screenshots/shot0.png")));
			game.send("click 463 350", "click 362 252", "tick 4");
			texts = game.look();
			// After the delete, the viewer moves on to the next shot, shot1, which is 20x10.
			assertTrue(startsWith(texts, "20x10"), texts.toString());
			assertFalse(Files.exists(dir.resolve("screenshots/shot0.png")));
		}
	}

	@Test
	void viewerOpensTheFolderAndReturnsToTheGallery() throws Exception {
		Path dir = withShots(10);
		try (GameSession game = GameSession.start(dir)) {
			// x 540 is Carpeta (481 to 552), and it logs an open request for the screenshots
			// folder.
			game.send("command phone", "tick 2", GALLERY, "tick 4", "click 300 200", "tick 4", "click 540 350");
			assertEquals("[open] " + dir.resolve("screenshots"), game.waitFor("[open] "));
			// x 232 is Volver, and Escape also leaves the viewer for the gallery.
			game.send("click 232 350", "tick 4");
			assertEquals("PhoneGalleryScreen", game.look().get(0));
			game.send("click 300 200", "tick 4");
			assertEquals("PhoneGalleryViewerScreen", game.look().get(0));
			game.send("key ESCAPE", "tick 2");
			assertEquals("PhoneGalleryScreen", game.look().get(0));
		}
	}
}
