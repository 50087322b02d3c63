// Stand-in for XiaAPI's RedisMessageListener: gets each message of a subscribed channel.
package org.Ixbenex.xiaAPI.database.redis;

public interface RedisMessageListener {

    void onMessage(String channel, String message);
}
