/*
 * Answers PlaceholderAPI requests under the xiavaults identifier with a player's unlocked vault
 * count, the configured vault maximum, or the item count or display name of one numbered vault.
 * Parameters are lowercased before matching, and any unknown, non-numeric or out-of-range
 * parameter yields null. persist returns true, so PlaceholderAPI keeps the expansion registered
 * when it reloads its expansions.
 */
package org.Ixbenex.xiaVaults.hook;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.Ixbenex.xiaVaults.XiaVaults;
import org.Ixbenex.xiaVaults.model.VaultData;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * XiaVaults — PlaceholderAPI Expansion
 *
 * Placeholders:
 *  %xiavaults_unlocked%       — Unlocked vaults for player
 *  %xiavaults_max%            — Max configured vaults
 *  %xiavaults_items_<n>%      — Items in vault n
 *  %xiavaults_name_<n>%       — Display name of vault n
 */
public class XiaVaultsExpansion extends PlaceholderExpansion {

    private final XiaVaults plugin;

    public XiaVaultsExpansion(XiaVaults plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "xiavaults";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0.0";
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public @Nullable String onPlaceholderRequest(Player player, @NotNull String params) {
        // Every placeholder here needs a player, so a request without one returns null.
        if (player == null) return null;

        // Lowercasing makes matching case-insensitive, so UNLOCKED or Items_3 behave like unlocked
        // and items_3.
        String p = params.toLowerCase();

        if (p.equals("unlocked")) {
            // Reports the vault manager's allowance for this player, the same value the selector
            // menu uses to decide which slots are unlocked.
            return String.valueOf(plugin.getVaultManager().getMaxVaults(player));
        }

        if (p.equals("max")) {
            return String.valueOf(plugin.getConfig().getInt("settings.max-vaults", 54));
        }

        if (p.startsWith("items_")) {
            try {
                // A non-numeric suffix falls through to the final null. A number outside
                // 1..max-vaults, such as items_0 or items_999, gives null without creating a vault.
                int num = Integer.parseInt(p.substring("items_".length()));
                if (num < 1 || num > plugin.getConfig().getInt("settings.max-vaults", 54)) return null;
                VaultData data = plugin.getVaultManager().getVault(player.getUniqueId(), num);
                return String.valueOf(data.getItemCount());
            } catch (NumberFormatException ignored) {}
        }

        if (p.startsWith("name_")) {
            try {
                // name_ follows the same number rules as items_: name_2 gives vault 2's display
                // name, while name_x or name_0 gives null.
                int num = Integer.parseInt(p.substring("name_".length()));
                if (num < 1 || num > plugin.getConfig().getInt("settings.max-vaults", 54)) return null;
                VaultData data = plugin.getVaultManager().getVault(player.getUniqueId(), num);
                return data.getDisplayName();
            } catch (NumberFormatException ignored) {}
        }

        return null;
    }
}
