// Stand-in for XiaAPI's DatabaseManager: a HikariCP pool on SQLite (a file in the plugin's data folder)
// or on a MySQL/MariaDB server (MariaDB's JDBC driver).
package org.Ixbenex.xiaAPI.database;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;
import org.Ixbenex.xiaAPI.utils.LoggerUtils;
import org.bukkit.plugin.java.JavaPlugin;

public class DatabaseManager {

    private final JavaPlugin plugin;
    private final DatabaseConfig config;
    private final LoggerUtils logger;
    private HikariDataSource dataSource;

    public DatabaseManager(JavaPlugin plugin, DatabaseConfig config, LoggerUtils logger) {
        this.plugin = plugin;
        this.config = config;
        this.logger = logger;
    }

    /** Opens the pool and tries a connection; false, logged, when that fails. */
    public boolean connect() {
        HikariConfig hikari = new HikariConfig();
        hikari.setPoolName(plugin.getName() + "-DB");
        hikari.setConnectionTimeout(5000);
        if (config.getType() == DatabaseType.SQLITE) {
            plugin.getDataFolder().mkdirs();
            hikari.setJdbcUrl("jdbc:sqlite:" + new File(plugin.getDataFolder(), config.getFile()).getAbsolutePath());
            // SQLite takes one writer at a time.
            hikari.setMaximumPoolSize(1);
        } else {
            hikari.setJdbcUrl("jdbc:mariadb://" + config.getHost() + ":" + config.getPort() + "/" + config.getDatabase());
            hikari.setUsername(config.getUsername());
            hikari.setPassword(config.getPassword());
        }
        try {
            // The pool takes a first connection as it starts and throws when it can't.
            dataSource = new HikariDataSource(hikari);
            logger.success("Veritabanına bağlanıldı ({0}).", config.getType());
            return true;
        } catch (Exception e) {
            logger.error("Veritabanı bağlantısı kurulamadı ({0}): {1}", config.getType(), e.getMessage());
            close();
            return false;
        }
    }

    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    public void close() {
        if (dataSource != null && !dataSource.isClosed()) dataSource.close();
    }
}
