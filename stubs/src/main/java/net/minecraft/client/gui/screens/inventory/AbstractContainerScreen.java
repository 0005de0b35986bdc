// Stand-in of the game's AbstractContainerScreen, for running the mod here: a menu's slots drawn at
// leftPos/topPos; a click on a slot goes to the server as a PICKUP click.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
	protected final T menu;
	protected int imageWidth;
	protected int imageHeight;
	protected int leftPos;
	protected int topPos;

	protected AbstractContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
		super(title);
		this.menu = menu;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	public T getMenu() {
		return menu;
	}

	@Override
	protected void init() {
		leftPos = (width - imageWidth) / 2;
		topPos = (height - imageHeight) / 2;
	}

	/** Widgets, the slot items, the labels (relative to leftPos/topPos), then the carried stack. */
	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		super.extractRenderState(graphics, mouseX, mouseY, delta);
		for (Slot slot : menu.slots) {
			// No hover highlight or tooltip is drawn for the slot under the mouse, unlike the
			// game.
			graphics.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
		}
		graphics.pose().pushMatrix();
		graphics.pose().translate(leftPos, topPos);
		extractLabels(graphics, mouseX, mouseY);
		graphics.pose().popMatrix();
		extractCarriedItem(graphics, mouseX, mouseY);
	}

	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		// Only the title, where the game also draws the player inventory label.
		graphics.text(font, title, 8, 6, 0xFF404040);
	}

	protected void extractCarriedItem(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		ItemStack carried = menu.getCarried();
		if (!carried.isEmpty()) {
			graphics.item(carried, mouseX - 8, mouseY - 8);
		}
	}

	/**
	 * Left/right click: the slot under the mouse (16x16 at leftPos + x, topPos + y) is clicked; outside
	 * the image while carrying a stack, slot -999 is clicked.
	 */
	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (super.mouseClicked(event, doubleClick)) return true;
		if (event.button() != 0 && event.button() != 1) return false;
		for (Slot slot : menu.slots) {
			int sx = leftPos + slot.x, sy = topPos + slot.y;
			if (event.x() >= sx && event.x() < sx + 16 && event.y() >= sy && event.y() < sy + 16) {
				// Always PICKUP here, so shift-clicks, double clicks and drags are not told apart;
				// the game sends these as other input types.
				slotClicked(slot, slot.index, event.button(), ContainerInput.PICKUP);
				return true;
			}
		}
		if (!menu.getCarried().isEmpty() && hasClickedOutside(event.x(), event.y(), leftPos, topPos)) {
			slotClicked(null, -999, event.button(), ContainerInput.PICKUP);
			return true;
		}
		return false;
	}

	protected boolean hasClickedOutside(double mouseX, double mouseY, int left, int top) {
		return mouseX < left || mouseY < top || mouseX >= left + imageWidth || mouseY >= top + imageHeight;
	}

	/** Sends the click for slot.index (slotId when slot is null) to the server. */
	protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
		if (slot != null) {
			slotId = slot.index;
		}
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.gameMode.handleContainerInput(menu.containerId, slotId, button, input, minecraft.player);
	}
}
