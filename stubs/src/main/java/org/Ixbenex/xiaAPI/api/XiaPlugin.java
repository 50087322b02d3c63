// Stand-in for XiaAPI's XiaPlugin: the base of Xia plugins. It saves and loads config.yml and
// messages.yml, then hands enable, disable and reload to the plugin.
package org.Ixbenex.xiaAPI.api;

import org.Ixbenex.xiaAPI.command.XiaCommand;
import org.Ixbenex.xiaAPI.language.XiaLanguageManager;
import org.Ixbenex.xiaAPI.utils.LoggerUtils;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class XiaPlugin extends JavaPlugin {

    private LoggerUtils logger;
    private XiaLanguageManager languageManager;

    @Override
    public final void onEnable() {
        logger = new LoggerUtils(getName());
        saveDefaultConfig();
        reloadConfig();
        languageManager = new XiaLanguageManager(this);
        onXiaEnable();
    }

    @Override
    public final void onDisable() {
        onXiaDisable();
    }

    public abstract void onXiaEnable();

    public void onXiaDisable() {
    }

    public void onXiaReload() {
        reloadConfig();
        languageManager.reload();
    }

    public LoggerUtils getXiaLogger() {
        return logger;
    }

    public XiaLanguageManager getXiaLanguageManager() {
        return languageManager;
    }

    public void registerListener(Listener listener) {
        Bukkit.getPluginManager().registerEvents(listener, this);
    }

    /** The plugin.yml command of that name gets the command as executor and tab completer. */
    public void registerCommand(String name, XiaCommand command) {
        Command pluginCommand = getCommand(name);
        if (pluginCommand == null) {
            logger.error("plugin.yml içinde komut yok: {0}", name);
            return;
        }
        pluginCommand.setExecutor(command);
        pluginCommand.setTabCompleter(command);
    }
}
