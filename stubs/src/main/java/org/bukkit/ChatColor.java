// Stand-in for the Bukkit server: the colours of chat, as the section sign and the colour's code.
package org.bukkit;

/**
 * Only six of Bukkit's colours.
 */
public enum ChatColor {
	DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), GOLD('6'), GRAY('7'), RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
