// Stand-in for the Paper/Bukkit API's TabCompleter: offers completions for a plugin command.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
