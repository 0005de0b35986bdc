/*
 * Each frame, sync rebuilds the story list from slots 0..44 and hands it to PhoneStoriesCache only
 * when the page key changes; the tray and feed are then drawn from that cache, not from the slots.
 * Both scroll positions live in the cache and ease toward a target every frame, while the wheel
 * only moves the target. Drawing records a Hit for each visible bubble and card, plus an optional
 * "Ver mas" rect, and clickContent tests clicks against those.
 */
package com.dramelia.minephone.client.screen;

import com.dramelia.minephone.client.ui.UiDraw;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

/**
 * "MinePhone Historias": feeds the story items of the window into PhoneStoriesCache and shows its
 * tray (one bubble per author) above the feed. A bubble or card opens that story through the
 * server, "+" publishes a new one, and scrolling past the end asks for the next page (slot 50).
 */
public class PhoneStoriesScreen extends PhoneAppScreen {
	/**
	 * Its "pagina" lore line carries the page number; until this slot is filled, nothing is
	 * applied.
	 */
	private static final int PAGE_SLOT = 49;
	private static final int TRAY_H = 46;
	private static final int BUBBLE_STEP = 46;
	/**
	 * Cards sit 62 px apart and are 58 high, leaving a 4 px gap; the 54-high hero fits inside with
	 * 2 px margins.
	 */
	private static final int CARD_H = 62;
	private static final int MORE_H = 18;

	private final List<Hit> hits = new ArrayList<>();
	/**
	 * The last key handed to the cache. It is compared with equals, so a refresh with identical
	 * contents is not applied again.
	 */
	private Object applied;
	private Rect moreRect;

	public PhoneStoriesScreen(ChestMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, Kind.STORIES, "Historias", true);
		PhoneStoriesCache.beginSession();
	}

	// Items can arrive after the window opens, so the page is applied again whenever it changes,
	// but only once its page item is there: applied as page 0, a later page would jump to the front.
	// An empty page is applied too, so the feed learns that there is nothing more.
	private void sync() {
		List<PhoneStoriesCache.Story> stories = new ArrayList<>();
		for (int slot = 0; slot < 45; slot++) {
			if (!loreValue(item(slot), "id").isEmpty()) {
				stories.add(story(item(slot)));
			}
		}
		if (!filled(PAGE_SLOT)) {
			return;
		}
		int page = (int) number(loreValue(item(PAGE_SLOT), "pagina"));
		// Same page, same next-slot state and equal stories give an equal key, and nothing is
		// re-applied.
		Object key = List.of(page, filled(NEXT_SLOT), stories);
		if (!key.equals(applied)) {
			applied = key;
			PhoneStoriesCache.applyPage(page, page > 0, filled(NEXT_SLOT), stories);
		}
	}

	@Override
	protected void drawContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		sync();
		hits.clear();
		moreRect = null;
		drawTray(graphics, mouseX, mouseY);
		drawFeed(graphics, mouseX, mouseY);
	}

	private void drawTray(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		List<PhoneStoriesCache.Group> groups = PhoneStoriesCache.groups();
		// The stored target is left as is, so a list that is still filling keeps its position.
		double scroll = ease(PhoneStoriesCache.trayScroll(), Math.min(PhoneStoriesCache.trayTarget(), maxTray(groups.size())));
		PhoneStoriesCache.setTrayScroll(scroll, PhoneStoriesCache.trayTarget());
		graphics.enableScissor(contentX, contentTop, contentX + contentW, contentTop + TRAY_H);
		for (int i = 0; i < groups.size(); i++) {
			PhoneStoriesCache.Group group = groups.get(i);
			// Bubbles sit BUBBLE_STEP apart, starting 20 px in, shifted left by the scroll;
			// off-view bubbles are skipped and get no Hit.
			int cx = contentX + 20 + i * BUBBLE_STEP - (int) scroll;
			Rect rect = new Rect(cx - 20, contentTop, 40, TRAY_H - 2);
			if (rect.x() + rect.w() < contentX || rect.x() > contentX + contentW) {
				continue;
			}
			// A bubble opens the group's newest story.
			hits.add(new Hit(rect, group.newest()));
			boolean hover = rect.contains(mouseX, mouseY);
			UiDraw.circle(graphics, cx, contentTop + 16, 16, hover ? 0xFFF472B6 : 0xFFE1306C);
			UiDraw.circle(graphics, cx, contentTop + 16, 14, 0xFF1E293B);
			String owner = group.ownerName() == null ? "" : group.ownerName();
			String initial = owner.isEmpty() ? "?" : owner.substring(0, 1).toUpperCase(Locale.ROOT);
			text(graphics, initial, cx - font.width(initial) / 2, contentTop + 12, 0xFFFFFFFF, true);
			String name = fit(owner, 44);
			text(graphics, name, cx - font.width(name) / 2, contentTop + 35, 0xFFCBD5E1, false);
		}
		graphics.disableScissor();
	}

	private void drawFeed(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		List<PhoneStoriesCache.Story> feed = PhoneStoriesCache.ordered();
		int top = feedTop();
		graphics.fill(contentX, top - 3, contentX + contentW, top - 2, 0x1AFFFFFF);
		if (feed.isEmpty()) {
			text(graphics, "Sin historias. Toca + para publicar una.", contentX + 10, top + 10, 0xFF64748B, false);
			return;
		}
		double scroll = ease(PhoneStoriesCache.feedScroll(), Math.min(PhoneStoriesCache.feedTarget(), maxFeed(feed.size())));
		PhoneStoriesCache.setFeedScroll(scroll, PhoneStoriesCache.feedTarget());
		graphics.enableScissor(contentX, top, contentX + contentW, contentBottom);
		for (int i = 0; i < feed.size(); i++) {
			// Cards fully outside the feed area are skipped, so they get no Hit either.
			int y = top + i * CARD_H - (int) scroll;
			if (y + CARD_H < top || y > contentBottom) {
				continue;
			}
			PhoneStoriesCache.Story story = feed.get(i);
			Rect card = new Rect(contentX, y, contentW, CARD_H - 4);
			// Clicks use the clipped rect, while drawing uses the full card under the scissor.
			hits.add(new Hit(clip(card, top), story.id()));
			// Hover also needs mouseY >= top, so a pointer over the tray never lights a card
			// partly hidden under it.
			drawCard(graphics, card, story, card.contains(mouseX, mouseY) && mouseY >= top);
		}
		if (PhoneStoriesCache.hasMore()) {
			// The "Ver mas" strip follows directly after the last card.
			int y = top + feed.size() * CARD_H - (int) scroll;
			moreRect = clip(new Rect(contentX, y, contentW, MORE_H), top);
			String label = PhoneStoriesCache.isLoadingMore() ? "Cargando..." : "Ver mas";
			text(graphics, label, contentX + (contentW - font.width(label)) / 2, y + 5, 0xFF94A3B8, false);
		}
		graphics.disableScissor();
	}

	private void drawCard(GuiGraphicsExtractor graphics, Rect card, PhoneStoriesCache.Story story, boolean hover) {
		UiDraw.roundedRect(graphics, card.x(), card.y(), card.w(), card.h(), 8, hover ? 0x33FFFFFF : 0x1AFFFFFF);
		// 96x54 keeps a screenshot's 16:9.
		drawHero(graphics, story.attachmentId(), card.x() + 2, card.y() + 2, 96, 54);
		int x = card.x() + 106;
		String ago = PhoneStoriesCache.ago(story.createdAt());
		text(graphics, fit(story.ownerName(), card.w() - 120 - font.width(ago)), x, card.y() + 5, 0xFFFFFFFF, true);
		text(graphics, ago, card.x() + card.w() - 8 - font.width(ago), card.y() + 5, 0xFF64748B, false);
		text(graphics, fit(story.caption(), card.w() - 114), x, card.y() + 19, 0xFFCBD5E1, false);
		drawCounts(graphics, story, x, card.y() + card.h() - 11);
	}

	@Override
	protected boolean clickContent(double x, double y) {
		if (moreRect != null && moreRect.contains(x, y)) {
			loadMore();
			return true;
		}
		for (Hit hit : hits) {
			if (hit.rect().contains(x, y)) {
				sendCommand("phone historia open " + hit.id());
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean scrollContent(double x, double y, double amount) {
		// Over the tray a notch moves one bubble (46 px); over the feed it moves half a card (31
		// px). E.g. feed target 0 with max 100 and wheel down (amount -1) gives 31.
		if (y < contentTop + TRAY_H) {
			double maxTray = maxTray(PhoneStoriesCache.groups().size());
			double target = clamp(Math.min(PhoneStoriesCache.trayTarget(), maxTray) - amount * BUBBLE_STEP, maxTray);
			PhoneStoriesCache.setTrayScroll(PhoneStoriesCache.trayScroll(), target);
			return true;
		}
		double max = maxFeed(PhoneStoriesCache.ordered().size());
		double target = clamp(Math.min(PhoneStoriesCache.feedTarget(), max) - amount * CARD_H / 2, max);
		PhoneStoriesCache.setFeedScroll(PhoneStoriesCache.feedScroll(), target);
		// Wheeling down once the target reaches the end asks for the next page.
		if (amount < 0 && target >= max) {
			loadMore();
		}
		return true;
	}

	@Override
	protected void clickPage(int slot) {
		// Next goes through loadMore so the loading flag is set first; previous is a plain slot
		// click.
		if (slot == NEXT_SLOT) {
			loadMore();
		} else {
			super.clickPage(slot);
		}
	}

	@Override
	protected void add() {
		onClose();
		// Picks a gallery shot first; the chosen shot goes to the new-story editor.
		PhoneGalleryScreen.openPicker(PhoneTextEditScreen::openStoryNew);
	}

	// The next page is the server's answer to a click on slot 50; one request at a time.
	private void loadMore() {
		if (filled(NEXT_SLOT) && !PhoneStoriesCache.isLoadingMore()) {
			PhoneStoriesCache.markLoadingMore();
			clickSlot(NEXT_SLOT);
		}
	}

	private int feedTop() {
		return contentTop + TRAY_H + 4;
	}

	private double maxFeed(int count) {
		// E.g. 4 cards with more pages and 200 px of feed give 4 * 62 + 18 - 200 = 66; it is 0
		// when everything fits.
		return Math.max(0, count * CARD_H + (PhoneStoriesCache.hasMore() ? MORE_H : 0) - (contentBottom - feedTop()));
	}

	private double maxTray(int count) {
		// E.g. 10 bubbles in a 400 px wide content area give 460 - 400 = 60.
		return Math.max(0, count * BUBBLE_STEP - contentW);
	}

	private static double clamp(double value, double max) {
		return Math.max(0, Math.min(max, value));
	}

	// Moves the scroll a share of the way to its target each frame.
	private static double ease(double scroll, double target) {
		// From 0 toward 100 the scroll goes 40, 64, 78.4, and so on, then snaps to the target once
		// within 0.5.
		return Math.abs(target - scroll) < 0.5 ? target : scroll + (target - scroll) * 0.4;
	}

	// The part of a card below the tray, so a half-hidden card never takes the tray's clicks.
	private Rect clip(Rect rect, int top) {
		int y = Math.max(rect.y(), top);
		// A card starting 20 px above top with height 58 becomes y = top, h = 38; a card entirely
		// past contentBottom gets h 0.
		return new Rect(rect.x(), y, rect.w(), Math.max(0, Math.min(rect.y() + rect.h(), contentBottom) - y));
	}

	private record Hit(Rect rect, String id) {
	}
}
