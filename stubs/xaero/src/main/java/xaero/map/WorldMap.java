// Stand-in of Xaero's map mods (own code): only a class of theirs, so that the phone finds them installed.
// It is compiled apart, to target/xaero-classes, and is on the class path only when a start adds it.
package xaero.map;

/**
 * Left empty here, unlike the map mod's own class of this name, which has members.
 */
public final class WorldMap {
}
