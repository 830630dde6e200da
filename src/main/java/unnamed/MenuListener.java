package unnamed;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/** Keeps items in a menu in place and hands its clicks to the menu. */
public class MenuListener implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (event.getInventory().getHolder() instanceof GuiMenu menu) {
            event.setCancelled(true);
            menu.handleClick(event);
        }
    }
}
