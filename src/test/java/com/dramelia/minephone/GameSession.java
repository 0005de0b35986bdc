/*
 * Runs the game in a child JVM, writes console commands to its standard input, and has a daemon
 * thread append every line it prints to one shared list. All reads of that list go through the
 * `output` monitor. `waitFor` scans forward from a cursor that moves past each match, so
 * successive waits find lines in the order they were printed and never match the same line twice.
 * `look` and `finish` build on that list and cursor. The constructor blocks until the game reports
 * it is ready. `close` kills the process, so a try-with-resources block ends the game even after a
 * failed assertion.
 */
package com.dramelia.minephone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the game the README's way (stand-in launcher, mixins applied) in its own process, types
 * console lines into it and collects what it prints.
 */
final class GameSession implements AutoCloseable {
	final Path dir;
	private final Process process;
	private final Writer input;
	private final Thread reader;
	private final List<String> output = new ArrayList<>();
	/**
	 * Index of the first line no `waitFor` has consumed yet. `look` relies on it to mark where its
	 * block of lines starts and ends.
	 */
	private int mark;

	private GameSession(Path dir, String... extraClassPath) throws IOException {
		this.dir = dir;
		// Earlier class path entries win, so the order is `target/classes`, then the extra
		// entries, then the dependencies listed in `target/classpath.txt`.
		String classPath = "target/classes" + java.io.File.pathSeparator;
		for (String entry : extraClassPath) {
			classPath += entry + java.io.File.pathSeparator;
		}
		classPath += Files.readString(Path.of("target/classpath.txt")).trim();
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		process = new ProcessBuilder(java, "-cp", classPath, "net.fabricmc.loader.standin.Launch", dir.toString())
				.redirectErrorStream(true).start();
		input = new java.io.OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
		reader = new Thread(() -> {
			try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = lines.readLine()) != null; ) {
					synchronized (output) {
						output.add(line);
						// Wakes any `waitFor` blocked on the list so it rescans the new line at
						// once.
						output.notifyAll();
					}
				}
			} catch (IOException ignored) {
			}
		});
		// As a daemon, the reader cannot keep the test JVM alive if the game hangs.
		reader.setDaemon(true);
		reader.start();
		waitFor("[game] ready");
	}

	static GameSession start() throws IOException {
		return new GameSession(Files.createTempDirectory("minephone-game"));
	}

	/** Starts in {@code dir}, with {@code extraClassPath} (e.g. another mod's classes) on the class path too. */
	static GameSession start(Path dir, String... extraClassPath) throws IOException {
		return new GameSession(dir, extraClassPath);
	}

	GameSession send(String... lines) throws IOException {
		for (String line : lines) {
			input.write(line + "\n");
		}
		input.flush();
		return this;
	}

	/** Waits for a line after the last one matched that contains {@code text}, and returns it. */
	String waitFor(String text) {
		long deadline = System.currentTimeMillis() + 30_000;
		synchronized (output) {
			while (true) {
				for (int i = mark; i < output.size(); i++) {
					if (output.get(i).contains(text)) {
						mark = i + 1;
						return output.get(i);
					}
				}
				long left = deadline - System.currentTimeMillis();
				// Fails once 30 s have passed, or once the game has exited and every printed line
				// has been scanned; the message lists all output.
				if (left <= 0 || !process.isAlive() && mark >= output.size()) {
					throw new AssertionError("no line with \"" + text + "\" in:\n" + String.join("\n", output));
				}
				try {
					// Waiting at most 200 ms rechecks the deadline and whether the process is
					// alive even when no line arrives.
					output.wait(Math.min(left, 200));
				} catch (InterruptedException exception) {
					throw new AssertionError(exception);
				}
			}
		}
	}

	/** Runs {@code look} and returns the texts the open screen draws, the first line naming it. */
	List<String> look() throws IOException {
		send("look");
		List<String> texts = new ArrayList<>();
		// Assumes the matched line starts with "look ", so a line such as "look PhoneScreen"
		// yields "PhoneScreen".
		texts.add(waitFor("look ").substring(5));
		int start = mark;
		waitFor("look end");
		synchronized (output) {
			// The sublist runs from just after the header up to, but not including, the "look end"
			// line.
			for (String line : output.subList(start, mark - 1)) {
				if (line.startsWith("text ")) {
					// With the split limited to four parts, the fourth keeps the drawn text whole,
					// spaces included; a "text" line with fewer parts contributes "".
					texts.add(line.split(" ", 4).length == 4 ? line.split(" ", 4)[3] : "");
				}
			}
		}
		return texts;
	}

	/** Ends the input, waits for the game to stop and returns everything it printed. */
	List<String> finish() throws IOException, InterruptedException {
		// Closing standard input is what lets the game reach the end of its commands and exit.
		input.close();
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new AssertionError("the game did not stop:\n" + String.join("\n", output));
		}
		// Joining the reader ensures the last lines printed before exit are in the list that gets
		// copied.
		reader.join(5_000);
		synchronized (output) {
			return new ArrayList<>(output);
		}
	}

	@Override
	public void close() {
		process.destroyForcibly();
	}
}
