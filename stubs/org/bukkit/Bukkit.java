// Stand-in for the Bukkit server, not Bukkit's code: only what FriendAPI calls, and the server's own part
// (load the plugin from plugin.yml, let ticks pass for the scheduled tasks, players join and leave).
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {

    private static final Scheduler scheduler = new Scheduler();
    private static final Map<UUID, Player> players = new HashMap<>();

    public static Scheduler getScheduler() {
        return scheduler;
    }

    public static Player getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    public static JavaPlugin loadPlugin() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(Bukkit.class.getResourceAsStream("/plugin.yml"));
        return (JavaPlugin) Class.forName(description.get("main").toString()).getDeclaredConstructor().newInstance();
    }

    public static void join(UUID uuid) {
        players.put(uuid, () -> uuid);
    }

    public static void quit(UUID uuid) {
        players.remove(uuid);
    }

    public static final class Scheduler {

        private record Task(long tick, Runnable run) {}

        private final List<Task> tasks = new ArrayList<>();
        private long now;

        /**
         * Unlike Bukkit, whose scheduleSyncDelayedTask returns the new task's id, this returns
         * nothing and never uses the plugin argument.
         */
        public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
            tasks.add(new Task(now + delay, task));
        }

        public void tick(int ticks) {
            for (int i = 0; i < ticks; i++) {
                now++;
                List<Task> due = tasks.stream().filter(task -> task.tick() <= now).toList();
                tasks.removeAll(due);
                due.forEach(task -> task.run().run());
            }
        }
    }
}
