// Stand-in for the Paper/Bukkit API's InventoryEvent: an event on the inventory a player has open.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryEvent {

    private final Inventory inventory;
    private final HumanEntity who;
    private boolean cancelled;

    public InventoryEvent(Inventory inventory, HumanEntity who) {
        this.inventory = inventory;
        this.who = who;
    }

    /** The top (open) inventory. */
    public Inventory getInventory() {
        return inventory;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
