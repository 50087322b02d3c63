// Stand-in for the Paper/Bukkit API's PlayerInventory: 36 slots, slot 0 is the main hand, and an off hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {

    private ItemStack offHand;

    public PlayerInventory(InventoryHolder holder) {
        super(holder, 36, null);
    }

    /** AIR when the hand is empty. */
    public ItemStack getItemInMainHand() {
        return getItem(0) != null ? getItem(0) : new ItemStack(Material.AIR);
    }

    /** AIR when the off hand is empty. */
    public ItemStack getItemInOffHand() {
        return offHand != null ? offHand : new ItemStack(Material.AIR);
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }
}
