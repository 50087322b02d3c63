/*
 * Builds a six-row paged menu in which an admin sees one target player's vaults, numbered 1 up to
 * settings.max-vaults, and clicks any of them to open it. Each page puts up to 28 vault numbers on
 * a fixed 7-by-4 inner grid, starting at (page - 1) * 28 + 1, and fills grid slots past the
 * maximum with gray panes. The arrow buttons open a new instance for the neighbouring page, so
 * plugin, target and page never change within one instance.
 */
package org.Ixbenex.xiaVaults.gui;

import org.Ixbenex.xiaAPI.item.ItemBuilder;
import org.Ixbenex.xiaAPI.menu.MenuButton;
import org.Ixbenex.xiaAPI.menu.XiaMenu;
import org.Ixbenex.xiaVaults.XiaVaults;
import org.Ixbenex.xiaVaults.model.VaultData;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Admin Vault Manager GUI
 * Lists all available allowed vaults of a target player simultaneously,
 * allowing the admin to view and edit any of them directly.
 */
public class VaultAdminMenu extends XiaMenu {

    private final XiaVaults plugin;
    private final OfflinePlayer target;
    /**
     * Page number starting at 1; the constructor raises 0 or any negative value to 1.
     */
    private final int page;

    // Inner row slots layout (28 slots per page)
    private static final int[] SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };

    public VaultAdminMenu(XiaVaults plugin, OfflinePlayer target, int page) {
        // The title's {player} placeholder takes the target's name, or a fixed fallback when the
        // offline player has no known name.
        super(6, plugin.getConfig().getString("gui.admin-title",
                        "<gradient:#f12711:#f5af19><b>✦ {player} KASALARI ✦</b></gradient>")
                .replace("{player}", target.getName() != null ? target.getName() : "Oyuncu"));
        this.plugin = plugin;
        this.target = target;
        this.page = Math.max(1, page);
    }

    @Override
    public void setupItems(Player player) {
        // Orange glass frame
        fillBorder(new ItemBuilder(Material.ORANGE_STAINED_GLASS_PANE)
                .name(" ")
                .build());

        // With the default of 54 vaults, maxPages is ceil(54 / 28) = 2; page 2 starts at index 28,
        // so its slots hold vaults 29 to 56, and 55 and 56 exceed the limit and become gray panes.
        int totalMax = plugin.getConfig().getInt("settings.max-vaults", 54);
        int maxPages = Math.max(1, (int) Math.ceil((double) totalMax / SLOTS.length));
        int startIndex = (page - 1) * SLOTS.length;

        for (int i = 0; i < SLOTS.length; i++) {
            int slot = SLOTS[i];
            int vaultNum = startIndex + i + 1;

            if (vaultNum <= totalMax) {
                // No per-player allowance is checked here, unlike the player selector, so every
                // number up to the configured maximum is listed and clickable.
                VaultData data = plugin.getVaultManager().getVault(target.getUniqueId(), vaultNum);
                
                Material iconMat = data.getIcon();
                if (iconMat == null || iconMat == Material.AIR) {
                    iconMat = Material.CHEST;
                }

                ItemBuilder b = new ItemBuilder(iconMat)
                        .name("<yellow><bold>Kasa #" + vaultNum + ": " + data.getDisplayName() + "</bold></yellow>")
                        .addLore("<gray>• Sahip: <white>" + (target.getName() != null ? target.getName() : "Oyuncu") + "</white></gray>")
                        .addLore("<gray>• Doluluk: <aqua>" + data.getItemCount() + " / " + plugin.getVaultManager().getVaultSize() + "</aqua> eşya</gray>")
                        .addLore("")
                        .addLore("<yellow>Sol Tık: Kasayı İncele & Düzenle</yellow>");

                // vaultNum is a fresh variable on each loop pass, so each button's lambda opens
                // its own vault, after closing the menu.
                setButton(slot, MenuButton.of(b.build(), e -> {
                    player.closeInventory();
                    plugin.getVaultManager().openVault(player, target.getUniqueId(), 
                            target.getName() != null ? target.getName() : "Oyuncu", vaultNum, false);
                }));
            } else {
                setItem(slot, new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ").build());
            }
        }

        // Navigation (slot 45 = BACK)
        if (page > 1) {
            ItemStack prev = new ItemBuilder(Material.ARROW)
                    .name("<yellow>« Önceki Sayfa (" + (page - 1) + ")</yellow>")
                    .build();
            setButton(45, MenuButton.of(prev, e -> new VaultAdminMenu(plugin, target, page - 1).open(player)));
        }

        // Next (slot 53 = NEXT)
        if (page < maxPages) {
            ItemStack next = new ItemBuilder(Material.ARROW)
                    .name("<yellow>Sonraki Sayfa (" + (page + 1) + ") »</yellow>")
                    .build();
            setButton(53, MenuButton.of(next, e -> new VaultAdminMenu(plugin, target, page + 1).open(player)));
        }

        // Close
        ItemStack close = new ItemBuilder(Material.BARRIER)
                .name(plugin.getXiaLanguageManager().getMessage("gui.close"))
                .build();
        // Previous, close and next use bottom-row slots 45, 51 and 53, and are set after the
        // frame, so they occupy those frame positions.
        setButton(51, MenuButton.of(close, e -> player.closeInventory()));
    }
}
