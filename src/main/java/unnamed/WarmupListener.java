package unnamed;

import net.byebye.donutTPA.DonutTPA;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Cancels warmups on movement, damage and quitting, and drops a leaving player's requests. A move or damage
 * that another plugin cancelled did not happen, so it leaves the warmup running.
 */
public class WarmupListener implements Listener {

    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        DonutTPA.getInstance().getSessionManager().onPlayerMove(event.getPlayer(), event.getTo());
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player player) {
            DonutTPA.getInstance().getSessionManager().onPlayerDamage(player);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        DonutTPA.getInstance().getSessionManager().cancelOnQuit(event.getPlayer());
        DonutTPA.getInstance().getRequestManager().clearRequests(event.getPlayer().getUniqueId());
    }
}
