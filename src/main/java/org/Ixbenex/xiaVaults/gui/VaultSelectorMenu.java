/*
 * Builds a player's own six-row paged vault menu, laying vault numbers 1 to settings.max-vaults
 * across a 7-by-4 inner grid of 28 slots per page. Numbers up to the player's allowance from the
 * vault manager become clickable icons that open that vault. Higher numbers up to the configured
 * maximum show as iron bars that only play a sound and send a message, and numbers past the
 * maximum become gray filler. A frame in a configurable material, an info item and close and
 * paging buttons fill the rest; paging opens a new instance for the other page.
 */
package org.Ixbenex.xiaVaults.gui;

import org.Ixbenex.xiaAPI.item.ItemBuilder;
import org.Ixbenex.xiaAPI.menu.MenuButton;
import org.Ixbenex.xiaAPI.menu.XiaMenu;
import org.Ixbenex.xiaVaults.XiaVaults;
import org.Ixbenex.xiaVaults.model.VaultData;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Vault Selector Menu using xiaAPI XiaMenu
 * Lists all vaults paginated, showing lock status, size, and contents.
 */
public class VaultSelectorMenu extends XiaMenu {

    private final XiaVaults plugin;
    /**
     * Page number starting at 1; the constructor raises 0 or any negative value to 1.
     */
    private final int page;

    // Inner row slots layout for a grid of 7x4 (28 slots per page)
    private static final int[] SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };

    public VaultSelectorMenu(XiaVaults plugin, int page) {
        super(6, plugin.getConfig().getString("gui.title",
                "<gradient:#f12711:#f5af19><b>✦ ÖZEL OYUNCU KASALARI ✦</b></gradient>"));
        this.plugin = plugin;
        this.page = Math.max(1, page);
    }

    @Override
    public void setupItems(Player player) {
        // The configured name is resolved with matchMaterial; a null or unrecognised name, such as
        // a typo, falls back to orange glass panes.
        String borderMatStr = plugin.getConfig().getString("gui.border-material", "ORANGE_STAINED_GLASS_PANE");
        Material borderMat = Material.matchMaterial(borderMatStr != null ? borderMatStr : "ORANGE_STAINED_GLASS_PANE");
        if (borderMat == null) {
            borderMat = Material.ORANGE_STAINED_GLASS_PANE;
        }

        fillBorder(new ItemBuilder(borderMat)
                .name(" ")
                .build());

        // maxAllowed is this player's allowance and totalMax the global cap; with maxAllowed 3 and
        // totalMax 54, page 1 shows vaults 1 to 3 open and 4 to 28 locked, and page 2 shows 29 to
        // 54 locked plus two gray panes.
        int maxAllowed = plugin.getVaultManager().getMaxVaults(player);
        int totalMax = plugin.getConfig().getInt("settings.max-vaults", 54);
        int maxPages = Math.max(1, (int) Math.ceil((double) totalMax / SLOTS.length));
        int startIndex = (page - 1) * SLOTS.length;

        for (int i = 0; i < SLOTS.length; i++) {
            int slot = SLOTS[i];
            int vaultNum = startIndex + i + 1;

            if (vaultNum <= totalMax) {
                // Vault data is fetched only for unlocked numbers, so locked slots make no
                // getVault call.
                boolean unlocked = vaultNum <= maxAllowed;
                if (unlocked) {
                    VaultData data = plugin.getVaultManager().getVault(player.getUniqueId(), vaultNum);
                    
                    Material iconMat = data.getIcon();
                    if (iconMat == null || iconMat == Material.AIR) {
                        iconMat = Material.CHEST;
                    }

                    ItemBuilder b = new ItemBuilder(iconMat)
                            .name("<yellow><bold>Kasa #" + vaultNum + ": " + data.getDisplayName() + "</bold></yellow>")
                            .addLore("<gray>• Doluluk: <aqua>" + data.getItemCount() + " / " + plugin.getVaultManager().getVaultSize() + "</aqua> eşya</gray>")
                            .addLore("")
                            .addLore("<yellow>Kasayı açmak için tıklayın!</yellow>");

                    // Add CustomModelData if specified
                    if (data.getCustomModelData() > 0) {
                        // Custom model data is applied only when positive, so 0 or a negative
                        // value leaves the icon's default model.
                        b.customModelData(data.getCustomModelData());
                    }

                    setButton(slot, MenuButton.of(b.build(), e -> {
                        player.closeInventory();
                        // Opens the clicking player's own vault by their UUID and name; vaultNum
                        // is captured per loop pass, so each button opens its own number.
                        plugin.getVaultManager().openVault(player, player.getUniqueId(), player.getName(), vaultNum, false);
                    }));
                } else {
                    // The last lore line builds a node text from the vault number, e.g.
                    // xiavaults.amount.5 for vault 5.
                    ItemStack lockedItem = new ItemBuilder(Material.IRON_BARS)
                            .name("<red><bold>Kasa #" + vaultNum + " (KİLİTLİ)</bold></red>")
                            .addLore("<gray>Bu kasayı açabilmek için ek kasa</gray>")
                            .addLore("<gray>hakkına veya VIP yetkisine sahip olmalısınız.</gray>")
                            .addLore("<dark_gray>Yetki: xiavaults.amount." + vaultNum + "</dark_gray>")
                            .build();

                    setButton(slot, MenuButton.of(lockedItem, e -> {
                        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.8f, 1.0f);
                        // The message's {vault} placeholder is replaced with the clicked locked
                        // number.
                        player.sendMessage(plugin.getXiaLanguageManager().getMessage("vault.locked",
                                "{vault}", String.valueOf(vaultNum)));
                    }));
                }
            } else {
                setItem(slot, new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ").build());
            }
        }

        // Navigation (slot 45 = BACK)
        if (page > 1) {
            ItemStack prev = new ItemBuilder(Material.ARROW)
                    .name("<yellow>« Önceki Sayfa (" + (page - 1) + ")</yellow>")
                    .build();
            setButton(45, MenuButton.of(prev, e -> new VaultSelectorMenu(plugin, page - 1).open(player)));
        }

        // Info Item (slot 49 = INFO) showing vaults status
        ItemStack info = new ItemBuilder(Material.CHEST)
                .name("<gold><bold>Kasa Durumunuz</bold></gold>")
                .addLore("<gray>• Açık Kasa Hakkı: <green>" + maxAllowed + "</green> / <white>" + totalMax + "</white></gray>")
                .addLore("<gray>• Sayfa: <aqua>" + page + " / " + maxPages + "</aqua></gray>")
                .build();
        // Set with setItem, so it has no click action; it shows maxAllowed against totalMax and
        // the current page out of maxPages.
        setItem(49, info);

        // Next (slot 53 = NEXT)
        if (page < maxPages) {
            ItemStack next = new ItemBuilder(Material.ARROW)
                    .name("<yellow>Sonraki Sayfa (" + (page + 1) + ") »</yellow>")
                    .build();
            setButton(53, MenuButton.of(next, e -> new VaultSelectorMenu(plugin, page + 1).open(player)));
        }

        // Close
        ItemStack close = new ItemBuilder(Material.BARRIER)
                .name(plugin.getXiaLanguageManager().getMessage("gui.close"))
                .build();
        // Previous, info, close and next use bottom-row slots 45, 49, 51 and 53, all set after the
        // frame, so they occupy those frame positions.
        setButton(51, MenuButton.of(close, e -> player.closeInventory()));
    }
}
