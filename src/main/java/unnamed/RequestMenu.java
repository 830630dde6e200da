package unnamed;

import java.util.ArrayList;
import java.util.List;

import net.byebye.donutTPA.DonutTPA;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Confirmation GUI for a single incoming request: deny, accept-with-countdown,
 * and an info head showing the requester and the remaining time.
 */
public class RequestMenu extends GuiMenu {

    private final DonutTPA plugin;
    private final Player player;
    private final TeleportRequest request;
    /**
     * Set once a button has acted and never reset. After that, populate() closes the menu and
     * shouldAbort() ignores further clicks.
     */
    private boolean busy;

    public RequestMenu(DonutTPA plugin, Player player, TeleportRequest request) {
        // Rows are clamped to 3..6. For example, rows 8 gives 54 slots and rows 1 gives 27. The
        // default slots 11, 13 and 15 therefore always fit.
        super(ChatFormatter.colorize(plugin.getConfig()
                        .getString("gui.request.title", "ᴛᴘᴀ &8» &7%player%")
                        .replace("%player%", request.getRequesterName())),
                Math.max(3, Math.min(6, plugin.getConfig().getInt("gui.request.rows", 3))) * 9);
        this.plugin = plugin;
        this.player = player;
        this.request = request;
        populate();
    }

    /** Rebuilds all slots; closes the menu once the request is no longer active. */
    public void populate() {
        FileConfiguration config = plugin.getConfig();

        // Busy means the request was already handled here, so the menu closes just as it does for
        // an expired or replaced request.
        if (busy || !plugin.getRequestManager().isActive(request)) {
            // Close on the next tick, only if this menu is still the open one.
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (player.getOpenInventory().getTopInventory().getHolder() == this) {
                    player.closeInventory();
                }
            });
            return;
        }

        String base = "gui.request.";
        ItemStack filler = buildFiller(config.getConfigurationSection(base + "filler"));
        for (int slot = 0; slot < inventory.getSize(); slot++) setButton(slot, filler, null);

        String name = request.getRequesterName();
        boolean tpa = request.getType() == TeleportRequest.RequestType.TPA;
        String remaining = TpaMessages.formatDuration(request.getSecondsRemaining());

        // Deny.
        setButton(readSlot(config, base + "deny.slot", 11),
                new ItemBuilder(readMaterial(config, base + "deny.material", Material.RED_STAINED_GLASS_PANE))
                        .withDisplayName(config.getString(base + "deny.name", "&cDeny"))
                        .withLore(replacePlaceholders(config.getStringList(base + "deny.lore"),
                                name, remaining, 0))
                        .build(),
                event -> {
                    // Busy is set before the manager call, so a second click on either button is
                    // ignored.
                    if (shouldAbort()) return;
                    busy = true;
                    plugin.getRequestManager().denyRequest(player, request);
                    closeMenu();
                });

        // Info head about the request.
        String infoName = config.getString(base + (tpa ? "info.name-tpa" : "info.name-tpahere"),
                tpa ? "&d%player% &fwants to teleport to you"
                        : "&d%player% &fwants you to teleport to them");
        List<String> infoLore = config.isList(base + "info.lore")
                ? config.getStringList(base + "info.lore")
                : List.of("&fExpires in: &e%time%");
        setButton(readSlot(config, base + "info.slot", 13),
                buildPlayerHead(request)
                        .withDisplayName(infoName.replace("%player%", name).replace("%time%", remaining))
                        .withLore(replacePlaceholders(infoLore, name, remaining, 0))
                        .build(),
                null);

        // Accept, with an optional countdown on the teleporting party.
        Player teleporter = Bukkit.getPlayer(request.getTeleporterId());
        // The countdown depends on the teleporting party, not on the viewer, so it can differ
        // between TPA and TPAHERE.
        int countdown = plugin.getSessionManager().getWarmupSeconds(teleporter);
        // Use the instant variant when there is no countdown.
        String path = base + "accept.lore-" + (tpa ? "tpa" : "tpahere")
                + (countdown <= 0 ? "-instant" : "");
        // For example, a TPA request with countdown 0 reads "gui.request.accept.lore-tpa-instant",
        // and a TPAHERE request with countdown 5 reads "gui.request.accept.lore-tpahere".
        List<String> acceptLore = config.isList(path)
                ? config.getStringList(path)
                : tpa
                ? List.of("&7%player% teleports to you", "&7after a %seconds%s countdown")
                : List.of("&7You teleport to %player%", "&7after a %seconds%s countdown");
        setButton(readSlot(config, base + "accept.slot", 15),
                new ItemBuilder(readMaterial(config, base + "accept.material", Material.LIME_STAINED_GLASS_PANE))
                        .withDisplayName(config.getString(base + "accept.name", "&aAccept"))
                        .withLore(replacePlaceholders(acceptLore, name, remaining, countdown))
                        .build(),
                event -> {
                    if (shouldAbort()) return;
                    busy = true;
                    plugin.getRequestManager().acceptRequest(player, request, false);
                    closeMenu();
                });
    }

    /** Returns true when this click must be ignored (already handled or the player is blocked). */
    private boolean shouldAbort() {
        // Busy means a button in this menu already acted on the request.
        if (busy) return true;
        if (plugin.getLicenseManager().rejectIfLocked(player)) {
            closeMenu();
            return true;
        }
        return false;
    }

    private void closeMenu() {
        Bukkit.getScheduler().runTask(plugin, () -> {
            // The close runs a tick later, so it only closes if this menu is still the player's
            // top inventory.
            if (player.getOpenInventory().getTopInventory().getHolder() == this) {
                player.closeInventory();
            }
        });
    }

    /**
     * The online Player is preferred. Otherwise the head owner is looked up by UUID.
     */
    static ItemBuilder buildPlayerHead(TeleportRequest request) {
        Player online = Bukkit.getPlayer(request.getRequesterId());
        OfflinePlayer owner = online != null ? online : Bukkit.getOfflinePlayer(request.getRequesterId());
        return new ItemBuilder(Material.PLAYER_HEAD).withOwner(owner);
    }

    /**
     * Builds a new list and leaves the input list unchanged. An empty input gives an empty result.
     */
    static List<String> replacePlaceholders(List<String> lines, String player, String time, int seconds) {
        List<String> result = new ArrayList<>();
        for (String line : lines) {
            result.add(line.replace("%player%", player)
                    .replace("%time%", time)
                    .replace("%seconds%", String.valueOf(seconds)));
        }
        return result;
    }

    /**
     * A missing section gives a gray pane whose display name is a single space.
     */
    static ItemStack buildFiller(ConfigurationSection section) {
        if (section == null) {
            return new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).withDisplayName(" ").build();
        }
        return ItemBuilder.fromConfig(section).build();
    }

    static Material readMaterial(FileConfiguration config, String path, Material fallback) {
        // Unknown or misspelt material names fall back to the given default.
        Material material = Material.matchMaterial(config.getString(path, fallback.name()));
        return material != null ? material : fallback;
    }

    private int readSlot(FileConfiguration config, String path, int fallback) {
        // Slots outside the inventory fall back. For example, slot 30 in a 27-slot menu becomes
        // the default. The fallback itself is not range-checked.
        int slot = config.getInt(path, fallback);
        return slot >= 0 && slot < inventory.getSize() ? slot : fallback;
    }
}
