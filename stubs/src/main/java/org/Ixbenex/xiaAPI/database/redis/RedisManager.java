// Stand-in for XiaAPI's RedisManager: a Jedis pool to the configured Redis server.
package org.Ixbenex.xiaAPI.database.redis;

import org.Ixbenex.xiaAPI.utils.LoggerUtils;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class RedisManager {

    private final boolean enabled;
    private final String host;
    private final int port;
    private final LoggerUtils logger;
    private JedisPool pool;

    public RedisManager(boolean enabled, String host, int port, LoggerUtils logger) {
        this.enabled = enabled;
        this.host = host;
        this.port = port;
        this.logger = logger;
    }

    /** Connects when enabled; an unreachable server is logged and leaves Redis off. */
    public void connect() {
        if (!enabled) return;
        pool = new JedisPool(host, port);
        try (Jedis jedis = pool.getResource()) {
            jedis.ping();
            logger.success("Redis bağlantısı kuruldu ({0}:{1}).", host, port);
        } catch (Exception e) {
            logger.warn("Redis'e bağlanılamadı ({0}:{1}): {2}", host, port, e.getMessage());
            close();
        }
    }

    public boolean isConnected() {
        return pool != null;
    }

    public JedisPool getPool() {
        return pool;
    }

    public void close() {
        if (pool != null) pool.close();
        pool = null;
    }
}
