package unnamed;

import java.util.List;

import net.byebye.donutTPA.DonutTPA;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * List of active requests addressed to the player.
 * Per-entry lore shows the remaining time; left-click accepts, right-click denies.
 */
public class RequestListMenu extends GuiMenu {

    // Four inner rows of seven slots, keeping the border free.
    private static final int[] SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };

    private final DonutTPA plugin;
    private final Player player;
    /**
     * Set while a click is handled, so a click that arrives during accept or deny is ignored. The
     * finally block clears it even if that call throws.
     */
    private boolean busy;

    public RequestListMenu(DonutTPA plugin, Player player) {
        super(ChatFormatter.colorize(plugin.getConfig()
                .getString("gui.list.title", "ᴛᴘᴀ ʀᴇǫᴜᴇsᴛs")), 54);
        this.plugin = plugin;
        this.player = player;
        populate();
    }

    /** Rebuilds all slots from the live request list; closes the menu once empty. */
    public void populate() {
        FileConfiguration config = plugin.getConfig();
        List<TeleportRequest> requests = plugin.getRequestManager().getRequests(player.getUniqueId());

        // This returns before the filler pass, so the old slots stay visible until the scheduled
        // close runs.
        if (requests.isEmpty()) {
            // Close on the next tick, only if this menu is still the open one.
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (player.getOpenInventory().getTopInventory().getHolder() == this) {
                    player.closeInventory();
                }
            });
            return;
        }

        ItemStack filler = RequestMenu.buildFiller(config.getConfigurationSection("gui.list.filler"));
        for (int slot = 0; slot < inventory.getSize(); slot++) setButton(slot, filler, null);

        List<String> lore = config.isList("gui.list.lore")
                ? config.getStringList("gui.list.lore")
                : List.of("&fExpires in: &e%time%", "", "&aLeft-click &7to accept",
                        "&cRight-click &7to deny");

        // Only the first 28 requests get a slot, one per entry in SLOTS. Any further requests are
        // not shown.
        for (int index = 0; index < requests.size() && index < SLOTS.length; index++) {
            TeleportRequest request = requests.get(index);
            boolean tpa = request.getType() == TeleportRequest.RequestType.TPA;
            String remaining = TpaMessages.formatDuration(request.getSecondsRemaining());
            String title = config.getString(tpa ? "gui.list.name-tpa" : "gui.list.name-tpahere",
                    tpa ? "&d%player% &fwants to teleport to you"
                            : "&d%player% &fwants you to teleport to them");

            // The lore gets 0 for %seconds% because this list shows no countdown.
            setButton(SLOTS[index],
                    RequestMenu.buildPlayerHead(request)
                            .withDisplayName(title.replace("%player%", request.getRequesterName())
                                    .replace("%time%", remaining))
                            .withLore(RequestMenu.replacePlaceholders(lore,
                                    request.getRequesterName(), remaining, 0))
                            .build(),
                    event -> {
                        if (busy) return;
                        if (plugin.getLicenseManager().rejectIfLocked(player)) {
                            // The close is deferred to the next tick instead of being done inside
                            // the click handler.
                            Bukkit.getScheduler().runTask(plugin, player::closeInventory);
                            return;
                        }
                        // The flag is set only after the blocked check, so a blocked click never
                        // leaves it set.
                        busy = true;
                        try {
                            if (event.isRightClick()) {
                                plugin.getRequestManager().denyRequest(player, request);
                            } else if (event.isLeftClick()) {
                                plugin.getRequestManager().acceptRequest(player, request, false);
                            }
                        } finally {
                            busy = false;
                        }
                        // Rebuilds after accept or deny. Once the last request is gone, this
                        // closes the menu.
                        populate();
                    });
        }
    }
}
