/*
 * Runs the countdown before one player is moved to another and then performs that move.
 * pendingWarmups maps each teleporter's UUID to at most one PendingWarmup. startTeleport stores
 * the warmup and starts a repeating one-second task. Moving, taking damage, quitting or explicit
 * cancellation removes the entry and stops the task. When the count reaches zero, the task removes
 * its own entry and calls beginTeleport. That method checks the world blacklist and a safe
 * location, then starts an asynchronous teleport whose result is sent back to the server thread
 * for finishTeleport.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.byebye.donutTPA.DonutTPA;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs teleport requests: warmups, countdowns, safety checks,
 * cancellations, and feedback for both players involved.
 */
public class TeleportManager {

    private final DonutTPA plugin;
    /**
     * Keyed by teleporter UUID, not by requester. The timer compares the stored value by identity
     * to detect when it has been replaced.
     */
    private final Map<UUID, PendingWarmup> pendingWarmups = new HashMap<>();

    public TeleportManager(DonutTPA plugin) {
        this.plugin = plugin;
    }

    private FileConfiguration getConfig() {
        return plugin.getConfig();
    }

    public boolean hasPendingWarmup(UUID playerId) {
        return pendingWarmups.containsKey(playerId);
    }

    public int getWarmupSeconds(Player player) {
        if (player != null && player.hasPermission("donuttpa.bypass.warmup")) {
            return 0;
        }
        // Negative config values are clamped to 0, which means an instant teleport.
        return Math.max(0, getConfig().getInt("teleport.warmup-seconds", 5));
    }

    public void startTeleport(TeleportRequest request) {
        Player teleporter = Bukkit.getPlayer(request.getTeleporterId());
        Player destination = Bukkit.getPlayer(request.getDestinationId());
        if (teleporter == null || destination == null) {
            return;
        }
        // Drops any earlier warmup for the same teleporter so that two timers never count down
        // together.
        cancelPending(teleporter.getUniqueId());

        int seconds = getWarmupSeconds(teleporter);
        if (seconds <= 0) {
            beginTeleport(teleporter, destination);
            return;
        }

        // The start location is stored so onPlayerMove can measure movement from it.
        PendingWarmup warmup = new PendingWarmup(request, teleporter.getLocation());
        pendingWarmups.put(teleporter.getUniqueId(), warmup);

        TpaMessages.sendMessage(teleporter, "warmup-started",
                "seconds", String.valueOf(seconds), "player", destination.getName());
        TpaMessages.sendMessage(destination, "warmup-started-other",
                "seconds", String.valueOf(seconds), "player", teleporter.getName());

        // A one-element array gives the lambda a mutable counter, since captured locals must be
        // effectively final.
        final int[] remaining = {seconds};
        // Runs every 20 ticks (one second), starting with no delay. With seconds = 3, the runs at
        // 3, 2 and 1 show the countdown, and the fourth run, at 0, teleports.
        warmup.task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // If the entry was removed or replaced by a newer warmup, this stale timer stops
            // itself without acting.
            if (pendingWarmups.get(request.getTeleporterId()) != warmup) {
                warmup.task.cancel();
                return;
            }
            Player currentTeleporter = Bukkit.getPlayer(request.getTeleporterId());
            Player currentDestination = Bukkit.getPlayer(request.getDestinationId());
            if (currentTeleporter == null || currentDestination == null) {
                warmup.task.cancel();
                // Removes the entry when either player has gone offline, so the teleporter is not
                // left blocked by a dead warmup.
                pendingWarmups.remove(request.getTeleporterId());
                return;
            }

            if (remaining[0] <= 0) {
                warmup.task.cancel();
                pendingWarmups.remove(request.getTeleporterId());
                beginTeleport(currentTeleporter, currentDestination);
                return;
            }

            TpaMessages.sendActionBar(currentTeleporter, TpaMessages.replacePlaceholders(
                    getConfig().getString("messages.actionbar-countdown",
                            "&eTeleporting in &f%seconds%&e... &7don't move"),
                    "seconds", String.valueOf(remaining[0]), "player", currentDestination.getName()));

            float volume = (float) getConfig().getDouble("teleport.countdown-sound.volume", 1.0);
            float pitch = (float) getConfig().getDouble("teleport.countdown-sound.pitch", 1.0);
            if (getConfig().getBoolean("teleport.countdown-sound.rising-pitch", true)) {
                // With base pitch 1.0 and 5 seconds, the pitch rises 1.0, 1.1, 1.2, 1.3, 1.4 as
                // remaining goes from 5 to 1. It is capped at 2.0.
                pitch = Math.min(2.0f, pitch + (0.1f * (seconds - remaining[0])));
            }
            if (PlayerSettings.isEnabled(currentTeleporter, "sounds")) {
                SoundUtil.playSound(
                        currentTeleporter,
                        getConfig().getString("teleport.countdown-sound.sound", "BLOCK_NOTE_BLOCK_PLING"),
                        volume,
                        pitch
                );
            }
            // Decremented after display, so the first tick shows the full number of seconds.
            remaining[0]--;
        }, 0L, 20L);
    }

    /** Moving far enough from where the warmup started cancels the pending teleport. */
    public void onPlayerMove(Player player, Location to) {
        // Only the teleporter has an entry, so movement by the destination player never cancels.
        PendingWarmup warmup = pendingWarmups.get(player.getUniqueId());
        if (warmup == null || to == null) {
            return;
        }
        if (!getConfig().getBoolean("teleport.cancel-on-move", true)) {
            return;
        }
        double tolerance = getConfig().getDouble("teleport.move-tolerance", 0.5);
        // Squared distances avoid a square root: a tolerance of 0.5 allows up to 0.25. Only x, y
        // and z count, so turning the head does not cancel, but a change of world always does.
        if (to.getWorld() == warmup.origin.getWorld()
                && to.distanceSquared(warmup.origin) <= (tolerance * tolerance)) {
            return;
        }
        abortWarmup(player, warmup, "cancelled-move");
    }

    public void onPlayerDamage(Player player) {
        PendingWarmup warmup = pendingWarmups.get(player.getUniqueId());
        if (warmup == null || !getConfig().getBoolean("teleport.cancel-on-damage", true)) {
            return;
        }
        abortWarmup(player, warmup, "cancelled-damage");
    }

    public void cancelOnQuit(Player player) {
        // Iterates over a copy because cancelPending removes entries from the map during the loop.
        for (PendingWarmup warmup : new ArrayList<>(pendingWarmups.values())) {
            TeleportRequest request = warmup.request;
            if (request.getTeleporterId().equals(player.getUniqueId())
                    || request.getDestinationId().equals(player.getUniqueId())) {
                cancelPending(request.getTeleporterId());
                Player counterpart = Bukkit.getPlayer(request.getTeleporterId().equals(player.getUniqueId())
                        ? request.getDestinationId() : request.getTeleporterId());
                TpaMessages.sendMessage(counterpart, "cancelled-offline", "player", player.getName());
            }
        }
    }

    public boolean cancelRequestsInvolving(UUID playerId) {
        List<PendingWarmup> affected = new ArrayList<>();
        // Collects the matches first so the map is not changed while it is being iterated.
        for (PendingWarmup warmup : pendingWarmups.values()) {
            if (warmup.request.getTeleporterId().equals(playerId)
                    || warmup.request.getDestinationId().equals(playerId)) {
                affected.add(warmup);
            }
        }
        for (PendingWarmup warmup : affected) {
            cancelPending(warmup.request.getTeleporterId());
            notifyParties(warmup.request, "cancelled-other");
        }
        // True when at least one warmup was cancelled.
        return !affected.isEmpty();
    }

    private void abortWarmup(Player player, PendingWarmup warmup, String reasonKey) {
        // Stops when nothing was pending, so the player is not told about the same cancellation
        // twice.
        if (!cancelPending(player.getUniqueId())) {
            return;
        }
        TpaMessages.sendMessage(player, reasonKey);
        // Replaces the countdown action bar with a blank one.
        TpaMessages.sendActionBar(player, " ");
        TpaMessages.playSound(player, "cancel", "ENTITY_VILLAGER_NO");
        TpaMessages.sendMessage(Bukkit.getPlayer(warmup.request.getDestinationId()),
                "cancelled-other", "player", player.getName());
    }

    private void notifyParties(TeleportRequest request, String key) {
        Player teleporter = Bukkit.getPlayer(request.getTeleporterId());
        Player destination = Bukkit.getPlayer(request.getDestinationId());
        TpaMessages.sendMessage(teleporter, key, "player",
                destination == null ? counterpartName(request, request.getDestinationId()) : destination.getName());
        TpaMessages.sendMessage(destination, key, "player",
                teleporter == null ? counterpartName(request, request.getTeleporterId()) : teleporter.getName());
        TpaMessages.playSound(teleporter, "cancel", "ENTITY_VILLAGER_NO");
        TpaMessages.playSound(destination, "cancel", "ENTITY_VILLAGER_NO");
    }

    /**
     * Falls back to the names stored on the request when a player is offline. Any id other than
     * the requester's is treated as the target.
     */
    private static String counterpartName(TeleportRequest request, UUID playerId) {
        return playerId.equals(request.getRequesterId())
                ? request.getRequesterName() : request.getTargetName();
    }

    /**
     * Returns true only when a warmup was actually removed. The task can be null between the map
     * insert and the timer scheduling in startTeleport.
     */
    public boolean cancelPending(UUID playerId) {
        PendingWarmup warmup = pendingWarmups.remove(playerId);
        if (warmup == null) {
            return false;
        }
        if (warmup.task != null) {
            warmup.task.cancel();
        }
        return true;
    }

    /** Cancels every in-flight warmup. */
    public void cancelAll() {
        // Iterating directly is fine here because entries are only cleared after the loop.
        for (PendingWarmup warmup : pendingWarmups.values()) {
            if (warmup.task != null) {
                warmup.task.cancel();
            }
        }
        pendingWarmups.clear();
    }

    private void beginTeleport(Player teleporter, Player destination) {
        // Checked again because a player can leave between scheduling and this call.
        if (!teleporter.isOnline() || !destination.isOnline()) {
            return;
        }
        Location destinationLocation = destination.getLocation();
        // The blacklist is checked against the destination's location at the moment of teleport,
        // not when the request was made.
        if (!teleporter.hasPermission("donuttpa.bypass.worlds")
                && plugin.isBlacklisted(destinationLocation.getWorld())) {
            TpaMessages.sendMessage(teleporter, "target-world-blacklisted", "player", destination.getName());
            TpaMessages.sendMessage(destination, "cancelled-other", "player", teleporter.getName());
            TpaMessages.playSound(teleporter, "error", "ENTITY_VILLAGER_NO");
            return;
        }

        // A null result aborts the teleport, and both players are told.
        Location safeLocation = SafeLocationFinder.findSafeLocation(plugin, destination, destinationLocation);
        if (safeLocation == null) {
            TpaMessages.sendMessage(teleporter, "unsafe-destination");
            TpaMessages.sendMessage(destination, "unsafe-destination");
            TpaMessages.playSound(teleporter, "error", "ENTITY_VILLAGER_NO");
            return;
        }

        // Ids and the name are captured now because the Player objects may be stale when the async
        // result arrives. finishTeleport looks the players up again by id.
        UUID teleporterId = teleporter.getUniqueId();
        UUID destinationId = destination.getUniqueId();
        String destinationName = destination.getName();

        // The teleport completes asynchronously; feedback is sent back on the main thread.
        TeleportHelper.teleport(teleporter, safeLocation).whenComplete((ok, error) -> {
            // The plugin may have been disabled in the meantime; skip the messaging.
            if (!plugin.isEnabled()) {
                return;
            }
            // A null result or an exception counts as failure, and only an explicit TRUE counts as
            // success.
            boolean success = error == null && Boolean.TRUE.equals(ok);
            // Player messaging is moved onto the server thread, since the completion may run on
            // another thread.
            Bukkit.getScheduler().runTask(plugin,
                    () -> finishTeleport(teleporterId, destinationId, destinationName, success));
        });
    }

    private void finishTeleport(UUID teleporterId, UUID destinationId, String destinationName, boolean success) {
        Player teleporter = Bukkit.getPlayer(teleporterId);
        Player destination = Bukkit.getPlayer(destinationId);
        // If the teleporter is offline, nobody gets feedback. If only the destination left, the
        // teleporter still gets the success message through the captured name.
        if (teleporter == null) {
            return; // they went offline before the teleport finished
        }
        if (!success) {
            TpaMessages.sendMessage(teleporter, "teleport-failed");
            TpaMessages.playSound(teleporter, "error", "ENTITY_VILLAGER_NO");
            return;
        }
        TpaMessages.sendMessage(teleporter, "teleported", "player", destinationName);
        TpaMessages.playSound(teleporter, "teleport", "ENTITY_ENDERMAN_TELEPORT");
        if (destination != null) {
            TpaMessages.sendMessage(destination, "teleported-other", "player", teleporter.getName());
            TpaMessages.playSound(destination, "teleport", "ENTITY_ENDERMAN_TELEPORT");
        }
    }

    /**
     * Timer and map entry are tied together through this object. Its identity, not its contents,
     * decides whether a timer is still current.
     */
    static final class PendingWarmup {
        final TeleportRequest request;
        final Location origin;
        BukkitTask task;

        PendingWarmup(TeleportRequest request, Location origin) {
            this.request = request;
            this.origin = origin;
        }
    }
}
