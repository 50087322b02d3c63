/*
 * Holds one player vault in memory: a fixed number, an optional name, an icon with custom model
 * data, a last-access time and a slot array whose length is set at construction. getDisplayName
 * falls back to a numbered label when no name is set, and getItemCount counts occupied slots.
 */
package org.Ixbenex.xiaVaults.model;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * One vault of a player: its number, name, icon and slot contents.
 */
public class VaultData {

    private final int vaultNumber;
    private String customName;
    private Material icon = Material.CHEST;
    private int customModelData;
    private long lastAccessed;
    private ItemStack[] items;

    /**
     * size fixes the slot array length; every slot starts null, so a new vault is empty and
     * getItemCount returns 0.
     */
    public VaultData(int vaultNumber, int size) {
        this.vaultNumber = vaultNumber;
        this.items = new ItemStack[size];
    }

    public int getVaultNumber() {
        return vaultNumber;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public Material getIcon() {
        return icon;
    }

    public void setIcon(Material icon) {
        this.icon = icon;
    }

    public int getCustomModelData() {
        return customModelData;
    }

    public void setCustomModelData(int customModelData) {
        this.customModelData = customModelData;
    }

    public long getLastAccessed() {
        return lastAccessed;
    }

    public void setLastAccessed(long lastAccessed) {
        this.lastAccessed = lastAccessed;
    }

    /**
     * The live array; loaders fill its slots in place.
     */
    public ItemStack[] getItems() {
        return items;
    }

    public void setItems(ItemStack[] items) {
        this.items = items;
    }

    public void clear() {
        // Empties every slot but keeps the same array and its length, so any code holding the
        // array from getItems() sees the cleared slots too.
        Arrays.fill(items, null);
    }

    public String getDisplayName() {
        // A null or empty name gives the numbered label; for example, vault 7 with name "" shows
        // "Kasa #7".
        return customName != null && !customName.isEmpty() ? customName : "Kasa #" + vaultNumber;
    }

    public int getItemCount() {
        int count = 0;
        for (ItemStack item : items) {
            // Counts occupied slots, not item amounts: a slot holding 64 diamonds adds 1, and null
            // or AIR slots add nothing.
            if (item != null && item.getType() != Material.AIR) count++;
        }
        return count;
    }
}
