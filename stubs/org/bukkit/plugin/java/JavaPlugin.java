// Stand-in for the Bukkit API: the base of a plugin's main class; its config is the data folder's config.yml
// read over the config.yml in the plugin's jar.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private String name;
    private File dataFolder;
    private URLClassLoader loader;
    private Map<String, PluginCommand> commands;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Stand-in: called once by the server before the plugin is enabled. */
    public final void setup(String name, File dataFolder, URLClassLoader loader, Map<String, PluginCommand> commands) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.loader = loader;
        this.commands = commands;
        this.logger = Logger.getLogger(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /**
     * Public here, while in Bukkit setEnabled is protected and the server enables plugins.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        // Matches the exact declared name only, while Bukkit's lookup ignores case and also takes
        // aliases.
        return commands.get(name);
    }

    public Collection<PluginCommand> getCommands() {
        return commands.values();
    }

    @Override
    public FileConfiguration getConfig() {
        // Both files are loaded into the one config here, while Bukkit keeps the jar's file only
        // as defaults.
        if (config == null) {
            config = new FileConfiguration();
            URL defaults = loader.findResource("config.yml");
            try {
                if (defaults != null) {
                    try (InputStream in = defaults.openStream()) {
                        config.load(in);
                    }
                }
                File saved = new File(dataFolder, "config.yml");
                if (saved.exists()) {
                    try (InputStream in = Files.newInputStream(saved.toPath())) {
                        config.load(in);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml").toPath());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml", e);
        }
    }

    /** Copies the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File saved = new File(dataFolder, "config.yml");
        URL defaults = loader.findResource("config.yml");
        // Returns quietly when the jar has no config.yml, while Bukkit's saveDefaultConfig throws
        // then.
        if (saved.exists() || defaults == null) return;
        try (InputStream in = defaults.openStream()) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, saved.toPath());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml", e);
        }
    }
}
