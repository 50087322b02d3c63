// Stand-in for the Paper/Bukkit API's ItemStack: a stack of one material with optional meta. Its map
// form (type, amount, name, lore, custom-model-data; texts as MiniMessage) is what YAML and the byte
// form hold.
package org.bukkit.inventory;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {

    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Any stored meta counts here, even an empty one, unlike in Paper.
     */
    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy, as in Paper: changes take effect through setItemMeta. */
    public ItemMeta getItemMeta() {
        // Never null here, unlike Paper, which gives null for AIR.
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    /**
     * Unlike Paper's map, the meta fields sit flat beside type and amount, with no data version
     * key.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        if (meta != null && meta.displayName() != null) map.put("name", MINI.serialize(meta.displayName()));
        if (meta != null && meta.lore() != null) map.put("lore", meta.lore().stream().map(MINI::serialize).toList());
        if (meta != null && meta.hasCustomModelData()) map.put("custom-model-data", meta.getCustomModelData());
        return map;
    }

    public static ItemStack deserialize(Map<?, ?> map) {
        ItemStack item = new ItemStack(Material.valueOf(String.valueOf(map.get("type"))),
                map.get("amount") instanceof Number number ? number.intValue() : 1);
        if (map.containsKey("name") || map.containsKey("lore") || map.containsKey("custom-model-data")) {
            ItemMeta meta = new ItemMeta();
            if (map.get("name") != null) meta.displayName(MINI.deserialize(String.valueOf(map.get("name"))));
            if (map.get("lore") instanceof List<?> lore) meta.lore(lore.stream().map(line -> MINI.deserialize(String.valueOf(line))).toList());
            if (map.get("custom-model-data") instanceof Number number) meta.setCustomModelData(number.intValue());
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Paper writes compressed NBT bytes here, but this stub writes the YAML text of serialize.
     */
    public byte[] serializeAsBytes() {
        return YamlConfiguration.yaml().dump(serialize()).getBytes(StandardCharsets.UTF_8);
    }

    public static ItemStack deserializeBytes(byte[] bytes) {
        return deserialize(YamlConfiguration.yaml().load(new String(bytes, StandardCharsets.UTF_8)));
    }
}
