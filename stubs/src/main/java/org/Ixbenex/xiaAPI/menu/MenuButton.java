// Stand-in for XiaAPI's MenuButton: an item in a menu with the action its click runs.
package org.Ixbenex.xiaAPI.menu;

import java.util.function.Consumer;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public record MenuButton(ItemStack item, Consumer<InventoryClickEvent> action) {

    public static MenuButton of(ItemStack item, Consumer<InventoryClickEvent> action) {
        return new MenuButton(item, action);
    }
}
