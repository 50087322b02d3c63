/*
 * Handles the playervaults command. It first matches a fixed set of literal subcommands without
 * regard to case, then treats a numeric first argument as one of the sender's own vault numbers. A
 * non-numeric first argument followed by a second one is taken as a player name for admin access.
 * The rename, seticon and clear subcommands fetch a VaultData from the VaultManager, change it,
 * and persist that owner's vaults at once through savePlayerVaults. Players get menus and vault
 * windows, while the console is limited to clear with a named player, reload and help. Tab
 * completion suggests fixed vault numbers, plus subcommands and online player names for admins.
 */
package org.Ixbenex.xiaVaults.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.Ixbenex.xiaAPI.command.XiaCommand;
import org.Ixbenex.xiaVaults.XiaVaults;
import org.Ixbenex.xiaVaults.gui.VaultAdminMenu;
import org.Ixbenex.xiaVaults.gui.VaultSelectorMenu;
import org.Ixbenex.xiaVaults.model.VaultData;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Vault control command processor.
 */
public class VaultCommand extends XiaCommand {

    private final XiaVaults plugin;

    /**
     * The plugin reference gives access to the VaultManager and the language manager, which supply
     * every localized reply.
     */
    public VaultCommand(XiaVaults plugin) {
        super("playervaults", "xiavaults.use", false);
        this.plugin = plugin;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (args.length == 0) {
            if (sender instanceof Player player) {
                new VaultSelectorMenu(plugin, 1).open(player);
            } else {
                sender.sendMessage("§cKonsol kullanımı: /pv <oyuncu> <kasa_no>");
            }
            return;
        }

        // Lowercasing with Locale.ROOT keeps matching stable under a Turkish default locale, where
        // "SETICON" would otherwise become "setıcon" with a dotless i and match nothing.
        String first = args[0].toLowerCase(Locale.ROOT);
        if (first.equals("menu") || first.equals("gui")) {
            if (sender instanceof Player player) {
                new VaultSelectorMenu(plugin, 1).open(player);
            } else {
                sender.sendMessage("§cBu komut konsoldan kullanılamaz.");
            }
            return;
        }

        if (first.equals("reload")) {
            if (!sender.hasPermission("xiavaults.admin")) {
                sender.sendMessage(plugin.getXiaLanguageManager().getMessage("admin.no-perm"));
                return;
            }
            // Calls the plugin's own reload hook directly, which reloads configuration and then
            // saves all cached vaults.
            plugin.onXiaReload();
            sender.sendMessage(plugin.getXiaLanguageManager().getMessage("admin.reload"));
            return;
        }

        if (first.equals("help")) {
            sendHelp(sender);
            return;
        }

        if (first.equals("rename")) {
            handleRename(sender, args);
            return;
        }

        if (first.equals("seticon")) {
            handleSetIcon(sender, args);
            return;
        }

        if (first.equals("clear")) {
            handleClear(sender, args);
            return;
        }

        if (first.equals("admin")) {
            handleAdminMenu(sender, args);
            return;
        }

        // Standard access: /pv <kasa_no> (own vault) or /pv <oyuncu> <kasa_no> (admin)
        try {
            // Any numeric first argument is read as a vault number even when more arguments
            // follow, so "/pv 7 2" opens the sender's vault 7.
            int vaultNum = Integer.parseInt(args[0]);
            if (sender instanceof Player player) {
                plugin.getVaultManager().openVault(player, player.getUniqueId(), player.getName(), vaultNum, false);
            } else {
                sender.sendMessage("§cKonsol için kullanım: /pv <oyuncu> <kasa_no>");
            }
        } catch (NumberFormatException e) {
            // A non-numeric first argument with a second argument follows the admin path; a lone
            // non-numeric word that is not a known subcommand shows help.
            if (args.length >= 2) {
                if (!sender.hasPermission("xiavaults.admin")) {
                    sender.sendMessage(plugin.getXiaLanguageManager().getMessage("admin.no-perm"));
                    return;
                }

                if (sender instanceof Player player) {
                    // The owner name falls back to the typed argument when the offline player has
                    // no known name.
                    OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
                    try {
                        // The vault number is parsed only after the permission and player checks
                        // pass, so a bad number from a non-admin still yields the no-permission
                        // message.
                        int vaultNum = Integer.parseInt(args[1]);
                        plugin.getVaultManager().openVault(player, target.getUniqueId(), target.getName() != null ? target.getName() : args[0], vaultNum, false);
                    } catch (NumberFormatException e2) {
                        sender.sendMessage("§cGeçersiz kasa numarası!");
                    }
                } else {
                    sender.sendMessage("§cKasayı yalnızca oyundaki bir oyuncu/yetkili görüntüleyebilir.");
                }
            } else {
                sendHelp(sender);
            }
        }
    }

    private void handleRename(CommandSender sender, String[] args) {
        if (sender instanceof Player player) {
            // Needs at least the vault number and one word of the name.
            if (args.length < 3) {
                player.sendMessage("§eKullanım: §f/pv rename <kasa_no> <yeni_isim>");
                return;
            }

            try {
                int num = Integer.parseInt(args[1]);
                int maxAllowed = plugin.getVaultManager().getMaxVaults(player);
                // Numbers above the sender's getMaxVaults limit are refused unless the sender
                // holds xiavaults.admin.
                if (num > maxAllowed && !player.hasPermission("xiavaults.admin")) {
                    player.sendMessage(plugin.getXiaLanguageManager().getMessage("vault.locked", "{vault}", String.valueOf(num)));
                    return;
                }

                // Join the remaining arguments into a multi-word name
                StringBuilder sb = new StringBuilder();
                // Joins args[2] onward with single spaces, so "/pv rename 2 My Tools" gives the
                // name "My Tools".
                for (int i = 2; i < args.length; i++) {
                    if (i > 2) sb.append(" ");
                    sb.append(args[i]);
                }
                String newName = sb.toString().trim();

                // Saving right after the change writes the new name to storage without waiting for
                // the periodic save.
                VaultData vault = plugin.getVaultManager().getVault(player.getUniqueId(), num);
                vault.setCustomName(newName);
                plugin.getVaultManager().savePlayerVaults(player.getUniqueId());

                // Play sound and notify the player
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_WORK_CARTOGRAPHER, 1.0f, 1.2f);
                player.sendMessage(plugin.getXiaLanguageManager().getMessage("vault.renamed", "{vault}", String.valueOf(num), "{name}", newName));
            } catch (NumberFormatException e) {
                player.sendMessage("§cGeçersiz kasa numarası!");
            }
        } else {
            sender.sendMessage("§cBu komut yalnızca oyuncular tarafından kullanılabilir.");
        }
    }

    private void handleSetIcon(CommandSender sender, String[] args) {
        if (sender instanceof Player player) {
            if (args.length < 2) {
                player.sendMessage("§eKullanım: §f/pv seticon <kasa_no>");
                return;
            }

            try {
                int num = Integer.parseInt(args[1]);
                int maxAllowed = plugin.getVaultManager().getMaxVaults(player);
                if (num > maxAllowed && !player.hasPermission("xiavaults.admin")) {
                    player.sendMessage(plugin.getXiaLanguageManager().getMessage("vault.locked", "{vault}", String.valueOf(num)));
                    return;
                }

                ItemStack hand = player.getInventory().getItemInMainHand();
                // AIR means the main hand is empty, so there is no icon to copy.
                if (hand.getType() == Material.AIR) {
                    player.sendMessage(plugin.getXiaLanguageManager().getMessage("vault.hold-item"));
                    return;
                }

                VaultData vault = plugin.getVaultManager().getVault(player.getUniqueId(), num);
                vault.setIcon(hand.getType());
                // Custom model data is copied when the held item has it; otherwise it is reset to
                // 0 so that a previous icon's model data does not stay on the new material.
                if (hand.hasItemMeta() && hand.getItemMeta().hasCustomModelData()) {
                    vault.setCustomModelData(hand.getItemMeta().getCustomModelData());
                } else {
                    vault.setCustomModelData(0);
                }

                plugin.getVaultManager().savePlayerVaults(player.getUniqueId());
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.7f, 1.6f);
                player.sendMessage(plugin.getXiaLanguageManager().getMessage("vault.icon-set", "{vault}", String.valueOf(num)));
            } catch (NumberFormatException e) {
                player.sendMessage("§cGeçersiz kasa numarası!");
            }
        } else {
            sender.sendMessage("§cBu komut yalnızca oyuncular tarafından kullanılabilir.");
        }
    }

    private void handleClear(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("§eKullanım: §f/pv clear <kasa_no> [oyuncu]");
            return;
        }

        try {
            int num = Integer.parseInt(args[1]);
            OfflinePlayer target = null;

            // A third argument names another owner and requires xiavaults.admin; without it a
            // player clears their own vault, and only a console sender without a third argument
            // reaches the player-not-found reply.
            if (args.length >= 3) {
                if (!sender.hasPermission("xiavaults.admin")) {
                    sender.sendMessage(plugin.getXiaLanguageManager().getMessage("admin.no-perm"));
                    return;
                }
                target = Bukkit.getOfflinePlayer(args[2]);
            } else if (sender instanceof Player p) {
                target = p;
            }

            if (target == null) {
                sender.sendMessage("§cOyuncu bulunamadı!");
                return;
            }

            VaultData vault = plugin.getVaultManager().getVault(target.getUniqueId(), num);
            // The vault is emptied in the cache and then persisted for that owner straight away.
            vault.clear();
            plugin.getVaultManager().savePlayerVaults(target.getUniqueId());

            // Equality is true when the target was taken from the sender itself, so the else
            // branch is reached only when a third argument exists, which keeps the args[2] name
            // fallback in bounds.
            if (target.equals(sender)) {
                sender.sendMessage(plugin.getXiaLanguageManager().getMessage("vault.cleared", "{vault}", String.valueOf(num)));
            } else {
                sender.sendMessage(plugin.getXiaLanguageManager().getMessage("vault.cleared-other", "{player}", target.getName() != null ? target.getName() : args[2], "{vault}", String.valueOf(num)));
            }
        } catch (NumberFormatException e) {
            sender.sendMessage("§cGeçersiz kasa numarası!");
        }
    }

    private void handleAdminMenu(CommandSender sender, String[] args) {
        if (!sender.hasPermission("xiavaults.admin")) {
            sender.sendMessage(plugin.getXiaLanguageManager().getMessage("admin.no-perm"));
            return;
        }

        if (sender instanceof Player player) {
            if (args.length < 2) {
                player.sendMessage("§eKullanım: §f/pv admin <oyuncu>");
                return;
            }

            OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
            // The admin view of the named player opens on page 1.
            new VaultAdminMenu(plugin, target, 1).open(player);
        } else {
            sender.sendMessage("§cBu komut yalnızca oyuncular tarafından kullanılabilir.");
        }
    }

    @Override
    public void sendHelp(CommandSender sender) {
        // Help lines come from the localized list "admin.help"; the base command's help is the
        // fallback when that list is missing or empty.
        List<Component> help = plugin.getXiaLanguageManager().getMessageList("admin.help");
        if (help == null || help.isEmpty()) {
            super.sendHelp(sender);
            return;
        }

        for (Component c : help) {
            sender.sendMessage(c);
        }
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 1) {
            // Suggests three vault numbers and the open subcommands; admins also see admin,
            // reload, help and every online player's name, all filtered by the typed prefix
            // without regard to case.
            List<String> list = new ArrayList<>(List.of("1", "2", "3", "menu", "rename", "seticon", "clear"));
            if (sender.hasPermission("xiavaults.admin")) {
                list.addAll(List.of("admin", "reload", "help"));
                for (Player p : Bukkit.getOnlinePlayers()) {
                    list.add(p.getName());
                }
            }
            String prefix = args[0].toLowerCase(Locale.ROOT);
            return list.stream().filter(s -> s.toLowerCase(Locale.ROOT).startsWith(prefix)).collect(Collectors.toList());
        } else if (args.length == 2) {
            String sub = args[0].toLowerCase(Locale.ROOT);
            if (sub.equals("rename") || sub.equals("seticon") || sub.equals("clear")) {
                // Returns a fixed list of 1 to 5 whatever the sender's real limit, and the list is
                // not filtered by the typed prefix.
                return List.of("1", "2", "3", "4", "5");
            }
            if (sub.equals("admin") && sender.hasPermission("xiavaults.admin")) {
                return Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(n -> n.toLowerCase(Locale.ROOT).startsWith(args[1].toLowerCase(Locale.ROOT)))
                        .collect(Collectors.toList());
            }
            // For any other first argument, such as a player name typed by an admin, vault numbers
            // are offered as the second argument.
            if (sender.hasPermission("xiavaults.admin")) {
                return List.of("1", "2", "3", "4", "5");
            }
        }
        return Collections.emptyList();
    }
}
