package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.byebye.donutTPA.DonutTPA;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

/**
 * In-memory request store with per-sender and per-target indexes.
 */
public class RequestManager {

    private final DonutTPA plugin;

    /** target → (sender → request), insertion ordered. */
    private final Map<UUID, LinkedHashMap<UUID, TeleportRequest>> requestsByTarget = new HashMap<>();

    /** sender → their single outgoing request. */
    private final Map<UUID, TeleportRequest> requestsBySender = new HashMap<>();

    /** sender → timestamp of their most recent request, for cooldown checks. */
    private final Map<UUID, Long> lastRequestTimes = new HashMap<>();

    public RequestManager(DonutTPA plugin) {
        this.plugin = plugin;
    }

    private FileConfiguration config() {
        return plugin.getConfig();
    }

    // ---------------------------------------------------------------------
    // Lookup
    // ---------------------------------------------------------------------

    /** Requests currently addressed to the target, oldest first. */
    public List<TeleportRequest> getRequests(UUID target) {
        // Expired requests are filtered out here but stay stored until the sweep or dropRequest
        // removes them.
        List<TeleportRequest> result = new ArrayList<>();
        Map<UUID, TeleportRequest> bySender = requestsByTarget.get(target);
        if (bySender == null) return result;
        for (TeleportRequest request : bySender.values()) {
            if (!request.isExpired()) result.add(request);
        }
        return result;
    }

    /** Resolves a request by the sender's name, ignoring case. */
    public TeleportRequest findRequest(UUID target, String requesterName) {
        // Returns the first match in insertion order.
        for (TeleportRequest request : getRequests(target)) {
            if (request.getRequesterName().equalsIgnoreCase(requesterName)) {
                return request;
            }
        }
        return null;
    }

    /**
     * Identity comparison: an older request object from the same sender counts as inactive once a
     * newer one replaces it.
     */
    public boolean isActive(TeleportRequest request) {
        Map<UUID, TeleportRequest> bySender = requestsByTarget.get(request.getTargetId());
        return bySender != null
                && bySender.get(request.getRequesterId()) == request
                && !request.isExpired();
    }

    // ---------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------

    public void sendRequest(Player sender, Player target, TeleportRequest.RequestType type) {
        if (sender.equals(target)) {
            TpaMessages.sendMessage(sender, "self");
            sendError(sender);
            return;
        }

        final String targetName = target.getName();
        // The one permission bypasses both the sender's and the target's world checks.
        final boolean bypassWorlds = sender.hasPermission("donuttpa.bypass.worlds");

        if (!bypassWorlds && plugin.isBlacklisted(sender.getWorld())) {
            TpaMessages.sendMessage(sender, "world-blacklisted");
            sendError(sender);
            return;
        }

        if (!bypassWorlds && plugin.isBlacklisted(target.getWorld())) {
            TpaMessages.sendMessage(sender, "target-world-blacklisted", "player", targetName);
            sendError(sender);
            return;
        }

        if (config().getBoolean("requests.respect-settings-toggle", true)
                && !PlayerSettings.isEnabled(target, "tpa")) {
            TpaMessages.sendMessage(sender, "requests-disabled", "player", targetName);
            sendError(sender);
            return;
        }

        if (plugin.getPlayerSettings().isIgnoring(target, sender.getUniqueId())) {
            TpaMessages.sendMessage(sender, "ignored-by-target", "player", targetName);
            sendError(sender);
            return;
        }

        if (!sender.hasPermission("donuttpa.bypass.cooldown")) {
            // A negative setting is clamped to 0, and 0 disables the cooldown. For example, 10
            // seconds gives 10000 ms.
            long cooldownMillis = Math.max(0L, config().getLong("requests.cooldown-seconds", 10L)) * 1000L;
            Long lastRequest = lastRequestTimes.get(sender.getUniqueId());
            if (lastRequest != null && cooldownMillis > 0) {
                long remaining = lastRequest + cooldownMillis - System.currentTimeMillis();
                if (remaining > 0) {
                    TpaMessages.sendMessage(sender, "cooldown",
                            "seconds", String.valueOf((remaining + 999) / 1000));
                    sendError(sender);
                    return;
                }
            }
        }

        // Only one outgoing request per sender.
        TeleportRequest existing = requestsBySender.get(sender.getUniqueId());
        // The && order matters: any existing outgoing request is dropped first. The replacement
        // messages are sent only when it was addressed to a different target.
        if (existing != null && dropRequest(existing)
                && !existing.getTargetId().equals(target.getUniqueId())) {
            TpaMessages.sendMessage(sender, "request-replaced", "player", existing.getTargetName());
            TpaMessages.sendMessage(Bukkit.getPlayer(existing.getTargetId()),
                    "request-cancelled-target", "player", sender.getName());
        }

        // The expiry is at least 1 second. For example, 60 gives now + 60000 ms.
        long expireSeconds = Math.max(1L, config().getLong("requests.expire-seconds", 60L));
        TeleportRequest request = new TeleportRequest(
                sender.getUniqueId(), sender.getName(),
                target.getUniqueId(), targetName,
                type, System.currentTimeMillis() + expireSeconds * 1000L);

        // The sender's old entry was dropped above, so re-sending places them at the end of the
        // target's order.
        requestsByTarget.computeIfAbsent(target.getUniqueId(), key -> new LinkedHashMap<>())
                .put(sender.getUniqueId(), request);
        requestsBySender.put(sender.getUniqueId(), request);
        // The cooldown starts here, even when the request is then auto-accepted.
        lastRequestTimes.put(sender.getUniqueId(), System.currentTimeMillis());

        // TPAHERE requests are auto-accepted only when the config allows it.
        boolean autoAccept = plugin.getPlayerSettings().isAutoAccept(target)
                && (type == TeleportRequest.RequestType.TPA
                    || config().getBoolean("requests.auto-accept-tpahere", false));

        TpaMessages.sendMessage(sender, "request-sent", "player", targetName);
        TpaMessages.playSound(sender, "request-sent", "UI_BUTTON_CLICK");

        if (autoAccept) {
            // An auto-accepted request skips the received message, the buttons and the menu.
            acceptRequest(target, request, true);
            return;
        }

        TpaMessages.sendMessage(target,
                type == TeleportRequest.RequestType.TPA ? "request-received-tpa" : "request-received-tpahere",
                "player", sender.getName(), "seconds", String.valueOf(expireSeconds));
        TpaMessages.sendRequestButtons(target, sender.getName());
        TpaMessages.playSound(target, "request-received", "ENTITY_EXPERIENCE_ORB_PICKUP");

        if (config().getBoolean("requests.open-menu-on-request", false)) {
            // CRAFTING and CREATIVE are the view types reported when the player has no other
            // container open, so no open menu is replaced.
            InventoryType openType = target.getOpenInventory().getType();
            if (openType == InventoryType.CRAFTING || openType == InventoryType.CREATIVE) {
                new RequestMenu(plugin, target, request).open(target);
            }
        }
    }

    /**
     * Accepts a request and hands it to the session manager for teleporting.
     */
    public boolean acceptRequest(Player target, TeleportRequest request, boolean autoAccepted) {
        // The expiry check comes first, so an expired request stays stored and the sweep can send
        // the expiry messages.
        if (request.isExpired() || !dropRequest(request)) return false;

        Player sender = Bukkit.getPlayer(request.getRequesterId());
        if (sender == null) {
            TpaMessages.sendMessage(target, "player-not-found", "player", request.getRequesterName());
            sendError(target);
            // Returns true because the request was consumed, even though no teleport starts.
            return true;
        }

        TpaMessages.sendMessage(target,
                autoAccepted ? "auto-accepted" : "accepted-target", "player", sender.getName());
        TpaMessages.sendMessage(sender, "accepted-sender", "player", target.getName());

        TpaMessages.playSound(target, "accepted", "ENTITY_PLAYER_LEVELUP");
        TpaMessages.playSound(sender, "accepted", "ENTITY_PLAYER_LEVELUP");

        plugin.getSessionManager().startTeleport(request);
        return true;
    }

    public boolean denyRequest(Player target, TeleportRequest request) {
        // False means another path already removed the request, so no messages are sent.
        if (!dropRequest(request)) return false;

        TpaMessages.sendMessage(target, "denied-target", "player", request.getRequesterName());
        TpaMessages.playSound(target, "denied", "ENTITY_VILLAGER_NO");

        Player sender = Bukkit.getPlayer(request.getRequesterId());
        if (sender != null) {
            TpaMessages.sendMessage(sender, "denied-sender", "player", target.getName());
            TpaMessages.playSound(sender, "denied", "ENTITY_VILLAGER_NO");
        }
        return true;
    }

    /** Cancels the outgoing request or an already running teleport session. */
    public void cancelRequest(Player sender) {
        // An outgoing request takes priority. A running teleport session is cancelled only when
        // there is none.
        TeleportRequest request = requestsBySender.get(sender.getUniqueId());
        if (request != null && dropRequest(request)) {
            TpaMessages.sendMessage(sender, "request-cancelled-sender", "player", request.getTargetName());
            TpaMessages.playSound(sender, "cancel", "ENTITY_VILLAGER_NO");

            Player target = Bukkit.getPlayer(request.getTargetId());
            TpaMessages.sendMessage(target, "request-cancelled-target", "player", sender.getName());
            return;
        }
        if (plugin.getSessionManager().cancelRequestsInvolving(sender.getUniqueId())) {
            return;
        }
        TpaMessages.sendMessage(sender, "no-outgoing");
        sendError(sender);
    }

    /** Periodic sweep that expires stale requests and stale cooldown entries. */
    public void expireRequests() {
        // Requests are collected first and dropped afterwards, because dropRequest modifies these
        // maps during iteration.
        List<TeleportRequest> expired = new ArrayList<>();
        for (Map<UUID, TeleportRequest> bySender : requestsByTarget.values()) {
            for (TeleportRequest request : bySender.values()) {
                if (request.isExpired()) expired.add(request);
            }
        }

        // Drop cooldown entries that have run out.
        long cooldownMillis = Math.max(0L, config().getLong("requests.cooldown-seconds", 10L)) * 1000L;
        long now = System.currentTimeMillis();
        // Removes entries older than the cooldown. With a cooldown of 0, every entry older than
        // the current millisecond goes.
        lastRequestTimes.values().removeIf(time -> now - time > cooldownMillis);

        for (TeleportRequest request : expired) {
            // Skips requests that another path removed after they were collected.
            if (!dropRequest(request)) continue;
            TpaMessages.sendMessage(Bukkit.getPlayer(request.getRequesterId()),
                    "request-expired-sender", "player", request.getTargetName());
            TpaMessages.sendMessage(Bukkit.getPlayer(request.getTargetId()),
                    "request-expired-target", "player", request.getRequesterName());
        }
    }

    /** Removes every request involving the player, notifying the target of their outgoing request. */
    public void clearRequests(UUID player) {
        TeleportRequest outgoing = requestsBySender.get(player);
        if (outgoing != null && dropRequest(outgoing)) {
            TpaMessages.sendMessage(Bukkit.getPlayer(outgoing.getTargetId()),
                    "request-cancelled-target", "player", outgoing.getRequesterName());
        }

        // Senders of incoming requests are not notified. The two-argument remove clears their
        // index entry only if it still points at that request.
        Map<UUID, TeleportRequest> incoming = requestsByTarget.remove(player);
        if (incoming == null) return;
        for (TeleportRequest request : incoming.values()) {
            requestsBySender.remove(request.getRequesterId(), request);
        }
    }

    public void removeRequest(TeleportRequest request) {
        dropRequest(request);
    }

    /**
     * lastRequestTimes is left as is, so cooldowns outlive a full clear.
     */
    public void clearAll() {
        requestsByTarget.clear();
        requestsBySender.clear();
    }

    private boolean dropRequest(TeleportRequest request) {
        Map<UUID, TeleportRequest> bySender = requestsByTarget.get(request.getTargetId());
        // Identity check: a request that was replaced or already removed returns false. Callers
        // use this to detect requests that were already handled.
        if (bySender == null || bySender.get(request.getRequesterId()) != request) return false;

        bySender.remove(request.getRequesterId());
        // Empty inner maps are removed so that targets with no requests leave no entry behind.
        if (bySender.isEmpty()) requestsByTarget.remove(request.getTargetId());

        requestsBySender.remove(request.getRequesterId(), request);
        return true;
    }

    private void sendError(Player player) {
        TpaMessages.playSound(player, "error", "ENTITY_VILLAGER_NO");
    }
}
