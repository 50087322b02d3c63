/*
 * Starts and stops the vault plugin within the XiaPlugin lifecycle. Enable connects the database
 * first and stops there if the connection fails. After that it builds the repository and its
 * tables, may subscribe a Redis sync listener, loads the vault manager's configuration, starts a
 * repeating asynchronous save, and registers the listener, the command and the optional
 * PlaceholderAPI expansion. Disable cancels the save timer, clears the vault cache and closes the
 * database. Other classes reach these shared components through the static instance and the
 * getters, which return null until the matching enable step has run.
 */
package org.Ixbenex.xiaVaults;

import org.Ixbenex.xiaAPI.XiaAPI;
import org.Ixbenex.xiaAPI.api.XiaPlugin;
import org.Ixbenex.xiaAPI.database.DatabaseConfig;
import org.Ixbenex.xiaAPI.database.DatabaseManager;
import org.Ixbenex.xiaVaults.command.VaultCommand;
import org.Ixbenex.xiaVaults.database.VaultRepository;
import org.Ixbenex.xiaVaults.hook.XiaVaultsExpansion;
import org.Ixbenex.xiaVaults.listener.VaultInventoryListener;
import org.Ixbenex.xiaVaults.manager.VaultManager;
import org.Ixbenex.xiaVaults.sync.VaultRedisMessenger;
import org.Ixbenex.xiaVaults.sync.VaultRedisSubscriber;
import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * XiaVaults - player virtual vaults plugin with database storage and optional Redis sync.
 */
public final class XiaVaults extends XiaPlugin {

    /**
     * Set at the very start of enable and reset to null in disable, so getInstance returns null
     * outside the enabled period.
     */
    private static XiaVaults instance;
    private DatabaseManager databaseManager;
    private VaultRepository repository;
    private VaultRedisMessenger redisMessenger;
    private VaultManager vaultManager;
    /**
     * Kept so that disable can cancel the repeating save.
     */
    private BukkitTask autoSaveTask;

    @Override
    public void onXiaEnable() {
        instance = this;

        // 1. Initialize Database
        DatabaseConfig dbConfig = DatabaseConfig.fromConfig(getConfig().getConfigurationSection("database"));
        databaseManager = new DatabaseManager(this, dbConfig, getXiaLogger());

        // On a failed connect the plugin disables itself and returns early, which leaves
        // repository, redisMessenger, vaultManager and autoSaveTask null; the null checks in
        // onXiaDisable and the save lambda allow for that.
        if (!databaseManager.connect()) {
            getXiaLogger().error("Veritabanına bağlanılamadı! Eklenti durduruluyor.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        // 2. Initialize Repository and tables
        repository = new VaultRepository(databaseManager, dbConfig, getXiaLogger());
        // Tables are created before the VaultManager exists, so no vault load or save can run
        // against a missing schema.
        repository.initTables();

        // 3. Initialize Redis Cross-Server Syncing
        redisMessenger = new VaultRedisMessenger(this);
        XiaAPI api = XiaAPI.getInstance();
        // Sync defaults to on, but the subscriber is attached only when the API, its messenger and
        // a connected Redis manager are all present; otherwise it is skipped without a log line.
        if (getConfig().getBoolean("redis.sync", true) && api != null && api.getRedisMessenger() != null) {
            if (api.getRedisManager() != null && api.getRedisManager().isConnected()) {
                String channel = getConfig().getString("redis.channel", "xia:vaults:sync");
                api.getRedisMessenger().subscribe(channel, new VaultRedisSubscriber(this));
                getXiaLogger().info("XiaVaults Redis senkronizasyonu aktif: " + channel);
            }
        }

        // 4. Initialize Vault Manager and pre-load configurations
        vaultManager = new VaultManager(this, repository);
        vaultManager.loadConfig();

        // 5. Schedule periodic asynchronous auto-save
        int intervalMins = getConfig().getInt("settings.auto-save-interval-minutes", 5);
        // Minutes become server ticks at 20 per second, for example 5 → 5 × 60 × 20 = 6000 ticks;
        // a configured 0 or a negative value is raised to 1 minute (1200 ticks), and the long
        // literals keep the multiplication out of int overflow.
        long intervalTicks = Math.max(1, intervalMins) * 60L * 20L;
        // The first save runs one full interval after enable, and every save runs off the main
        // server thread.
        autoSaveTask = Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> {
            if (vaultManager != null) {
                vaultManager.saveAll();
            }
        }, intervalTicks, intervalTicks);

        // 6. Register listeners
        registerListener(new VaultInventoryListener(this));

        // 7. Register commands
        registerCommand("playervaults", new VaultCommand(this));

        // 8. Register PlaceholderAPI Expansion
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            new XiaVaultsExpansion(this).register();
            getXiaLogger().info("PlaceholderAPI genişletmesi (%xiavaults_...%) başarıyla kaydedildi.");
        }

        getXiaLogger().success("XiaVaults kurumsal kasa sistemi başarıyla aktif edildi!");
    }

    @Override
    public void onXiaDisable() {
        // 1. Cancel periodical sync task
        if (autoSaveTask != null && !autoSaveTask.isCancelled()) {
            // The timer is cancelled before the cache is cleared and the database closed, so no
            // scheduled save starts against a closed connection.
            autoSaveTask.cancel();
        }

        // 2. Clear cached vaults
        if (vaultManager != null) {
            vaultManager.clearCache();
        }

        // 3. Disconnect DB
        if (databaseManager != null) {
            databaseManager.close();
        }

        instance = null;
        getXiaLogger().info("XiaVaults devre dışı bırakıldı.");
    }

    @Override
    public void onXiaReload() {
        // The base reload runs first, so loadConfig reads the refreshed settings before saveAll
        // writes the cached vaults.
        super.onXiaReload();
        if (vaultManager != null) {
            vaultManager.loadConfig();
            vaultManager.saveAll();
        }
        getXiaLogger().info("XiaVaults yapılandırmaları yenilendi.");
    }

    public static XiaVaults getInstance() {
        return instance;
    }

    public VaultManager getVaultManager() {
        return vaultManager;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public VaultRepository getRepository() {
        return repository;
    }

    public VaultRedisMessenger getRedisMessenger() {
        return redisMessenger;
    }
}
