// Stand-in for the Bukkit server: the static way to the running server.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	private static Server server;

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server running) {
		// Can be set again here; Bukkit throws then.
		server = running;
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}
}
