/*
 * Covers MySQL/MariaDB storage and the migration of per-player YAML vault files into the database.
 * useMariaDb writes the connection keys before start, so each test picks its backend. query
 * returns a result set already moved to its first row.
 */
package org.Ixbenex.xiaVaults;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

/** MySQL/MariaDB storage against the server that .ci/run starts, and migration of old YAML vaults. */
class StorageTest extends ServerTestBase {

    /**
     * The port is a parameter so one test can point at a port with no database.
     */
    private void useMariaDb(int port) throws Exception {
        config("database.type", "MYSQL");
        config("database.port", port);
        config("database.database", "xiavaults_test");
        config("database.username", "xiavaults");
        config("database.password", "xiavaults");
    }

    private ResultSet query(Statement statement, String sql) throws Exception {
        ResultSet rows = statement.executeQuery(sql);
        // Moves to the first row so callers can read columns directly; the aggregate queries used
        // here always return exactly one row.
        rows.next();
        return rows;
    }

    @Test
    void mysqlSavesUpdatesInPlaceAndReloads() throws Exception {
        useMariaDb(3306);
        start();
        try (Connection connection = XiaVaults.getInstance().getDatabaseManager().getConnection();
             Statement statement = connection.createStatement()) {
            // The MySQL database outlives the temporary folder, so rows from earlier runs are
            // deleted first to keep the count exact.
            statement.execute("DELETE FROM xia_vaults");
            run("join Steve", "give Steve DIAMOND 2", "as Steve pv 1", "click Steve 54 shift", "close Steve",
                    "give Steve STONE 4", "as Steve pv 1", "click Steve 54 shift", "close Steve", "as Steve pv rename 1 Ambar");
            // Two saves and a rename of vault 1 must update one row rather than add rows, so the
            // count is 1 and the name is the latest one.
            ResultSet rows = query(statement, "SELECT COUNT(*), MAX(custom_name) FROM xia_vaults WHERE vault_number = 1");
            assertEquals(1, rows.getInt(1));
            assertEquals("Ambar", rows.getString(2));
        }
        restart();
        String out = run("join Steve", "as Steve pv 1", "view Steve");
        // After the restart, the contents come back from MySQL: diamonds in slot 0 from the first
        // shift-click and stone in slot 1 from the second.
        assertTrue(out.contains("[Steve] açık: Ambar (54 slot)\n  0: DIAMOND x2\n  1: STONE x4\n"), out);
    }

    @Test
    void unreachableDatabaseDisablesThePlugin() throws Exception {
        // Port 1 refuses connections, so enabling fails and the plugin disables itself.
        useMariaDb(1);
        String out = start();
        assertTrue(out.contains("[SEVERE] [XiaVaults] Veritabanına bağlanılamadı! Eklenti durduruluyor."), out);
        assertFalse(server.getPluginManager().isPluginEnabled("XiaVaults"));
        server.stop();
        // Nulled so stopServer does not stop the server again; stopping after the failed enable
        // must log no SEVERE line.
        server = null;
        out = output();
        assertTrue(out.contains("Sunucu durdu") && !out.contains("SEVERE"), out);
    }

    @Test
    void oldYamlVaultsMoveIntoTheDatabase() throws Exception {
        start();
        // Gives Alex vault data in the database before the YAML files are written.
        run("join Alex", "as Alex pv 1", "close Alex");
        server.stop();
        File vaults = folder.resolve("plugins/XiaVaults/vaults").toFile();
        // Old layout: vaults keyed by number, each with name, icon, model data, access time and
        // items keyed by slot.
        String yaml = "vaults:\n  1:\n    name: Eski\n    icon: TNT\n    custom-model-data: 3\n    last-accessed: 5\n    items:\n      '4':\n        type: DIAMOND\n        amount: 3\n";
        for (String name : new String[] {"Steve", "Alex"}) {
            Files.writeString(new File(vaults, Server.offlineUuid(name) + ".yml").toPath(), yaml);
        }
        // A file whose name is not a UUID is skipped with a warning, and migration of the others
        // goes on.
        Files.writeString(new File(vaults, "bozuk.yml").toPath(), yaml);
        String out = start();
        assertTrue(out.contains("[WARNING] [XiaVaults] Kasa göç edilirken atlandı (bozuk.yml)"), out);
        out = run("join Steve", "as Steve pv 1", "view Steve");
        assertTrue(out.contains("[Steve] açık: Eski (54 slot)\n  4: DIAMOND x3\n"), out);
        assertEquals(3, XiaVaults.getInstance().getVaultManager().getVault(Server.offlineUuid("Steve"), 1).getCustomModelData());
        // Steve's file was migrated and is kept under the .migrated_bak suffix.
        assertTrue(new File(vaults, Server.offlineUuid("Steve") + ".yml.migrated_bak").exists());
        // Alex, who already had data from the first start, keeps his .yml file under its original
        // name.
        assertTrue(new File(vaults, Server.offlineUuid("Alex") + ".yml").exists());
    }
}
