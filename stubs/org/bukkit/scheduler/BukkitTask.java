// Stand-in for the Bukkit API: a scheduled task, which may repeat.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * A class here, while in Bukkit BukkitTask is an interface.
 */
public class BukkitTask {
    final Plugin plugin;
    final Runnable runnable;
    final long period;
    long nextRun;
    private volatile boolean cancelled;

    BukkitTask(Plugin plugin, Runnable runnable, long nextRun, long period) {
        this.plugin = plugin;
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
