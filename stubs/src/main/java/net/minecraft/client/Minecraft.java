// Stand-in of the game's Minecraft, for running the mod here: the client singleton and its tick.
// Nothing is rendered; the open screen is drawn into a recording GuiGraphicsExtractor each tick.
package net.minecraft.client;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
	private static Minecraft instance;

	public final File gameDirectory;
	public final Options options = new Options();
	public final Font font = new Font();
	public final Gui gui = new Gui(this);
	public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
	public final GameRenderer gameRenderer;
	public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
	public ClientLevel level = new ClientLevel();
	public LocalPlayer player;
	private final Window window;
	private final TextureManager textureManager = new TextureManager();
	private final SoundManager soundManager = new SoundManager();
	private final ServerData currentServer = new ServerData("127.0.0.1");
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private double mouseX;
	private double mouseY;
	private GuiGraphicsExtractor lastFrame = new GuiGraphicsExtractor();

	/** Opens the window and joins as "Steve", with a UUID derived from the name. */
	public Minecraft(File gameDirectory) {
		instance = this;
		this.gameDirectory = gameDirectory;
		window = new Window(854, 480, "MinePhone stand-in");
		gameRenderer = new GameRenderer(window);
		UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
		player = new LocalPlayer(level, new GameProfile(id, "Steve"), new ClientPacketListener());
		level.players().add(player);
	}

	public static Minecraft getInstance() {
		return instance;
	}

	/** One game tick. */
	public void tick() {
		org.lwjgl.glfw.GLFW.glfwPollEvents();
		handleKeybinds();
		if (player != null) {
			player.aiStep();
		}
		for (int n = tasks.size(); n > 0; n--) {
			tasks.poll().run();
		}
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
		Screen screen = gui.screen();
		if (screen != null) {
			// The game renders every frame outside its tick and also draws the world and HUD; here
			// tick only records the open screen, with a partial tick of 0.
			screen.extractRenderStateWithTooltipAndSubtitles(graphics, (int) mouseX, (int) mouseY, 0.0F);
		}
		lastFrame = graphics;
	}

	/**
	 * Empty here, so no binding acts, unlike the game, where this handles keys such as inventory,
	 * chat and the hotbar.
	 */
	private void handleKeybinds() {
	}

	/** Right click with the main hand item: does nothing more here. */
	public void startUseItem() {
	}

	/** Queues a task for the game thread (run in the next tick); safe from any thread. */
	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** Mouse position (GUI pixels) used for the frames rendered from now on. */
	public void setMouse(double x, double y) {
		mouseX = x;
		mouseY = y;
	}

	/** The frame drawn by the last tick (empty when no screen was open). */
	public GuiGraphicsExtractor lastFrame() {
		return lastFrame;
	}

	public Window getWindow() {
		return window;
	}

	public ClientPacketListener getConnection() {
		return player == null ? null : player.connection;
	}

	/**
	 * Always this fixed entry, where the game gives null when not on a server.
	 */
	public ServerData getCurrentServer() {
		return currentServer;
	}

	public TextureManager getTextureManager() {
		return textureManager;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}
}
