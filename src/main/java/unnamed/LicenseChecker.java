package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Logger;

import net.byebye.donutTPA.DonutTPA;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

/**
 * Validates the configured license key against the licensing server.
 * <p>
 * When no key is configured, a shared key found by {@link SharedKeyLookup} is
 * adopted. If the key is missing or the server rejects it, commands are blocked
 * until a valid key is provided through {@code /link <key>}.
 */
public class LicenseChecker {

    private static final String licenseApiUrl = decodeString();

    private static final Set<String> placeholderKeys = Set.of(
            "PUT DONUTUTILS LICENSE HERE",
            "PUT YOUR LICENSE KEY HERE",
            "PUT DONUTSHOP LICENSE HERE",
            "PUT DONUTTPA LICENSE HERE");

    private static String decodeString() {
        byte[] keyBytes = "DonutShop".getBytes(StandardCharsets.ISO_8859_1);
        byte[] encodedBytes = new byte[]{};
        byte[] decodedBytes = new byte[encodedBytes.length];
        for (int i = 0; i < encodedBytes.length; i++) {
            decodedBytes[i] = (byte) (encodedBytes[i] ^ keyBytes[i % keyBytes.length]);
        }
        return new String(decodedBytes, StandardCharsets.ISO_8859_1);
    }

    /** Result of the most recent validation attempt. */
    public enum LicenseStatus {
        /** The plugin has not been validated yet. */
        UNCHECKED,
        /** The server confirmed the configured key. */
        VALID,
        /** The server rejected the configured key or declared it unusable. */
        REJECTED
    }

    private volatile LicenseStatus status = LicenseStatus.UNCHECKED;
    private volatile long lastCheckedMillis = 0L;
    private volatile String statusMessage = "The license has not been checked yet.";

    private final SharedKeyLookup sharedKeys;

    public LicenseChecker() {
        DonutTPA plugin = DonutTPA.getInstance();
        this.sharedKeys = new SharedKeyLookup(plugin,
                LicenseChecker::readConfiguredKey,
                LicenseChecker::isMissingKey,
                this::onSharedKeyReceived);

        // If this plugin has no key yet, adopt the shared one found at startup.
        String shared = this.sharedKeys.pendingKey();
        if (isMissingKey(readConfiguredKey()) && !shared.isEmpty()) {
            plugin.getConfig().set("license-key", shared);
            plugin.saveConfig();
            plugin.getLogger().info("Using the shared license key from " + this.sharedKeys.sourceName() + ".");
        }

        this.sharedKeys.start();
    }

    /** The status recorded by the most recent validation attempt (may be stale). */
    public LicenseStatus getStatus() {
        return this.status;
    }

    private static String readConfiguredKey() {
        String key = DonutTPA.getInstance().getConfig().getString("license-key", "");
        return key == null ? "" : key.trim();
    }

    private static boolean isMissingKey(String key) {
        return key.isEmpty() || placeholderKeys.contains(key.toUpperCase());
    }

    private long getOfflineGraceMillis() {
        long hours = Math.max(0L, DonutTPA.getInstance().getConfig().getLong("license.offline-grace-hours", 24L));
        return hours * 3_600_000L;
    }

    /**
     * Whether the plugin must refuse to function right now.
     * <p>
     * The plugin stays open while the configured key is accepted, or while the
     * server is merely unreachable within the offline grace window. It locks when
     * the key is missing/rejected or the last confirmation is too old.
     */
    public boolean isLicenseLocked() {
        if (isMissingKey(readConfiguredKey())) {
            return true;
        }
        if (status == LicenseStatus.VALID) {
            return false;
        }
        if (status == LicenseStatus.REJECTED) {
            return true;
        }
        // Never confirmed yet: stay open.
        if (lastCheckedMillis == 0L) {
            return false;
        }
        return System.currentTimeMillis() - lastCheckedMillis > getOfflineGraceMillis();
    }

    /**
     * Convenience guard for commands: returns {@code true} (and explains why) when
     * the plugin is locked, so the command should stop.
     */
    public boolean rejectIfLocked(CommandSender sender) {
        if (!isLicenseLocked()) {
            return false;
        }
        sendLockedMessage(sender);
        return true;
    }

    /** Validates the configured key without a callback. */
    public void validate(boolean failHard) {
        validateAsync(failHard, null);
    }

    /**
     * Validates the configured key on an async thread, then passes the result to
     * {@code callback} on the server thread (if provided). When {@code failHard} is
     * set and the key is rejected, a locked banner is logged.
     *
     * @param failHard {@code true} to log the locked banner on rejection
     * @param callback optional callback invoked with the resulting {@link LicenseStatus}
     */
    public void validateAsync(boolean failHard, Consumer<LicenseStatus> callback) {
        String key = readConfiguredKey();

        if (isMissingKey(key)) {
            markRejected("No license key is set in config.yml.", failHard);
            if (callback != null) {
                callback.accept(LicenseStatus.REJECTED);
            }
            return;
        }

        Bukkit.getScheduler().runTaskAsynchronously(DonutTPA.getInstance(), () -> {
            LicenseStatus result;
            try {
                URL url = new URL(licenseApiUrl + "?key=" + URLEncoder.encode(key, StandardCharsets.UTF_8));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    StringBuilder response = new StringBuilder();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                    }

                    if (response.toString().contains("\"active\":true")) {
                        this.status = LicenseStatus.VALID;
                        this.lastCheckedMillis = System.currentTimeMillis();
                        this.statusMessage = null;
                        result = LicenseStatus.VALID;
                        DonutTPA.getInstance().getLogger().info("License validated successfully.");
                    } else {
                        markRejected("The licensing server rejected this key. Make sure you are in the Discord server.", failHard);
                        result = LicenseStatus.REJECTED;
                    }
                } else {
                    result = markUnreachable("licensing server returned HTTP " + responseCode);
                }
                connection.disconnect();
            } catch (Exception e) {
                result = markUnreachable(e.getClass().getSimpleName() + ": " + e.getMessage());
            }

            if (callback != null) {
                final LicenseStatus finalResult = result;
                Bukkit.getScheduler().runTask(DonutTPA.getInstance(), () -> callback.accept(finalResult));
            }
        });
    }

    private void markRejected(String reason, boolean failHard) {
        this.status = LicenseStatus.REJECTED;
        this.statusMessage = reason;
        if (failHard) {
            logLockedBanner(reason);
        }
    }

    /** Keeps the last known status when the server is unreachable and returns it. */
    private LicenseStatus markUnreachable(String reason) {
        this.statusMessage = "Could not reach the licensing server (" + reason + ").";
        if (status == LicenseStatus.VALID) {
            long ageHours = (System.currentTimeMillis() - lastCheckedMillis) / 3_600_000L;
            DonutTPA.getInstance().getLogger().warning(statusMessage
                    + " Keeping the last successful validation (" + ageHours + "h old); grace window is "
                    + (getOfflineGraceMillis() / 3_600_000L) + "");
            return LicenseStatus.VALID;
        }
        DonutTPA.getInstance().getLogger().severe(statusMessage);
        return this.status;
    }

    private void logLockedBanner(String reason) {
        Logger logger = DonutTPA.getInstance().getLogger();
        logger.severe("========================================");
        logger.severe("             DONUTTPA LOCKED            ");
        logger.severe(reason);
        logger.severe("The license is completely FREE.");
        logger.severe("");
        logger.severe("Then run: /link <your-key>");
        logger.severe("========================================");
    }

    /**
     * Stores a new key (from {@code /link}), persists it, and validates it.
     * The callback runs on the server thread with {@code true} only when the key was accepted.
     */
    public void saveKeyAndValidate(String key, Consumer<Boolean> callback) {
        DonutTPA plugin = DonutTPA.getInstance();
        sharedKeys.rememberKey(key);
        plugin.getConfig().set("license-key", key.trim());
        plugin.saveConfig();
        this.status = LicenseStatus.UNCHECKED;

        validateAsync(false, result -> callback.accept(result == LicenseStatus.VALID));
    }

    /** Adopts a shared key found after startup and validates it. */
    private void onSharedKeyReceived(String key) {
        DonutTPA plugin = DonutTPA.getInstance();
        plugin.getLogger().info("Picked up the shared license key from " + sharedKeys.sourceName() + ", validating it...");
        plugin.getConfig().set("license-key", key);
        plugin.saveConfig();
        this.status = LicenseStatus.UNCHECKED;

        validateAsync(false, result -> {
            if (result == LicenseStatus.VALID) {
                plugin.getLogger().info("The shared license key was accepted.");
            } else {
                plugin.getLogger().warning("The shared license key was not accepted (" + result + "): " + statusMessage);
            }
        });
    }

    /** Resumes the shared-key lookup. */
    public void startSharedKeyLookup() {
        sharedKeys.resume();
    }

    public void sendLockedMessage(CommandSender sender) {
        List<String> lines = List.of(
                "",
                "&e&l             DONUTTPA LOCKED            ",
                (statusMessage == null ? "This plugin requires a license." : statusMessage),
                "&fThe license is completely &a&lFREE&f!",
                "",
                "&fThen run &a/link <your-key>&f to activate it.",
                ""
        );
        for (String line : lines) {
            sender.sendMessage(ChatFormatter.colorize(line));
        }
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public long getLastCheckedMillis() {
        return lastCheckedMillis;
    }
}
