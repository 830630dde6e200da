package unnamed;

import java.util.Locale;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public final class SoundUtil {

    /** Plays the named sound to the player at their location; an unknown name plays nothing. */
    public static void playSound(Player player, String soundName, float volume, float pitch) {
        if (player == null || soundName == null) return;
        Sound sound;
        try {
            sound = Sound.valueOf(soundName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            return;
        }
        player.playSound(player.getLocation(), sound, volume, pitch);
    }
}
