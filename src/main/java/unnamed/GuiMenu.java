package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * A chest menu that holds itself as its inventory's holder, so clicks in it can be traced back to
 * the handler set for the clicked slot.
 */
public abstract class GuiMenu implements InventoryHolder {

    protected final Inventory inventory;
    private final Map<Integer, Consumer<InventoryClickEvent>> handlers = new HashMap<>();

    protected GuiMenu(String title, int size) {
        this.inventory = Bukkit.createInventory(this, size, title);
    }

    /** Rebuilds the menu's slots. */
    public abstract void populate();

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** A null handler makes the slot a plain display item. */
    protected void setButton(int slot, ItemStack item, Consumer<InventoryClickEvent> handler) {
        inventory.setItem(slot, item);
        if (handler == null) {
            handlers.remove(slot);
        } else {
            handlers.put(slot, handler);
        }
    }

    public void open(Player player) {
        player.openInventory(inventory);
    }

    /** Passes a click in this menu's inventory to the handler of the clicked slot. */
    public void handleClick(InventoryClickEvent event) {
        Consumer<InventoryClickEvent> handler = handlers.get(event.getRawSlot());
        if (handler != null) {
            handler.accept(event);
        }
    }
}
