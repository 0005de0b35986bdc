// Stand-in of the game's ChatFormatting, for running the mod here.
package net.minecraft;

/**
 * Only five constants, unlike the game's ChatFormatting, which also has the other colours, the
 * other styles and RESET.
 */
public enum ChatFormatting {
	BOLD, WHITE, GRAY, DARK_GRAY, DARK_PURPLE
}
