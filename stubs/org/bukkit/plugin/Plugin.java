// Stand-in for the Bukkit API: a plugin loaded by the server.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    String getName();

    FileConfiguration getConfig();

    File getDataFolder();

    Logger getLogger();

    boolean isEnabled();
}
