package unnamed;

import net.byebye.donutTPA.DonutTPA;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Only holders of donuttpa.admin are notified, and only while the plugin is locked.
        if (DonutTPA.getInstance().getLicenseManager().isLicenseLocked()
                && event.getPlayer().hasPermission("donuttpa.admin")) {
            DonutTPA.getInstance().getLicenseManager().sendLockedMessage(event.getPlayer());
        }
    }
}
