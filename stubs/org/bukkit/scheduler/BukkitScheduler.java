// Stand-in for the Bukkit API, which no registry reached here serves: runs delayed tasks on the server's thread as it ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private final List<Runnable> tasks = new ArrayList<Runnable>();
	private final List<Long> dueTicks = new ArrayList<Long>();
	private long currentTick;

	/**
	 * Gives no task id to cancel by, unlike Bukkit.
	 */
	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		tasks.add(task);
		dueTicks.add(currentTick + delay);
	}

	public void tick() {
		currentTick++;
		for(int i = 0; i < tasks.size(); i++) {
			if(dueTicks.get(i) <= currentTick) {
				dueTicks.remove(i);
				tasks.remove(i--).run();
			}
		}
	}
}
