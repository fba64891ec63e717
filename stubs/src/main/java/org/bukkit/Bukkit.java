// Stand-in for the Bukkit server API: the static calls reach the running Server.
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {
	static Server server;

	/** The online player of that name, case aside; null when there is none. */
	public static Player getPlayer(String name) {
		return server.players.get(name.toLowerCase());
	}

	/** Sends the message to every online player and the console. */
	public static void broadcastMessage(String message) {
		server.players.values().forEach(p -> p.sendMessage(message));
		server.console.sendMessage(message);
	}
}
