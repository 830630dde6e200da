// Stand-in for the Bukkit API: only the causes of a teleport, which the stand-in's teleport takes.
package org.bukkit.event.player;

public final class PlayerTeleportEvent {
    public enum TeleportCause {
        COMMAND, PLUGIN
    }

    private PlayerTeleportEvent() {
    }
}
