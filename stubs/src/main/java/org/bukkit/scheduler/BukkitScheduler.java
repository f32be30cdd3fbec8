// Stand-in for the Bukkit server: tasks that run once, later, on the server's thread.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final List<Runnable> tasks = new ArrayList<Runnable>();

	/** The task runs the next time the server runs due tasks: after enabling the plug-ins, and after each command. */
	public void scheduleSyncDelayedTask(Plugin plugin, Runnable task, long ticks) {
		// The delay is ignored, unlike Bukkit.
		tasks.add(task);
	}

	public void runDueTasks() {
		List<Runnable> due = new ArrayList<Runnable>(tasks);
		tasks.clear();
		for (Runnable task : due) {
			try {
				task.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
