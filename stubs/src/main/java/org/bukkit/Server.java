// Stand-in for the Bukkit server: loads plugins/*.jar, enables them, and hands each line typed at the console to them as one player's command.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/** The first word names the command, the rest are its arguments; due tasks run after it. */
	public void dispatch(Player player, String line) {
		String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
		try {
			for (Plugin plugin : pluginManager.getPlugins()) {
				for (String name : plugin.getDescription().getCommands().keySet()) {
					// Only declared names match here; Bukkit also matches the aliases in
					// plugin.yml.
					if (name.equalsIgnoreCase(words[0])) {
						// The result is ignored; Bukkit sends the usage when it is false.
						plugin.onCommand(player, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
						return;
					}
				}
			}
			System.out.println("Unknown command");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			scheduler.runDueTasks();
		}
	}

	/** Run in a folder that holds plugins/; the arguments are the player's permissions, none makes an operator. */
	public static void main(String[] args) throws Exception {
		Server server = new Server();
		Bukkit.setServer(server);
		File plugins = new File("plugins");
		File[] jars = plugins.listFiles((dir, name) -> name.endsWith(".jar"));
		jars = jars == null ? new File[0] : jars;
		Arrays.sort(jars);
		URL[] urls = new URL[jars.length];
		for (int i = 0; i < jars.length; i++) {
			urls[i] = jars[i].toURI().toURL();
		}
		ClassLoader loader = new URLClassLoader(urls, Server.class.getClassLoader());
		for (File jar : jars) {
			try {
				server.pluginManager.loadPlugin(loader, new URL("jar:" + jar.toURI() + "!/plugin.yml").openStream(), plugins);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		server.pluginManager.enablePlugins();
		server.scheduler.runDueTasks();
		Player player = new Player(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			server.dispatch(player, line);
		}
		server.pluginManager.disablePlugins();
	}
}
