/*
 * Keeps each owner's vaults cached in memory, loaded on first use from the repository or, without
 * one, from a per-owner YAML file under "vaults". openVault checks the vault number, the owner's
 * permitted count and the "uuid:number" lock. It then takes the lock and shows copies of the
 * stored items. handleClose releases that lock and, unless the view was read-only, copies the
 * inventory back and persists it: asynchronously to the repository, or synchronously to the file.
 * loadConfig must run before isBlacklisted can match anything, since the blacklist starts empty.
 */
package org.Ixbenex.xiaVaults.manager;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.Ixbenex.xiaAPI.utils.TextUtils;
import org.Ixbenex.xiaVaults.XiaVaults;
import org.Ixbenex.xiaVaults.database.VaultRepository;
import org.Ixbenex.xiaVaults.model.PlayerVaultHolder;
import org.Ixbenex.xiaVaults.model.VaultData;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class VaultManager {

    private final XiaVaults plugin;
    private final VaultRepository repository; 
    private final File vaultsDir;
    /**
     * Maps owner to vault number to data; inner maps are filled on demand by getVault.
     */
    private final Map<UUID, Map<Integer, VaultData>> vaultCache = new ConcurrentHashMap<>();
    /**
     * Holds keys built by getLockKey; getActiveLocks returns this same set, so callers can change
     * it directly.
     */
    private final Set<String> activeLocks = ConcurrentHashMap.newKeySet();
    /**
     * Stays empty until loadConfig fills it.
     */
    private final Set<Material> blacklistedMaterials = EnumSet.noneOf(Material.class);

    public VaultManager(XiaVaults plugin, VaultRepository repository) {
        this.plugin = plugin;
        this.repository = repository;
        this.vaultsDir = new File(plugin.getDataFolder(), "vaults");
        if (!vaultsDir.exists()) vaultsDir.mkdirs();

        if (repository != null) {
            // Migration runs once at construction, using the vault size configured at that moment.
            repository.migrateFromYaml(vaultsDir, getVaultSize());
        }
    }

    public Set<String> getActiveLocks() {
        return activeLocks;
    }

    public void loadConfig() {
        // Clearing first means a reload drops materials removed from the config; a disabled
        // blacklist leaves the set empty.
        blacklistedMaterials.clear();
        if (plugin.getConfig().getBoolean("blacklist.enabled", true)) {
            List<String> list = plugin.getConfig().getStringList("blacklist.materials");
            for (String s : list) {
                // Names are uppercased before matching, and names with no match are skipped
                // silently.
                Material m = Material.matchMaterial(s.toUpperCase(Locale.ROOT));
                if (m != null) blacklistedMaterials.add(m);
            }
        }
    }

    public int getVaultSize() {
        int rows = plugin.getConfig().getInt("settings.default-rows", 6);
        // Rows are clamped to 1..6 and multiplied by 9, so 0 gives 9, 3 gives 27 and 8 gives 54.
        return Math.min(6, Math.max(1, rows)) * 9;
    }

    public int getMaxVaults(Player player) {
        if (player.hasPermission("xiavaults.admin")) {
            return plugin.getConfig().getInt("settings.max-vaults", 54);
        }
        int max = plugin.getConfig().getInt("settings.max-vaults", 54);
        int def = plugin.getConfig().getInt("settings.default-vaults", 1);
        // Scanning downward returns the highest number granted. With max 54, default 1 and
        // permissions amount.5 and vault.3, the result is 5. If the default exceeds the max, the
        // loop never runs and the default is returned.
        for (int i = max; i >= def; i--) {
            if (player.hasPermission("xiavaults.amount." + i) || player.hasPermission("xiavaults.vault." + i)) {
                return i;
            }
        }
        return def;
    }

    public boolean isBlacklisted(ItemStack item, Player player) {
        // Null and air are never blacklisted. The bypass permission is checked only when a player
        // is given.
        if (item == null || item.getType() == Material.AIR) return false;
        if (player != null && player.hasPermission("xiavaults.bypass")) return false;
        return blacklistedMaterials.contains(item.getType());
    }

    public String getLockKey(UUID uuid, int vaultNumber) {
        // Vault 3 of an owner gives "<uuid>:3", the same key used for local locks and messenger
        // publishes.
        return uuid.toString() + ":" + vaultNumber;
    }

    public boolean isVaultLocked(UUID uuid, int vaultNumber) {
        return activeLocks.contains(getLockKey(uuid, vaultNumber));
    }

    public Map<Integer, VaultData> getPlayerVaults(UUID uuid) {
        // Loads each owner at most once; the returned map is the cached one, so changes to it are
        // what later saves write.
        return vaultCache.computeIfAbsent(uuid, u -> {
            if (repository != null) {
                return repository.loadPlayerVaults(u, getVaultSize());
            }
            return loadVaultsFromFile(u);
        });
    }

    public VaultData getVault(UUID uuid, int vaultNumber) {
        Map<Integer, VaultData> vaults = getPlayerVaults(uuid);
        // A vault never stored is created empty at the current size and stays cached, so the next
        // save writes it.
        return vaults.computeIfAbsent(vaultNumber, k -> new VaultData(vaultNumber, getVaultSize()));
    }

  
    public boolean openVault(Player viewer, UUID targetUuid, String targetName, int vaultNumber, boolean readOnly) {
        int max = plugin.getConfig().getInt("settings.max-vaults", 54);
        // This range uses the configured maximum for everyone; per-player permission limits are
        // applied just below.
        if (vaultNumber < 1 || vaultNumber > max) {
            viewer.sendMessage(plugin.getXiaLanguageManager().getMessage("vault.invalid-number", "{max}", String.valueOf(max)));
            return false;
        }

     
        // The permission count is applied only when viewers open their own vaults without admin
        // rights.
        if (viewer.getUniqueId().equals(targetUuid) && !viewer.hasPermission("xiavaults.admin")) {
            int allowed = getMaxVaults(viewer);
            if (vaultNumber > allowed) {
                viewer.sendMessage(plugin.getXiaLanguageManager().getMessage("vault.locked", "{vault}", String.valueOf(vaultNumber)));
                return false;
            }
        }

        if (isVaultLocked(targetUuid, vaultNumber)) {
            viewer.sendMessage(plugin.getXiaLanguageManager().getMessage("vault.in-use"));
            return false;
        }

        VaultData vault = getVault(targetUuid, vaultNumber);
        String lockKey = getLockKey(targetUuid, vaultNumber);
        // The lock is held from here until handleClose removes it, or until the open fails.
        activeLocks.add(lockKey);

        if (plugin.getRedisMessenger() != null) {
            plugin.getRedisMessenger().publishLock(lockKey);
        }

        PlayerVaultHolder holder = new PlayerVaultHolder(targetUuid, targetName, vaultNumber, readOnly);
        
        // Owners see the vault's display name; other viewers see "<name> - #<number>".
        String titleStr = viewer.getUniqueId().equals(targetUuid) 
            ? "<gradient:#f12711:#f5af19><b>" + vault.getDisplayName() + "</b></gradient>"
            : "<gradient:#f12711:#f5af19><b>" + targetName + " - #" + vaultNumber + "</b></gradient>";
        
        Component title = TextUtils.parse(titleStr);
        
        Inventory inv = Bukkit.createInventory(holder, getVaultSize(), title);
        holder.setInventory(inv);

        ItemStack[] items = vault.getItems();
        // The bound takes the smaller of inventory size and stored length. With 54 stored slots
        // and a 27-slot size, only the first 27 are shown.
        for (int i = 0; i < Math.min(inv.getSize(), items.length); i++) {
            // Clones keep edits in the open inventory away from the cached data until handleClose
            // copies them back.
            if (items[i] != null) inv.setItem(i, items[i].clone());
        }

        // A listener that cancels the open leaves no close to come, so the lock is released here.
        if (viewer.openInventory(inv) == null) {
            activeLocks.remove(lockKey);
            if (plugin.getRedisMessenger() != null) plugin.getRedisMessenger().publishUnlock(lockKey);
            return false;
        }
        viewer.playSound(viewer.getLocation(), Sound.BLOCK_CHEST_OPEN, 0.7f, 1.2f);
        
        if (viewer.getUniqueId().equals(targetUuid)) {
            viewer.sendMessage(plugin.getXiaLanguageManager().getMessage("vault.opened", "{vault}", String.valueOf(vaultNumber)));
        } else {
            viewer.sendMessage(plugin.getXiaLanguageManager().getMessage("vault.opened-other", "{player}", targetName, "{vault}", String.valueOf(vaultNumber)));
        }
        
        return true;
    }

    public void handleClose(PlayerVaultHolder holder, Inventory inv) {
        UUID uuid = holder.getOwnerUuid();
        int vaultNum = holder.getVaultNumber();

        String lockKey = getLockKey(uuid, vaultNum);
        activeLocks.remove(lockKey);
        if (plugin.getRedisMessenger() != null) plugin.getRedisMessenger().publishUnlock(lockKey);

        // A read-only close releases the lock but writes nothing, so the cached and stored data
        // stay as they were.
        if (holder.isReadOnly()) {
            return;
        }

        VaultData vault = getVault(uuid, vaultNum);
        ItemStack[] contents = inv.getContents();
        ItemStack[] copy = new ItemStack[contents.length];

        for (int i = 0; i < contents.length; i++) {
            // Null and air both become null, and clones detach the stored items from the closing
            // inventory.
            copy[i] = (contents[i] != null && contents[i].getType() != Material.AIR) ? contents[i].clone() : null;
        }

        vault.setItems(copy);
        vault.setLastAccessed(System.currentTimeMillis());

        if (repository != null) {
            // The repository write runs off the main thread. The invalidate is published only
            // after the save returns, so listeners are told after the data is stored.
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                repository.saveVault(uuid, vault);
                if (plugin.getRedisMessenger() != null) plugin.getRedisMessenger().publishInvalidate(uuid, vaultNum);
            });
        } else {
            // File mode writes synchronously on the thread that fired the close.
            savePlayerVaults(uuid);
        }
    }

    /**
     * A missing file gives an empty map. Any vault or slot entry that throws, such as a non-numeric
     * key, is skipped. Slots outside the current size are dropped.
     */
    private Map<Integer, VaultData> loadVaultsFromFile(UUID uuid) {
        // A concurrent map, like the cache, because this becomes the owner's cached inner map.
        Map<Integer, VaultData> map = new ConcurrentHashMap<>();
        File file = new File(vaultsDir, uuid.toString() + ".yml");
        if (!file.exists()) return map;

        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection sec = cfg.getConfigurationSection("vaults");
        if (sec != null) {
            for (String key : sec.getKeys(false)) {
                try {
                    int num = Integer.parseInt(key);
                    ConfigurationSection vSec = sec.getConfigurationSection(key);
                    if (vSec == null) continue;

                    VaultData data = new VaultData(num, getVaultSize());
                    data.setCustomName(vSec.getString("name"));
                    String iconStr = vSec.getString("icon", "CHEST");
                    // An unknown icon name becomes CHEST, as savePlayerVaults needs an icon.
                    Material icon = Material.matchMaterial(iconStr);
                    data.setIcon(icon != null ? icon : Material.CHEST);
                    data.setCustomModelData(vSec.getInt("custom-model-data", 0));
                    // A missing timestamp defaults to the load time.
                    data.setLastAccessed(vSec.getLong("last-accessed", System.currentTimeMillis()));

                    ConfigurationSection itemSec = vSec.getConfigurationSection("items");
                    if (itemSec != null) {
                        for (String slotKey : itemSec.getKeys(false)) {
                            // A bad slot is skipped on its own, so the rest of the vault still loads.
                            try {
                                int slot = Integer.parseInt(slotKey);
                                // Slots are bounded by the current size, so with 27 slots a saved
                                // slot 40 is dropped.
                                if (slot >= 0 && slot < data.getItems().length) {
                                    data.getItems()[slot] = itemSec.getItemStack(slotKey);
                                }
                            } catch (Exception ignored) {}
                        }
                    }
                    map.put(num, data);
                } catch (Exception ignored) {}
            }
        }
        return map;
    }

    /**
     * Synchronized so concurrent saves never interleave writes. The owner's cached vaults go to the
     * repository when there is one; otherwise the whole file is rebuilt from the cache. An uncached
     * owner is not written.
     */
    public synchronized void savePlayerVaults(UUID uuid) {
        Map<Integer, VaultData> vaults = vaultCache.get(uuid);
        if (vaults == null) return;
        if (repository != null) {
            repository.saveAll(Map.of(uuid, vaults));
            return;
        }

        File file = new File(vaultsDir, uuid.toString() + ".yml");
        FileConfiguration cfg = new YamlConfiguration();
        ConfigurationSection sec = cfg.createSection("vaults");

        for (Map.Entry<Integer, VaultData> entry : vaults.entrySet()) {
            VaultData data = entry.getValue();
            ConfigurationSection vSec = sec.createSection(entry.getKey().toString());
            vSec.set("name", data.getCustomName());
            vSec.set("icon", data.getIcon().name());
            vSec.set("custom-model-data", data.getCustomModelData());
            vSec.set("last-accessed", data.getLastAccessed());

            ConfigurationSection itemSec = vSec.createSection("items");
            ItemStack[] items = data.getItems();
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null && items[i].getType() != Material.AIR) {
                    // Only non-empty slots are written, keyed by index, which is the layout
                    // loadVaultsFromFile reads back.
                    itemSec.set(String.valueOf(i), items[i]);
                }
            }
        }

        try { cfg.save(file); } catch (IOException e) {
            // A failed write is only logged; the cached data stays in memory.
            plugin.getXiaLogger().error("Kasa kaydedilemedi (" + uuid + "): " + e.getMessage());
        }
    }

    public void invalidateCache(UUID uuid) {
        // Removes without saving, so unsaved cached edits are lost and the next access reloads
        // from storage.
        if (uuid != null) vaultCache.remove(uuid);
    }

    public void saveAll() {
        if (repository != null) {
            // The whole cache goes to the repository in one call, rather than one call per owner.
            repository.saveAll(vaultCache);
        } else {
            for (UUID u : vaultCache.keySet()) savePlayerVaults(u);
        }
    }

    public void clearCache() {
        // Saving comes before the clear so cached edits reach storage. Locks are cleared locally
        // without publishing any unlock.
        saveAll();
        vaultCache.clear();
        activeLocks.clear();
    }
}
