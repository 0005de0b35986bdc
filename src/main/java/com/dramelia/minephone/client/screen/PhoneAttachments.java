package com.dramelia.minephone.client.screen;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

/**
 * Imagenes de mensajes e historias. Las imagenes no caben en comandos ni en el chat: al abrir el
 * telefono ("phone viewsync") el servidor anuncia con un MPA1 la direccion HTTP de su almacen de
 * imagenes y un token, y las subidas y descargas van por ahi.
 */
public final class PhoneAttachments {

	public static final String MARKER = "\u0002MPA1|";
	private static final String TOKEN_HEADER = "X-MinePhone-Token";

	private record Store(String url, String token) {}

	// Story image loaded as a texture, keyed by attachment id.
	private record Hero(Identifier id, DynamicTexture texture) {}

	private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
	private static final ExecutorService IO = Executors.newFixedThreadPool(2, runnable -> {
		Thread thread = new Thread(runnable, "MinePhone-Attachments");
		thread.setDaemon(true);
		return thread;
	});
	private static final AtomicInteger TEXTURE_IDS = new AtomicInteger();

	private static volatile Store store;

	// Heroes are only touched on the client thread. TRIED holds every id whose load is running or
	// has failed, so a broken image is not fetched again every frame.
	private static final Map<String, Hero> HEROES = new HashMap<>();
	private static final Set<String> TRIED = new HashSet<>();
	// Bumped by releaseHeroes, so a load that finishes afterwards is dropped instead of registered.
	private static int generation;

	private PhoneAttachments() {
	}

	/** Claims "\u0002MPA1|<url>|<token>". */
	public static boolean handle(String raw) {
		if (raw == null || !raw.startsWith(MARKER)) {
			return false;
		}
		String[] parts = raw.substring(MARKER.length()).split("\\|", -1);
		if (parts.length >= 2 && !parts[0].isEmpty() && !parts[1].isEmpty()) {
			store = new Store(parts[0], parts[1]);
		}
		return true;
	}

	public static boolean ready() {
		return store != null;
	}

	/** Forgets the server's address and token (new connection). */
	public static void clear() {
		store = null;
	}

	/**
	 * Uploads the shot's PNG off the client thread. {@code onId} gets the server's id and
	 * {@code onError} a short message, both on the client thread.
	 */
	public static void upload(PhoneGalleryScreen.Shot shot, String kind, Consumer<String> onId, Consumer<String> onError) {
		IO.submit(() -> {
			try {
				HttpRequest request = request("/upload?kind=" + kind)
						.POST(HttpRequest.BodyPublishers.ofFile(shot.path())).build();
				HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
				if (response.statusCode() != 200 || response.body().isBlank()) {
					throw new IOException("HTTP " + response.statusCode());
				}
				String id = response.body().trim();
				Minecraft.getInstance().execute(() -> onId.accept(id));
			} catch (Throwable exception) {
				String message = ready() ? "No pude subir la imagen." : "Abre el telefono de nuevo para subir imagenes.";
				Minecraft.getInstance().execute(() -> onError.accept(message));
			}
		});
	}

	/** Blocking: the PNG bytes of an attachment. */
	public static byte[] fetchOriginal(String attachmentId) throws IOException, InterruptedException {
		HttpRequest request = request("/image/" + URLEncoder.encode(attachmentId, StandardCharsets.UTF_8)).GET().build();
		HttpResponse<byte[]> response = HTTP.send(request, HttpResponse.BodyHandlers.ofByteArray());
		if (response.statusCode() == 404) {
			throw new IOException("La imagen ya no existe.");
		}
		if (response.statusCode() != 200) {
			throw new IOException("No pude descargar la imagen (HTTP " + response.statusCode() + ").");
		}
		return response.body();
	}

	/** Writes the image under screenshots/ as a .png, so the Gallery lists it. */
	public static Path saveToScreenshots(String attachmentId, byte[] data) throws IOException {
		Path dir = Minecraft.getInstance().gameDirectory.toPath().resolve("screenshots");
		Files.createDirectories(dir);
		// The id only names the file; anything but letters, digits, '-' and '_' becomes '_'.
		String name = "minephone_" + attachmentId.replaceAll("[^A-Za-z0-9_-]", "_") + ".png";
		return Files.write(dir.resolve(name), data);
	}

	/**
	 * Texture of a story image once loaded; otherwise null, and the load starts once (not before
	 * the server has announced its store).
	 */
	public static Identifier hero(String attachmentId) {
		Hero hero = HEROES.get(attachmentId);
		if (hero != null) {
			return hero.id();
		}
		if (!ready() || !TRIED.add(attachmentId)) {
			return null;
		}
		int started = generation;
		IO.submit(() -> {
			try {
				NativeImage image = NativeImage.read(new ByteArrayInputStream(fetchOriginal(attachmentId)));
				Minecraft.getInstance().execute(() -> {
					if (started != generation) {
						image.close();
						return;
					}
					DynamicTexture texture = new DynamicTexture(() -> "phone_hero_" + attachmentId, image);
					Identifier id = Identifier.fromNamespaceAndPath("dramelia_minephone", "phone_attach/hero_" + TEXTURE_IDS.incrementAndGet());
					Minecraft.getInstance().getTextureManager().register(id, texture);
					HEROES.put(attachmentId, new Hero(id, texture));
				});
			} catch (Throwable ignored) {
				// The id stays in TRIED, so it is not asked for again until releaseHeroes.
			}
		});
		return null;
	}

	/** Frees every loaded hero texture and forgets failed loads. */
	public static void releaseHeroes() {
		generation++;
		TextureManager textures = Minecraft.getInstance().getTextureManager();
		for (Hero hero : HEROES.values()) {
			textures.release(hero.id());
			hero.texture().close();
		}
		HEROES.clear();
		TRIED.clear();
	}

	private static HttpRequest.Builder request(String path) throws IOException {
		Store current = store;
		if (current == null) {
			throw new IOException("Abre el telefono de nuevo para ver imagenes.");
		}
		return HttpRequest.newBuilder(URI.create(current.url() + path))
				.timeout(Duration.ofSeconds(30))
				.header(TOKEN_HEADER, current.token());
	}
}
