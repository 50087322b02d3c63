// Stand-in for the XiaAPI library plugin: Redis connection and messenger from plugins/XiaAPI/config.yml
// (redis.enabled, redis.host, redis.port), and the listener that routes clicks in XiaMenu inventories.
package org.Ixbenex.xiaAPI;

import org.Ixbenex.xiaAPI.database.redis.RedisManager;
import org.Ixbenex.xiaAPI.database.redis.RedisMessenger;
import org.Ixbenex.xiaAPI.menu.XiaMenu;
import org.Ixbenex.xiaAPI.utils.LoggerUtils;
import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class XiaAPI extends JavaPlugin implements Listener {

    private static XiaAPI instance;
    private RedisManager redisManager;
    private RedisMessenger redisMessenger;

    @Override
    public void onEnable() {
        redisManager = new RedisManager(getConfig().getBoolean("redis.enabled", false), getConfig().getString("redis.host", "localhost"),
                getConfig().getInt("redis.port", 6379), new LoggerUtils(getName()));
        redisManager.connect();
        redisMessenger = new RedisMessenger(redisManager);
        Bukkit.getPluginManager().registerEvents(this, this);
        instance = this;
    }

    @Override
    public void onDisable() {
        instance = null;
        redisMessenger.close();
        redisManager.close();
    }

    public static XiaAPI getInstance() {
        return instance;
    }

    public RedisManager getRedisManager() {
        return redisManager;
    }

    public RedisMessenger getRedisMessenger() {
        return redisMessenger;
    }

    @EventHandler
    public void onMenuClick(InventoryClickEvent event) {
        if (event.getInventory().getHolder() instanceof XiaMenu menu) {
            menu.handleClick(event);
        }
    }
}
