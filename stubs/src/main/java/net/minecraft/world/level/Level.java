// Stand-in of the game's Level, for running the mod here: no world.
package net.minecraft.world.level;

public class Level {
}
