// Stand-in for the Paper/Bukkit API's OfflinePlayer: a player known by name and offline-mode UUID.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();
}
