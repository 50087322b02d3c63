// Stand-in for the Paper/Bukkit API's InventoryClickEvent: a click on one slot of the open or own inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent {

    private final Player player;
    private final Inventory clicked;
    private final int slot;
    private final ClickType click;
    private final int hotbarButton;

    public InventoryClickEvent(Inventory top, Player player, Inventory clicked, int slot, ClickType click, int hotbarButton) {
        super(top, player);
        this.player = player;
        this.clicked = clicked;
        this.slot = slot;
        this.click = click;
        this.hotbarButton = hotbarButton;
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    /** The slot within the clicked inventory. */
    public int getSlot() {
        return slot;
    }

    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    public ItemStack getCurrentItem() {
        return clicked.getItem(slot);
    }

    public boolean isShiftClick() {
        return click == ClickType.SHIFT_LEFT;
    }

    public ClickType getClick() {
        return click;
    }

    /** The hotbar slot (0-8) of a NUMBER_KEY click, else -1. */
    public int getHotbarButton() {
        return hotbarButton;
    }
}
