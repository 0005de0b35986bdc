/*
 * Renders a single story from the server's chest menu and routes clicks on its buttons. The story
 * in slot 0 is read once per frame, with the cached copy replacing it when the cache knows the id.
 * drawContent rebuilds every hit rectangle and the previous and next ids on each frame, and
 * clickContent reads only what the last frame left behind. Likes and deletion go back to the
 * server as slot clicks, neighbouring stories open through commands, and comments move to the
 * local text editor.
 */
package com.dramelia.minephone.client.screen;

import com.dramelia.minephone.client.ui.PhoneStoryIcons;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

/**
 * "MinePhone Historia": one story (slot 0) with its image and live counters from the cache. The
 * heart clicks slot 45 and the trash slot 53 (shown only when the server puts an item there, i.e.
 * on one's own story); comments use the local editor and the arrows open the author's previous
 * or next story.
 */
public class PhoneStoryScreen extends PhoneAppScreen {
	/**
	 * Slot indexes in the server's chest menu; a button is only meaningful while the server has
	 * put an item in its slot.
	 */
	private static final int STORY_SLOT = 0;
	private static final int LIKE_SLOT = 45;
	private static final int DELETE_SLOT = 53;

	/**
	 * Hit areas from the last drawn frame; null means the button was not drawn, so clickContent
	 * must treat it as absent.
	 */
	private Rect likeRect, commentRect, prevRect, nextRect, deleteRect;
	private String storyId, previousId, nextId;

	public PhoneStoryScreen(ChestMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, Kind.STORY, "Historia", false);
	}

	@Override
	protected void drawContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		// Cleared on every frame so that a click can never land on a button that the current frame
		// did not draw.
		likeRect = commentRect = prevRect = nextRect = deleteRect = null;
		// A null storyId makes clickContent ignore every click while the story is still loading.
		storyId = null;
		if (!filled(STORY_SLOT)) {
			text(graphics, "Cargando historia...", screenX + 28, contentTop + 20, 0xFF64748B, false);
			return;
		}
		// The cache holds the counters that MPL1/MPC1 keep current; the item is the fallback.
		PhoneStoriesCache.Story story = story(item(STORY_SLOT));
		// A cache hit wins over the item because its counters stay current after the item was
		// sent.
		PhoneStoriesCache.Story cached = PhoneStoriesCache.byId(story.id());
		if (cached != null) {
			story = cached;
		}
		storyId = story.id();
		// Either neighbour id may be null, and a null id hides its arrow.
		previousId = PhoneStoriesCache.previousId(storyId);
		nextId = PhoneStoriesCache.nextId(storyId);

		int top = contentTop + 2;
		int imageH = contentBottom - top - 2;
		// The image takes at most three fifths of the width and never goes wider than 16:9. For
		// example, contentW 300 and imageH 160 give min(180, 284), so the image is 180 px wide.
		int imageW = Math.min(contentW * 3 / 5, imageH * 16 / 9);
		drawHero(graphics, story.attachmentId(), contentX, top, imageW, imageH);
		int middle = top + imageH / 2;
		if (previousId != null) {
			// A 20x20 hit box from contentX+2 to contentX+22, centred on the icon drawn at
			// contentX+12.
			prevRect = new Rect(contentX + 2, middle - 10, 20, 20);
			PhoneStoryIcons.icon(graphics, PhoneStoryIcons.Kind.PREV, contentX + 12, middle, 16);
		}
		if (nextId != null) {
			nextRect = new Rect(contentX + imageW - 22, middle - 10, 20, 20);
			PhoneStoryIcons.icon(graphics, PhoneStoryIcons.Kind.NEXT, contentX + imageW - 12, middle, 16);
		}

		// The text column starts 12 px right of the image and runs to the content's right edge.
		int x = contentX + imageW + 12;
		int w = contentX + contentW - x;
		text(graphics, fit(story.ownerName(), w), x, top + 2, 0xFFFFFFFF, true);
		text(graphics, PhoneStoriesCache.ago(story.createdAt()), x, top + 14, 0xFF64748B, false);
		List<String> lines = wrap(story.caption(), w);
		// Reserves 60 px for the name, the time and the counters. For example, imageH 160 leaves
		// room for 10 caption lines, and the max keeps a short image from going below zero.
		int maxLines = Math.max(0, (imageH - 60) / 10);
		for (int i = 0; i < Math.min(lines.size(), maxLines); i++) {
			text(graphics, fit(lines.get(i), w), x, top + 30 + i * 10, 0xFFCBD5E1, false);
		}
		int cy = top + imageH - 8;
		drawCounts(graphics, story, x, cy);
		// The like and comment boxes are 38 px wide, 2 px apart and vertically centred on the
		// counter row cy.
		likeRect = new Rect(x, cy - 7, 38, 14);
		commentRect = new Rect(x + 40, cy - 7, 38, 14);
		// The trash is drawn only when slot 53 holds an item, which keeps deletion to stories
		// where the server offers it.
		if (filled(DELETE_SLOT)) {
			deleteRect = new Rect(x + w - 18, cy - 9, 18, 18);
			PhoneStoryIcons.icon(graphics, PhoneStoryIcons.Kind.TRASH, x + w - 9, cy, 14);
		}
	}

	@Override
	protected boolean clickContent(double x, double y) {
		if (storyId == null) {
			return false;
		}
		// Once storyId is set, likeRect and commentRect are always assigned, so only the optional
		// buttons need null checks.
		if (likeRect.contains(x, y)) {
			clickSlot(LIKE_SLOT);
		} else if (commentRect.contains(x, y)) {
			// The id is kept in a local before onClose runs, and the editor opens only after this
			// screen closes.
			String id = storyId;
			onClose();
			PhoneTextEditScreen.openStoryComment(id);
		} else if (prevRect != null && prevRect.contains(x, y)) {
			sendCommand("phone historia open " + previousId);
		} else if (nextRect != null && nextRect.contains(x, y)) {
			sendCommand("phone historia open " + nextId);
		} else if (deleteRect != null && deleteRect.contains(x, y)) {
			clickSlot(DELETE_SLOT);
			// Dropped from the cache right away, so later cache lookups no longer return the
			// deleted story.
			PhoneStoriesCache.remove(storyId);
		} else {
			// An unhandled click is reported as false so the caller can deal with it.
			return false;
		}
		return true;
	}

	@Override
	protected void back() {
		sendCommand("phone historias");
	}

	/**
	 * Greedy word wrap on single spaces: a word goes on the current line while the joined width
	 * fits, and otherwise it starts a new line. A word wider than the limit still gets a line of
	 * its own, and callers trim it with fit. An empty caption splits to one empty word and yields
	 * no lines.
	 */
	private List<String> wrap(String value, int width) {
		List<String> lines = new ArrayList<>();
		String line = "";
		for (String word : value.split(" ")) {
			String joined = line.isEmpty() ? word : line + " " + word;
			if (!line.isEmpty() && font.width(joined) > width) {
				lines.add(line);
				line = word;
			} else {
				line = joined;
			}
		}
		if (!line.isEmpty()) {
			lines.add(line);
		}
		return lines;
	}
}
