// Stand-in for the Bukkit API: the kinds of inventory; CRAFTING is a player's own view while nothing else is open.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, CRAFTING, CREATIVE
}
