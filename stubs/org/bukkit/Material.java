// Stand-in for the Bukkit API: the materials that the plugin, its config.yml and the stand-in world use.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(false), STONE(true), DIRT(true), GRASS_BLOCK(true), BEDROCK(true),
    WATER(false), BUBBLE_COLUMN(false), LAVA(false), FIRE(false), SOUL_FIRE(false),
    PLAYER_HEAD(false), GRAY_STAINED_GLASS_PANE(true), RED_STAINED_GLASS_PANE(true),
    LIME_STAINED_GLASS_PANE(true);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }

    /** Reads "stone", "STONE" or "minecraft:stone"; null for an unknown name. */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String plain = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (plain.startsWith("MINECRAFT:")) plain = plain.substring("MINECRAFT:".length());
        try {
            return valueOf(plain);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
