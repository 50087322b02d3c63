// Stand-in for the Paper/Bukkit API's Player: an online player of the stand-in server, with a
// 36-slot inventory, a cursor and at most one open inventory. What the player gets is printed.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player implements HumanEntity, OfflinePlayer, InventoryHolder {

    private final Server server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private Inventory openInventory;
    private ItemStack cursor;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return Server.offlineUuid(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message.replaceAll("§.", ""));
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public boolean hasPermission(String node) {
        return server.hasPermission(this, node);
    }

    public Location getLocation() {
        return new Location();
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + name + "] ses: " + sound.name());
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The open inventory, null when none is open. */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    public void setItemOnCursor(ItemStack cursor) {
        this.cursor = cursor;
    }

    /** Fires an InventoryOpenEvent first; null when a listener cancelled it and nothing opened. */
    public InventoryView openInventory(Inventory inventory) {
        InventoryOpenEvent event = new InventoryOpenEvent(inventory, this);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        closeInventory();
        openInventory = inventory;
        server.print("[" + name + "] envanter açıldı: " + PlainTextComponentSerializer.plainText().serialize(inventory.getTitle()));
        return new InventoryView();
    }

    /** Closes the open inventory with an InventoryCloseEvent; the cursor goes back to the player's inventory. */
    public void closeInventory() {
        Inventory closing = openInventory;
        if (closing == null) return;
        openInventory = null;
        if (cursor != null && inventory.firstEmpty() >= 0) {
            inventory.setItem(inventory.firstEmpty(), cursor);
            cursor = null;
        }
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing, this));
    }
}
