// Stand-in for the Bukkit server: what the server knows of a loaded plug-in.
package org.bukkit.plugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public interface Plugin {
	String getName();

	PluginDescriptionFile getDescription();

	void onEnable();

	void onDisable();

	boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args);
}
