// Stand-in for the Fabric loader's API (own code, only what the mod uses).
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.fabricmc.loader.standin.Launch;

/**
 * The loader's view of the game: its config directory. The instance is set by the stand-in launcher.
 */
public interface FabricLoader {
	static FabricLoader getInstance() {
		return Launch.loader;
	}

	Path getConfigDir();
}
