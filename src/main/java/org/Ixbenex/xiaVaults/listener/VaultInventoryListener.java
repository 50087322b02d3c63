/*
 * Guards vault inventories while players use them. Closing a vault hands its inventory to the
 * vault manager, which releases the lock and stores the contents. Clicks and drags are cancelled
 * outright for read-only views. Otherwise they are cancelled only when a blacklisted item would
 * enter the vault, and the player then hears a refusal sound and gets a message naming the
 * material. The close handler runs at MONITOR, after other listeners; click and drag run at HIGH.
 */
package org.Ixbenex.xiaVaults.listener;

import org.Ixbenex.xiaVaults.XiaVaults;
import org.Ixbenex.xiaVaults.model.PlayerVaultHolder;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;

public class VaultInventoryListener implements Listener {

    private final XiaVaults plugin;

    public VaultInventoryListener(XiaVaults plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR runs after every other priority, so the contents saved are the final ones other
     * listeners left.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onClose(InventoryCloseEvent event) {
        if (event.getInventory().getHolder() instanceof PlayerVaultHolder holder) {
            plugin.getVaultManager().handleClose(holder, event.getInventory());
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onClick(InventoryClickEvent event) {
        // Only inventories held by a PlayerVaultHolder, which openVault creates, are handled;
        // every other inventory passes untouched.
        if (!(event.getInventory().getHolder() instanceof PlayerVaultHolder holder)) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // A read-only view cancels every click, taking items out included, so the viewer can look
        // but never change the vault.
        if (holder.isReadOnly()) {
            event.setCancelled(true);
            return;
        }

        // A click inside the vault can drop the cursor item into it, and a number key or off-hand
        // swap the hotbar or off-hand item, so that item is the one checked.
        if (event.getClickedInventory() == event.getInventory()) {
            ItemStack incoming = switch (event.getClick()) {
                case NUMBER_KEY -> player.getInventory().getItem(event.getHotbarButton());
                case SWAP_OFFHAND -> player.getInventory().getItemInOffHand();
                default -> event.getCursor();
            };
            if (plugin.getVaultManager().isBlacklisted(incoming, player)) {
                event.setCancelled(true);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                player.sendMessage(plugin.getXiaLanguageManager().getMessage("vault.item-blacklisted", "{item}", incoming.getType().name()));
                return;
            }
        }

        // A shift-click in the player's own inventory moves the clicked stack into the vault, so
        // the current item is checked instead of the cursor. A click outside any inventory has no
        // current item, and isBlacklisted returns false for it.
        if (event.isShiftClick() && event.getClickedInventory() != event.getInventory()) {
            ItemStack current = event.getCurrentItem();
            if (plugin.getVaultManager().isBlacklisted(current, player)) {
                event.setCancelled(true);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                player.sendMessage(plugin.getXiaLanguageManager().getMessage("vault.item-blacklisted", "{item}", current.getType().name()));
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onDrag(InventoryDragEvent event) {
        if (!(event.getInventory().getHolder() instanceof PlayerVaultHolder holder)) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;

        if (holder.isReadOnly()) {
            event.setCancelled(true);
            return;
        }

        // The old cursor is the whole stack as it was before the drag spread it over slots.
        ItemStack dragged = event.getOldCursor();
        if (plugin.getVaultManager().isBlacklisted(dragged, player)) {
            for (int rawSlot : event.getRawSlots()) {
                // Raw slots below the top inventory's size are vault slots. For a 54-slot vault,
                // slot 53 is in the vault and 54 is the first player slot, so a drag that touches
                // only the player's own inventory is still allowed.
                if (rawSlot < event.getInventory().getSize()) {
                    event.setCancelled(true);
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                    player.sendMessage(plugin.getXiaLanguageManager().getMessage("vault.item-blacklisted", "{item}", dragged.getType().name()));
                    return;
                }
            }
        }
    }
}
