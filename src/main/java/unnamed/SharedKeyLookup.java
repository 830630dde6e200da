package unnamed;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.byebye.donutTPA.DonutTPA;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Looks for the license key that other plugins on this server hold, since one key is shared by the
 * maker's plugins. A key found here is only handed on: {@link LicenseChecker} validates it like any
 * other.
 */
public class SharedKeyLookup {

    private static final long CHECK_PERIOD_TICKS = 30L * 20L;

    private final DonutTPA plugin;
    private final Supplier<String> configuredKey;
    private final Predicate<String> isMissingKey;
    private final Consumer<String> onKeyFound;
    /** Keys already handed on or linked, which are never handed back. */
    private final Set<String> rememberedKeys = new HashSet<>();
    private String sourceName = "";
    private boolean paused = true;

    public SharedKeyLookup(DonutTPA plugin, Supplier<String> configuredKey, Predicate<String> isMissingKey,
                           Consumer<String> onKeyFound) {
        this.plugin = plugin;
        this.configuredKey = configuredKey;
        this.isMissingKey = isMissingKey;
        this.onKeyFound = onKeyFound;
    }

    /** The first set key in another plugin's config that was not remembered, or "" when there is none. */
    public String pendingKey() {
        for (Plugin other : Bukkit.getPluginManager().getPlugins()) {
            if (other == plugin) continue;
            String key = other.getConfig().getString("license-key", "").trim();
            if (!isMissingKey.test(key) && !rememberedKeys.contains(key)) {
                sourceName = other.getName();
                return key;
            }
        }
        return "";
    }

    /** The name of the plugin that held the last pending key. */
    public String sourceName() {
        return sourceName;
    }

    /** Checks every 30 seconds, once resumed, while this plugin's own key is missing. */
    public void start() {
        Bukkit.getScheduler().runTaskTimer(plugin, this::check, CHECK_PERIOD_TICKS, CHECK_PERIOD_TICKS);
    }

    public void resume() {
        paused = false;
    }

    public void rememberKey(String key) {
        rememberedKeys.add(key.trim());
    }

    private void check() {
        if (paused || !isMissingKey.test(configuredKey.get())) return;
        String key = pendingKey();
        if (key.isEmpty()) return;
        rememberKey(key);
        onKeyFound.accept(key);
    }
}
