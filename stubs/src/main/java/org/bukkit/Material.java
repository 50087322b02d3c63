// Stand-in for the Paper/Bukkit API's Material: the materials that the plugin, its config and tries name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, CHEST, ORANGE_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, ARROW, BARRIER, IRON_BARS,
    BEDROCK, COMMAND_BLOCK, TNT, DIAMOND, DIAMOND_SWORD, STONE, DIRT, GOLD_INGOT, ENDER_CHEST;

    /** The material of that name, in any case, with or without "minecraft:"; null when unknown. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
