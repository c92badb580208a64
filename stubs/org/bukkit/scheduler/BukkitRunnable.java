// Bukkit API stand-in (see README).
package org.bukkit.scheduler;

import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.plugin.Plugin;

/** Its own task: the server runs it at tick next, then every period ticks unless that is negative. */
public abstract class BukkitRunnable implements Runnable, BukkitTask {
    public long next;
    public long period = -1;
    public boolean cancelled;

    public BukkitTask runTaskLater(Plugin plugin, long delay) {
        ((CraftServer) plugin.getServer()).schedule(this, delay);
        return this;
    }

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        this.period = period;
        return runTaskLater(plugin, delay);
    }

    public void cancel() {
        cancelled = true;
    }
}
