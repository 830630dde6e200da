package unnamed;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.byebye.donutTPA.DonutTPA;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Stores per-player settings in the player's {@link PersistentDataContainer}.
 */
public final class PlayerSettings {
    private static final Map<String, NamespacedKey> keyCache = new HashMap<>();

    /**
     * Both keys are namespaced by the plugin, so other plugins' data under the same names does not
     * collide.
     */
    private final NamespacedKey autoAcceptKey;
    private final NamespacedKey ignoredKey;

    public PlayerSettings(DonutTPA plugin) {
        this.autoAcceptKey = new NamespacedKey(plugin, "auto");
        this.ignoredKey = new NamespacedKey(plugin, "ignored");
    }

    private static NamespacedKey keyFor(String key) {
        // Keys are in the "donutsettings" namespace and are built once per setting name.
        return keyCache.computeIfAbsent(key, k -> new NamespacedKey("donutsettings", k));
    }

    /**
     * A setting is on unless its stored byte is 0. A missing value or a failed read also counts as
     * on.
     */
    public static boolean isEnabled(Player player, String key) {
        try {
            Byte value = player.getPersistentDataContainer().get(keyFor(key), PersistentDataType.BYTE);
            return value == null || value != 0;
        } catch (RuntimeException r) {
            return true;
        }
    }

    public boolean isAutoAccept(Player player) {
        try {
            Byte value = player.getPersistentDataContainer().get(autoAcceptKey, PersistentDataType.BYTE);
            // Only a stored byte 1 counts as enabled. A missing key or any other value reads as
            // off.
            return value != null && value == (byte) 1;
        } catch (RuntimeException ignored) {
            // A failed read is treated as off rather than propagated.
            return false;
        }
    }

    /** Toggles auto-accept and returns the new state. */
    public boolean toggleAutoAccept(Player player) {
        boolean enabled = !isAutoAccept(player);
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        if (enabled) {
            pdc.set(autoAcceptKey, PersistentDataType.BYTE, (byte) 1);
        } else {
            // Turning the setting off removes the key instead of storing 0.
            pdc.remove(autoAcceptKey);
        }
        return enabled;
    }

    /** Encoded as {@code uuid:name} entries, {@code ;} separated. */
    public Map<UUID, String> getIgnoredPlayers(Player player) {
        // Insertion order keeps the stored entry order when setIgnored re-encodes the map.
        Map<UUID, String> result = new LinkedHashMap<>();
        String raw;
        try {
            raw = player.getPersistentDataContainer().get(ignoredKey, PersistentDataType.STRING);
        } catch (RuntimeException ignored) {
            return result;
        }
        if (raw == null || raw.isEmpty()) return result;

        // Example raw value: "<uuid>:Steve;<uuid>:Alex". Names may be empty after the colon.
        for (String entry : raw.split(";")) {
            int separator = entry.indexOf(':');
            // Entries with no ':' or with ':' first are skipped.
            if (separator <= 0) continue;
            try {
                result.put(UUID.fromString(entry.substring(0, separator)),
                        entry.substring(separator + 1));
            } catch (IllegalArgumentException ignored) {}
        }
        return result;
    }

    public boolean isIgnoring(Player player, UUID target) {
        return getIgnoredPlayers(player).containsKey(target);
    }

    /** Resolves an ignored UUID by its stored name, ignoring case. */
    public UUID findIgnoredUuid(Player player, String name) {
        for (Map.Entry<UUID, String> entry : getIgnoredPlayers(player).entrySet()) {
            if (entry.getValue().equalsIgnoreCase(name)) return entry.getKey();
        }
        return null;
    }

    /**
     * This is a read-modify-write of the whole string. Adding a UUID that is already present
     * replaces its stored name.
     */
    public void setIgnored(Player player, UUID target, String name, boolean ignored) {
        Map<UUID, String> ignoredList = getIgnoredPlayers(player);
        if (ignored) {
            // ';' and ':' are the storage delimiters; keep player names free of them.
            ignoredList.put(target, name.replace(";", "").replace(":", ""));
        } else {
            ignoredList.remove(target);
        }

        // An empty list removes the key, so no empty string is ever stored.
        if (ignoredList.isEmpty()) {
            player.getPersistentDataContainer().remove(ignoredKey);
            return;
        }

        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<UUID, String> entry : ignoredList.entrySet()) {
            if (encoded.length() > 0) encoded.append(';');
            encoded.append(entry.getKey()).append(':').append(entry.getValue());
        }
        player.getPersistentDataContainer().set(ignoredKey, PersistentDataType.STRING, encoded.toString());
    }
}
