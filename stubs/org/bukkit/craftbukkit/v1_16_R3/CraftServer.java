// Minecraft server stand-in (see README): the console, the players and the ticks.
package org.bukkit.craftbukkit.v1_16_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

/** Also the console, a CommandSender that is no Player. */
public class CraftServer implements Server, CommandSender {
    private final PrintStream out;
    private final JavaPlugin plugin;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Map<String, Object>> permissions;
    private final Map<String, CraftPlayer> players = new HashMap<>();
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private long tick;
    private int joined;

    @SuppressWarnings("unchecked")
    public CraftServer(File pluginsFolder, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        ((Map<String, Object>) description.get("commands")).keySet().forEach(name -> commands.put(name, new PluginCommand(name)));
        permissions = (Map<String, Map<String, Object>>) description.get("permissions");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
        plugin.onEnable();
    }

    /** Runs the lines of standard input and the ticks on one thread. */
    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(new File("plugins"), System.out);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (long next = System.nanoTime(); ; ) {
            String line = lines.poll(next - System.nanoTime(), TimeUnit.NANOSECONDS);
            if (line == null) {
                server.tick(1);
                next += 50_000_000;
            } else if (!server.line(line)) {
                return;
            }
        }
    }

    /** Runs one console line; false once it was "stop". */
    public boolean line(String line) {
        String[] words = line.trim().split("\\s+");
        String name = words.length == 2 ? words[1] : "";
        if (words[0].equals("stop")) {
            plugin.onDisable();
            return false;
        } else if (words[0].startsWith("/")) {
            dispatch(this, words, 0);
        } else if (words.length > 1 && words[1].startsWith("/") && players.containsKey(words[0])) {
            dispatch(players.get(words[0]), words, 1);
        } else if (words[0].equals("join") && !name.isEmpty()) {
            CraftPlayer player = new CraftPlayer(this, name, 10 * joined++);
            players.put(name, player);
            say(name + " joined at " + player.where());
        } else if (words[0].equals("quit") && players.remove(name) != null) {
            say(name + " left");
        } else if (words[0].equals("op") && players.containsKey(name)) {
            players.get(name).op = true;
        } else if (!words[0].isEmpty()) {
            say("No such player or console command: " + line);
        }
        return true;
    }

    private void dispatch(CommandSender sender, String[] words, int at) {
        String label = words[at].substring(1);
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command /" + label);
        } else {
            command.execute(sender, label, Arrays.copyOfRange(words, at + 1, words.length));
        }
    }

    public void tick(long count) {
        for (; count > 0; count--) {
            tick++;
            for (BukkitRunnable task : new ArrayList<>(tasks)) {
                if (!task.cancelled && task.next <= tick) {
                    // Unlike Bukkit's scheduler, which logs a task that throws and goes on, an
                    // exception here escapes tick and skips the remaining tasks.
                    task.run();
                    task.next = tick + task.period;
                    task.cancelled |= task.period < 0;
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    public void schedule(BukkitRunnable task, long delay) {
        task.next = tick + delay;
        tasks.add(task);
    }

    public CraftPlayer getPlayer(String name) {
        // This is an exact, case-sensitive lookup only, unlike Bukkit's getPlayer, which also
        // matches a name prefix ignoring case.
        return players.get(name);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /** Whether plugin.yml gives the permission to every player. */
    public boolean everyoneHas(String permission) {
        Map<String, Object> declared = permissions.get(permission);
        return declared != null && Boolean.TRUE.equals(declared.get("default"));
    }

    public void sendMessage(String message) {
        say("[console] " + message);
    }

    public String getName() {
        return "CONSOLE";
    }

    public boolean hasPermission(String name) {
        return true;
    }

    public void say(String text) {
        out.println(ChatColor.stripColor(text));
    }
}
