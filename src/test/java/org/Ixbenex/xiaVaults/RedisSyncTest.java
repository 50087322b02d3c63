/*
 * Exercises cross-server vault sync over a Redis channel. The test publishes and subscribes on a
 * local Redis as if it were another server. redis() writes the XiaAPI config that start() reads.
 * await() polls for the effects of messages the plugin handles asynchronously. subscribers()
 * counts listeners on the channel to confirm whether the plugin subscribed.
 */
package org.Ixbenex.xiaVaults;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.Ixbenex.xiaVaults.model.VaultData;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/** Sync through the Redis server that .ci/run starts on localhost; the test plays the other server. */
class RedisSyncTest extends ServerTestBase {

    private static final String CHANNEL = "xia:vaults:sync";
    private static final UUID STEVE = Server.offlineUuid("Steve");
    /**
     * Used only for publishing and PUBSUB queries. A subscribing Redis connection can't issue
     * other commands, so listening uses its own Jedis on another thread.
     */
    private final Jedis jedis = new Jedis("localhost", 6379);

    private void redis(int port) throws Exception {
        Path file = folder.resolve("plugins/XiaAPI/config.yml");
        Files.createDirectories(file.getParent());
        // Overwrites the whole XiaAPI config, so each call leaves exactly these three keys for the
        // next start.
        Files.writeString(file, "redis:\n  enabled: true\n  host: localhost\n  port: " + port + "\n");
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 tries 50 ms apart, about 5 seconds, returning as soon as the condition holds.
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("not within 5 seconds");
    }

    private long subscribers() {
        // PUBSUB NUMSUB reports 0 for a channel nobody listens to, so this also works before or
        // without the plugin's subscription.
        return jedis.pubsubNumSub(CHANNEL).get(CHANNEL);
    }

    @Test
    void locksAndCacheFollowTheChannel() throws Exception {
        redis(6379);
        String out = start();
        assertTrue(out.contains("XiaVaults Redis senkronizasyonu aktif: " + CHANNEL), out);
        // Waiting for the plugin's subscriber keeps the messages published below from reaching
        // nobody, since Redis does not hold pub/sub messages for later subscribers.
        await(() -> subscribers() == 1);

        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        CountDownLatch subscribed = new CountDownLatch(1);
        JedisPubSub listener = new JedisPubSub() {
            @Override
            public void onSubscribe(String channel, int count) {
                subscribed.countDown();
            }

            @Override
            public void onMessage(String channel, String message) {
                heard.add(message);
            }
        };
        // subscribe blocks its thread until unsubscribe, hence the extra thread. The latch ensures
        // it is listening before Steve opens vault 1.
        new Thread(() -> new Jedis("localhost", 6379).subscribe(listener, CHANNEL)).start();
        subscribed.await(5, TimeUnit.SECONDS);
        run("join Steve", "as Steve pv 1");
        // The first message after opening must be the lock, keyed as the UUID, a colon and the
        // vault number, here Steve's UUID followed by ":1".
        String lock = heard.poll(5, TimeUnit.SECONDS);
        listener.unsubscribe();
        assertTrue(lock.contains("\"action\":\"LOCK\"") && lock.contains("\"lockKey\":\"" + STEVE + ":1\""), lock);
        run("close Steve");

        // A LOCK from elsewhere marks vault 2 as in use locally, so even op Steve is refused until
        // the matching UNLOCK arrives.
        jedis.publish(CHANNEL, "{\"action\":\"LOCK\",\"lockKey\":\"" + STEVE + ":2\"}");
        await(() -> XiaVaults.getInstance().getVaultManager().isVaultLocked(STEVE, 2));
        assertTrue(run("op Steve", "as Steve pv 2").contains("[Steve] Bu kasa şu anda kullanımda!"));
        jedis.publish(CHANNEL, "{\"action\":\"UNLOCK\",\"lockKey\":\"" + STEVE + ":2\"}");
        await(() -> !XiaVaults.getInstance().getVaultManager().isVaultLocked(STEVE, 2));

        UUID alex = Server.offlineUuid("Alex");
        assertEquals("Kasa #1", XiaVaults.getInstance().getVaultManager().getVault(alex, 1).getDisplayName());
        VaultData remote = new VaultData(1, 54);
        remote.setCustomName("Uzak");
        // The save goes straight to the repository and bypasses Alex's cached vault, which still
        // has the default name. Only INVALIDATE_CACHE makes getVault reload it and see "Uzak".
        XiaVaults.getInstance().getRepository().saveVault(alex, remote);
        jedis.publish(CHANNEL, "{\"action\":\"INVALIDATE_CACHE\",\"uuid\":\"" + alex + "\",\"vaultNum\":1}");
        await(() -> "Uzak".equals(XiaVaults.getInstance().getVaultManager().getVault(alex, 1).getCustomName()));

        // Malformed JSON only produces a logged warning.
        jedis.publish(CHANNEL, "{bozuk");
        await(() -> output().contains("[WARNING] [XiaVaults] Redis kasa senkronizasyon mesajı işlenemedi"));
    }

    @Test
    void syncOffOrRedisUnreachableLeavesThePluginRunningAlone() throws Exception {
        redis(6379);
        config("redis.sync", false);
        start();
        // With redis.sync off, the plugin does not subscribe even though Redis is reachable.
        assertEquals(0, subscribers());
        server.stop();
        // Port 1 has no Redis, so XiaAPI warns that it can't connect. The plugin still enables,
        // and vaults open without sync.
        redis(1);
        config("redis.sync", true);
        String out = start();
        assertTrue(out.contains("[WARNING] [XiaAPI] Redis'e bağlanılamadı") && out.contains("başarıyla aktif edildi!"), out);
        assertTrue(run("join Steve", "as Steve pv 1").contains("[Steve] Kasa #1 açıldı."));
    }
}
