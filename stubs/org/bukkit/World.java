// Stand-in for the Bukkit API: a world of flat ground (grass at y 63, air from y 64) whose blocks can be changed.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
    public static final int GROUND_LEVEL = 64;

    private final String name;
    private final Map<List<Integer>, Material> changed = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Fixed at -64 and 320 for every world, whereas Bukkit reports each world's own height limits.
     */
    public int getMinHeight() {
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        Material type = changed.get(List.of(x, y, z));
        if (type != null) return type;
        if (y < getMinHeight() || y >= GROUND_LEVEL) return Material.AIR;
        if (y == getMinHeight()) return Material.BEDROCK;
        return y == GROUND_LEVEL - 1 ? Material.GRASS_BLOCK : y >= GROUND_LEVEL - 4 ? Material.DIRT : Material.STONE;
    }

    public void setType(int x, int y, int z, Material type) {
        changed.put(List.of(x, y, z), type);
    }
}
