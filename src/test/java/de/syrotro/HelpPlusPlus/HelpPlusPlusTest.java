/*
 * Runs HelpPlusPlus in the stub Bukkit server, loaded from its own plugin.yml ahead of other
 * plug-ins built from plugin.yml text, and checks what it saves and what players are sent. Each
 * test calls start first, which builds a fresh server and sets the help field that type and pages
 * rely on. type dispatches one line as a Player and collects its messages without colour codes,
 * and pages gathers pages 1 to 4. Market and Described call HelpPlusPlus in their onEnable, which
 * works because it is loaded, and so enabled, before them.
 */
package de.syrotro.HelpPlusPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

/** Loads HelpPlusPlus from its own plugin.yml into the stand-in server, beside other plug-ins, and types commands as a player. */
public class HelpPlusPlusTest {
	/** Another plug-in; its name and commands come from the plugin.yml that a test gives it. */
	public static class Other extends JavaPlugin {
	}

	/** A plug-in that tells Help++ its commands itself, as the README shows. */
	public static class Market extends JavaPlugin {
		@Override
		public void onEnable() {
			((HelpPlusPlus) getServer().getPluginManager().getPlugin("HelpPlusPlus")).addCommands(getName(), 1, "enUS", new String[] { "sell" }, new String[] { "Sells" }, new String[] { "market.sell" });
		}
	}

	/** A plug-in that tells Help++ only its description: it gets no command list. */
	public static class Described extends JavaPlugin {
		@Override
		public void onEnable() {
			((HelpPlusPlus) getServer().getPluginManager().getPlugin("HelpPlusPlus")).setPluginInformations(getName(), "Described", "enUS", "1.0");
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server;
	private HelpPlusPlus help;

	/** Loads HelpPlusPlus, then the other plug-ins (main: Other where their plugin.yml names none), enables them and runs the tick. */
	private void start(String... otherPluginYmls) throws Exception {
		server = new Server();
		Bukkit.setServer(server);
		ClassLoader loader = getClass().getClassLoader();
		// Each plug-in's data folder sits in the temporary folder, so no config.yml outlives a
		// test.
		help = (HelpPlusPlus) server.getPluginManager().loadPlugin(loader, loader.getResourceAsStream("plugin.yml"), folder.getRoot());
		for (String yml : otherPluginYmls) {
			// A plugin.yml lacking the text main: gets Other as its main class, so "name: Shop"
			// alone makes a plug-in named Shop.
			server.getPluginManager().loadPlugin(loader, new ByteArrayInputStream(((yml.contains("main:") ? "" : "main: " + Other.class.getName() + "\n") + yml).getBytes()), folder.getRoot());
		}
		server.getPluginManager().enablePlugins();
		// Tasks scheduled while enabling run only when the stub scheduler is asked, so this runs
		// them before any test checks anything.
		server.getScheduler().runDueTasks();
	}

	/** What a player with these permissions (none: an operator) is sent for one typed line, without colours. */
	private List<String> type(String line, String... permissions) {
		List<String> seen = new ArrayList<String>();
		// No permissions make the stub Player hold every one, as an operator would.
		server.dispatch(new Player(permissions) {
			@Override
			public void sendMessage(String message) {
				// Drops each section sign and the character after it, the form in which ChatColor
				// writes its codes.
				seen.add(message.replaceAll("\u00a7.", ""));
			}
		}, line);
		return seen;
	}

	/** Pages 1 to 4 of a listing, one after the other. */
	private List<String> pages(String line) {
		List<String> seen = new ArrayList<String>();
		for (int page = 1; page <= 4; page++) {
			seen.addAll(type(line + " " + page));
		}
		return seen;
	}

	@Test
	public void startSavesDefaultsAndPluginList() throws Exception {
		start("name: Shop");
		try (Reader reader = new FileReader(new File(folder.getRoot(), "HelpPlusPlus/config.yml"))) {
			Map<String, Object> saved = new Yaml().load(reader);
			// Map equality ignores key order, but PluginList must follow load order: HelpPlusPlus,
			// then Shop.
			assertEquals(Map.of("checkForUpdates", true, "preferredLanguage", "enUS", "PluginList", List.of("HelpPlusPlus", "Shop")), saved.get("Configuration"));
		}
	}

	@Test
	public void startImportsCommandsFromPluginYmlsButKeepsWhatAPluginToldItself() throws Exception {
		String commands = "commands:\n  buy:\n    description: Buys\n    permission: shop.buy\n  list:\n    description: Lists\n";
		start("name: Market\nmain: " + Market.class.getName() + "\n" + commands, "name: Shop\n" + commands);
		assertEquals(List.of("Commands of: Shop", "buy: Buys", "list: Lists"), type("help Shop"));
		// With only Shop's help permission, buy, which asks for shop.buy, is hidden, while list,
		// which names no permission, stays.
		assertEquals(List.of("Commands of: Shop", "list: Lists"), type("help Shop", "HelpPlusPlus.help.Shop"));
		// Market's plugin.yml declares buy and list too, yet only the sell command it added itself
		// is expected.
		assertEquals(List.of("Commands of: Market", "sell: Sells"), type("help Market"));
	}

	@Test
	public void helpShowsPermittedPluginsWithDescriptionsFromSetPluginInformations() throws Exception {
		start("name: Alpha", "name: Beta", "name: Gamma");
		// With deDE preferred, Alpha is expected in German and Beta, which has only enUS, in
		// English; the expected version comes from the later call.
		help.getConfig().set("Configuration.preferredLanguage", "deDE");
		help.setPluginInformations("Alpha", "Help", "enUS", "1.0");
		help.setPluginInformations("Alpha", "Hilfe", "deDE", "1.1");
		help.setPluginInformations("Beta", "Only English", "enUS", "2.0");
		assertEquals("1.1", help.getConfig().getString("Plugins.Alpha.version"));
		assertEquals(List.of("##############################", "######### HelpPlusPlus #########", "##############################",
				"HelpPlusPlus: no description", "Alpha: Hilfe", "Beta: Only English"),
				type("help", "HelpPlusPlus.help.HelpPlusPlus", "HelpPlusPlus.help.Alpha", "HelpPlusPlus.help.Beta"));
		List<String> console = new ArrayList<String>();
		// Calls onCommand directly, so no due tasks follow; this sender holds only Beta's help
		// permission, and page 1 is expected without the banner.
		help.onCommand(new CommandSender() {
			public void sendMessage(String message) {
				console.add(message.replaceAll("\u00a7.", ""));
			}

			public boolean hasPermission(String name) {
				return name.equals("HelpPlusPlus.help.Beta");
			}
		}, new Command("help"), "help", new String[] { "1" });
		assertEquals(List.of("Beta: Only English"), console);
	}

	@Test
	public void helpPluginShowsCommandsThePlayerMayUse() throws Exception {
		start("name: Shop");
		help.addCommands("Shop", 1, "enUS", new String[] { "buy", "sell" }, new String[] { "Buys", "Sells" }, new String[] { "shop.buy", "shop.sell" });
		assertEquals(List.of("Commands of: Shop", "buy: Buys"), type("help Shop", "shop.buy"));
	}

	@Test
	public void addCommandsReplacesOnlyWithAHigherHelpBuild() throws Exception {
		start("name: Shop");
		help.addCommands("Shop", 1, "enUS", new String[] { "buy" }, new String[] { "Buys" }, new String[] { "shop.buy" });
		// An equal build leaves the first description in place; only build 2 replaces it.
		help.addCommands("Shop", 1, "enUS", new String[] { "buy" }, new String[] { "Same build" }, new String[] { "shop.buy" });
		assertEquals(List.of("Commands of: Shop", "buy: Buys"), type("help Shop"));
		help.addCommands("Shop", 2, "enUS", new String[] { "buy" }, new String[] { "Newer build" }, new String[] { "shop.buy" });
		assertEquals(List.of("Commands of: Shop", "buy: Newer build"), type("help Shop"));
	}

	@Test
	public void helpPagesListEachPluginOnce() throws Exception {
		// HelpPlusPlus and P0 to P26 make 28 entries; subList(10, 19) holds P9 to P17, expected as
		// page 2.
		String[] ymls = new String[27];
		List<String> expected = new ArrayList<String>(List.of("HelpPlusPlus: no description"));
		for (int x = 0; x < ymls.length; x++) {
			ymls[x] = "name: P" + x;
			expected.add("P" + x + ": no description");
		}
		start(ymls);
		assertEquals(expected.subList(10, 19), type("help 2"));
		assertEquals(expected, pages("help"));
	}

	@Test
	public void helpPluginPagesListEachCommandOnce() throws Exception {
		start("name: Shop19", "name: Shop20");
		// Names, descriptions and permissions share one array; the operator passes every
		// permission.
		for (int count = 19; count <= 20; count++) {
			String[] commands = new String[count];
			List<String> expected = new ArrayList<String>(List.of("Commands of: Shop" + count));
			for (int x = 0; x < count; x++) {
				commands[x] = "c" + x;
				expected.add("c" + x + ": c" + x);
			}
			help.addCommands("Shop" + count, 1, "enUS", commands, commands, commands);
			assertEquals(expected, pages("help Shop" + count));
		}
	}

	/**
	 * The 10000 ms timeout turns an endless loop into a failure instead of a hung build.
	 */
	@Test(timeout = 10000)
	public void helpPluginEndsOnAWordAsPageAndWithoutACommandList() throws Exception {
		// Alpha's plugin.yml names Described as main, so Alpha gets a description and no commands.
		start("name: Shop\ncommands:\n  buy:\n    description: Buys\n", "name: Alpha\nmain: " + Described.class.getName());
		// A word where the page number goes is expected to send nothing.
		assertEquals(List.of(), type("help Shop x"));
		assertTrue(help.onCommand(new Player(), new Command("help"), "help", new String[] { "Alpha" }));
	}
}
