/*
 * Keeps each player's vaults as rows of the xia_vaults table, keyed by player UUID and vault
 * number, using connections taken from the DatabaseManager. Reads build a VaultData per row,
 * turning the stored icon name back into a Material and the items_data JSON back into ItemStacks.
 * Writes do the reverse and upsert with MySQL or SQLite syntax, chosen once in the constructor.
 * The table must exist, which initTables ensures, before the other calls can succeed.
 * migrateFromYaml imports per-player .yml files through the same saveVault path, and every public
 * method logs SQLExceptions instead of throwing them.
 */
package org.Ixbenex.xiaVaults.database;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.Ixbenex.xiaAPI.database.DatabaseConfig;
import org.Ixbenex.xiaAPI.database.DatabaseManager;
import org.Ixbenex.xiaAPI.database.DatabaseType;
import org.Ixbenex.xiaAPI.utils.LoggerUtils;
import org.Ixbenex.xiaVaults.model.VaultData;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class VaultRepository {

    private static final Gson GSON = new Gson();
    /**
     * The Gson target type for items_data: a map from slot index, as a string, to a Base64 item
     * blob.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, String>>() {}.getType();

    private final DatabaseManager dbManager;
    private final DatabaseConfig config;
    private final LoggerUtils logger;
    private final boolean isMySQL;

    public VaultRepository(DatabaseManager dbManager, DatabaseConfig config, LoggerUtils logger) {
        this.dbManager = dbManager;
        this.config = config;
        this.logger = logger;
        // Every database type other than SQLITE gets the MySQL upsert syntax; a null config falls
        // back to the SQLite syntax.
        this.isMySQL = config != null && config.getType() != DatabaseType.SQLITE;
    }

    public void initTables() {
        // The composite primary key (uuid, vault_number) is what both upsert forms in saveVault
        // detect a conflict on, so each player has at most one row per vault number.
        String createTableSql = "CREATE TABLE IF NOT EXISTS xia_vaults (" +
                "uuid VARCHAR(36) NOT NULL, " +
                "vault_number INT NOT NULL, " +
                "custom_name VARCHAR(64), " +
                "icon VARCHAR(64) NOT NULL DEFAULT 'CHEST', " +
                "custom_model_data INT NOT NULL DEFAULT 0, " +
                "items_data LONGTEXT, " +
                "last_accessed BIGINT NOT NULL, " +
                "PRIMARY KEY (uuid, vault_number)" +
                ");";

        try (Connection conn = dbManager.getConnection();
             Statement stmt = conn.createStatement()) {
            stmt.execute(createTableSql);
            // The {0} placeholder is filled with the dialect label from isMySQL, not from a query
            // to the server.
            logger.success("XiaVaults veritabanı tabloları başarıyla doğrulandı ({0}).", isMySQL ? "MySQL" : "SQLite");
        } catch (SQLException e) {
            logger.error("XiaVaults tabloları oluşturulurken hata: " + e.getMessage(), e);
        }
    }

    public Map<Integer, VaultData> loadPlayerVaults(UUID uuid, int defaultVaultSize) {
        // The map is keyed by vault number; it is empty rather than null when the uuid is null, no
        // rows match or the query fails.
        Map<Integer, VaultData> map = new ConcurrentHashMap<>();
        if (uuid == null) return map;

        String sql = "SELECT * FROM xia_vaults WHERE uuid = ?";
        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    VaultData data = mapResultSet(rs, defaultVaultSize);
                    if (data != null) {
                        map.put(data.getVaultNumber(), data);
                    }
                }
            }
        } catch (SQLException e) {
            logger.error("Oyuncu kasaları yüklenirken hata (" + uuid + "): " + e.getMessage(), e);
        }
        return map;
    }

    /**
     * Returns null in three cases: a null uuid, no matching row, or an SQLException. Callers
     * cannot tell these apart.
     */
    public VaultData loadVault(UUID uuid, int vaultNumber, int defaultVaultSize) {
        if (uuid == null) return null;

        String sql = "SELECT * FROM xia_vaults WHERE uuid = ? AND vault_number = ?";
        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setInt(2, vaultNumber);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return mapResultSet(rs, defaultVaultSize);
                }
            }
        } catch (SQLException e) {
            logger.error("Kasa çekilirken hata (" + uuid + " #" + vaultNumber + "): " + e.getMessage(), e);
        }
        return null;
    }

    private VaultData mapResultSet(ResultSet rs, int defaultVaultSize) throws SQLException {
        int num = rs.getInt("vault_number");
        // The item array comes from VaultData, so its length is set by defaultVaultSize and not by
        // the stored data; stored slots past that length are dropped during deserialization.
        VaultData data = new VaultData(num, defaultVaultSize);
        data.setCustomName(rs.getString("custom_name"));
        String iconStr = rs.getString("icon");
        // An unknown or removed material name such as "FOO" makes matchMaterial return null, and
        // the next line falls back to CHEST rather than failing the load.
        Material icon = Material.matchMaterial(iconStr != null ? iconStr : "CHEST");
        data.setIcon(icon != null ? icon : Material.CHEST);
        data.setCustomModelData(rs.getInt("custom_model_data"));
        data.setLastAccessed(rs.getLong("last_accessed"));

        String itemsJson = rs.getString("items_data");
        // Fills the array returned by getItems in place; slots with no entry in the JSON stay as
        // VaultData created them.
        deserializeItems(itemsJson, data.getItems());
        return data;
    }

    public void saveVault(UUID uuid, VaultData data) {
        if (uuid == null || data == null) return;

        String sql;
        // Both branches insert the same seven columns in the same order, so the parameter bindings
        // below serve either dialect.
        if (isMySQL) {
            sql = "INSERT INTO xia_vaults (uuid, vault_number, custom_name, icon, custom_model_data, items_data, last_accessed) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?) " +
                    "ON DUPLICATE KEY UPDATE " +
                    "custom_name = VALUES(custom_name), " +
                    "icon = VALUES(icon), " +
                    "custom_model_data = VALUES(custom_model_data), " +
                    "items_data = VALUES(items_data), " +
                    "last_accessed = VALUES(last_accessed);";
        } else {
            sql = "INSERT INTO xia_vaults (uuid, vault_number, custom_name, icon, custom_model_data, items_data, last_accessed) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?) " +
                    "ON CONFLICT(uuid, vault_number) DO UPDATE SET " +
                    "custom_name = excluded.custom_name, " +
                    "icon = excluded.icon, " +
                    "custom_model_data = excluded.custom_model_data, " +
                    "items_data = excluded.items_data, " +
                    "last_accessed = excluded.last_accessed;";
        }

        // Serialized before the connection is opened, so an item that fails to serialize is only
        // logged and left out, and the row is still written.
        String itemsJson = serializeItems(data.getItems());

        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setInt(2, data.getVaultNumber());
            ps.setString(3, data.getCustomName());
            // A null icon is saved as CHEST, which matches the default mapResultSet applies when
            // reading.
            ps.setString(4, data.getIcon() != null ? data.getIcon().name() : "CHEST");
            ps.setInt(5, data.getCustomModelData());
            ps.setString(6, itemsJson);
            // Zero or a negative timestamp is replaced with the current time. For example, a vault
            // created with lastAccessed 0 is saved with the moment of the save.
            ps.setLong(7, data.getLastAccessed() > 0 ? data.getLastAccessed() : System.currentTimeMillis());
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.error("Kasa kaydedilirken hata (" + uuid + " #" + data.getVaultNumber() + "): " + e.getMessage(), e);
        }
    }

    /**
     * Each vault is saved on its own connection and statement through saveVault, so a failure on
     * one vault is logged and the loop moves on to the next.
     */
    public void saveAll(Map<UUID, Map<Integer, VaultData>> vaultCache) {
        if (vaultCache == null || vaultCache.isEmpty()) return;
        for (Map.Entry<UUID, Map<Integer, VaultData>> entry : vaultCache.entrySet()) {
            UUID uuid = entry.getKey();
            for (VaultData vault : entry.getValue().values()) {
                saveVault(uuid, vault);
            }
        }
    }

    /**
     * Deleting a vault number that has no row just affects zero rows and logs nothing.
     */
    public void deleteVault(UUID uuid, int vaultNumber) {
        if (uuid == null) return;
        String sql = "DELETE FROM xia_vaults WHERE uuid = ? AND vault_number = ?";
        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setInt(2, vaultNumber);
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.error("Kasa silinirken hata (" + uuid + " #" + vaultNumber + "): " + e.getMessage(), e);
        }
    }

    // =========================================================================
    // ENVANTER VE İTEM STACK SERİLEŞTİRME (BYTE STREAM / BASE64)
    // =========================================================================
    private String serializeItems(ItemStack[] items) {
        // Null or empty arrays become "{}", which deserializeItems treats as "nothing to load".
        if (items == null || items.length == 0) return "{}";
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            // Null and AIR slots are left out, so the JSON holds only filled slots. For example, a
            // 27-slot array with items only in slots 0 and 5 gives a map with the two keys "0" and
            // "5".
            if (item != null && item.getType() != Material.AIR) {
                try {
                    byte[] bytes = item.serializeAsBytes();
                    // Base64 turns the binary item bytes into text so they can sit as JSON string
                    // values in the LONGTEXT column.
                    map.put(String.valueOf(i), Base64.getEncoder().encodeToString(bytes));
                } catch (Exception e) {
                    // A slot that throws here is left out of the JSON, so that slot is empty the
                    // next time the vault is loaded from this row.
                    logger.warn("Eşya serileştirilemedi (slot: " + i + "): " + e.getMessage());
                }
            }
        }
        return GSON.toJson(map);
    }

    private void deserializeItems(String json, ItemStack[] targetArray) {
        // Returning early leaves targetArray as it was, for null rows as well as rows saved from
        // an empty vault.
        if (json == null || json.isEmpty() || json.equals("{}") || targetArray == null) return;
        // An entry that fails to parse or decode is skipped on its own; the other entries still load.
        try {
            Map<String, String> map = GSON.fromJson(json, MAP_TYPE);
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    try {
                        int slot = Integer.parseInt(entry.getKey());
                        // Keys outside the array are ignored. For example, key "30" with a 27-slot
                        // array is skipped without a warning.
                        if (slot >= 0 && slot < targetArray.length) {
                            byte[] bytes = Base64.getDecoder().decode(entry.getValue());
                            targetArray[slot] = ItemStack.deserializeBytes(bytes);
                        }
                    } catch (Exception e) {
                        logger.warn("Kasa eşyası çözülemedi (slot: " + entry.getKey() + "): " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            // Reached when the JSON itself cannot be parsed; in that case no slot is filled at
            // all.
            logger.warn("Kasa eşyaları Base64'ten çözülemedi: " + e.getMessage());
        }
    }

    // =========================================================================
    // .yml TO SQL OTOMATİK GÖÇ (MIGRATOR)
    // =========================================================================
    public void migrateFromYaml(File vaultsDir, int defaultVaultSize) {
        // Each file is expected to be named "<uuid>.yml". Per-vault data comes from the "vaults"
        // section, one numeric subsection per vault with the keys name, icon, custom-model-data,
        // last-accessed and items.
        if (vaultsDir == null || !vaultsDir.exists()) return;
        File[] files = vaultsDir.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null || files.length == 0) return;

        logger.info("Mevcut .yml kasalarından veritabanına otomatik göç başlatılıyor...");
        int count = 0;

        for (File file : files) {
            String name = file.getName();
            // Drops the four characters ".yml". A name that is not a valid UUID makes fromString
            // throw, which the outer catch logs, and that file is not renamed.
            String uuidStr = name.substring(0, name.length() - 4);
            try {
                UUID uuid = UUID.fromString(uuidStr);
                // Eğer veritabanında bu UUID'ye ait kasa varsa, göç etmeye gerek yok
                String checkSql = "SELECT COUNT(*) FROM xia_vaults WHERE uuid = ?";
                try (Connection conn = dbManager.getConnection();
                     PreparedStatement ps = conn.prepareStatement(checkSql)) {
                    ps.setString(1, uuid.toString());
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next() && rs.getInt(1) > 0) {
                            // This continue comes before the rename, so the .yml file of an
                            // already imported player stays where it is and is checked again on
                            // the next run.
                            continue; // Zaten alınmış
                        }
                    }
                }

                FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
                ConfigurationSection sec = cfg.getConfigurationSection("vaults");
                if (sec != null) {
                    // getKeys(false) returns only the direct children, that is the vault numbers.
                    // A non-numeric key throws in parseInt and is skipped by the inner catch.
                    for (String key : sec.getKeys(false)) {
                        try {
                            int num = Integer.parseInt(key);
                            ConfigurationSection vSec = sec.getConfigurationSection(key);
                            if (vSec == null) continue;

                            VaultData data = new VaultData(num, defaultVaultSize);
                            data.setCustomName(vSec.getString("name"));
                            String iconStr = vSec.getString("icon", "CHEST");
                            Material icon = Material.matchMaterial(iconStr);
                            data.setIcon(icon != null ? icon : Material.CHEST);
                            data.setCustomModelData(vSec.getInt("custom-model-data", 0));
                            // A vault with no last-accessed value is stamped with the time of the
                            // migration.
                            data.setLastAccessed(vSec.getLong("last-accessed", System.currentTimeMillis()));

                            ConfigurationSection itemSec = vSec.getConfigurationSection("items");
                            if (itemSec != null) {
                                for (String slotKey : itemSec.getKeys(false)) {
                                    // A bad slot is skipped on its own; the backup file keeps it.
                                    try {
                                        int slot = Integer.parseInt(slotKey);
                                        if (slot >= 0 && slot < data.getItems().length) {
                                            data.getItems()[slot] = itemSec.getItemStack(slotKey);
                                        }
                                    } catch (Exception ignored) {}
                                }
                            }
                            saveVault(uuid, data);
                            // Counts vaults, not files, and goes up after saveVault returns,
                            // because saveVault logs its own errors instead of throwing.
                            count++;
                        } catch (Exception ignored) {}
                    }
                }
                // İşi biten .yml dosyasını güvenli listeye (backup) taşı
                File backup = new File(vaultsDir, name + ".migrated_bak");
                // The rename runs even when the file had no "vaults" section, so processed files
                // are no longer picked up by the ".yml" filter on later runs.
                file.renameTo(backup);
            } catch (Exception e) {
                logger.warn("Kasa göç edilirken atlandı ({0}): {1}", name, e.getMessage());
            }
        }
        if (count > 0) {
            // Logged only when at least one vault was imported; a run that only skipped or renamed
            // files stays silent here.
            logger.success("Toplam {0} adet kasa veritabanına başarıyla aktarıldı ve dosyalar yedeklendi.", count);
        }
    }
}
