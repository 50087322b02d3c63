/*
 * Publishes vault lock, unlock and cache-invalidation events as JSON to a Redis channel through
 * the XiaAPI messenger. The three public methods each build an object with an "action" field, and
 * the shared publish step checks the sync switch and the Redis connection before adding the sender
 * server name and sending.
 */
package org.Ixbenex.xiaVaults.sync;

import com.google.gson.JsonObject;

import java.util.UUID;

import org.Ixbenex.xiaAPI.XiaAPI;
import org.Ixbenex.xiaVaults.XiaVaults;

public class VaultRedisMessenger {

    private final XiaVaults plugin;
    private final String channel;

    public VaultRedisMessenger(XiaVaults plugin) {
        this.plugin = plugin;
        // The channel is read once here, so a later config change does not affect this instance.
        this.channel = plugin.getConfig().getString("redis.channel", "xia:vaults:sync");
    }

    public void publishLock(String lockKey) {
        JsonObject json = new JsonObject();
        json.addProperty("action", "LOCK");
        json.addProperty("lockKey", lockKey);
        publish(json);
    }

    public void publishUnlock(String lockKey) {
        JsonObject json = new JsonObject();
        json.addProperty("action", "UNLOCK");
        json.addProperty("lockKey", lockKey);
        publish(json);
    }

    /**
     * Both the owner UUID, as a string, and the vault number are sent.
     */
    public void publishInvalidate(UUID uuid, int vaultNum) {
        JsonObject json = new JsonObject();
        json.addProperty("action", "INVALIDATE_CACHE");
        json.addProperty("uuid", uuid.toString());
        json.addProperty("vaultNum", vaultNum);
        publish(json);
    }

    private void publish(JsonObject json) {
        // The sync switch is reread on every publish and defaults to true when unset.
        if (!plugin.getConfig().getBoolean("redis.sync", true)) return;

        XiaAPI api = XiaAPI.getInstance();
        // When the API, messenger or manager is missing or disconnected, the event is dropped
        // without retry or error.
        if (api == null || api.getRedisMessenger() == null || api.getRedisManager() == null || !api.getRedisManager().isConnected()) {
            return;
        }

        json.addProperty("senderServer", plugin.getServer().getName());
        api.getRedisMessenger().publish(channel, json.toString());
    }
}
