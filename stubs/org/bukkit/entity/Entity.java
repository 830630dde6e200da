// Stand-in for the Bukkit API: something in a world; it has no teleportAsync, so the plugin's synchronous fallback runs.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.event.player.PlayerTeleportEvent;

public interface Entity {
    UUID getUniqueId();

    Location getLocation();

    boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause);
}
