// Stand-in of the game's Player, for running the mod here.
package net.minecraft.world.entity.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
	private final GameProfile profile;
	private final Inventory inventory = new Inventory();
	/** The menu of the open container screen, null when none is open. */
	public AbstractContainerMenu containerMenu;
	private float yRot;
	private float xRot;

	public Player(Level level, GameProfile profile) {
		super(level);
		this.profile = profile;
	}

	public GameProfile getGameProfile() {
		return profile;
	}

	public UUID getUUID() {
		return profile.id();
	}

	public Component getName() {
		return Component.literal(profile.name());
	}

	public Inventory getInventory() {
		return inventory;
	}

	@Override
	public ItemStack getMainHandItem() {
		return inventory.getSelectedItem();
	}

	/** Shown in chat. */
	public void sendSystemMessage(Component message) {
		System.out.println("[chat] " + message.getString());
	}

	/** Mouse look: yaw and pitch change by 0.15 degrees per unit (pitch within -90..90), printed as `[turn] <yaw> <pitch>`. */
	public void turn(double dx, double dy) {
		yRot += (float) dx * 0.15F;
		xRot = Math.max(-90.0F, Math.min(90.0F, xRot + (float) dy * 0.15F));
		System.out.println("[turn] " + yRot + " " + xRot);
	}
}
