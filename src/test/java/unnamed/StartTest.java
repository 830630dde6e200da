package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import net.byebye.donutTPA.DonutTPA;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

class StartTest extends ServerFixture {

    @Test
    void enablesFromPluginYmlLockedByThePlaceholderKey() {
        assertTrue(plugin.isEnabled());
        assertNotNull(plugin.getRequestManager());
        assertNotNull(plugin.getSessionManager());
        assertNotNull(plugin.getPlayerSettings());
        assertTrue(new File(plugin.getDataFolder(), "config.yml").isFile());
        assertTrue(plugin.getLicenseManager().isLicenseLocked());
        assertEquals(LicenseChecker.LicenseStatus.REJECTED, plugin.getLicenseManager().getStatus());

        // Only admins get the locked notice when they join.
        Player admin = Bukkit.join("Admin");
        Player guest = Bukkit.join("Guest");
        assertTrue(admin.messages.isEmpty());
        admin.setOp(true);
        Bukkit.quit(admin);
        Bukkit.join("Admin");
        assertTrue(chat(admin).contains("DONUTTPA LOCKED"));
        assertTrue(guest.messages.isEmpty());
    }

    /** Another plugin, which holds only a placeholder license key. */
    public static class OtherPlugin extends JavaPlugin {
    }

    @Test
    void sharedKeyLookupAdoptsNoPlaceholderKey() throws Exception {
        Bukkit.getPluginManager().disablePlugin(plugin);
        Bukkit.reset();
        File other = new File(pluginsFolder, "other-jar");
        other.mkdirs();
        Files.writeString(other.toPath().resolve("plugin.yml"),
                "name: OtherPlugin\nmain: " + OtherPlugin.class.getName() + "\n");
        Files.writeString(other.toPath().resolve("config.yml"), "license-key: PUT DONUTSHOP LICENSE HERE\n");
        Bukkit.getPluginManager().loadPlugin(other, pluginsFolder);
        plugin = (DonutTPA) Bukkit.getPluginManager().loadPlugin(new File("target/classes"), pluginsFolder);

        Bukkit.tick(1 + 30 * 20);

        assertEquals("PUT DONUTTPA LICENSE HERE", plugin.getConfig().getString("license-key"));
        assertTrue(plugin.getLicenseManager().isLicenseLocked());
    }
}
