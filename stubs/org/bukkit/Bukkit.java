// Stand-in for the Bukkit API and server: one server whose players, worlds, scheduler and plugins the tests
// and the console in stubs/console drive. Main-thread tasks run as tick() advances the server, 20 ticks a second.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static final Map<String, World> worlds = new HashMap<>();
    /** Every player who has joined, online or not, so that a returning player keeps their data. */
    private static final Map<UUID, Player> players = new LinkedHashMap<>();
    private static BukkitScheduler scheduler = new BukkitScheduler();
    private static PluginManager pluginManager = new PluginManager();
    private static ConsoleCommandSender console = new ConsoleCommandSender();
    private static Consumer<String> output = line -> { };

    private Bukkit() {
    }

    /** Stand-in: forgets every world, player, task and plugin. */
    public static void reset() {
        worlds.clear();
        players.clear();
        scheduler = new BukkitScheduler();
        pluginManager = new PluginManager();
        console = new ConsoleCommandSender();
    }

    /** Stand-in: where what players and the console receive is printed. */
    public static void setOutput(Consumer<String> printer) {
        output = printer;
    }

    public static void print(String line) {
        output.accept(line);
    }

    /** Stand-in: advances the server by the given number of ticks. */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    /** The world of that name, created as flat ground on first use. */
    public static World getWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    /** Stand-in: the player of that name joins, standing on the ground at the spawn of "world". */
    public static Player join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = players.computeIfAbsent(id, key ->
                new Player(name, key, new Location(getWorld("world"), 0.5, World.GROUND_LEVEL, 0.5)));
        player.setOnline(true);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Stand-in: the player leaves; the quit event sees them still online. */
    public static void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.closeInventory();
        player.setOnline(false);
    }

    public static Player getPlayer(UUID id) {
        Player player = players.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    public static Player getPlayer(String name) {
        for (Player player : getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        Player known = players.get(id);
        if (known != null) return known;
        return new OfflinePlayer() {
            public UUID getUniqueId() {
                return id;
            }

            public String getName() {
                return null;
            }

            public boolean isOnline() {
                return false;
            }
        };
    }

    public static List<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title, InventoryType.CHEST);
    }

    public static PlayerProfile createPlayerProfile(UUID id) {
        return new PlayerProfile(id);
    }

    /** Runs "name args" as the sender typed it, through the executor of the command with that name or alias. */
    public static boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = pluginManager.getCommand(words[0]);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = java.util.Arrays.copyOfRange(words, 1, words.length);
        return command.getExecutor().onCommand(sender, command, words[0], args);
    }
}
