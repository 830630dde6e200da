package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerFixture {

    void send(Player from, Player to) {
        requests.sendRequest(from, to, TeleportRequest.RequestType.TPA);
    }

    static void turnOff(Player player, String setting) {
        player.getPersistentDataContainer().set(new NamespacedKey("donutsettings", setting), PersistentDataType.BYTE, (byte) 0);
    }

    @Test
    void commandWhileLockedIsRefused() {
        Bukkit.dispatchCommand(alice, "tpa Bob");
        assertTrue(chat(alice).contains("DONUTTPA LOCKED"));
        assertTrue(requests.getRequests(bob.getUniqueId()).isEmpty());
    }

    @Test
    void linkNeedsAdminAndAKeyAndRefusesThePlaceholder() {
        Bukkit.dispatchCommand(bob, "link something");
        assertTrue(chat(bob).contains("You don't have permission"));
        alice.setOp(true);
        Bukkit.dispatchCommand(alice, "link");
        assertTrue(chat(alice).contains("Usage: /link <key>"));
        Bukkit.dispatchCommand(alice, "link PUT DONUTTPA LICENSE HERE");
        assertTrue(chat(alice).contains("The license key was not accepted: No license key is set"));
        assertTrue(plugin.getLicenseManager().isLicenseLocked());
    }

    @Test
    void sendRequestRefusals() {
        send(alice, alice);
        assertTrue(chat(alice).contains("You can't do that to yourself."));

        plugin.getConfig().set("blacklisted-worlds", List.of("nether"));
        Location nether = new Location(Bukkit.getWorld("nether"), 0, 64, 0);
        alice.teleport(nether, PlayerTeleportEvent.TeleportCause.COMMAND);
        send(alice, bob);
        assertTrue(chat(alice).contains("Teleport requests are disabled in this world."));
        bob.teleport(nether, PlayerTeleportEvent.TeleportCause.COMMAND);
        send(carol, bob);
        assertTrue(chat(carol).contains("Bob is in a world where teleporting is disabled."));
        plugin.getConfig().set("blacklisted-worlds", List.of());

        turnOff(bob, "tpa");
        send(carol, bob);
        assertTrue(chat(carol).contains("Bob doesn't accept teleport requests."));

        plugin.getPlayerSettings().setIgnored(alice, carol.getUniqueId(), "Carol", true);
        send(carol, alice);
        assertTrue(chat(carol).contains("Alice is ignoring your requests."));
        assertTrue(requests.getRequests(alice.getUniqueId()).isEmpty());
        assertTrue(requests.getRequests(bob.getUniqueId()).isEmpty());

        send(bob, carol);
        send(bob, alice);
        assertTrue(chat(bob).contains("Wait 10s before sending another request."));
        assertTrue(requests.getRequests(alice.getUniqueId()).isEmpty());
    }

    @Test
    void newRequestReplacesTheOldAndAutoAcceptStartsTheTeleport() {
        alice.addPermission("donuttpa.bypass.cooldown");
        send(alice, bob);
        send(alice, carol);
        assertTrue(chat(alice).contains("Your request to Bob was replaced."));
        assertTrue(chat(bob).contains("Alice cancelled their request."));
        assertTrue(requests.getRequests(bob.getUniqueId()).isEmpty());
        assertEquals(1, requests.getRequests(carol.getUniqueId()).size());

        assertTrue(plugin.getPlayerSettings().toggleAutoAccept(bob));
        send(alice, bob);
        assertTrue(chat(bob).contains("Auto-accepted the request from Alice."));
        assertTrue(plugin.getSessionManager().hasPendingWarmup(alice.getUniqueId()));
        // The TPAHERE request is not auto-accepted by default.
        requests.sendRequest(carol, bob, TeleportRequest.RequestType.HERE);
        assertEquals(1, requests.getRequests(bob.getUniqueId()).size());
    }

    @Test
    void acceptDenyAndCancel() {
        send(alice, bob);
        assertTrue(requests.acceptRequest(bob, requests.findRequest(bob.getUniqueId(), "alice"), false));
        assertTrue(chat(bob).contains("You accepted the request from Alice."));
        assertTrue(chat(alice).contains("Bob accepted your request."));
        assertTrue(plugin.getSessionManager().hasPendingWarmup(alice.getUniqueId()));

        send(carol, bob);
        assertTrue(requests.denyRequest(bob, requests.findRequest(bob.getUniqueId(), "Carol")));
        assertFalse(requests.denyRequest(bob, new TeleportRequest(carol.getUniqueId(), "Carol",
                bob.getUniqueId(), "Bob", TeleportRequest.RequestType.TPA, Long.MAX_VALUE)));
        assertTrue(chat(carol).contains("Bob denied your request."));
        assertTrue(requests.getRequests(bob.getUniqueId()).isEmpty());

        bob.addPermission("donuttpa.bypass.cooldown");
        send(bob, carol);
        requests.cancelRequest(bob);
        assertTrue(chat(bob).contains("You cancelled your request to Carol."));
        assertTrue(chat(carol).contains("Bob cancelled their request."));
        assertNull(requests.findRequest(carol.getUniqueId(), "Bob"));

        // With no outgoing request, the running warm-up is cancelled; after that there is nothing.
        requests.cancelRequest(alice);
        assertFalse(plugin.getSessionManager().hasPendingWarmup(alice.getUniqueId()));
        assertTrue(chat(bob).contains("The teleport with Alice was cancelled."));
        requests.cancelRequest(alice);
        assertTrue(chat(alice).contains("You have no request or teleport to cancel."));
    }

    @Test
    void ignoreListAndAutoAcceptStayInThePlayersData() {
        PlayerSettings settings = plugin.getPlayerSettings();
        assertTrue(settings.toggleAutoAccept(alice));
        settings.setIgnored(alice, bob.getUniqueId(), "Bob", true);
        settings.setIgnored(alice, carol.getUniqueId(), "Ca;r:ol", true);
        Bukkit.quit(alice);
        alice = Bukkit.join("Alice");
        assertTrue(settings.isAutoAccept(alice));
        assertEquals(bob.getUniqueId(), settings.findIgnoredUuid(alice, "bob"));
        assertEquals(carol.getUniqueId(), settings.findIgnoredUuid(alice, "Carol"));

        settings.setIgnored(alice, bob.getUniqueId(), "Bob", false);
        assertFalse(settings.isIgnoring(alice, bob.getUniqueId()));
        assertTrue(settings.isIgnoring(alice, carol.getUniqueId()));
        assertFalse(settings.toggleAutoAccept(alice));
        assertFalse(settings.isAutoAccept(alice));
    }

    @Test
    void requestMessagesButtonsAndSounds() {
        turnOff(bob, "sounds");
        send(alice, bob);
        BaseComponent[] buttons = bob.components.get(0);
        List<String> commands = Arrays.stream(buttons).filter(part -> part.getClickEvent() != null)
                .map(part -> part.getClickEvent().getValue()).toList();
        assertEquals(List.of("/tpaccept Alice", "/tpdeny Alice"), commands);
        assertTrue(chat(bob).contains("Alice wants to teleport to you. (expires in 60s)"));
        assertTrue(bob.sounds.isEmpty());
        assertEquals(List.of(org.bukkit.Sound.UI_BUTTON_CLICK), alice.sounds);

        assertEquals(ChatColor.of("#FF0000") + "a" + ChatColor.of("#00FF00") + "b" + ChatColor.GREEN + "c&#12",
                ChatFormatter.colorize("&#FF0000a<#00FF00>b&ac&#12"));
    }
}
