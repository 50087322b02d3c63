// Stand-in for XiaAPI's XiaCommand: checks the permission and player-only rule, then runs execute.
package org.Ixbenex.xiaAPI.command;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public abstract class XiaCommand implements CommandExecutor, TabCompleter {

    private final String name;
    private final String permission;
    private final boolean playerOnly;

    public XiaCommand(String name, String permission, boolean playerOnly) {
        this.name = name;
        this.permission = permission;
        this.playerOnly = playerOnly;
    }

    public abstract void execute(CommandSender sender, String[] args);

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (permission != null && !sender.hasPermission(permission)) {
            sender.sendMessage("§cBu komutu kullanmak için yetkin yok.");
        } else if (playerOnly && !(sender instanceof Player)) {
            sender.sendMessage("§cBu komut yalnızca oyuncular tarafından kullanılabilir.");
        } else {
            execute(sender, args);
        }
        return true;
    }

    public void sendHelp(CommandSender sender) {
        sender.sendMessage("§eKullanım: §f/" + name);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return List.of();
    }
}
