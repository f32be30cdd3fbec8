/*
 * Serves a paged /help command that lists installed plugins and, for one named plugin, its
 * commands, reading all text and permission nodes from this plugin's configuration. On enable it
 * fills missing settings, then one tick later records every loaded plugin's name in the shared
 * names list and imports each plugin's declared commands through addCommands. The public
 * addCommands and setPluginInformations write under Plugins.<name> and save at once, while
 * onCommand only reads that section and the names list. Until the delayed task has run, names is
 * empty and /help lists no plugins.
 */
package de.syrotro.HelpPlusPlus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class HelpPlusPlus extends JavaPlugin {
	/**
	 * Plugin names in the order the plugin manager returned them. It is filled once by the delayed
	 * task in onEnable, and its index is the position that /help paging counts against.
	 */
	public ArrayList<String> names = new ArrayList<String>();
	
    /**
     * Settings are created only when absent, so values an admin has already changed are kept.
     */
    public void onEnable() {
        loadConfiguration();
        // A missing key is written as true and saved before it is read, so the check below always
        // finds a value.
        if(getConfig().contains("Configuration.checkForUpdates") == false) {
        	getConfig().set("Configuration.checkForUpdates", true);
        	saveConfig();
        }
        if(getConfig().getBoolean("Configuration.checkForUpdates")) {
        	//Update-Check-Algorhithm needs a re-write
        	System.out.println("[Help++] I'm rewriting the update checker at the moment - it won't work atm.");
        }
        // Defaults to enUS, the same code that every description lookup falls back to.
        if(getConfig().contains("Configuration.preferredLanguage") == false) {
        	getConfig().set("Configuration.preferredLanguage", "enUS");
        	saveConfig();
        }
        // Runs once on the main thread one tick after enabling, so plugins enabled later in the
        // same startup are already returned by getPlugins.
        Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
            @Override public void run() {
        			for (Plugin pl : getServer().getPluginManager().getPlugins()) {
        				names.add(pl.getName());
        			}
        			// The list is written to the config for reference only; onCommand reads the
        			// in-memory names list.
        			getConfig().set("Configuration.PluginList", names);
        			saveConfig();
        			System.out.println("[Help++] Created plugin list!");
        			// Must run after names is filled, because it looks up each plugin by the names
        			// gathered above.
        			importPluginInformations();
            	}
        	}, 1L);
    }

	/**
	 * Returns true for every "help" invocation, even when nothing matched, and false for any other
	 * command so Bukkit handles it.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args) {
    	// Read on each call, so a changed preferred language takes effect without reloading.
    	String preferredLanguage = getConfig().getString("Configuration.preferredLanguage");
    	
    	if (cmd.getName().equalsIgnoreCase("help")) {
    		// The banner appears only for a bare /help, not for page numbers or plugin names.
    		if(args.length == 0) {
    			sender.sendMessage(ChatColor.DARK_GREEN + "##############################");
    			sender.sendMessage(ChatColor.DARK_BLUE + "######### " +  ChatColor.GOLD + "HelpPlusPlus" + ChatColor.DARK_BLUE + " #########");
    			sender.sendMessage(ChatColor.DARK_GREEN + "##############################");
    		}
    		// n walks the names list by index; i counts lines actually sent, which limits the
    		// first page.
    		int n = 0;
    		int i = 0;
    		while(names.toArray().length > n) {
    			// With ten plugins or fewer there is a single page, so only a bare /help or /help
    			// 1 lists them. Any other page number lists nothing here.
    			if(names.toArray().length <= 10) {
    				String desc = null;
    				// Description lookup: the preferred language if present, else enUS, else "no
    				// description". A plugin with no Plugins section at all gets "no description"
    				// directly.
    				if(getConfig().isConfigurationSection("Plugins." + names.toArray()[n]) == true) {
    					if(getConfig().contains("Plugins." + names.toArray()[n] + ".description." + preferredLanguage) == true) {
		    				desc = getConfig().getString("Plugins." + names.toArray()[n] + ".description." + preferredLanguage);
		    			}
		    			else {
		    				desc = getConfig().getString("Plugins." + names.toArray()[n] + ".description." + "enUS");
		    				if(desc == null) {
		    					desc = "no description";
		    				}
		    			}
    				}
    				else {
    					desc = "no description";
    				}
    				// Each plugin is shown only if the sender holds HelpPlusPlus.help.<plugin>.
    				// This is also the node importPluginInformations assigns to commands that have
    				// none.
    				if(sender.hasPermission("HelpPlusPlus.help." + names.toArray()[n]) == true) {
    					if(args.length == 0) {
    						sender.sendMessage(ChatColor.RED + names.toArray()[n].toString() + ChatColor.GRAY + ": " + desc);
    						i++;
    					}
    					else if(args.length == 1 && args[0].equalsIgnoreCase("1")) {
    						sender.sendMessage(ChatColor.RED + names.toArray()[n].toString() + ChatColor.GRAY + ": " + desc);
    						i++;
    					}
    				}
    				n++;
    			}
    			else {
    				// Same description fallback as above, resolved before the permission and page
    				// checks.
    				String desc = null;
    				if(getConfig().isConfigurationSection("Plugins." + names.toArray()[n]) == true) {
    					if(getConfig().contains("Plugins." + names.toArray()[n] + ".description." + preferredLanguage) == true) {
		    				desc = getConfig().getString("Plugins." + names.toArray()[n] + ".description." + preferredLanguage);
		    			}
		    			else {
		    				desc = getConfig().getString("Plugins." + names.toArray()[n] + ".description." + "enUS");
		    				if(desc == null) {
		    					desc = "no description";
		    				}
		    			}
    				}
    				else {
    					desc = "no description";
    				}
    				if(args.length == 0) {
    					// Because i counts from 0, the first page shows up to ten permitted
    					// plugins, skipping unpermitted ones without using up a slot.
    					if(i <= 9) {
    						if(sender.hasPermission("HelpPlusPlus.help." + names.toArray()[n]) == true) {
    							sender.sendMessage(ChatColor.RED + names.toArray()[n].toString() + ChatColor.GRAY + ": " + desc);
    							i++;
    						}
    					}
    				}
    				else if(args.length == 1) {
    					if(args[0].equalsIgnoreCase("1")) {
    						if(i <= 9) {
    							if(sender.hasPermission("HelpPlusPlus.help." + names.toArray()[n]) == true ) {
    								sender.sendMessage(ChatColor.RED + names.toArray()[n].toString() + ChatColor.GRAY + ": " + desc);
    								i++;
    							}
    						}
    					}
    					else if(StringUtils.isNumeric(args[0])) {
    						// Page p covers indices (p-1)*9+1 through p*9. For example, "2" gives
    						// n > 9 and n <= 18, so indices 10 to 18. Each entry is still filtered
    						// by permission.
    						if(n > (((Integer.parseInt(args[0])) - 1) * 9)) {
    							if(n <= (Integer.parseInt(args[0])) * 9) {
    								if(sender.hasPermission("HelpPlusPlus.help." + names.toArray()[n])) {
    									sender.sendMessage(ChatColor.RED + names.toArray()[n].toString() + ChatColor.GRAY + ": " + desc);
    									i++;
    								}
    							}
    						}
    					}
    				}
    				n++;
    			}
    		}
    		
    		// A non-numeric first argument is treated as a plugin name, with an optional page
    		// number in args[1].
    		if(args.length == 1 || args.length == 2) {
    			if(StringUtils.isNumeric(args[0]) == false) {
    				for(int c = 0; c < names.toArray().length; c++) {
    					// The name matches case-insensitively. Only the first plugin that has a
    					// CmdList is listed, because its branch returns.
    					if(args[0].equalsIgnoreCase(names.toArray()[c].toString())) {
    						if(getConfig().contains("Plugins." + names.toArray()[c] + ".CmdList") == true) {
    							// CmdList holds command names in the order addCommands received
    							// them. Each name keys the per-language Description and Permission
    							// entries.
    							Object[] cmds = getConfig().getList("Plugins." + names.toArray()[c] + ".CmdList").toArray();
    							int d = 0;
    							int e = 0;
    							String cDesc = null;
    							// Ensures the "Commands of:" heading is sent once, however many
    							// loop passes print commands.
    							Boolean posted = false;
    							while(d < cmds.length) {
    								if(args.length == 1) {
    									// With up to ten commands, every command is printed, one
    									// per pass of the outer loop.
    									if(cmds.length <= 10) {
    										String cmdReceiver = null;
        									if(posted == false) {
        										sender.sendMessage(ChatColor.DARK_AQUA + "Commands of: " + ChatColor.DARK_GREEN + names.toArray()[c]);
        										posted = true;
        									}
        									Boolean pfAvailable = false;
        									// The choice is made per plugin, not per command. If a
        									// preferred-language section exists, a command missing
        									// there gets a null description, with no enUS
        									// fallback.
        									if(getConfig().isConfigurationSection("Plugins." + names.toArray()[c] + "." + preferredLanguage) == true) {
        										cDesc = getConfig().getString("Plugins." + names.toArray()[c] + "." + preferredLanguage + ".Command." + cmds[d] + ".Description");
        										pfAvailable = true;
        									}
        									else {
        										cDesc = getConfig().getString("Plugins." + names.toArray()[c] + ".enUS" + ".Command." + cmds[d] + ".Description");
        										if(cDesc == null) {
        											cDesc = "no description";
        										}
        										pfAvailable = false;
        									}
        									if(pfAvailable == true) {
        										// The permission node is read from the same language
        										// block as the description, so the language chosen
        										// controls both text and access.
        										if(sender.hasPermission(getConfig().getString("Plugins." + names.toArray()[c] + "." + preferredLanguage + ".Command." + cmds[d] + ".Permission")) == true) {
        											cmdReceiver = ChatColor.RED + cmds[d].toString() + ChatColor.GRAY + ": " + cDesc;
        											sender.sendMessage(cmdReceiver);
                								}
        									}
        									else {
        										if(sender.hasPermission(getConfig().getString("Plugins." + names.toArray()[c] + ".enUS" + ".Command." + cmds[d] + ".Permission")) == true) {
        											cmdReceiver = ChatColor.RED + cmds[d].toString() + ChatColor.GRAY + ": " + cDesc;
        											sender.sendMessage(cmdReceiver);
        										}
        									}
        									d++;
    									}
    									else {
    										if(posted == false) {
        										sender.sendMessage(ChatColor.DARK_AQUA + "Commands of: " + ChatColor.DARK_GREEN + names.toArray()[c]);
        										posted = true;
        									}
    										// With more than ten commands, the first page prints
    										// exactly cmds[0] to cmds[8] and then returns, leaving
    										// the outer loop after one pass.
    										while(e < 9) {
    											String cmdReceiver = null;
    											Boolean pfAvailable = false;
            									if(getConfig().isConfigurationSection("Plugins." + names.toArray()[c] + "." + preferredLanguage) == true) {
            										cDesc = getConfig().getString("Plugins." + names.toArray()[c] + "." + preferredLanguage + ".Command." + cmds[e] + ".Description");
            										pfAvailable = true;
            									}
            									else {
            										cDesc = getConfig().getString("Plugins." + names.toArray()[c] + ".enUS" + ".Command." + cmds[e] + ".Description");
            										if(cDesc == null) {
            											cDesc = "no description";
            										}
            										pfAvailable = false;
            									}
            									if(pfAvailable == true) {
            										if(sender.hasPermission(getConfig().getString("Plugins." + names.toArray()[c] + "." + preferredLanguage + ".Command." + cmds[e] + ".Permission")) == true) {
            											cmdReceiver = ChatColor.RED + cmds[e].toString() + ChatColor.GRAY + ": " + cDesc;
            											sender.sendMessage(cmdReceiver);
            										}
            									}
            									else {
            										if(sender.hasPermission(getConfig().getString("Plugins." + names.toArray()[c] + ".enUS" + ".Command." + cmds[e] + ".Permission")) == true) {
            											cmdReceiver = ChatColor.RED + cmds[e].toString() + ChatColor.GRAY + ": " + cDesc;
            											sender.sendMessage(cmdReceiver);
            										}
            									}
            									e++;
    										}
    										return true;
    									}
    								}
        							else if(args.length == 2) {
        								// "1" behaves like no page argument: all commands when
        								// there are ten or fewer, otherwise the first nine.
        								if(args[1].equalsIgnoreCase("1")) {
        									if(cmds.length <= 10) {
        										String cmdReceiver = null;
            									if(posted == false) {
            										sender.sendMessage(ChatColor.DARK_AQUA + "Commands of: " + ChatColor.DARK_GREEN + names.toArray()[c]);
            										posted = true;
            									}
            									Boolean pfAvailable = false;
            									if(getConfig().isConfigurationSection("Plugins." + names.toArray()[c] + "." + preferredLanguage) == true) {
            										cDesc = getConfig().getString("Plugins." + names.toArray()[c] + "." + preferredLanguage + ".Command." + cmds[d] + ".Description");
            										pfAvailable = true;
            									}
            									else {
            										cDesc = getConfig().getString("Plugins." + names.toArray()[c] + ".enUS" + ".Command." + cmds[d] + ".Description");
            										if(cDesc == null) {
            											cDesc = "no description";
            										}
            										pfAvailable = false;
            									}
            									if(pfAvailable == true) {
            										if(sender.hasPermission(getConfig().getString("Plugins." + names.toArray()[c] + "." + preferredLanguage + ".Command." + cmds[d] + ".Permission")) == true) {
            											cmdReceiver = ChatColor.RED + cmds[d].toString() + ChatColor.GRAY + ": " + cDesc;
            											sender.sendMessage(cmdReceiver);
                    								}
            									}
            									else {
            										if(sender.hasPermission(getConfig().getString("Plugins." + names.toArray()[c] + ".enUS" + ".Command." + cmds[d] + ".Permission")) == true) {
            											cmdReceiver = ChatColor.RED + cmds[d].toString() + ChatColor.GRAY + ": " + cDesc;
            											sender.sendMessage(cmdReceiver);
            										}
            									}
        									}
        									else {
        										if(posted == false) {
            										sender.sendMessage(ChatColor.DARK_AQUA + "Commands of: " + ChatColor.DARK_GREEN + names.toArray()[c]);
            										posted = true;
            									}
        										while(e < 9) {
        											String cmdReceiver = null;
        											Boolean pfAvailable = false;
                									if(getConfig().isConfigurationSection("Plugins." + names.toArray()[c] + "." + preferredLanguage) == true) {
                										cDesc = getConfig().getString("Plugins." + names.toArray()[c] + "." + preferredLanguage + ".Command." + cmds[e] + ".Description");
                										pfAvailable = true;
                									}
                									else {
                										cDesc = getConfig().getString("Plugins." + names.toArray()[c] + ".enUS" + ".Command." + cmds[e] + ".Description");
                										if(cDesc == null) {
                											cDesc = "no description";
                										}
                										pfAvailable = false;
                									}
                									if(pfAvailable == true) {
                										if(sender.hasPermission(getConfig().getString("Plugins." + names.toArray()[c] + "." + preferredLanguage + ".Command." + cmds[e] + ".Permission")) == true) {
                											cmdReceiver = ChatColor.RED + cmds[e].toString() + ChatColor.GRAY + ": " + cDesc;
                											sender.sendMessage(cmdReceiver);
                										}
                									}
                									else {
                										if(sender.hasPermission(getConfig().getString("Plugins." + names.toArray()[c] + ".enUS" + ".Command." + cmds[e] + ".Permission")) == true) {
                											cmdReceiver = ChatColor.RED + cmds[e].toString() + ChatColor.GRAY + ": " + cDesc;
                											sender.sendMessage(cmdReceiver);
                										}
                									}
                									e++;
        										}
        										return true;
        									}
        								}
        								else if(StringUtils.isNumeric(args[1])) {
        									// Page numbers above 1 apply only to lists of more
        									// than ten commands. Shorter lists just run d to the
        									// end and print nothing.
        									if(cmds.length > 10) {
        										// The outer loop advances d until it reaches the
        										// page start. For page 2, the start is (2-1)*9 = 9,
        										// so e then runs 9 to 17. If the page starts past
        										// the last command, d never gets there and the loop
        										// ends silently.
        										if(d >= (((Integer.parseInt(args[1])) - 1) * 9)) {
        											e = ((Integer.parseInt(args[1])) - 1) * 9;
        											while(e < Integer.parseInt(args[1]) * 9) {
        												// Reading beyond the last command throws here. The
        												// catch ends the command, which is how a partial
        												// last page stops.
        												try {
        													String cmdReceiver = null;
        													Boolean pfAvailable = false;
        													if(getConfig().isConfigurationSection("Plugins." + names.toArray()[c] + "." + preferredLanguage) == true) {
        														cDesc = getConfig().getString("Plugins." + names.toArray()[c] + "." + preferredLanguage + ".Command." + cmds[e] + ".Description");
        														pfAvailable = true;
        													}
        													else {
        														cDesc = getConfig().getString("Plugins." + names.toArray()[c] + ".enUS"+ ".Command." + cmds[e] + ".Description");
        														if(cDesc == null) {
        															cDesc = "no description";
        														}
        														pfAvailable = false;
        													}
        													if(pfAvailable == true) {
        														if(sender.hasPermission(getConfig().getString("Plugins." + names.toArray()[c] + "." + preferredLanguage + ".Command." + cmds[e] + ".Permission")) == true) {
        															cmdReceiver = ChatColor.RED + cmds[e].toString() + ChatColor.GRAY + ": " + cDesc;
        															sender.sendMessage(cmdReceiver);
        														}
        													}
        													else {
        														if(sender.hasPermission(getConfig().getString("Plugins." + names.toArray()[c] + ".enUS" + ".Command." + cmds[e] + ".Permission")) == true) {
        															cmdReceiver = ChatColor.RED + cmds[e].toString() + ChatColor.GRAY + ": " + cDesc;
        															sender.sendMessage(cmdReceiver);
        														}
        													}
        													e++;
        												} catch(ArrayIndexOutOfBoundsException exc) { return true; }
        											}
        											return true;
        										}
        									}
        								}
        								// Reached only by the two-argument path; the
        								// single-argument short list advances d inside its own
        								// branch.
        								d++;
        							}
    							}
    							return true;
    						}
    					}
    				}
    			}
    		}
    		return true;
    	}
    	return false;
    }
    
    /**
     * Stores commands for one language. Descriptions and Permissions are read at the same index as
     * Commands, so each needs at least Commands.length entries.
     */
    public void addCommands(String PluginName, int HelpBuild, String Language, String[] Commands, String[] Descriptions, String[] Permissions) {
    	// A plugin with no Plugins entry is written unconditionally. Any entry, even one created
    	// only by setPluginInformations, sends it to the version check instead.
    	if(getConfig().contains("Plugins." + PluginName) == false) {
    		// CmdList is shared by all languages, so writing one language replaces the command
    		// list used for every language.
    		getConfig().set("Plugins." + PluginName + ".CmdList", Arrays.asList(Commands));
    		for (int x = 0; x + 1 <= Commands.length; x++) {
				getConfig().set("Plugins." + PluginName + "." + Language + ".Command." + Commands[x] + ".Description", Descriptions[x]);
				getConfig().set("Plugins." + PluginName + "." + Language + ".Command." + Commands[x] + ".Permission", Permissions[x]);
				// HelpBuild is written inside the loop. An empty Commands array leaves it unset
				// and stores an empty CmdList.
				getConfig().set("Plugins." + PluginName + "." + Language + ".HelpBuild", HelpBuild);
				saveConfig();
			}
    		System.out.println("Received commands & perms of" + PluginName + " for the first time.");
    	}
    	else {
    		// A missing HelpBuild reads as 0. So importPluginInformations, which passes 0, never
    		// overwrites an existing entry, since 0 < 0 is false; a caller must pass 1 or more.
    		if(getConfig().getInt("Plugins." + PluginName + "." + Language + ".HelpBuild") < HelpBuild) {
    			// Per-command entries of commands dropped from the new list stay in the config but
    			// are no longer listed, because /help walks CmdList only.
    			getConfig().set("Plugins." + PluginName + ".CmdList", Arrays.asList(Commands));
    			for (int x = 0; x + 1 <= Commands.length; x++) {
    				getConfig().set("Plugins." + PluginName + "." + Language + ".Command." + Commands[x] + ".Description", Descriptions[x]);
    				getConfig().set("Plugins." + PluginName + "." + Language + ".Command." + Commands[x] + ".Permission", Permissions[x]);
    				getConfig().set("Plugins." + PluginName + "." + Language + ".HelpBuild", HelpBuild);
    				saveConfig();
    			}
        		System.out.println("Received commands & perms of " + PluginName + "(" + Language + ")");
    		}
    		else {
    			System.out.println(PluginName + " tried to write into Help++, but version is not newer than the current.");
    		}
    	}
    }
    
    /**
     * Records a plugin's version and its description in one language; onCommand shows this text in
     * the plugin list.
     */
    public void setPluginInformations(String PluginName, String Description, String DescLanguage, String Version) {
    	// The description is stored as a plain string. This branch is taken only when that path
    	// already holds a nested section.
    	if(getConfig().isConfigurationSection("Plugins." + PluginName + ".description." + DescLanguage) == true) {
    		if(getConfig().getString("Plugins." + PluginName + ".version") != Version) {
    			getConfig().set("Plugins." + PluginName + ".version", Version);
    			getConfig().set("Plugins." + PluginName + ".description." + DescLanguage, Description);
    			saveConfig();
    	    	System.out.println("Received plugin informations of " + PluginName);
    		}
    	}
    	else {
    		// With no section at the description path, version and description are overwritten and
    		// saved on every call.
    		getConfig().set("Plugins." + PluginName + ".version", Version);
			getConfig().set("Plugins." + PluginName + ".description." + DescLanguage, Description);
			saveConfig();
	    	System.out.println("Received plugin informations of " + PluginName + " for the first time.");
    	}
    }

    /**
     * Copies each plugin's command declarations from its plugin descriptor into this plugin's
     * config, using build 0 and enUS.
     */
    private void importPluginInformations() {
    	for(int c = 0; c < names.toArray().length; c++) {
    		// The commands map is keyed by command name. Each value holds the declared attributes,
    		// such as description and permission.
    		Map<String, Map<String, Object>> cmds = getServer().getPluginManager().getPlugin(names.toArray()[c].toString()).getDescription().getCommands();
    		String[] Commands = cmds.keySet().toArray(new String[0]);
    		String[] Descriptions = new String[Commands.length];
    		String[] Permissions = new String[Commands.length];
    		for(int x = 0; x < Commands.length; x++) {
    			// Values are cast to String, so a command that declares no description stores
    			// null, shown as "no description" only under the enUS path.
    			Descriptions[x] = (String) cmds.get(Commands[x]).get("description");
    			Permissions[x] = (String) cmds.get(Commands[x]).get("permission");
    			// Commands without their own permission fall back to the node that already
    			// controls whether the plugin is listed.
    			if(Permissions[x] == null) {
    				Permissions[x] = "HelpPlusPlus.help." + names.toArray()[c];
    			}
    		}
    		addCommands(names.toArray()[c].toString(), 0, "enUS", Commands, Descriptions, Permissions);
    	}
    }

    /**
     * Copies defaults from the bundled config.yml into the loaded config and writes the file, so
     * the settings checks above see a merged file.
     */
    private void loadConfiguration() {
        getConfig().options().copyDefaults(true);
        saveConfig();
    }
    
    /**
     * No shutdown work is needed; every change is saved when it is made.
     */
    public void onDisable() {
    	
    }
}
