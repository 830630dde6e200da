package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TeleportTest extends ServerFixture {

    World world;
    TeleportManager sessions;

    @BeforeEach
    void prepare() {
        alice.addPermission("donuttpa.bypass.cooldown");
        world = Bukkit.getWorld("world");
        put(bob, world, 20.5, 64, 20.5);
        sessions = plugin.getSessionManager();
    }

    static void put(Player player, World world, double x, double y, double z) {
        player.teleport(new Location(world, x, y, z), PlayerTeleportEvent.TeleportCause.COMMAND);
    }

    void acceptFromAlice(TeleportRequest.RequestType type) {
        requests.sendRequest(alice, bob, type);
        requests.acceptRequest(bob, requests.findRequest(bob.getUniqueId(), "Alice"), false);
    }

    @Test
    void acceptedTpaMovesTheRequesterAfterTheWarmup() {
        acceptFromAlice(TeleportRequest.RequestType.TPA);
        assertTrue(chat(alice).contains("Teleporting to Bob in 5s. Don't move!"));
        assertTrue(chat(bob).contains("Alice teleports in 5s."));

        Bukkit.tick(100);
        assertEquals(0.5, alice.getLocation().getX());
        assertEquals(5, alice.actionBars.size());
        assertTrue(alice.actionBars.get(4).contains("Teleporting in " + net.md_5.bungee.api.ChatColor.WHITE + "1"));
        assertTrue(alice.sounds.contains(Sound.BLOCK_NOTE_BLOCK_PLING));

        Bukkit.tick(2);
        assertEquals(20.5, alice.getLocation().getX());
        assertTrue(chat(alice).contains("Teleported to Bob."));
        assertTrue(chat(bob).contains("Alice teleported to you."));
    }

    @Test
    void acceptedTpaHereMovesTheTargetAtOnceWithTheWarmupBypass() {
        bob.addPermission("donuttpa.bypass.warmup");
        acceptFromAlice(TeleportRequest.RequestType.HERE);
        assertEquals(0.5, bob.getLocation().getX());
    }

    @Test
    void movingDamageAndQuittingCancelTheWarmup() {
        acceptFromAlice(TeleportRequest.RequestType.TPA);
        alice.move(alice.getLocation().add(0.3, 0, 0));
        assertTrue(sessions.hasPendingWarmup(alice.getUniqueId()));
        alice.move(alice.getLocation().add(1, 0, 0));
        assertFalse(sessions.hasPendingWarmup(alice.getUniqueId()));
        assertTrue(chat(alice).contains("Teleport cancelled because you moved."));
        assertTrue(chat(bob).contains("The teleport with Alice was cancelled."));

        // Damage or a move that another plugin cancelled leaves the warm-up running.
        acceptFromAlice(TeleportRequest.RequestType.TPA);
        EntityDamageEvent blockedDamage = new EntityDamageEvent(alice, 1);
        blockedDamage.setCancelled(true);
        Bukkit.getPluginManager().callEvent(blockedDamage);
        PlayerMoveEvent blockedMove = new PlayerMoveEvent(alice, alice.getLocation(), alice.getLocation().add(5, 0, 0));
        blockedMove.setCancelled(true);
        Bukkit.getPluginManager().callEvent(blockedMove);
        assertTrue(sessions.hasPendingWarmup(alice.getUniqueId()));
        alice.damage(1);
        assertFalse(sessions.hasPendingWarmup(alice.getUniqueId()));
        assertTrue(chat(alice).contains("Teleport cancelled because you took damage."));

        acceptFromAlice(TeleportRequest.RequestType.TPA);
        requests.sendRequest(bob, carol, TeleportRequest.RequestType.TPA);
        requests.sendRequest(carol, bob, TeleportRequest.RequestType.TPA);
        Bukkit.quit(bob);
        assertFalse(sessions.hasPendingWarmup(alice.getUniqueId()));
        assertTrue(chat(alice).contains("Teleport cancelled: Bob went offline."));
        assertTrue(chat(carol).contains("Bob cancelled their request."));
        assertTrue(requests.getRequests(carol.getUniqueId()).isEmpty());
        assertTrue(requests.getRequests(bob.getUniqueId()).isEmpty());

        Bukkit.tick(200);
        assertEquals(1.8, alice.getLocation().getX());
    }

    @Test
    void sweepExpiresRequestsWithBothMessages() throws InterruptedException {
        plugin.getConfig().set("requests.expire-seconds", 1);
        requests.sendRequest(alice, bob, TeleportRequest.RequestType.TPA);
        Thread.sleep(1050);
        Bukkit.tick(20);
        assertTrue(chat(alice).contains("Your request to Bob expired."));
        assertTrue(chat(bob).contains("The request from Alice expired."));
        assertTrue(requests.getRequests(bob.getUniqueId()).isEmpty());
    }

    @Test
    void safeLandingAndRefusedDestinations() {
        // The destination's world is blacklisted while the warm-up runs.
        acceptFromAlice(TeleportRequest.RequestType.TPA);
        plugin.getConfig().set("blacklisted-worlds", List.of("nether"));
        put(bob, Bukkit.getWorld("nether"), 0.5, 64, 0.5);
        Bukkit.tick(102);
        assertEquals(world, alice.getWorld());
        assertTrue(chat(alice).contains("Bob is in a world where teleporting is disabled."));

        alice.addPermission("donuttpa.bypass.warmup");
        bob.setFlying(true);
        put(bob, world, 20.5, 74, 20.5);
        acceptFromAlice(TeleportRequest.RequestType.TPA);
        assertEquals(64.0, alice.getLocation().getY());
        assertEquals(20.5, alice.getLocation().getX());

        bob.setFlying(false);
        put(bob, world, 30.5, 64, 30.5);
        world.getBlockAt(30, 64, 30).setType(Material.LAVA);
        acceptFromAlice(TeleportRequest.RequestType.TPA);
        assertTrue(chat(alice).contains("The destination is not safe, teleport cancelled."));
        assertEquals(20.5, alice.getLocation().getX());
    }
}
