// Stand-in for XiaAPI's ItemBuilder: an ItemStack with a MiniMessage name, lore and custom model data.
package org.Ixbenex.xiaAPI.item;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import org.Ixbenex.xiaAPI.utils.TextUtils;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemBuilder {

    private final ItemStack item;
    private final ItemMeta meta;
    private final List<Component> lore = new ArrayList<>();

    public ItemBuilder(Material material) {
        this.item = new ItemStack(material);
        this.meta = item.getItemMeta();
    }

    public ItemBuilder name(String name) {
        return name(TextUtils.parse(name));
    }

    public ItemBuilder name(Component name) {
        meta.displayName(name);
        return this;
    }

    public ItemBuilder addLore(String line) {
        lore.add(TextUtils.parse(line));
        return this;
    }

    public ItemBuilder customModelData(int data) {
        meta.setCustomModelData(data);
        return this;
    }

    public ItemStack build() {
        if (!lore.isEmpty()) meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }
}
