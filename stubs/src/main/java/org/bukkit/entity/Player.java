// Stand-in for the Bukkit server: the one player at the console; without permissions it is an operator and holds them all.
package org.bukkit.entity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final Set<String> permissions;

	public Player(String... permissions) {
		this.permissions = new HashSet<String>(Arrays.asList(permissions));
	}

	public void sendMessage(String message) {
		System.out.println(message);
	}

	public boolean hasPermission(String name) {
		if (name == null) {
			throw new IllegalArgumentException("A permission's name must not be null");
		}
		return permissions.isEmpty() || permissions.contains(name);
	}
}
