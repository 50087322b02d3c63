// The stand-in server (the host's part, standing in for a Paper server and its Server interface): loads
// the XiaAPI and PlaceholderAPI stand-ins, then plugins from plugins/*.jar and a plugin.yml on the class
// path; keeps players, permissions and open inventories; reads console lines from standard input and
// prints what players get.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private static final String[] STAND_INS = {
            "name: XiaAPI\nmain: org.Ixbenex.xiaAPI.XiaAPI\n",
            "name: PlaceholderAPI\nmain: me.clip.placeholderapi.PlaceholderAPI\ncommands:\n  papi: {}\n"
    };

    private final File folder;
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, Map<String, Boolean>> permissions = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message.replaceAll("§.", ""));
        }

        @Override
        public void sendMessage(Component message) {
            sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
        }

        @Override
        public boolean hasPermission(String node) {
            return true;
        }
    };

    public Server(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "run"));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.strip().equals("stop")) {
            try {
                server.handle(line);
            } catch (RuntimeException e) {
                server.print("Hatalı satır (" + line + "): " + e);
            }
        }
        server.stop();
        System.exit(0);
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return "Paper";
    }

    public File getFolder() {
        return folder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public synchronized void print(String line) {
        System.out.println(line);
    }

    public void log(String level, String source, String message) {
        print("[" + level + "] [" + source + "] " + message);
    }

    public void start() throws Exception {
        Bukkit.server = this;
        for (String description : STAND_INS) {
            pluginManager.loadPlugin(YamlConfiguration.loadConfiguration(new StringReader(description)), Server.class.getClassLoader());
        }
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Server.class.getClassLoader());
            loadPlugin(loader.findResource("plugin.yml"), loader);
        }
        URL onClassPath = Server.class.getClassLoader().getResource("plugin.yml");
        if (onClassPath != null) loadPlugin(onClassPath, Server.class.getClassLoader());
        for (JavaPlugin plugin : new ArrayList<>(pluginManager.getPlugins())) {
            pluginManager.enablePlugin(plugin);
        }
        log("INFO", "Sunucu", "Sunucu hazır (" + folder + ")");
    }

    private void loadPlugin(URL description, ClassLoader loader) throws Exception {
        try (Reader reader = new InputStreamReader(description.openStream(), StandardCharsets.UTF_8)) {
            pluginManager.loadPlugin(YamlConfiguration.loadConfiguration(reader), loader);
        }
    }

    /** Players leave, running async tasks end, then plugins are disabled in reverse order. */
    public void stop() {
        getOnlinePlayers().forEach(player -> quit(player.getName()));
        scheduler.awaitTasks();
        List<JavaPlugin> plugins = new ArrayList<>(pluginManager.getPlugins());
        for (int i = plugins.size() - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins.get(i));
        }
        scheduler.awaitTasks();
        scheduler.shutdown();
        log("INFO", "Sunucu", "Sunucu durdu");
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    /**
     * Only an exact name, in any case, is found here; Bukkit's getPlayer(String) also finds an
     * online player by the start of the name.
     */
    public Player getPlayer(String name) {
        return online.get(name.toLowerCase(Locale.ROOT));
    }

    /** The online player of that name, else an offline one with its offline-mode UUID. */
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayer(name);
        if (player != null) return player;
        return new OfflinePlayer() {
            @Override
            public UUID getUniqueId() {
                return offlineUuid(name);
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }

    public boolean hasPermission(Player player, String node) {
        String name = player.getName().toLowerCase(Locale.ROOT);
        Boolean set = permissions.getOrDefault(name, Map.of()).get(node);
        if (set != null) return set;
        boolean op = ops.contains(name);
        String def = pluginManager.getPermissionDefault(node);
        if (def == null) return op;
        // Only true, false and not op are told apart here, so a default written as !op or notop
        // counts as op; Bukkit's PermissionDefault also reads those spellings as not op.
        return switch (def.toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    public Player join(String name) {
        Player player = new Player(this, name);
        online.put(name.toLowerCase(Locale.ROOT), player);
        log("INFO", "Sunucu", name + " oyuna katıldı");
        return player;
    }

    public void quit(String name) {
        Player player = online.remove(name.toLowerCase(Locale.ROOT));
        if (player == null) return;
        player.closeInventory();
        log("INFO", "Sunucu", name + " oyundan ayrıldı");
    }

    /** Runs a command line for the sender through the executor that the plugin set. */
    public void dispatch(CommandSender sender, String line) {
        String[] parts = line.startsWith("/") ? line.substring(1).split(" ") : line.split(" ");
        Command command = pluginManager.getCommand(parts[0].toLowerCase(Locale.ROOT));
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Bilinmeyen komut: " + parts[0]);
            return;
        }
        try {
            command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            log("SEVERE", "Sunucu", "Komut hatası (" + line + "): " + t);
            t.printStackTrace(System.out);
        }
    }

    /** What Tab offers for a command line; the word after the last space is being typed. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        Command command = pluginManager.getCommand(parts[0].toLowerCase(Locale.ROOT));
        if (command == null || command.getTabCompleter() == null || parts.length < 2) return List.of();
        List<String> offered = command.getTabCompleter().onTabComplete(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return offered == null ? List.of() : offered;
    }

    private Inventory inventoryAt(Player player, int rawSlot) {
        Inventory top = player.getOpenInventory();
        return top != null && rawSlot < top.getSize() ? top : player.getInventory();
    }

    private int slotAt(Player player, int rawSlot) {
        Inventory top = player.getOpenInventory();
        return top != null && rawSlot >= top.getSize() ? rawSlot - top.getSize() : rawSlot;
    }

    /**
     * A plain click swaps cursor and slot; a shift-click moves the stack to the other inventory's first empty slot;
     * a number key or off-hand swap swaps the slot with that hotbar slot or the off hand.
     */
    public void click(Player player, int rawSlot, ClickType click, int hotbarButton) {
        Inventory top = player.getOpenInventory();
        Inventory clicked = inventoryAt(player, rawSlot);
        int slot = slotAt(player, rawSlot);
        InventoryClickEvent event = new InventoryClickEvent(top != null ? top : player.getInventory(), player, clicked, slot, click, hotbarButton);
        pluginManager.callEvent(event);
        if (event.isCancelled() || player.getOpenInventory() != top) return;
        ItemStack item = clicked.getItem(slot);
        PlayerInventory own = player.getInventory();
        if (click == ClickType.NUMBER_KEY || click == ClickType.SWAP_OFFHAND) {
            ItemStack held = click == ClickType.NUMBER_KEY ? own.getItem(hotbarButton) : own.getItemInOffHand();
            if (click == ClickType.NUMBER_KEY) own.setItem(hotbarButton, item);
            else own.setItemInOffHand(item);
            clicked.setItem(slot, held != null && held.getType() != Material.AIR ? held : null);
            return;
        }
        // The slot and the cursor trade places even when both hold the same kind of item; in
        // Minecraft such a click merges the two stacks.
        if (click == ClickType.LEFT) {
            clicked.setItem(slot, player.getItemOnCursor());
            player.setItemOnCursor(item);
            return;
        }
        // Any other click moves the whole stack into the other inventory's first empty slot, or
        // leaves it where it is when there is none; Minecraft's shift-click first tops up matching
        // stacks and can move part of a stack.
        Inventory other = clicked == top ? player.getInventory() : top;
        if (item != null && other != null && other.firstEmpty() >= 0) {
            other.setItem(other.firstEmpty(), item);
            clicked.setItem(slot, null);
        }
    }

    /** Spreads the cursor stack evenly over the empty slots dragged across; what is left stays on the cursor. */
    public void drag(Player player, List<Integer> rawSlots) {
        ItemStack cursor = player.getItemOnCursor();
        if (cursor == null || rawSlots.isEmpty()) return;
        Inventory top = player.getOpenInventory();
        InventoryDragEvent event = new InventoryDragEvent(top != null ? top : player.getInventory(), player, cursor, new LinkedHashSet<>(rawSlots));
        pluginManager.callEvent(event);
        if (event.isCancelled() || player.getOpenInventory() != top) return;
        int each = Math.max(1, cursor.getAmount() / rawSlots.size());
        int left = cursor.getAmount();
        for (int rawSlot : rawSlots) {
            Inventory inventory = inventoryAt(player, rawSlot);
            // A slot that already holds an item is skipped, matching or not; a drag in Minecraft
            // also adds to a matching stack in such a slot.
            if (left == 0 || inventory.getItem(slotAt(player, rawSlot)) != null) continue;
            ItemStack part = cursor.clone();
            part.setAmount(Math.min(each, left));
            inventory.setItem(slotAt(player, rawSlot), part);
            left -= part.getAmount();
        }
        cursor.setAmount(left);
        player.setItemOnCursor(left > 0 ? cursor : null);
    }

    /** Prints the open inventory's title, its filled slots and the cursor. */
    public void view(Player player) {
        Inventory top = player.getOpenInventory();
        if (top == null) {
            print("[" + player.getName() + "] açık envanter yok; imleç: " + describe(player.getItemOnCursor()));
            return;
        }
        print("[" + player.getName() + "] açık: " + plain(top.getTitle()) + " (" + top.getSize() + " slot)");
        for (int slot = 0; slot < top.getSize(); slot++) {
            if (top.getItem(slot) != null) print("  " + slot + ": " + describe(top.getItem(slot)));
        }
        print("  imleç: " + describe(player.getItemOnCursor()));
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    private static String describe(ItemStack item) {
        if (item == null) return "boş";
        StringBuilder out = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta.displayName() != null) out.append(" \"").append(plain(meta.displayName())).append('"');
        if (meta.hasCustomModelData()) out.append(" model=").append(meta.getCustomModelData());
        if (meta.lore() != null) meta.lore().forEach(line -> out.append(" | ").append(plain(line)));
        return out.toString();
    }

    /** One console line: a player action, or else a console command. */
    public void handle(String line) {
        if (line.isBlank()) return;
        String[] words = line.split(" ");
        String action = words[0].toLowerCase(Locale.ROOT);
        Player player = words.length > 1 ? getPlayer(words[1]) : null;
        switch (action) {
            case "join" -> join(words[1]);
            case "quit" -> quit(words[1]);
            case "op" -> ops.add(words[1].toLowerCase(Locale.ROOT));
            case "perm" -> permissions.computeIfAbsent(words[1].toLowerCase(Locale.ROOT), k -> new HashMap<>())
                    .put(words[2], words.length < 4 || Boolean.parseBoolean(words[3]));
            case "as", "tab", "give", "click", "drag", "close", "view" -> {
                if (player == null) {
                    print("Çevrimiçi oyuncu yok: " + (words.length > 1 ? words[1] : ""));
                    return;
                }
                String rest = line.substring(Math.min(line.length(), action.length() + words[1].length() + 2));
                switch (action) {
                    case "as" -> dispatch(player, rest);
                    case "tab" -> print("[" + player.getName() + "] tab: " + String.join(", ", tabComplete(player, rest)));
                    case "give" -> give(player, words);
                    case "click" -> click(player, Integer.parseInt(words[2]), words.length < 4 ? ClickType.LEFT
                            : switch (words[3].toLowerCase(Locale.ROOT)) {
                                case "shift" -> ClickType.SHIFT_LEFT;
                                case "key" -> ClickType.NUMBER_KEY;
                                case "offhand" -> ClickType.SWAP_OFFHAND;
                                default -> ClickType.LEFT;
                            }, words.length > 4 ? Integer.parseInt(words[4]) : -1);
                    case "drag" -> drag(player, Arrays.stream(words).skip(2).map(Integer::valueOf).toList());
                    case "close" -> player.closeInventory();
                    default -> view(player);
                }
            }
            default -> dispatch(console, line);
        }
    }

    private void give(Player player, String[] words) {
        Material material = Material.matchMaterial(words[2]);
        if (material == null) {
            print("Bilinmeyen eşya: " + words[2]);
            return;
        }
        ItemStack item = new ItemStack(material, words.length > 3 ? Integer.parseInt(words[3]) : 1);
        if (words.length > 4) {
            ItemMeta meta = item.getItemMeta();
            meta.setCustomModelData(Integer.parseInt(words[4]));
            item.setItemMeta(meta);
        }
        player.getInventory().setItem(0, item);
    }
}
