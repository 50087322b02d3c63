// Stand-in for XiaAPI's RedisMessenger: Redis publish, and subscriptions each on a thread of its own.
package org.Ixbenex.xiaAPI.database.redis;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

public class RedisMessenger {

    private final RedisManager manager;
    private final List<JedisPubSub> subscriptions = new CopyOnWriteArrayList<>();

    public RedisMessenger(RedisManager manager) {
        this.manager = manager;
    }

    public void publish(String channel, String message) {
        try (Jedis jedis = manager.getPool().getResource()) {
            jedis.publish(channel, message);
        }
    }

    public void subscribe(String channel, RedisMessageListener listener) {
        JedisPubSub pubSub = new JedisPubSub() {
            @Override
            public void onMessage(String messageChannel, String message) {
                listener.onMessage(messageChannel, message);
            }
        };
        subscriptions.add(pubSub);
        Thread thread = new Thread(() -> {
            try (Jedis jedis = manager.getPool().getResource()) {
                jedis.subscribe(pubSub, channel);
            } catch (Exception e) {
                System.out.println("[WARNING] [XiaAPI] Redis aboneliği bitti (" + channel + "): " + e.getMessage());
            }
        }, "XiaAPI-Redis-" + channel);
        thread.setDaemon(true);
        thread.start();
    }

    public void close() {
        for (JedisPubSub pubSub : subscriptions) {
            if (pubSub.isSubscribed()) pubSub.unsubscribe();
        }
        subscriptions.clear();
    }
}
