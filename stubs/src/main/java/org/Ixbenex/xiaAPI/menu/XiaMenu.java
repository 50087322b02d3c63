// Stand-in for XiaAPI's XiaMenu: a chest menu that holds its own inventory. Every click in it is
// cancelled; a click on a button's slot runs the button's action.
package org.Ixbenex.xiaAPI.menu;

import java.util.HashMap;
import java.util.Map;

import org.Ixbenex.xiaAPI.utils.TextUtils;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public abstract class XiaMenu implements InventoryHolder {

    private final Inventory inventory;
    private final Map<Integer, MenuButton> buttons = new HashMap<>();

    public XiaMenu(int rows, String title) {
        this.inventory = Bukkit.createInventory(this, rows * 9, TextUtils.parse(title));
    }

    public abstract void setupItems(Player player);

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** The top and bottom rows and the left and right columns. */
    public void fillBorder(ItemStack item) {
        int rows = inventory.getSize() / 9;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (slot < 9 || slot / 9 == rows - 1 || slot % 9 == 0 || slot % 9 == 8) setItem(slot, item);
        }
    }

    public void setItem(int slot, ItemStack item) {
        buttons.remove(slot);
        inventory.setItem(slot, item);
    }

    public void setButton(int slot, MenuButton button) {
        inventory.setItem(slot, button.item());
        buttons.put(slot, button);
    }

    public void open(Player player) {
        setupItems(player);
        player.openInventory(inventory);
    }

    public void handleClick(InventoryClickEvent event) {
        event.setCancelled(true);
        MenuButton button = event.getClickedInventory() == inventory ? buttons.get(event.getSlot()) : null;
        if (button != null) button.action().accept(event);
    }
}
