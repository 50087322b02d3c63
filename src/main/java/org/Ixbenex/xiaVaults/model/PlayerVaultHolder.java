/*
 * Holds one player's vault inventory as its Bukkit inventory holder, carrying the owner's UUID and
 * name, the vault number and a read-only flag. The identity fields are fixed at construction,
 * while the inventory is attached afterwards through setInventory.
 */
package org.Ixbenex.xiaVaults.model;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public class PlayerVaultHolder implements InventoryHolder {

    private final UUID ownerUuid;
    private final String ownerName;
    private final int vaultNumber;
    private final boolean readOnly;
    /**
     * The only mutable field. Until setInventory is called, getInventory returns whatever was last
     * assigned, which starts as null.
     */
    private Inventory inventory;

    public PlayerVaultHolder(UUID ownerUuid, String ownerName, int vaultNumber, boolean readOnly) {
        this.ownerUuid = ownerUuid;
        this.ownerName = ownerName;
        this.vaultNumber = vaultNumber;
        // The read-only flag is only stored here and is exposed through isReadOnly for callers to
        // act on.
        this.readOnly = readOnly;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }

    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getVaultNumber() {
        return vaultNumber;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
