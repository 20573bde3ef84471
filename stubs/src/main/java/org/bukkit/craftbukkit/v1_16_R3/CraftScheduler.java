// Stand-in for CraftBukkit's scheduler: tasks run when the server advances its ticks; a task
// with delay 0 runs on the next tick.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class CraftScheduler implements BukkitScheduler {
	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;
	private int nextId = 1;

	private final class Task implements BukkitTask {
		private final int id = nextId++;
		private final Plugin plugin;
		private final Runnable runnable;
		private final long period;
		private long nextRun;
		private boolean cancelled;

		private Task(Plugin plugin, Runnable runnable, long delay, long period) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.period = period;
			this.nextRun = currentTick + Math.max(delay, 0);
		}

		public int getTaskId() {
			return id;
		}

		public void cancel() {
			cancelled = true;
		}
	}

	private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
		Task task = new Task(plugin, runnable, delay, period);
		tasks.add(task);
		return task;
	}

	public BukkitTask runTask(Plugin plugin, Runnable task) {
		return schedule(plugin, task, 0, -1);
	}

	public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, delay, -1);
	}

	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		// A negative period becomes 1 here, so the task repeats every tick; CraftBukkit turns only
		// 0 into 1 and runs negative periods once.
		return schedule(plugin, task, delay, Math.max(period, 1));
	}

	/**
	 * Time advances only through this method, not on its own as on a running server.
	 */
	public void tick(int ticks) {
		for (int t = 0; t < ticks; t++) {
			currentTick++;
			for (Task task : new ArrayList<>(tasks)) {
				if (task.cancelled || task.nextRun > currentTick) continue;
				try {
					task.runnable.run();
				} catch (Throwable e) {
					System.out.println("[server] Task #" + task.id + " for " + task.plugin.getName() + " generated an exception");
					e.printStackTrace(System.out);
				}
				if (task.period > 0) task.nextRun += task.period;
				else task.cancelled = true;
			}
			tasks.removeIf(task -> task.cancelled);
		}
	}
}
