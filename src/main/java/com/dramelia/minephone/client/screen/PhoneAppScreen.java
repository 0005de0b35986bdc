/*
 * Turns a chest menu into a phone-shaped list. init sizes the phone to the window and moves the
 * real slots out of view. Every frame, drawContent reads the slot items, draws rows from scrollRow
 * downward and records where each row landed. mouseClicked then tests the footer, the header
 * buttons and those recorded rows in that order, so what a click hits always matches the last
 * frame drawn. The protected layout fields and the lore helpers are shared with subclasses, which
 * read item lore as "key: value" lines.
 */
package com.dramelia.minephone.client.screen;

import com.dramelia.minephone.client.ui.PhoneNavIcons;
import com.dramelia.minephone.client.ui.PhoneStoryIcons;
import com.dramelia.minephone.client.ui.PhoneTooltip;
import com.dramelia.minephone.client.ui.UiDraw;
import com.mojang.authlib.GameProfile;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;

import org.joml.Matrix3x2fStack;

/**
 * Generic phone list over a server chest window: one row per non-empty slot 0..44, page buttons
 * from slots 48/50 and the Inicio/Volver/Cerrar footer. A row or button answers with a PICKUP
 * click on its slot, so the server decides what opens next. The named app screens extend it and
 * override the hooks (add, clickRow, back, drawContent, clickContent, scrollContent).
 */
public class PhoneAppScreen extends AbstractContainerScreen<ChestMenu> {
	/**
	 * kindFor only yields APP or CHAT; the other values are passed in by subclasses. The kind
	 * picks the empty-list text and the "+" tooltip, and decides whether the image button and the
	 * CHAT back path apply.
	 */
	public enum Kind {
		APP,
		CHAT,
		CONTACTS,
		MESSAGES,
		DEATHLOG,
		STORIES,
		STORY
	}

	/**
	 * Slots 48 and 50 are page arrows; each button is drawn and clickable only while its slot
	 * holds an item.
	 */
	private static final int PREV_SLOT = 48;
	protected static final int NEXT_SLOT = 50;
	/**
	 * Slots 0..44, five chest rows of nine, are list entries; higher slots are controls.
	 */
	private static final int ENTRY_SLOTS = 45;
	/**
	 * Extra lore lines are dropped, which also caps a row at 20 + 10 * 4 = 60 pixels high.
	 */
	private static final int MAX_LINES = 4;
	/**
	 * kindFor and headerFor both depend on this prefix, including its trailing space.
	 */
	private static final String PREFIX = "MinePhone ";
	// The conversation with one contact: "MinePhone Chat <peer>".
	private static final String CHAT_PREFIX = "MinePhone Chat ";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
	/**
	 * Spanish (Mexico) day and month names for the status bar date.
	 */
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("EEE d MMM", Locale.forLanguageTag("es-MX"));
	private static final Identifier SERVER_LOGO = Identifier.fromNamespaceAndPath("dramelia_minephone", "textures/gui/server_logo.png");

	private final Kind kind;
	private final String header;
	private final boolean hasAdd;

	/**
	 * Recomputed by computeLayout on every init; the protected ones bound the area that subclasses
	 * draw content in.
	 */
	private int phoneX, phoneY, phoneW, phoneH, screenY, screenW, screenH;
	protected int screenX, contentTop, contentBottom, contentX, contentW;
	/**
	 * Index into entries() of the first row drawn; it is clamped every frame because the entry
	 * count can shrink when the server refills the window.
	 */
	private int footerY, footerH, scrollRow;
	private Rect navHome, navBack, navClose, prevButton, nextButton, addButton, imageButton;
	/**
	 * Slot and on-screen rectangle of each row drawn in the last frame; clickContent hit-tests
	 * against these.
	 */
	private final List<Row> rows = new ArrayList<>();

	public PhoneAppScreen(ChestMenu menu, Inventory inventory, Component title, Kind kind, String header, boolean hasAdd) {
		// computeLayout replaces leftPos and topPos afterwards, so 500x340 is only the initial
		// image size.
		super(menu, inventory, title, 500, 340);
		this.kind = kind;
		this.header = header;
		this.hasAdd = hasAdd;
	}

	/** Null for any window that is not the phone's, so vanilla chests keep their own screen. */
	public static Kind kindFor(String title) {
		// A null or foreign title gives null; e.g. "MinePhone Contactos" gives APP and "MinePhone
		// Chat x" gives CHAT.
		if (title == null || !title.startsWith(PREFIX)) {
			return null;
		}
		return title.startsWith(CHAT_PREFIX) ? Kind.CHAT : Kind.APP;
	}

	public static String headerFor(String title) {
		// Precondition: the title starts with PREFIX, as kindFor checks, or substring throws;
		// "MinePhone Contactos" gives "Contactos".
		return title.substring(PREFIX.length()).trim();
	}

	// Only the conversation has a "+" (write a message) among the generic windows.
	public static boolean hasAddFor(String title) {
		return title.startsWith(CHAT_PREFIX);
	}

	@Override
	protected void init() {
		super.init();
		// Layout must exist before any draw or click, because the Rect fields start out null.
		computeLayout();
		hideSlots();
	}

	private void computeLayout() {
		// Same geometry as PhoneAdminListScreen: a 520x340 phone at most, bezel phoneW/40 in 8..12.
		phoneW = Math.min(width - 16, 520);
		phoneH = Math.min(height - 8, 340);
		phoneX = (width - phoneW) / 2;
		phoneY = (height - phoneH) / 2;
		leftPos = phoneX;
		topPos = phoneY;
		// A full 520-wide phone gives 520 / 40 = 13, clamped to 12; a 300-wide phone gives 7,
		// raised to 8.
		int bezel = Math.max(8, Math.min(12, phoneW / 40));
		screenX = phoneX + bezel;
		screenY = phoneY + bezel;
		screenW = phoneW - bezel * 2;
		screenH = phoneH - bezel * 2;
		// Smaller screens get a shorter header and footer; a full phone has screenH 340 - 24 =
		// 316, so it uses 48 and 22.
		int headerH = screenH < 260 ? 40 : 48;
		footerH = screenH < 280 ? 20 : 22;
		// The footer ends 8 px above the screen bottom, and the content area ends 6 px above the
		// footer.
		footerY = screenY + screenH - footerH - 8;
		contentTop = screenY + headerH;
		contentBottom = footerY - 6;
		contentX = screenX + 18;
		contentW = screenW - 36;

		int navGap = 8;
		// Three equal nav buttons, 70..120 wide. With screenW 496: (496 - 60 - 16) / 3 = 140,
		// capped at 120, and navStart = screenX + (496 - 376) / 2 = screenX + 60.
		int navWidth = Math.min(120, Math.max(70, (screenW - 60 - navGap * 2) / 3));
		int navStart = screenX + (screenW - (navWidth * 3 + navGap * 2)) / 2;
		navHome = new Rect(navStart, footerY, navWidth, footerH);
		navBack = new Rect(navStart + navWidth + navGap, footerY, navWidth, footerH);
		navClose = new Rect(navStart + (navWidth + navGap) * 2, footerY, navWidth, footerH);
		// Header buttons are 18 wide on a 24 px pitch counted from the right (image, add,
		// previous, next), all on the header text row.
		imageButton = new Rect(screenX + screenW - 116, screenY + 23, 18, 16);
		addButton = new Rect(screenX + screenW - 92, screenY + 23, 18, 16);
		prevButton = new Rect(screenX + screenW - 68, screenY + 23, 18, 16);
		nextButton = new Rect(screenX + screenW - 44, screenY + 23, 18, 16);
	}

	// Moves every slot off-screen; each replacement keeps its menu index so clicks still reach it.
	private void hideSlots() {
		for (int i = 0; i < menu.slots.size(); i++) {
			Slot old = menu.slots.get(i);
			// A fresh Slot does not carry the menu position. The index is copied so that
			// slotClicked still reports the right slot for the moved copy.
			Slot replaced = new Slot(old.container, old.getContainerSlot(), -1000, -1000);
			replaced.index = old.index;
			menu.slots.set(i, replaced);
		}
	}

	/**
	 * Draws nothing; extractRenderState draws the whole frame, including the dim backdrop.
	 */
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		// Order matters: the dim backdrop, then body, inner bezel and screen gradient, each
		// painting over the previous one.
		graphics.fill(0, 0, width, height, 0xB4000000);
		// The corner radius scales with width: 520 / 16 = 32, kept within 20..34.
		int radius = Math.max(20, Math.min(34, phoneW / 16));
		UiDraw.softShadow(graphics, phoneX, phoneY, phoneW, phoneH, radius);
		UiDraw.roundedRect(graphics, phoneX, phoneY, phoneW, phoneH, radius, 0xFF05070B);
		UiDraw.roundedRect(graphics, phoneX + 3, phoneY + 3, phoneW - 6, phoneH - 6, radius - 3, 0xFF141B27);
		UiDraw.roundedGradient(graphics, screenX, screenY, screenW, screenH, Math.max(16, radius - 7), 0xFF0A101C, 0xFF101C30);
		UiDraw.outline(graphics, phoneX, phoneY, phoneW, phoneH, radius, 0x26FFFFFF);
		// Header, content, nav buttons and their tooltips are all clipped to the screen area, so
		// long text or scrolled rows cannot spill onto the bezel.
		graphics.enableScissor(screenX, screenY, screenX + screenW, screenY + screenH);
		drawHeader(graphics, mouseX, mouseY);
		drawContent(graphics, mouseX, mouseY);
		drawNav(graphics, navHome, PhoneNavIcons.Kind.HOME, "Inicio", mouseX, mouseY);
		drawNav(graphics, navBack, PhoneNavIcons.Kind.BACK, "Volver", mouseX, mouseY);
		drawNav(graphics, navClose, PhoneNavIcons.Kind.CLOSE, "Cerrar", mouseX, mouseY);
		graphics.disableScissor();
	}

	private void drawHeader(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		graphics.blit(SERVER_LOGO, screenX + 12, screenY + 6, screenX + 28, screenY + 22, 0.0F, 1.0F, 0.0F, 1.0F);
		// Read from the player's local clock on every frame.
		String status = LocalDate.now().format(DATE) + "  " + LocalTime.now().format(TIME);
		text(graphics, status, screenX + (screenW - font.width(status)) / 2, screenY + 9, 0xFFFFFFFF, true);
		int right = screenX + screenW - 14;
		int barY = screenY + 11;
		// Four signal bars, each 3 px wide and 2 px taller than the last: heights 1, 3, 5 and 7.
		for (int i = 0; i < 4; i++) {
			graphics.fill(right - 58 + i * 4, barY + 8 - i * 2, right - 55 + i * 4, barY + 9, 0xFFE2E8F0);
		}
		text(graphics, "5G", right - 40, barY - 2, 0xFFE2E8F0, false);
		UiDraw.roundedRect(graphics, right - 17, barY, 19, 10, 2, 0x66FFFFFF);
		graphics.fill(right - 16, barY + 1, right, barY + 9, 0xFF0B1220);
		graphics.fill(right - 15, barY + 2, right - 4, barY + 8, 0xFF34D399);

		// 160 px on the right are kept free for the header buttons.
		text(graphics, fit(header, screenW - 160), screenX + 16, screenY + 24, 0xFFFFFFFF, true);
		if (hasAdd) {
			drawButton(graphics, addButton, "+", kind == Kind.CHAT ? "Escribir mensaje" : "Agregar", mouseX, mouseY);
		}
		if (kind == Kind.CHAT) {
			drawButton(graphics, imageButton, "", "Enviar imagen", mouseX, mouseY);
			PhoneStoryIcons.icon(graphics, PhoneStoryIcons.Kind.CAMERA, imageButton.x() + 9, imageButton.y() + 8, 12);
		}
		// The same filled check guards the click in mouseClicked, so a hidden arrow can never be
		// hit.
		if (filled(PREV_SLOT)) {
			drawButton(graphics, prevButton, "<", "Pagina anterior", mouseX, mouseY);
		}
		if (filled(NEXT_SLOT)) {
			drawButton(graphics, nextButton, ">", "Pagina siguiente", mouseX, mouseY);
		}
		graphics.fill(screenX + 16, contentTop - 8, screenX + screenW - 16, contentTop - 7, 0x33FFFFFF);
	}

	private void drawButton(GuiGraphicsExtractor graphics, Rect rect, String label, String tooltip, int mouseX, int mouseY) {
		boolean hover = rect.contains(mouseX, mouseY);
		UiDraw.roundedRect(graphics, rect.x(), rect.y(), rect.w(), rect.h(), 5, hover ? 0x55FFFFFF : 0x33FFFFFF);
		// The image button passes an empty label and draws its camera icon afterwards.
		if (!label.isEmpty()) {
			text(graphics, label, rect.x() + (rect.w() - font.width(label)) / 2, rect.y() + 4, hover ? 0xFFFFFFFF : 0xFFCBD5E1, true);
		}
		if (hover) {
			PhoneTooltip.show(graphics, font, tooltip, mouseX, mouseY);
		}
	}

	private void drawNav(GuiGraphicsExtractor graphics, Rect rect, PhoneNavIcons.Kind icon, String label, int mouseX, int mouseY) {
		boolean hover = rect.contains(mouseX, mouseY);
		PhoneNavIcons.button(graphics, rect.x(), rect.y(), rect.w(), rect.h(), icon, hover);
		if (hover) {
			PhoneTooltip.show(graphics, font, label, mouseX, mouseY);
		}
	}

	/** The list of rows; the stories screens draw their own content instead. */
	protected void drawContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		// Rebuilt every frame; clicks hit-test the rows of the last frame drawn.
		rows.clear();
		List<Integer> entries = entries();
		if (entries.isEmpty()) {
			text(graphics, emptyText(), screenX + 28, contentTop + 20, 0xFF64748B, false);
			return;
		}
		// Clamp before drawing, because the list may have shrunk since the last scroll.
		int maxScroll = maxScroll(entries);
		scrollRow = Math.max(0, Math.min(scrollRow, maxScroll));
		int y = contentTop + 3;
		for (int index = scrollRow; index < entries.size(); index++) {
			ItemStack stack = item(entries.get(index));
			Rect rect = new Rect(contentX, y, contentW, rowHeight(stack));
			// The first row that would cross contentBottom ends the loop, so a shorter later row
			// never fills the gap. Rows not drawn get no hit area.
			if (rect.y() + rect.h() > contentBottom) {
				break;
			}
			rows.add(new Row(entries.get(index), rect));
			drawRow(graphics, rect, stack, rect.contains(mouseX, mouseY));
			y += rect.h();
		}
		if (maxScroll > 0) {
			int trackX = screenX + screenW - 8;
			int trackY = contentTop + 4;
			int trackH = contentBottom - contentTop - 8;
			// The thumb size is the share of entries visible, at least 10 px; e.g. 5 of 20 entries
			// on a 200 px track gives 50.
			int thumbH = Math.max(10, trackH * rows.size() / entries.size());
			UiDraw.roundedRect(graphics, trackX, trackY, 2, trackH, 1, 0x22FFFFFF);
			// Maps scrollRow 0..maxScroll onto the free part of the track; the maxScroll > 0 guard
			// keeps this from dividing by zero.
			UiDraw.roundedRect(graphics, trackX, trackY + (trackH - thumbH) * scrollRow / maxScroll, 2, thumbH, 1, 0x77FFFFFF);
		}
	}

	private String emptyText() {
		return switch (kind) {
			case CONTACTS -> "Sin contactos.";
			case MESSAGES -> "Sin conversaciones.";
			case CHAT -> "Sin mensajes.";
			case DEATHLOG -> "Sin muertes registradas.";
			default -> "Nada por aqui.";
		};
	}

	private void drawRow(GuiGraphicsExtractor graphics, Rect rect, ItemStack stack, boolean hover) {
		if (hover) {
			// One pixel short so the highlight stops above the row's divider line.
			UiDraw.roundedRect(graphics, rect.x(), rect.y(), rect.w(), rect.h() - 1, 8, 0x22FFFFFF);
		}
		Matrix3x2fStack pose = graphics.pose();
		pose.pushMatrix();
		pose.translate(rect.x() + 5, rect.y() + 5);
		// 1.4x turns the 16 px item into about 22 px, which is why the text starts at x + 34.
		pose.scale(1.4F, 1.4F);
		graphics.item(stack, 0, 0);
		pose.popMatrix();
		int textX = rect.x() + 34;
		text(graphics, fit(stack.getHoverName().getString(), rect.w() - 44), textX, rect.y() + 4, 0xFFFFFFFF, true);
		List<String> lines = lines(stack);
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			// Status lines that isOnline accepts get their own colour; every other line is muted.
			int color = isOnline(line) ? 0xFF34D399 : 0xFF94A3B8;
			text(graphics, fit(line, rect.w() - 44), textX, rect.y() + 16 + i * 10, color, false);
		}
		// A divider along the row's bottom pixel, from the text column to 10 px before the right
		// edge.
		graphics.fill(textX, rect.y() + rect.h() - 1, rect.x() + rect.w() - 10, rect.y() + rect.h(), 0x1AFFFFFF);
	}

	// The lore lines a row shows (at most 4); an "imagen:" line reads as a hint instead of its id.
	private List<String> lines(ItemStack stack) {
		List<String> lines = new ArrayList<>();
		for (Component line : lore(stack)) {
			String value = line.getString();
			lines.add(value.startsWith("imagen:") ? "Imagen - clic para verla" : value);
		}
		// subList returns a view of the list built above; callers only read it.
		return lines.size() > MAX_LINES ? lines.subList(0, MAX_LINES) : lines;
	}

	private int rowHeight(ItemStack stack) {
		// Two lore lines give 40; zero or one line give the floor of 30.
		return Math.max(30, 20 + 10 * lines(stack).size());
	}

	private List<Integer> entries() {
		List<Integer> result = new ArrayList<>();
		for (int slot = 0; slot < ENTRY_SLOTS; slot++) {
			if (filled(slot)) {
				result.add(slot);
			}
		}
		return result;
	}

	// Rows have different heights, so the last scroll position is the first entry from which the
	// rest of the list fits.
	private int maxScroll(List<Integer> entries) {
		int space = contentBottom - contentTop - 3;
		int index = entries.size();
		// Walks back from the last entry while it still fits. With space 100 and five rows of 30:
		// 100 → 70 → 40 → 10 leaves index 2, so entries 2..4 fill the view exactly as drawContent
		// would lay them out.
		while (index > 0 && space >= rowHeight(item(entries.get(index - 1)))) {
			space -= rowHeight(item(entries.get(--index)));
		}
		return index;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		double x = event.x();
		double y = event.y();
		// The nav buttons react to any mouse button; the header buttons and rows react to the left
		// button only.
		if (navHome.contains(x, y)) {
			openPhone();
			return true;
		}
		if (navBack.contains(x, y)) {
			back();
			return true;
		}
		if (navClose.contains(x, y)) {
			onClose();
			return true;
		}
		if (event.button() == 0) {
			if (hasAdd && addButton.contains(x, y)) {
				add();
				return true;
			}
			if (kind == Kind.CHAT && imageButton.contains(x, y)) {
				String peer = peer();
				// The peer is captured into the callback, which runs after this screen has closed.
				onClose();
				PhoneGalleryScreen.openPicker(shot -> PhoneTextEditScreen.openImage(peer, shot));
				return true;
			}
			if (filled(PREV_SLOT) && prevButton.contains(x, y)) {
				clickPage(PREV_SLOT);
				return true;
			}
			if (filled(NEXT_SLOT) && nextButton.contains(x, y)) {
				clickPage(NEXT_SLOT);
				return true;
			}
			if (clickContent(x, y)) {
				return true;
			}
		}
		// Always consumed, so the hidden container never gets a click of its own.
		if (!new Rect(phoneX, phoneY, phoneW, phoneH).contains(x, y)) {
			onClose();
		}
		return true;
	}

	protected boolean clickContent(double x, double y) {
		for (Row row : rows) {
			if (row.rect().contains(x, y)) {
				// The item is read again at click time, not taken from the frame that drew the
				// row. Rows touch at their shared edge, and Rect.contains is inclusive, so on that
				// pixel the earlier row wins.
				clickRow(row.slot(), item(row.slot()));
				return true;
			}
		}
		return false;
	}

	/** A row goes to the server; in a conversation an image message opens in the viewer. */
	protected void clickRow(int slot, ItemStack stack) {
		String image = loreValue(stack, "imagen");
		// loreValue returns "" when there is no image line, so ordinary messages fall through to a
		// slot click.
		if (kind == Kind.CHAT && !image.isEmpty()) {
			// Handed to the viewer together with the image id.
			String back = "phone message " + peer();
			onClose();
			Minecraft.getInstance().gui.setScreen(new PhoneAttachmentViewerScreen(image, back));
			return;
		}
		clickSlot(slot);
	}

	/** The header "+"; in a conversation it writes a text message. */
	protected void add() {
		// Only CHAT opens an editor here; for any other kind "+" does nothing unless a subclass
		// overrides add.
		if (kind == Kind.CHAT) {
			String peer = peer();
			onClose();
			PhoneTextEditScreen.open("sms:" + peer, "Mensaje a " + peer, "", 500, "phone message " + peer);
		}
	}

	protected void back() {
		// From a conversation, back asks the server for the conversation list; every other kind
		// returns to the local home screen.
		if (kind == Kind.CHAT) {
			sendCommand("phone messages");
		} else {
			openPhone();
		}
	}

	protected void clickPage(int slot) {
		clickSlot(slot);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		// Only wheel movement over the content area is offered to scrollContent; anything else, or
		// a false return, goes to vanilla handling.
		if (scrollY != 0.0D && new Rect(contentX, contentTop, contentW, contentBottom - contentTop).contains(mouseX, mouseY)
				&& scrollContent(mouseX, mouseY, scrollY)) {
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	// One entry per wheel notch; a positive amount (wheel up) moves toward the top.
	protected boolean scrollContent(double x, double y, double amount) {
		// E.g. at scrollRow 0 a wheel-up notch stays at 0, and at maxScroll a wheel-down notch
		// stays there.
		scrollRow = Math.max(0, Math.min(maxScroll(entries()), scrollRow + (amount > 0 ? -1 : 1)));
		return true;
	}

	// The peer of a conversation window, the rest of its title.
	private String peer() {
		// Only called when kind is CHAT, whose title kindFor matched; a shorter title would make
		// substring throw.
		return getTitle().getString().substring(CHAT_PREFIX.length()).trim();
	}

	private void openPhone() {
		onClose();
		Minecraft.getInstance().gui.setScreen(new PhoneScreen(-1));
	}

	protected void sendCommand(String command) {
		Minecraft client = Minecraft.getInstance();
		// Without a player the command is silently dropped.
		if (client.player != null) {
			client.player.connection.sendCommand(command);
		}
	}

	// Empty slots are ignored, like the hidden page buttons.
	protected void clickSlot(int slotIndex) {
		if (filled(slotIndex)) {
			// Button 0 with PICKUP, sent through the menu with the slot's copied index.
			slotClicked(menu.getSlot(slotIndex), 0, 0, ContainerInput.PICKUP);
		}
	}

	protected ItemStack item(int slotIndex) {
		Slot slot = menu.getSlot(slotIndex);
		// A null slot reads as EMPTY, so filled() is false for it.
		return slot == null ? ItemStack.EMPTY : slot.getItem();
	}

	protected boolean filled(int slotIndex) {
		return !item(slotIndex).isEmpty();
	}

	protected static List<Component> lore(ItemStack stack) {
		if (stack.isEmpty()) {
			return List.of();
		}
		ItemLore lore = stack.get(DataComponents.LORE);
		return lore == null ? List.of() : lore.lines();
	}

	// A status lore line such as "En linea" (any case), drawn green and read as online.
	protected static boolean isOnline(String line) {
		// Locale.ROOT keeps the lower-casing independent of the player's language.
		return line.toLowerCase(Locale.ROOT).startsWith("en linea");
	}

	/** The trimmed value of the first lore line "key: value", or "" when there is none. */
	protected static String loreValue(ItemStack stack, String key) {
		for (Component line : lore(stack)) {
			String value = line.getString();
			if (value.startsWith(key + ":")) {
				// Matching is case-sensitive and needs the colon right after the key: with "tel:
				// 555" the key "tel" yields "555", but "telefono: 555" does not match it.
				return value.substring(key.length() + 1).trim();
			}
		}
		return "";
	}

	protected static long number(String value) {
		try {
			// Blank or non-numeric text, including the "" of a missing lore line, reads as 0.
			return Long.parseLong(value.trim());
		} catch (NumberFormatException exception) {
			return 0L;
		}
	}

	/** The UUID of a head's profile, the way PhoneProfileScreen reads it; null without one. */
	protected static UUID profileId(ItemStack stack) {
		// An empty stack, a stack without a profile, or a profile without a partial profile all
		// give null.
		ResolvableProfile profile = stack.isEmpty() ? null : stack.get(DataComponents.PROFILE);
		GameProfile partial = profile == null ? null : profile.partialProfile();
		return partial == null ? null : partial.id();
	}

	/** A story item of the Historias/Historia windows (layout in the README). */
	protected static PhoneStoriesCache.Story story(ItemStack stack) {
		String name = stack.getHoverName().getString();
		UUID owner = profileId(stack);
		// The owner falls back to the display name when no profile id exists. Missing fields
		// become "" or 0, the counts are narrowed to int, and only "true" in any case counts as
		// liked.
		return new PhoneStoriesCache.Story(loreValue(stack, "id"), owner == null ? name : owner.toString(), name,
				loreValue(stack, "imagen"), loreValue(stack, "texto"), number(loreValue(stack, "fecha")),
				(int) number(loreValue(stack, "likes")), (int) number(loreValue(stack, "comentarios")),
				"true".equalsIgnoreCase(loreValue(stack, "liked")));
	}

	// A story image, or a camera placeholder while PhoneAttachments has not loaded it yet.
	protected void drawHero(GuiGraphicsExtractor graphics, String attachmentId, int x, int y, int w, int h) {
		graphics.fill(x, y, x + w, y + h, 0xFF0B1220);
		// An empty id never calls PhoneAttachments, so the placeholder shows without starting a
		// load.
		Identifier hero = attachmentId.isEmpty() ? null : PhoneAttachments.hero(attachmentId);
		if (hero != null) {
			graphics.blit(hero, x, y, x + w, y + h, 0.0F, 1.0F, 0.0F, 1.0F);
		} else {
			PhoneStoryIcons.icon(graphics, PhoneStoryIcons.Kind.CAMERA, x + w / 2, y + h / 2, 16);
		}
	}

	// Heart and comment counters on one line centred at cy: heart at x..x+38, comments at x+40..x+78.
	protected void drawCounts(GuiGraphicsExtractor graphics, PhoneStoriesCache.Story story, int x, int cy) {
		// The filled heart marks a story the player liked; each count sits 9 px right of its
		// icon's centre.
		PhoneStoryIcons.icon(graphics, story.liked() ? PhoneStoryIcons.Kind.HEART_FILLED : PhoneStoryIcons.Kind.HEART, x + 6, cy, 11);
		text(graphics, String.valueOf(story.likes()), x + 15, cy - 4, 0xFFE2E8F0, false);
		PhoneStoryIcons.icon(graphics, PhoneStoryIcons.Kind.COMMENT, x + 46, cy, 11);
		text(graphics, String.valueOf(story.comments()), x + 55, cy - 4, 0xFFE2E8F0, false);
	}

	protected String fit(String value, int maxWidth) {
		// A null value or a width of 6 or less gives "". Longer text is cut to at most maxWidth -
		// 4 and gets ".." appended.
		if (value == null || maxWidth <= 6) {
			return "";
		}
		if (font.width(value) <= maxWidth) {
			return value;
		}
		return font.plainSubstrByWidth(value, Math.max(4, maxWidth - 4)) + "..";
	}

	protected void text(GuiGraphicsExtractor graphics, String value, int x, int y, int color, boolean bold) {
		MutableComponent component = Component.literal(value);
		if (bold) {
			// Bold is a style on the literal component; the colour is passed separately to
			// graphics.text.
			component = component.withStyle(ChatFormatting.BOLD);
		}
		graphics.text(font, component, x, y, color);
	}

	/**
	 * The slot a drawn row stands for and where it was drawn, kept until the next frame.
	 */
	private record Row(int slot, Rect rect) {
	}

	/** Hit areas; both edges are inclusive, as in PhoneAdminListScreen. */
	protected record Rect(int x, int y, int w, int h) {
		public boolean contains(double mouseX, double mouseY) {
			// Width 18 at x covers x..x+18, so neighbouring rects share their boundary pixel.
			return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
		}
	}
}
