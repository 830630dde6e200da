package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;

public final class PlayerSettings2 {
    private static final Map<String, NamespacedKey> keyCache = new HashMap<>();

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
            Byte value = (Byte)player.getPersistentDataContainer().get(keyFor(key), PersistentDataType.BYTE);
            return value == null || value != 0;
        } catch (RuntimeException r) {
            return true;
        }
    }
}
