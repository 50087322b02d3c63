/*
 * Applies vault sync events received from Redis to the local vault manager. Each message is
 * filtered by the configured channel, parsed as JSON, and dispatched on its "action" field to add
 * or remove a lock key or to invalidate a player's cache.
 */
package org.Ixbenex.xiaVaults.sync;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

import org.Ixbenex.xiaAPI.database.redis.RedisMessageListener;
import org.Ixbenex.xiaVaults.XiaVaults;

public class VaultRedisSubscriber implements RedisMessageListener {

    private final XiaVaults plugin;

    public VaultRedisSubscriber(XiaVaults plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onMessage(String channel, String message) {
        String expectedChannel = plugin.getConfig().getString("redis.channel", "xia:vaults:sync");
        // The channel is reread from config per message and compared case-insensitively, so
        // "XIA:VAULTS:SYNC" matches the default.
        if (!expectedChannel.equalsIgnoreCase(channel)) return;

        try {
            JsonObject json = JsonParser.parseString(message).getAsJsonObject();
            // A missing action becomes an empty string, which matches no branch, so the message is
            // ignored.
            String action = json.has("action") ? json.get("action").getAsString() : "";

            if ("LOCK".equalsIgnoreCase(action)) {
                String lockKey = json.has("lockKey") ? json.get("lockKey").getAsString() : null;
                if (lockKey != null) plugin.getVaultManager().getActiveLocks().add(lockKey);

            } else if ("UNLOCK".equalsIgnoreCase(action)) {
                String lockKey = json.has("lockKey") ? json.get("lockKey").getAsString() : null;
                if (lockKey != null) plugin.getVaultManager().getActiveLocks().remove(lockKey);

            } else if ("INVALIDATE_CACHE".equalsIgnoreCase(action)) {
                if (json.has("uuid")) {
                    // A malformed UUID string throws here and is handled by the catch below.
                    UUID uuid = UUID.fromString(json.get("uuid").getAsString());
                    // Only the UUID is read; any vaultNum in the message is not used, so
                    // invalidation covers that owner as a whole.
                    plugin.getVaultManager().invalidateCache(uuid);
                }
            }
        } catch (Exception e) {
            // Bad JSON, wrong field types or a bad UUID are logged as a warning with the exception
            // message instead of propagating to the listener's caller.
            plugin.getXiaLogger().warn("Redis kasa senkronizasyon mesajı işlenemedi: " + e.getMessage());
        }
    }
}
