// Stand-in for the Bukkit server: the loaded plug-ins, in the order they were loaded.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final List<Plugin> plugins = new ArrayList<Plugin>();

	public Plugin[] getPlugins() {
		return plugins.toArray(new Plugin[0]);
	}

	public Plugin getPlugin(String name) {
		for (Plugin plugin : plugins) {
			if (plugin.getName().equals(name)) {
				return plugin;
			}
		}
		return null;
	}

	/** Creates the main class that the plugin.yml names; its data folder is <plugins>/<name>/. */
	public Plugin loadPlugin(ClassLoader loader, InputStream pluginYml, File pluginsFolder) throws Exception {
		PluginDescriptionFile description = new PluginDescriptionFile(pluginYml);
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(description, new File(pluginsFolder, description.getName()));
		plugins.add(plugin);
		return plugin;
	}

	public void enablePlugins() {
		for (Plugin plugin : plugins) {
			try {
				plugin.onEnable();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void disablePlugins() {
		for (Plugin plugin : plugins) {
			// One that throws stops the rest; Bukkit logs it and goes on.
			plugin.onDisable();
		}
	}
}
