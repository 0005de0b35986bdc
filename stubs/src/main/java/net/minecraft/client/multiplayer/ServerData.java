// Stand-in of the game's ServerData, for running the mod here.
package net.minecraft.client.multiplayer;

public class ServerData {
	public String name;
	public String ip;

	public ServerData(String name, String ip) {
		this.name = name;
		this.ip = ip;
	}
}
