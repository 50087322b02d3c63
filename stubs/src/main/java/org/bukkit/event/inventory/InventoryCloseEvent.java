// Stand-in for the Paper/Bukkit API's InventoryCloseEvent: a player's open inventory closed.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryCloseEvent extends InventoryEvent {

    public InventoryCloseEvent(Inventory inventory, HumanEntity player) {
        super(inventory, player);
    }
}
