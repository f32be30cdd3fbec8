// Stand-in for the Bukkit server: a plug-in's plugin.yml, read through snakeyaml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<String, Object> yml;

	public PluginDescriptionFile(InputStream stream) {
		yml = new Yaml().load(stream);
	}

	public String getName() {
		// Missing, this gives "null"; Bukkit rejects the plugin.yml.
		return String.valueOf(yml.get("name"));
	}

	public String getMain() {
		return String.valueOf(yml.get("main"));
	}

	/** Each declared command with its keys (description, usage, permission); empty where none are declared. */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) yml.get("commands");
		return commands == null ? new LinkedHashMap<String, Map<String, Object>>() : commands;
	}
}
