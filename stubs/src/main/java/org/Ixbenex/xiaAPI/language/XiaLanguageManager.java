// Stand-in for XiaAPI's language manager: MiniMessage texts from the plugin's messages.yml.
package org.Ixbenex.xiaAPI.language;

import java.io.File;
import java.util.List;

import net.kyori.adventure.text.Component;
import org.Ixbenex.xiaAPI.utils.TextUtils;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class XiaLanguageManager {

    private final File file;
    private YamlConfiguration messages;

    public XiaLanguageManager(JavaPlugin plugin) {
        plugin.saveResource("messages.yml", false);
        this.file = new File(plugin.getDataFolder(), "messages.yml");
        reload();
    }

    public void reload() {
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /** The text of key with each "{x}", value pair replaced; a missing key shows the key. */
    public Component getMessage(String key, String... pairs) {
        String text = messages.getString(key, key);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        return TextUtils.parse(text);
    }

    /** Empty when the key is missing. */
    public List<Component> getMessageList(String key) {
        return messages.getStringList(key).stream().map(TextUtils::parse).toList();
    }
}
