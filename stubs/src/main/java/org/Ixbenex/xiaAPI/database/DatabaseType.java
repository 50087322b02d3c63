// Stand-in for XiaAPI's DatabaseType.
package org.Ixbenex.xiaAPI.database;

public enum DatabaseType {
    SQLITE, MYSQL
}
