// Stand-in server console: starts the stand-in Bukkit server, loads and enables the built plugin from its
// plugin.yml, then reads one action a line from standard input. After each line the server runs one tick.
package console;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class Console {

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        Bukkit.setOutput(System.out::println);
        Plugin plugin = Bukkit.getPluginManager().loadPlugin(
                new File(args.length > 0 ? args[0] : "target/DonutTPA.jar"), new File("run/plugins"));
        System.out.println("Actions: join NAME | quit NAME | NAME /command args | console /command args | op NAME"
                + " | click NAME SLOT left|right | move NAME X Y Z [WORLD] | fly NAME | damage NAME"
                + " | block X Y Z MATERIAL [WORLD] | wait SECONDS");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                run(line.trim().split("\\s+"));
                // The server advances only here, one tick for each input line, so scheduled tasks
                // wait on the next line, unlike a real server, which ticks by itself twenty times
                // a second.
                Bukkit.tick(1);
            } catch (RuntimeException e) {
                System.out.println("? " + e);
            }
        }
        Bukkit.getPluginManager().disablePlugin(plugin);
    }

    private static void run(String[] words) throws InterruptedException {
        switch (words[0]) {
            case "join" -> Bukkit.join(words[1]);
            case "quit" -> Bukkit.quit(player(words[1]));
            case "op" -> player(words[1]).setOp(true);
            case "click" -> player(words[1]).click(Integer.parseInt(words[2]), words[3].equals("right"));
            case "move" -> player(words[1]).move(new Location(world(words, 5, player(words[1]).getWorld()),
                    Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
            case "fly" -> player(words[1]).setFlying(!player(words[1]).isFlying());
            case "damage" -> player(words[1]).damage(1.0);
            case "block" -> world(words, 5, Bukkit.getWorld("world")).getBlockAt(Integer.parseInt(words[1]),
                    Integer.parseInt(words[2]), Integer.parseInt(words[3])).setType(Material.valueOf(words[4].toUpperCase()));
            case "wait" -> {
                // The server's pace: 20 ticks a second, so requests expire as they would.
                for (int tick = 0; tick < Double.parseDouble(words[1]) * 20; tick++) {
                    Thread.sleep(50L);
                    Bukkit.tick(1);
                }
            }
            default -> {
                String command = String.join(" ", Arrays.copyOfRange(words, 1, words.length));
                if (!command.startsWith("/")) throw new IllegalArgumentException("unknown action " + words[0]);
                Bukkit.dispatchCommand(words[0].equals("console") ? Bukkit.getConsoleSender() : player(words[0]),
                        command.substring(1));
            }
        }
    }

    private static Player player(String name) {
        Player player = Bukkit.getPlayer(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private static World world(String[] words, int index, World fallback) {
        return words.length > index ? Bukkit.getWorld(words[index]) : fallback;
    }
}
