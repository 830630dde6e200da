// Stand-in for the Bukkit API: the one enchantment the plugin names.
package org.bukkit.enchantments;

public final class Enchantment {
    public static final Enchantment UNBREAKING = new Enchantment("UNBREAKING");

    private final String name;

    private Enchantment(String name) {
        this.name = name;
    }

    /** The enchantment of that name, or null. */
    public static Enchantment getByName(String name) {
        return UNBREAKING.name.equals(name) ? UNBREAKING : null;
    }
}
