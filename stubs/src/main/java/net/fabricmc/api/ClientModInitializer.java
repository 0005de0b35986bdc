// Stand-in for the Fabric loader's client entrypoint interface (own code, only what the mod uses).
package net.fabricmc.api;

/**
 * A mod's client entrypoint, run once by the launcher before the game starts.
 */
public interface ClientModInitializer {
	void onInitializeClient();
}
