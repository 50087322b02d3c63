// Stand-in for the Paper/Bukkit API's InventoryView: an inventory a player has opened. The plugin only
// tells it from null, so it holds nothing.
package org.bukkit.inventory;

public class InventoryView {
}
