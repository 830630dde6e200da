// Stand-in for the Bukkit API: an item's name, lore, flags and enchantments.
package org.bukkit.inventory.meta;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public class ItemMeta {
    private String displayName;
    /**
     * Empty by default, while Bukkit's getLore gives null when no lore is set.
     */
    private List<String> lore = List.of();
    private Integer customModelData;
    private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private final Map<Enchantment, Integer> enchants = new HashMap<>();

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public List<String> getLore() {
        return lore;
    }

    public void setLore(List<String> lore) {
        this.lore = List.copyOf(lore);
    }

    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    public void addItemFlags(ItemFlag... added) {
        flags.addAll(List.of(added));
    }

    /**
     * ignoreLevelRestriction is ignored here.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return !Integer.valueOf(level).equals(enchants.put(enchantment, level));
    }
}
