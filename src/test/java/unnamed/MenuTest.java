package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.Test;

class MenuTest extends ServerFixture {

    Inventory openMenu() {
        return bob.getOpenInventory().getTopInventory();
    }

    static String name(Inventory menu, int slot) {
        return ChatColor.stripColor(menu.getItem(slot).getItemMeta().getDisplayName());
    }

    static List<String> lore(Inventory menu, int slot) {
        return menu.getItem(slot).getItemMeta().getLore().stream().map(ChatColor::stripColor).toList();
    }

    @Test
    void requestMenuCountsDownAndClosesOnceItsRequestIsGone() throws InterruptedException {
        plugin.getConfig().set("requests.open-menu-on-request", true);
        plugin.getConfig().set("requests.expire-seconds", 2);
        requests.sendRequest(alice, bob, TeleportRequest.RequestType.TPA);
        Inventory menu = openMenu();
        assertTrue(menu.getHolder() instanceof RequestMenu);
        assertEquals(Material.RED_STAINED_GLASS_PANE, menu.getItem(11).getType());
        assertEquals("Deny", name(menu, 11));
        assertEquals(alice, ((SkullMeta) menu.getItem(13).getItemMeta()).getOwningPlayer());
        assertEquals("Alice wants to teleport to you", name(menu, 13));
        assertEquals(List.of("Expires in: 2s"), lore(menu, 13));
        assertEquals(Material.LIME_STAINED_GLASS_PANE, menu.getItem(15).getType());
        assertEquals(List.of("Alice teleports to you", "after a 5s countdown"), lore(menu, 15));

        Thread.sleep(1100);
        Bukkit.tick(20);
        assertEquals(List.of("Expires in: 1s"), lore(openMenu(), 13));
        Thread.sleep(1000);
        Bukkit.tick(21);
        assertEquals(InventoryType.CRAFTING, bob.getOpenInventory().getType());

        requests.sendRequest(carol, bob, TeleportRequest.RequestType.HERE);
        assertEquals("Carol wants you to teleport to them", name(openMenu(), 13));
        requests.denyRequest(bob, requests.findRequest(bob.getUniqueId(), "Carol"));
        Bukkit.tick(21);
        assertEquals(InventoryType.CRAFTING, bob.getOpenInventory().getType());
    }

    @Test
    void requestListShowsAHeadForEachRequestAndClosesWhenTheLastIsGone() {
        requests.sendRequest(alice, bob, TeleportRequest.RequestType.TPA);
        requests.sendRequest(carol, bob, TeleportRequest.RequestType.HERE);
        new RequestListMenu(plugin, bob).open(bob);
        Inventory menu = openMenu();
        assertEquals("Alice wants to teleport to you", name(menu, 10));
        assertEquals("Carol wants you to teleport to them", name(menu, 11));
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, menu.getItem(12).getType());

        requests.denyRequest(bob, requests.findRequest(bob.getUniqueId(), "Alice"));
        Bukkit.tick(20);
        assertEquals("Carol wants you to teleport to them", name(menu, 10));
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, menu.getItem(11).getType());

        requests.denyRequest(bob, requests.findRequest(bob.getUniqueId(), "Carol"));
        Bukkit.tick(21);
        assertEquals(InventoryType.CRAFTING, bob.getOpenInventory().getType());
    }

    @Test
    void clickWhileLockedClosesTheMenuAndLeavesRequestAndItem() {
        plugin.getConfig().set("requests.open-menu-on-request", true);
        requests.sendRequest(alice, bob, TeleportRequest.RequestType.TPA);
        Inventory menu = openMenu();
        ItemStack accept = menu.getItem(15);
        bob.click(15, false);
        assertSame(accept, menu.getItem(15));
        assertTrue(chat(bob).contains("DONUTTPA LOCKED"));
        Bukkit.tick(1);
        assertEquals(InventoryType.CRAFTING, bob.getOpenInventory().getType());

        new RequestListMenu(plugin, bob).open(bob);
        bob.click(10, true);
        Bukkit.tick(1);
        assertEquals(InventoryType.CRAFTING, bob.getOpenInventory().getType());
        assertEquals(1, requests.getRequests(bob.getUniqueId()).size());
    }
}
