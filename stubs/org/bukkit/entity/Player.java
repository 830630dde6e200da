// Stand-in for the Bukkit API: a player on the stand-in server. What the player gets (chat, clickable
// components, action bar, sounds, menus) is recorded in public lists for tests and printed for the console.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class Player implements Entity, CommandSender, OfflinePlayer {
    public final List<String> messages = new ArrayList<>();
    public final List<BaseComponent[]> components = new ArrayList<>();
    public final List<String> actionBars = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();

    private final String name;
    private final UUID uniqueId;
    private final Set<String> permissions = new HashSet<>();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final Inventory crafting = new Inventory(null, 5, "Crafting", InventoryType.CRAFTING);
    private final Spigot spigot = new Spigot();
    private Location location;
    private Inventory openInventory;
    private boolean online;
    private boolean op;
    private boolean flying;
    private boolean gliding;
    private boolean climbing;
    private boolean insideVehicle;

    public Player(String name, UUID uniqueId, Location location) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause) {
        // Always succeeds and fires no PlayerTeleportEvent, unlike Bukkit, where listeners can
        // cancel or redirect the teleport.
        location = to.clone();
        Bukkit.print("[" + name + "] * teleported to " + location);
        return true;
    }

    /** Stand-in: the player walks to the location, unless a listener cancels the move. */
    public void move(Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), to);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) location = to.clone();
    }

    /** Stand-in: the player is hurt. */
    public void damage(double amount) {
        // Only fires the damage event and ignores its outcome, so no health is lost, unlike
        // Bukkit's damage, which lowers the player's health.
        Bukkit.getPluginManager().callEvent(new EntityDamageEvent(this, amount));
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    /** Stand-in: grants one permission. */
    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    public boolean isGliding() {
        return gliding;
    }

    public void setGliding(boolean gliding) {
        this.gliding = gliding;
    }

    public boolean isClimbing() {
        return climbing;
    }

    public void setClimbing(boolean climbing) {
        this.climbing = climbing;
    }

    public boolean isInsideVehicle() {
        return insideVehicle;
    }

    public void setInsideVehicle(boolean insideVehicle) {
        this.insideVehicle = insideVehicle;
    }

    /** Standing on a solid block and not flying. */
    public boolean isOnGround() {
        // Worked out from the position and the block below, whereas Bukkit reports the on-ground
        // flag that the client sends.
        return !flying && location.getY() == Math.floor(location.getY())
                && location.getBlock().getRelative(0, -1, 0).getType().isSolid();
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        Bukkit.print("[" + name + "] " + ChatColor.stripColor(message));
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        sounds.add(sound);
        Bukkit.print("[" + name + "] ~ " + sound + " " + volume + " " + pitch);
    }

    public Spigot spigot() {
        return spigot;
    }

    public class Spigot {
        public void sendMessage(BaseComponent... message) {
            sendMessage(ChatMessageType.CHAT, message);
        }

        public void sendMessage(ChatMessageType type, BaseComponent... message) {
            String text = BaseComponent.toLegacyText(message);
            if (type == ChatMessageType.ACTION_BAR) {
                actionBars.add(text);
                Bukkit.print("[" + name + "] action bar: " + ChatColor.stripColor(text));
                return;
            }
            components.add(message);
            messages.add(text);
            StringBuilder clicks = new StringBuilder();
            for (BaseComponent component : message) {
                ClickEvent click = component.getClickEvent();
                if (click != null) clicks.append(" [").append(click.getValue()).append(']');
            }
            Bukkit.print("[" + name + "] " + ChatColor.stripColor(text) + clicks);
        }
    }

    public InventoryView openInventory(Inventory inventory) {
        // Fires no open or close events, whereas Bukkit fires InventoryOpenEvent and closes any
        // menu already open.
        openInventory = inventory;
        Bukkit.print("[" + name + "] opened menu: " + ChatColor.stripColor(inventory.getTitle()));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            if (meta == null || meta.getDisplayName() == null || meta.getDisplayName().isBlank()) continue;
            Bukkit.print("  slot " + slot + ": " + ChatColor.stripColor(meta.getDisplayName() + " | "
                    + String.join(" | ", meta.getLore())));
        }
        return getOpenInventory();
    }

    public void closeInventory() {
        // Fires no InventoryCloseEvent, unlike Bukkit.
        if (openInventory != null) Bukkit.print("[" + name + "] closed menu");
        openInventory = null;
    }

    public InventoryView getOpenInventory() {
        return new InventoryView(openInventory != null ? openInventory : crafting);
    }

    /** Stand-in: clicks a slot of the open view; unless cancelled, the item there is picked up. */
    public void click(int rawSlot, boolean right) {
        InventoryView view = getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(this, view, rawSlot, right);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled() && rawSlot < view.getTopInventory().getSize()) {
            view.getTopInventory().setItem(rawSlot, null);
        }
    }
}
