// Stand-in of the game's Util, for running the mod here.
package net.minecraft.util;

import java.nio.file.Path;

public class Util {
	public static OS getPlatform() {
		// This is fixed here, while the game detects the running system.
		return OS.LINUX;
	}

	public enum OS {
		LINUX;

		/** Prints the path instead of opening a file manager. */
		public void openPath(Path path) {
			System.out.println("[open] " + path);
		}
	}
}
