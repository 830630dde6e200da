// Stand-in for the Bukkit API: the sounds that the plugin and its config.yml name.
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO,
    ENTITY_ENDERMAN_TELEPORT, BLOCK_NOTE_BLOCK_PLING
}
