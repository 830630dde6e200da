package unnamed;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.byebye.donutTPA.DonutTPA;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Checks teleport destinations for safety and, for airborne players,
 * searches downwards for safe landing ground.
 */
public final class SafeLocationFinder {

    /**
     * @return a safe landing point, the original location if it is still safe,
     *         or {@code null} when no safe spot could be found
     */
    public static Location findSafeLocation(DonutTPA plugin, Player player, Location target) {
        FileConfiguration config = plugin.getConfig();
        // When safe landing is disabled, the destination is returned unchanged without any checks.
        if (!config.getBoolean("safe-landing.enabled", true)) {
            return target;
        }

        World world = target.getWorld();
        if (world == null) return null;
        // Y below the world minimum, or more than 64 above the maximum height, is rejected.
        if (target.getY() < world.getMinHeight() || target.getY() > world.getMaxHeight() + 64) {
            return null;
        }

        Set<Material> unsafe = parseUnsafeBlocks(config.getStringList("safe-landing.unsafe-blocks"));

        Block feet = target.getBlock();
        Block head = feet.getRelative(0, 1, 0);

        // On the ground, only hazards at the feet, head and floor are checked. Passability and
        // solidity are not.
        if (!isInAir(player)) {
            // On the ground: only validate the exact spot.
            return !isHazardous(feet, unsafe) && !isHazardous(head, unsafe)
                    && !isHazardous(feet.getRelative(0, -1, 0), unsafe)
                    ? target : null;
        }

        // The player is airborne; scan downwards for landing ground.
        int maxDrop = Math.max(0, config.getInt("safe-landing.search-down", 16));
        for (int drop = 0; drop <= maxDrop; drop++) {
            Block candidate = world.getBlockAt(feet.getX(), feet.getY() - drop, feet.getZ());
            // Stops once the block below the candidate would lie under the world minimum.
            if (candidate.getY() - 1 < world.getMinHeight()) break;

            if (isSafeSpot(candidate, unsafe)) {
                // Centres the player on the block and keeps the original facing.
                Location safe = candidate.getLocation().add(0.5, 0, 0.5);
                safe.setYaw(target.getYaw());
                safe.setPitch(target.getPitch());
                return safe;
            }
        }

        return null;
    }

    /** Whether the player is flying, gliding or otherwise off the ground. */
    private static boolean isInAir(Player player) {
        // && binds tighter than ||. Flying or gliding always counts as airborne. Otherwise the
        // player must be out of water and bubble columns, not riding, not climbing and not on the
        // ground.
        return player.isFlying()
                || player.isGliding()
                || player.getLocation().getBlock().getType() != Material.WATER
                && player.getLocation().getBlock().getType() != Material.BUBBLE_COLUMN
                && !player.isInsideVehicle()
                && !player.isClimbing()
                && !player.isOnGround();
    }

    private static boolean isSafeSpot(Block feet, Set<Material> unsafe) {
        Block head = feet.getRelative(0, 1, 0);
        Block ground = feet.getRelative(0, -1, 0);

        // Player-sized column that is fully clear of hazards.
        if (!feet.isPassable() || !head.isPassable()
                || isHazardous(feet, unsafe)
                || isHazardous(head, unsafe)
                || isHazardous(ground, unsafe)) {
            return false;
        }

        // Water counts as a landing spot.
        if (feet.getType() == Material.WATER) return true;

        // Otherwise require a solid standing block.
        return ground.getType().isSolid();
    }

    private static boolean isHazardous(Block block, Set<Material> unsafe) {
        Material type = block.getType();
        // Lava, fire and soul fire are always hazardous, whatever the configured list says.
        return type == Material.LAVA
                || type == Material.FIRE
                || type == Material.SOUL_FIRE
                || unsafe.contains(type);
    }

    private static Set<Material> parseUnsafeBlocks(List<String> names) {
        Set<Material> materials = EnumSet.noneOf(Material.class);
        for (String name : names) {
            // Names are upper-cased before matching. Unknown names are skipped silently.
            Material material = Material.matchMaterial(name.toUpperCase(Locale.ROOT));
            if (material != null) materials.add(material);
        }
        return materials;
    }
}
