/*
 * Checks that a start enables the plugin, registers the pv executor and opens vault 1 for a joined
 * player. Stopping then clears the plugin instance and leaves the database manager unable to give
 * connections.
 */
package org.Ixbenex.xiaVaults;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;

import org.Ixbenex.xiaAPI.database.DatabaseManager;
import org.junit.jupiter.api.Test;

class StartTest extends ServerTestBase {

    @Test
    void startsOpensVaultAndStops() throws Exception {
        start();
        XiaVaults plugin = XiaVaults.getInstance();
        assertNotNull(plugin);
        assertTrue(server.getPluginManager().isPluginEnabled("XiaVaults"));
        assertNotNull(server.getPluginManager().getCommand("pv").getExecutor());

        String out = run("join Steve", "as Steve pv 1", "view Steve");
        assertTrue(out.contains("[Steve] envanter açıldı: Kasa #1"), out);
        assertTrue(out.contains("[Steve] Kasa #1 açıldı."), out);
        assertTrue(out.contains("[Steve] açık: Kasa #1 (54 slot)"), out);

        DatabaseManager database = plugin.getDatabaseManager();
        server.stop();
        // Nulling server keeps stopServer from stopping it a second time.
        server = null;
        assertNull(XiaVaults.getInstance());
        assertFalse(plugin.isEnabled());
        // The manager was taken before the stop, so getting a connection from it afterwards must
        // throw.
        assertThrows(SQLException.class, database::getConnection);
    }
}
