// Stand-in for the Paper/Bukkit API's Sound: the sounds that the plugin plays.
package org.bukkit;

public enum Sound {
    ENTITY_VILLAGER_WORK_CARTOGRAPHER, ENTITY_PLAYER_LEVELUP, BLOCK_CHEST_OPEN, ENTITY_VILLAGER_NO
}
