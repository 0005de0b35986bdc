// Stand-in of the game's main loop (own code): 20 ticks a second, one console line per tick.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.client.Minecraft;

import standin.host.Console;

/**
 * {@code Main <gameDir>}: starts the game, queues the lines typed on standard input and runs them
 * on the game thread, at most one per tick; stops once standard input ends and the queue is empty.
 */
public final class Main {
	private static final LinkedBlockingQueue<String> LINES = new LinkedBlockingQueue<>();
	private static volatile boolean eof;

	private Main() {
	}

	public static void main(String[] args) throws InterruptedException {
		// The game folder is the first plain argument here, where the game's own Main reads it
		// from the --gameDir option.
		Minecraft minecraft = new Minecraft(new File(args.length > 0 ? args[0] : "run"));
		Console console = new Console(minecraft);
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null; ) {
					LINES.add(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			eof = true;
		}, "stdin");
		reader.setDaemon(true);
		reader.start();
		System.out.println("[game] ready");

		long next = System.nanoTime();
		while (true) {
			if (console.ticks > 0) {
				console.ticks--;
			} else {
				// eof is read before polling: once it is set, every line is already queued.
				boolean ended = eof;
				String line = LINES.poll();
				if (line != null) {
					console.run(line);
				} else if (ended) {
					System.out.println("[game] stopped");
					System.exit(0);
				}
			}
			try {
				minecraft.tick();
			} catch (Throwable t) {
				// A screen that fails to draw (or a queued task that fails) does not stop the game.
				t.printStackTrace();
				System.out.println("[console] error " + t);
			}
			next += 50_000_000L;
			long wait = next - System.nanoTime();
			if (wait > 0) {
				Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
			} else {
				next = System.nanoTime();
			}
		}
	}
}
