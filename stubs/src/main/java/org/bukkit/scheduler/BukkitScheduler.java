// Stand-in for the Paper/Bukkit API's BukkitScheduler: async tasks on a thread pool, 20 ticks a second.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs async tasks on a four-thread pool, with ticks turned into 50 ms steps; unlike Bukkit, which
 * refuses tasks from a disabled plugin, it never checks whether the plugin is enabled.
 */
public class BukkitScheduler {

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
    private final List<Future<?>> pending = new CopyOnWriteArrayList<>();

    public BukkitTask runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        Future<?> future = executor.submit(guard(plugin, task));
        pending.add(future);
        return new BukkitTask(future);
    }

    public BukkitTask runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
        return new BukkitTask(executor.scheduleAtFixedRate(guard(plugin, task), delay * 50, period * 50, TimeUnit.MILLISECONDS));
    }

    /** Waits until every one-shot task, also those started meanwhile, has ended. */
    public void awaitTasks() {
        while (!pending.isEmpty()) {
            Future<?> future = pending.remove(0);
            try {
                future.get();
            } catch (Exception ignored) {
                // guard has reported it
            }
        }
    }

    public void shutdown() {
        executor.shutdownNow();
    }

    private static Runnable guard(JavaPlugin plugin, Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (Throwable t) {
                System.out.println("[SEVERE] [" + plugin.getName() + "] Görev hatası: " + t);
                t.printStackTrace(System.out);
            }
        };
    }
}
