// Stand-in launcher (own code): starts Mixin, the mod's entrypoints and the stand-in game.
package net.fabricmc.loader.standin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

/**
 * Main class: {@code Launch [gameDir]} (default "run"). Reads fabric.mod.json from the class path,
 * applies its mixins, runs its client entrypoints, then the game's main.
 */
public final class Launch {
	/** What FabricLoader.getInstance() returns. */
	public static FabricLoader loader;

	private Launch() {
	}

	public static void main(String[] args) throws Throwable {
		Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
		Path configDir = gameDir.resolve("config");
		Files.createDirectories(configDir);
		Files.createDirectories(gameDir.resolve("screenshots"));
		loader = () -> configDir;

		JsonObject mod;
		try (InputStream in = Launch.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
			mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}

		MixinBootstrap.init();
		// Each entry is read as a plain string, whereas Fabric Loader also accepts an object with
		// config and environment fields, which getAsString rejects here.
		for (JsonElement config : mod.getAsJsonArray("mixins")) {
			Mixins.addConfiguration(config.getAsString());
		}
		StandinMixinService service = (StandinMixinService) MixinService.getService();
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		// A missing @Mixin target is an error, not a warning.
		MixinEnvironment.getDefaultEnvironment().setOption(MixinEnvironment.Option.DEBUG_TARGETS, true);
		service.gotoDefaultPhase();
		GameClassLoader gameLoader = new GameClassLoader(Launch.class.getClassLoader(), service.createTransformer());
		service.gameLoader = gameLoader;
		Thread.currentThread().setContextClassLoader(gameLoader);

		// Each entry must name a class with a no-argument constructor, whereas Fabric Loader also
		// accepts objects with an adapter and a value, and Class::member references.
		for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
			Class<?> type = gameLoader.loadClass(entrypoint.getAsString());
			((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
		}
		// Loads every mixin target now, so a mixin that does not apply stops the start here.
		MixinEnvironment.getCurrentEnvironment().audit();
		if (StandinMixinService.errors > 0) {
			System.err.println("[mixin] ERROR: " + StandinMixinService.errors + " mixin error(s), see above; not starting the game");
			System.exit(1);
		}

		MethodHandles.publicLookup()
			.findStatic(gameLoader.loadClass("net.minecraft.client.main.Main"), "main", MethodType.methodType(void.class, String[].class))
			.invokeExact(new String[] {gameDir.toString()});
	}
}
