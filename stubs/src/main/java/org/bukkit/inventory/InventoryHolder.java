// Stand-in for the Paper/Bukkit API's InventoryHolder: what owns a custom inventory.
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
