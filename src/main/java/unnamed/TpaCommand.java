package unnamed;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.byebye.donutTPA.DonutTPA;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Runs /tpa, /tpahere, /tpaccept, /tpdeny, /tpacancel, /tpauto, /tpignore and /link.
 */
public class TpaCommand implements CommandExecutor {

    private final DonutTPA plugin;

    public TpaCommand(DonutTPA plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String name = command.getName().toLowerCase(Locale.ROOT);
        // /link is how a locked plugin gets unlocked, so it is the one command the lock does not stop.
        if (name.equals("link")) {
            link(sender, args);
            return true;
        }
        if (plugin.getLicenseManager().rejectIfLocked(sender)) return true;
        if (!(sender instanceof Player player)) {
            TpaMessages.sendMessage(sender, "players-only");
            return true;
        }

        switch (name) {
            case "tpa", "tpahere" -> {
                Player target = findTarget(player, name, args);
                if (target != null) {
                    plugin.getRequestManager().sendRequest(player, target, name.equals("tpa")
                            ? TeleportRequest.RequestType.TPA : TeleportRequest.RequestType.HERE);
                }
            }
            case "tpaccept", "tpdeny" -> respond(player, args, name.equals("tpaccept"));
            case "tpacancel" -> plugin.getRequestManager().cancelRequest(player);
            case "tpauto" -> TpaMessages.sendMessage(player,
                    plugin.getPlayerSettings().toggleAutoAccept(player) ? "auto-accept-on" : "auto-accept-off");
            case "tpignore" -> ignore(player, args);
        }
        return true;
    }

    /** The online player named by the first argument; null after telling the sender what is wrong. */
    private Player findTarget(Player sender, String command, String[] args) {
        if (args.length == 0) {
            TpaMessages.sendMessage(sender, "usage-" + command);
            return null;
        }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            TpaMessages.sendMessage(sender, "player-not-found", "player", args[0]);
        }
        return target;
    }

    private void respond(Player player, String[] args, boolean accept) {
        RequestManager requests = plugin.getRequestManager();
        TeleportRequest request;
        if (args.length > 0) {
            request = requests.findRequest(player.getUniqueId(), args[0]);
            if (request == null) {
                TpaMessages.sendMessage(player, "no-request-from", "player", args[0]);
                return;
            }
        } else {
            List<TeleportRequest> pending = requests.getRequests(player.getUniqueId());
            if (pending.isEmpty()) {
                TpaMessages.sendMessage(player, "no-requests");
                return;
            }
            if (pending.size() > 1) {
                new RequestListMenu(plugin, player).open(player);
                return;
            }
            request = pending.get(0);
        }
        if (accept) {
            requests.acceptRequest(player, request, false);
        } else {
            requests.denyRequest(player, request);
        }
    }

    private void ignore(Player player, String[] args) {
        PlayerSettings settings = plugin.getPlayerSettings();
        UUID ignored = args.length == 0 ? null : settings.findIgnoredUuid(player, args[0]);
        if (ignored != null) {
            settings.setIgnored(player, ignored, args[0], false);
            TpaMessages.sendMessage(player, "ignore-removed", "player", args[0]);
            return;
        }
        Player target = findTarget(player, "tpignore", args);
        if (target == null) return;
        if (target.equals(player)) {
            TpaMessages.sendMessage(player, "self");
            return;
        }
        settings.setIgnored(player, target.getUniqueId(), target.getName(), true);
        TpaMessages.sendMessage(player, "ignore-added", "player", target.getName());
    }

    private void link(CommandSender sender, String[] args) {
        if (!sender.hasPermission("donuttpa.admin")) {
            TpaMessages.sendMessage(sender, "no-permission");
            return;
        }
        if (args.length == 0) {
            TpaMessages.sendMessage(sender, "usage-link");
            return;
        }
        LicenseChecker license = plugin.getLicenseManager();
        // The placeholder key has spaces, so every argument belongs to the key.
        license.saveKeyAndValidate(String.join(" ", args), accepted -> {
            if (accepted) {
                TpaMessages.sendMessage(sender, "link-success");
            } else {
                TpaMessages.sendMessage(sender, "link-failed", "reason", license.getStatusMessage());
            }
        });
    }
}
