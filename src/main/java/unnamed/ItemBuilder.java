/*
 * Builds one ItemStack by chaining setters that change a single ItemMeta taken when the builder is
 * created, then writes that meta back onto the stack in build(). Meta-based setters silently do
 * nothing when the meta is null or the input is null, and bad flag or enchantment names are
 * skipped. The amount goes straight onto the stack, while every other change takes effect only
 * when build() copies the meta. fromConfig maps keys of a configuration section onto these setters
 * in a fixed order.
 */
package unnamed;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.byebye.donutTPA.DonutTPA;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public class ItemBuilder {
    private final ItemStack item;
    private final ItemMeta meta;

    public ItemBuilder(Material material) {
        this.item = new ItemStack(material);
        // getItemMeta can return null (for example for air), which is why each meta setter checks
        // for null first.
        this.meta = item.getItemMeta();
    }

    public ItemBuilder withDisplayName(String name) {
        if (meta != null && name != null) {
            meta.setDisplayName(ChatFormatter.colorize(name));
        }
        return this;
    }

    public ItemBuilder withLore(List<String> lore) {
        if (meta != null && lore != null) {
            List<String> coloredLore = new ArrayList<>();
            for (String line : lore) {
                coloredLore.add(ChatFormatter.colorize(line));
            }
            meta.setLore(coloredLore);
        }
        return this;
    }

    public ItemBuilder withAmount(int amount) {
        item.setAmount(amount);
        return this;
    }

    public ItemBuilder withCustomModelData(int data) {
        if (meta != null) {
            meta.setCustomModelData(data);
        }
        return this;
    }

    public ItemBuilder withItemFlags(List<String> flags) {
        if (meta != null && flags != null) {
            for (String flagName : flags) {
                try {
                    // Names are upper-cased, so "hide_enchants" matches HIDE_ENCHANTS. An unknown
                    // name throws IllegalArgumentException, which is swallowed so the remaining
                    // flags are still added.
                    meta.addItemFlags(ItemFlag.valueOf(flagName.toUpperCase()));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return this;
    }

    public ItemBuilder withGlow(boolean glow) {
        // Only adds the glow: passing false does not remove a glow added earlier.
        if (meta != null && glow) {
            try {
                Enchantment unbreaking = Enchantment.UNBREAKING;
                if (unbreaking != null) {
                    // The third argument, true, lets the level ignore the enchantment's normal
                    // limits. The enchantment only supplies the glint, because HIDE_ENCHANTS below
                    // hides it from the tooltip.
                    meta.addEnchant(unbreaking, 1, true);
                }
            } catch (Exception | NoSuchFieldError e) {
                // Servers before 1.20.5 have no UNBREAKING field and name the enchantment DURABILITY.
                try {
                    Enchantment durability = Enchantment.getByName("DURABILITY");
                    if (durability != null) {
                        meta.addEnchant(durability, 1, true);
                    }
                } catch (Exception ignored) {
                }
            }
            // Added even when neither enchantment lookup succeeded.
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        return this;
    }

    public ItemBuilder withEnchantment(String enchantmentName, int level) {
        if (meta != null) {
            try {
                // A null name throws a NullPointerException here, which the catch below swallows.
                // An unknown name leaves the item unchanged.
                Enchantment enchantment = Enchantment.getByName(enchantmentName.toUpperCase());
                // Lets configs that still say DURABILITY get Unbreaking when getByName no longer
                // knows the old name.
                if (enchantment == null && enchantmentName.equalsIgnoreCase("DURABILITY")) {
                    enchantment = Enchantment.UNBREAKING;
                }
                if (enchantment != null) {
                    meta.addEnchant(enchantment, level, true);
                }
            } catch (Exception ignored) {
            }
        }
        return this;
    }

    public ItemBuilder withOwner(OfflinePlayer player) {
        if (meta instanceof SkullMeta && player != null) {
            ((SkullMeta) meta).setOwningPlayer(player);
        }
        return this;
    }

    public ItemBuilder withSkullTexture(String textureBase64) {
        if (!(meta instanceof SkullMeta) || textureBase64 == null || textureBase64.isEmpty()) {
            return this;
        }
        try {
            // The value must be Base64 of JSON text. The regex takes the first "url" string field,
            // so {"textures":{"SKIN":{"url":"X"}}} yields X. Bad Base64 or a malformed URL throws,
            // and the catch logs a warning.
            String json = new String(Base64.getDecoder().decode(textureBase64), StandardCharsets.UTF_8);
            Matcher matcher = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
            if (!matcher.find()) {
                DonutTPA.getInstance().getLogger().warning("Skull texture value contained no skin URL; leaving the head blank.");
                return this;
            }
            // A random UUID gives each textured head its own profile rather than a real player's.
            PlayerProfile profile = Bukkit.createPlayerProfile(UUID.randomUUID());
            PlayerTextures textures = profile.getTextures();
            textures.setSkin(URI.create(matcher.group(1)).toURL());
            profile.setTextures(textures);
            ((SkullMeta) meta).setOwnerProfile(profile);
        } catch (Exception e) {
            DonutTPA.getInstance().getLogger().warning("Could not apply a skull texture: " + e.getMessage());
        }
        return this;
    }

    public static ItemBuilder fromConfig(ConfigurationSection section) {
        // Falls back to STONE when the key is absent or the name matches no material. For example,
        // "diamond_sword" is upper-cased and matched as DIAMOND_SWORD.
        String materialName = section.getString("material", "STONE").toUpperCase();
        Material material = Material.matchMaterial(materialName);
        if (material == null) {
            material = Material.STONE;
        }

        ItemBuilder builder = new ItemBuilder(material);

        // When several name keys exist, "name" wins over "displayName", which wins over
        // "display-name".
        if (section.contains("name")) {
            builder.withDisplayName(section.getString("name"));
        } else if (section.contains("displayName")) {
            builder.withDisplayName(section.getString("displayName"));
        } else if (section.contains("display-name")) {
            builder.withDisplayName(section.getString("display-name"));
        }

        if (section.contains("lore")) {
            builder.withLore(section.getStringList("lore"));
        }

        if (section.contains("amount")) {
            // A non-integer value gives the default amount of 1.
            builder.withAmount(section.getInt("amount", 1));
        }

        if (section.contains("custom-model-data")) {
            builder.withCustomModelData(section.getInt("custom-model-data"));
        }

        if (section.contains("flags")) {
            builder.withItemFlags(section.getStringList("flags"));
        }

        if (section.contains("glow")) {
            builder.withGlow(section.getBoolean("glow"));
        }

        if (section.contains("texture")) {
            // Has no effect unless the material produced SkullMeta.
            builder.withSkullTexture(section.getString("texture"));
        }

        if (section.contains("enchantments")) {
            ConfigurationSection enchants = section.getConfigurationSection("enchantments");
            if (enchants != null) {
                // Only top-level keys are read, each one an enchantment name. A value that is not
                // an integer becomes level 0.
                for (String key : enchants.getKeys(false)) {
                    builder.withEnchantment(key, enchants.getInt(key));
                }
            }
        }

        return builder;
    }

    /**
     * Returns the same ItemStack instance on every call, so later builder changes plus another
     * build() alter stacks already handed out.
     */
    public ItemStack build() {
        if (meta != null) {
            item.setItemMeta(meta);
        }
        return item;
    }
}
