package unnamed;

import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Teleports an entity, using {@code teleportAsync} (resolved reflectively)
 * when the running server provides it. Returns a completed future for the
 * synchronous fallback, so callers need no special casing.
 */
public final class TeleportHelper {

    /**
     * Both methods are resolved once, when the class loads. Each is null where the server lacks
     * it. The variant with a cause is tried first so the teleport reports COMMAND.
     */
    private static final Method teleportWithCause = findMethod(Entity.class, "teleportAsync", Location.class, PlayerTeleportEvent.TeleportCause.class);
    private static final Method teleportAsync = findMethod(Entity.class, "teleportAsync", Location.class);

    private static Method findMethod(Class<?> clazz, String name, Class<?>... args) {
        try {
            return clazz.getMethod(name, args);
        } catch (NoSuchMethodException | SecurityException e) {
            return null;
        }
    }

    public static CompletableFuture<Boolean> teleport(Entity entity, Location location) {
        try {
            if (teleportWithCause != null) {
                // The unchecked casts rely on teleportAsync returning CompletableFuture<Boolean>.
                return (CompletableFuture<Boolean>) teleportWithCause.invoke(entity, location, PlayerTeleportEvent.TeleportCause.COMMAND);
            }
            if (teleportAsync != null) {
                return (CompletableFuture<Boolean>) teleportAsync.invoke(entity, location);
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Fall back to the synchronous teleport below.
        }
        // Reached when neither method exists or invoking one threw. The synchronous result is
        // wrapped so callers always get a future.
        return CompletableFuture.completedFuture(entity.teleport(location, PlayerTeleportEvent.TeleportCause.COMMAND));
    }
}
