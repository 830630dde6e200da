package unnamed;

import java.io.File;

import net.byebye.donutTPA.DonutTPA;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server with the plugin loaded from target/classes, as the console loads the jar,
 * and three players on it.
 */
abstract class ServerFixture {

    @TempDir
    File pluginsFolder;

    DonutTPA plugin;
    RequestManager requests;
    Player alice;
    Player bob;
    Player carol;

    @BeforeEach
    void startServer() throws Exception {
        Bukkit.reset();
        plugin = (DonutTPA) Bukkit.getPluginManager().loadPlugin(new File("target/classes"), pluginsFolder);
        Bukkit.tick(1);
        requests = plugin.getRequestManager();
        alice = Bukkit.join("Alice");
        bob = Bukkit.join("Bob");
        carol = Bukkit.join("Carol");
    }

    @AfterEach
    void stopServer() {
        Bukkit.getPluginManager().disablePlugin(plugin);
    }

    /** Everything the player got in chat, without colours. */
    static String chat(Player player) {
        return ChatColor.stripColor(String.join("\n", player.messages));
    }
}
