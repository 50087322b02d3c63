/*
 * Runs the /pv subcommands on the default SQLite storage and checks messages, permissions, item
 * persistence and the blacklist. Tests type console lines for joined players, then check either
 * the printed text or the vault read back. vault() reads through the manager's cache, while the
 * repository reads the database. restart() between steps shows the data survived a stop.
 */
package org.Ixbenex.xiaVaults;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.UUID;

import org.Ixbenex.xiaAPI.item.ItemBuilder;
import org.Ixbenex.xiaVaults.model.VaultData;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The /pv jobs on SQLite, typed at the stand-in server's console. */
class VaultJobsTest extends ServerTestBase {

    /**
     * The offline UUID derived from the name, which is how the assertions find Steve's vaults.
     */
    private static final UUID STEVE = Server.offlineUuid("Steve");

    private VaultData vault(int number) {
        return XiaVaults.getInstance().getVaultManager().getVault(STEVE, number);
    }

    @Test
    void openRefusesOutOfRangeLockedAndInUse() throws Exception {
        start();
        // 0 and 55 fall outside 1 to 54, vault 2 is beyond the one vault unlocked by default, and
        // the console has no vault of its own to open.
        String out = run("join Steve", "as Steve pv 0", "as Steve pv 55", "as Steve pv 2", "pv 1");
        assertTrue(out.contains("[Steve] Geçersiz kasa numarası! 1 ile 54 arasında bir sayı gir.\n[Steve] Geçersiz kasa numarası! 1 ile 54"), out);
        assertTrue(out.contains("[Steve] Kasa #2 kilitli!"), out);
        assertTrue(out.contains("Konsol için kullanım: /pv <oyuncu> <kasa_no>"), out);

        // amount.3 unlocks vaults 1 to 3, so vault 4 stays locked, while vault.5 unlocks vault 5
        // on its own.
        out = run("perm Steve xiavaults.amount.3 true", "as Steve pv 4", "as Steve pv 3", "perm Steve xiavaults.vault.5 true", "as Steve pv 5");
        assertTrue(out.contains("[Steve] Kasa #4 kilitli!") && out.contains("[Steve] Kasa #3 açıldı.") && out.contains("[Steve] Kasa #5 açıldı."), out);

        // While Steve holds vault 5 open, it is in use and Admin is refused. Once Steve closes it,
        // Admin opens it under the title "Steve - #5".
        out = run("op Admin", "join Admin", "as Admin pv Steve 5", "close Steve", "as Admin pv Steve 5");
        assertTrue(out.contains("[Admin] Bu kasa şu anda kullanımda!"), out);
        assertTrue(out.contains("[Admin] envanter açıldı: Steve - #5"), out);

        // Another plugin cancels the open: nothing opens and the vault is not left in use.
        boolean[] cancel = {true};
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onOpen(InventoryOpenEvent event) {
                event.setCancelled(cancel[0]);
            }
        }, XiaVaults.getInstance());
        // With the open cancelled, the first pv 1 must release the lock it took; otherwise the
        // second attempt would be refused as in use.
        out = run("close Admin", "as Steve pv 1");
        cancel[0] = false;
        out += run("as Steve pv 1");
        assertTrue(out.contains("[Steve] envanter açıldı: Kasa #1") && !out.contains("[Steve] Bu kasa şu anda kullanımda!"), out);
    }

    @Test
    void itemsPutByClickShiftAndDragSurviveRestart() throws Exception {
        start();
        // The 10 stone with model 7 are picked up onto the cursor and dragged over slots 3 and 4,
        // which gives 5 in each.
        run("join Steve", "give Steve DIAMOND 5", "as Steve pv 1", "click Steve 54 shift",
                "give Steve STONE 10 7", "click Steve 54", "drag Steve 3 4", "close Steve");
        server.stop();
        // A corrupt entry stored before the others loses only itself.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + folder.resolve("plugins/XiaVaults/xiavaults.db"))) {
            // Puts an entry with an invalid value under key "1" ahead of the others in every
            // stored items object. Loading must drop only that entry.
            connection.createStatement().executeUpdate("UPDATE xia_vaults SET items_data = REPLACE(items_data, '{', '{\"1\":\"!\",')");
        }
        start();
        String out = run("join Steve", "as Steve pv 1", "view Steve");
        assertTrue(out.contains("  0: DIAMOND x5\n  3: STONE x5 model=7\n  4: STONE x5 model=7\n"), out);
    }

    @Test
    void blacklistRefusesEveryPathUnlessBypassedOrDisabled() throws Exception {
        start();
        // Five of these moves would put bedrock into the vault: the shift-click, the hotbar-key
        // swap, the offhand swap into slot 0, placing the cursor in slot 0, and the drag. The
        // offhand moves and the pickup at slot 54 stay within Steve's inventory.
        String out = run("join Steve", "give Steve BEDROCK", "as Steve pv 1", "click Steve 54 shift", "click Steve 0 key 0",
                "click Steve 54 offhand", "click Steve 0 offhand", "click Steve 54 offhand", "click Steve 54", "click Steve 0", "drag Steve 1 2");
        // With a limit of -1, split keeps trailing empty strings, so the piece count minus one
        // equals the number of matches.
        assertEquals(5, out.split("\\[Steve] BEDROCK kasaya konulamaz!", -1).length - 1, out);
        assertEquals(5, out.split("ses: ENTITY_VILLAGER_NO", -1).length - 1, out);

        // With bypass, the bedrock still on the cursor goes into slot 0; the permission is taken
        // away before the close saves.
        run("perm Steve xiavaults.bypass true", "click Steve 0", "perm Steve xiavaults.bypass false", "close Steve");
        assertEquals(Material.BEDROCK, vault(1).getItems()[0].getType());

        // Written to the file and read by the restart, so the second run has the blacklist
        // switched off.
        config("blacklist.enabled", false);
        restart();
        // The first pv 2 is refused as locked; after amount.2 is granted, bedrock enters vault 2
        // unchecked.
        run("join Steve", "give Steve BEDROCK", "as Steve pv 2", "perm Steve xiavaults.amount.2 true", "as Steve pv 2", "click Steve 54 shift", "close Steve");
        assertEquals(Material.BEDROCK, vault(2).getItems()[0].getType());
    }

    @Test
    void adminOpensAndEditsAnotherPlayersVault() throws Exception {
        start();
        // Bob has no op, so admin access is refused, and the console cannot view a vault.
        String out = run("join Steve", "join Bob", "as Bob pv Steve 1", "pv Steve 1");
        assertTrue(out.contains("[Bob] Bunun için yetkin yok!"), out);
        assertTrue(out.contains("Kasayı yalnızca oyundaki bir oyuncu/yetkili görüntüleyebilir."), out);

        // After op, Bob's gold goes into Steve's vault 1, and Steve sees it on his next open.
        out = run("op Bob", "give Bob GOLD_INGOT 2", "as Bob pv Steve 1", "click Bob 54 shift", "close Bob", "as Steve pv 1", "view Steve");
        assertTrue(out.contains("[Bob] envanter açıldı: Steve - #1") && out.contains("[Bob] Steve oyuncusunun Kasa #1 açıldı."), out);
        assertTrue(out.contains("[Steve] açık: Kasa #1 (54 slot)\n  0: GOLD_INGOT x2"), out);
    }

    @Test
    void renameSetIconAndClear() throws Exception {
        start();
        // seticon with an empty hand is refused; holding the ender chest with model 42 sets both
        // icon and model data.
        String out = run("join Steve", "as Steve pv rename 1 My Loot", "as Steve pv seticon 1", "give Steve ENDER_CHEST 1 42", "as Steve pv seticon 1");
        assertTrue(out.contains("[Steve] Kasa #1 adı My Loot olarak değiştirildi.") && out.contains("[Steve] Elinde bir eşya tutmalısın!"), out);
        // Reading through the repository shows that the rename reached the database, not only the
        // cache.
        assertEquals("My Loot", XiaVaults.getInstance().getRepository().loadVault(STEVE, 1, 54).getCustomName());
        restart();
        out = run("join Steve", "as Steve pv 1");
        assertTrue(out.contains("[Steve] envanter açıldı: My Loot"), out);
        assertEquals(Material.ENDER_CHEST, vault(1).getIcon());
        assertEquals(42, vault(1).getCustomModelData());

        // Clearing another player's vault needs a permission Steve lacks, so the diamond stays.
        out = run("give Steve DIAMOND", "click Steve 54 shift", "close Steve", "as Steve pv clear 1 Steve", "join Admin", "op Admin");
        assertTrue(out.contains("[Steve] Bunun için yetkin yok!"), out);
        assertEquals(1, vault(1).getItemCount());
        out = run("as Admin pv clear 1 Steve");
        assertTrue(out.contains("[Admin] Steve oyuncusunun Kasa #1 boşaltıldı."), out);
        assertEquals(0, vault(1).getItemCount());
        run("as Steve pv 1", "click Steve 54 shift", "close Steve");
        // The owner's own clear needs no player name; after the restart the vault still loads
        // empty from storage.
        out = run("as Steve pv clear 1");
        assertTrue(out.contains("[Steve] Kasa #1 boşaltıldı."), out);
        restart();
        assertEquals(0, vault(1).getItemCount());
    }

    @Test
    void reloadHelpAndTabCompletion() throws Exception {
        start();
        // Written while the server runs; only pv reload applies it, which is why DIAMOND is
        // refused afterwards without a restart.
        config("blacklist.materials", List.of("DIAMOND"));
        String out = run("join Steve", "as Steve pv reload", "pv reload", "give Steve DIAMOND", "as Steve pv 1", "click Steve 54 shift", "as Steve pv help");
        assertTrue(out.contains("[Steve] Bunun için yetkin yok!") && out.contains("XiaVaults yapılandırması ve mesajları yenilendi."), out);
        assertTrue(out.contains("[Steve] DIAMOND kasaya konulamaz!"), out);
        assertTrue(out.contains("[Steve] XiaVaults Komutları\n[Steve] /pv [menu] - Kasa menüsünü açar"), out);

        // Admin also gets admin, reload, help and online player names. "re" keeps only the entries
        // starting with it. A space after a player name gives Steve nothing, and "admin S"
        // completes player names.
        out = run("op Admin", "join Admin", "tab Steve pv ", "tab Admin pv ", "tab Admin pv re", "tab Steve pv Steve ", "tab Admin pv admin S");
        assertTrue(out.contains("[Steve] tab: 1, 2, 3, menu, rename, seticon, clear\n"), out);
        assertTrue(out.contains("[Admin] tab: 1, 2, 3, menu, rename, seticon, clear, admin, reload, help, Steve, Admin\n"), out);
        assertTrue(out.contains("[Admin] tab: rename, reload\n[Steve] tab: \n[Admin] tab: Steve\n"), out);
    }

    @Test
    void itemMetaRoundTripsThroughTheDatabase() throws Exception {
        start();
        VaultData data = new VaultData(3, 54);
        data.getItems()[7] = new ItemBuilder(Material.DIAMOND_SWORD).name("<red>Kılıç").addLore("<gray>Eski").customModelData(9).build();
        // Saved and loaded straight through the repository, without the cache, so the comparison
        // tests only the stored form of name, lore and model data.
        XiaVaults.getInstance().getRepository().saveVault(STEVE, data);
        ItemStack loaded = XiaVaults.getInstance().getRepository().loadVault(STEVE, 3, 54).getItems()[7];
        // Comparing serialize() maps checks type, amount and meta together.
        assertEquals(data.getItems()[7].serialize(), loaded.serialize());
    }

    @Test
    void autoSaveWritesTheCacheWithoutCloseOrStop() throws Exception {
        config("settings.auto-save-interval-minutes", 1);
        start();
        run("join Steve", "as Steve pv 1", "close Steve");
        // The name is changed only in the cached copy after close has already saved, so only an
        // auto-save can write it. With a one-minute interval, 62 seconds gives it time to run
        // once.
        vault(1).setCustomName("Otomatik");
        Thread.sleep(62_000);
        assertEquals("Otomatik", XiaVaults.getInstance().getRepository().loadVault(STEVE, 1, 54).getCustomName());
    }
}
