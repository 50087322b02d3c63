// Stand-in for the Paper/Bukkit API's PluginManager: loads plugins from their plugin.yml, enables and
// disables them, holds their commands and permission defaults, and calls @EventHandler methods of
// registered listeners by priority.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private record Handler(JavaPlugin plugin, Listener listener, Method method, int priority) {
    }

    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, Command> commandMap = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /**
     * Paper loads a plugin from its jar file, but this stub takes the parsed plugin.yml and a
     * class loader.
     */
    public JavaPlugin loadPlugin(ConfigurationSection description, ClassLoader loader) throws ReflectiveOperationException {
        String name = description.getString("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(server.getFolder(), "plugins/" + name), loader);
        ConfigurationSection commands = description.getConfigurationSection("commands");
        if (commands != null) {
            for (String key : commands.getKeys(false)) {
                Command command = new Command();
                plugin.getCommands().put(key, command);
                // Only bare labels and aliases are mapped, not Bukkit's plugin-name-prefixed form.
                commandMap.put(key, command);
                commands.getStringList(key + ".aliases").forEach(alias -> commandMap.put(alias, command));
            }
        }
        // Nodes hold dots, so they are read from the plain map rather than by path.
        ConfigurationSection permissions = description.getConfigurationSection("permissions");
        if (permissions != null) {
            permissions.toMap().forEach((node, value) -> permissionDefaults.put(node,
                    value instanceof Map<?, ?> map && map.get("default") != null ? String.valueOf(map.get("default")) : "op"));
        }
        plugins.add(plugin);
        return plugin;
    }

    public List<JavaPlugin> getPlugins() {
        return plugins;
    }

    public Command getCommand(String label) {
        return commandMap.get(label);
    }

    /** plugin.yml's default of a node (true, false, op, not op), null when no plugin declares it. */
    public String getPermissionDefault(String node) {
        return permissionDefaults.get(node);
    }

    public void enablePlugin(JavaPlugin plugin) {
        server.log("INFO", "Sunucu", plugin.getName() + " etkinleştiriliyor");
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            server.log("SEVERE", "Sunucu", plugin.getName() + " etkinleştirilemedi: " + t);
            t.printStackTrace(System.out);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) return;
        server.log("INFO", "Sunucu", plugin.getName() + " devre dışı bırakılıyor");
        plugin.setEnabled(false);
        try {
            plugin.onDisable();
        } catch (Throwable t) {
            server.log("SEVERE", "Sunucu", plugin.getName() + " kapatılırken hata: " + t);
            t.printStackTrace(System.out);
        }
        // Only listeners are dropped here, while Bukkit also cancels the plugin's scheduled tasks
        // and unregisters its services.
        synchronized (handlers) {
            handlers.removeIf(handler -> handler.plugin() == plugin);
        }
    }

    public boolean isPluginEnabled(String name) {
        return plugins.stream().anyMatch(plugin -> plugin.getName().equals(name) && plugin.isEnabled());
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // getMethods sees only public methods, so a non-public @EventHandler is skipped, unlike
        // Bukkit, which also scans declared methods; nor is the parameter checked to be an event.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                synchronized (handlers) {
                    handlers.add(new Handler(plugin, listener, method, annotation.priority().ordinal()));
                }
            }
        }
    }

    /** Calls every handler whose parameter takes the event, LOWEST first and MONITOR last. */
    public void callEvent(Object event) {
        List<Handler> matching;
        synchronized (handlers) {
            matching = handlers.stream().filter(handler -> handler.method().getParameterTypes()[0].isInstance(event))
                    .sorted(Comparator.comparingInt(Handler::priority)).toList();
        }
        for (Handler handler : matching) {
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                server.log("SEVERE", handler.plugin().getName(), "Olay işlenirken hata: " + e.getCause());
                e.getCause().printStackTrace(System.out);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
