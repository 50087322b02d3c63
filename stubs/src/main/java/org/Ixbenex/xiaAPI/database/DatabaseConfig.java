// Stand-in for XiaAPI's DatabaseConfig: the database section of a plugin's config.yml.
package org.Ixbenex.xiaAPI.database;

import java.util.Locale;

import org.bukkit.configuration.ConfigurationSection;

public class DatabaseConfig {

    private DatabaseType type = DatabaseType.SQLITE;
    private String file = "database.db";
    private String host = "localhost";
    private int port = 3306;
    private String database = "minecraft";
    private String username = "root";
    private String password = "";

    /** Missing keys, or a missing section, keep the defaults; an unknown type is SQLITE. */
    public static DatabaseConfig fromConfig(ConfigurationSection section) {
        DatabaseConfig config = new DatabaseConfig();
        if (section == null) return config;
        try {
            config.type = DatabaseType.valueOf(section.getString("type", "SQLITE").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            config.type = DatabaseType.SQLITE;
        }
        config.file = section.getString("file", config.file);
        config.host = section.getString("host", config.host);
        config.port = section.getInt("port", config.port);
        config.database = section.getString("database", config.database);
        config.username = section.getString("username", config.username);
        config.password = section.getString("password", config.password);
        return config;
    }

    public DatabaseType getType() {
        return type;
    }

    public String getFile() {
        return file;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getDatabase() {
        return database;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
