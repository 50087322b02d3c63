// Stand-in for the Paper/Bukkit API's CommandSender: the console or a player.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {

    void sendMessage(String message);

    void sendMessage(Component message);

    boolean hasPermission(String node);
}
