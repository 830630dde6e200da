// Stand-in for the Bukkit API: a player head's owner.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;
import org.bukkit.profile.PlayerProfile;

public class SkullMeta extends ItemMeta {
    private OfflinePlayer owningPlayer;
    private PlayerProfile ownerProfile;

    public OfflinePlayer getOwningPlayer() {
        return owningPlayer;
    }

    public boolean setOwningPlayer(OfflinePlayer owner) {
        owningPlayer = owner;
        return true;
    }

    public void setOwnerProfile(PlayerProfile profile) {
        // Leaves getOwningPlayer unchanged, unlike Bukkit.
        ownerProfile = profile;
    }
}
