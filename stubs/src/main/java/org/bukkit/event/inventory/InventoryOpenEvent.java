// Stand-in for the Paper/Bukkit API's InventoryOpenEvent: a player is about to open an inventory; a
// cancelled one does not open.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryOpenEvent extends InventoryEvent {

    public InventoryOpenEvent(Inventory inventory, HumanEntity player) {
        super(inventory, player);
    }
}
