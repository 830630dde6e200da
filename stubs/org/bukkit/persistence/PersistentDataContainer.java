// Stand-in for the Bukkit API: values kept on a player under namespaced keys, across quitting and joining.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, value);
    }

    /** Null when nothing is stored; a value of another type is an error, as on a server. */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value != null && !type.complexType.isInstance(value)) {
            throw new IllegalArgumentException(key + " holds a " + value.getClass().getSimpleName());
        }
        return type.complexType.cast(value);
    }

    public void remove(NamespacedKey key) {
        values.remove(key);
    }
}
