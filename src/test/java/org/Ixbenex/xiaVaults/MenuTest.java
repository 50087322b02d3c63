/*
 * Drives the vault selector and the admin menu through console lines and checks the printed
 * inventory views. Each test sets config keys before start(). run() then executes the lines and
 * returns only the output printed since the previous call, so each assertion looks at one batch.
 */
package org.Ixbenex.xiaVaults;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;

/** The selector and admin menus, clicked at the stand-in server's console. */
class MenuTest extends ServerTestBase {

    @Test
    void selectorShowsVaultsPagesAndOpensOnClick() throws Exception {
        // A distinct border material makes the border slots recognisable in the view, such as
        // slots 0 and 52 printing DIRT.
        config("gui.border-material", "DIRT");
        start();
        // Slot 54 is the first slot past the 54 vault slots, in Steve's own inventory, so
        // shift-clicking it moves the diamond into vault 1. The ender chest given with model 5
        // then becomes vault 1's icon through seticon.
        String out = run("join Steve", "give Steve DIAMOND", "as Steve pv 1", "click Steve 54 shift", "close Steve",
                "give Steve ENDER_CHEST 1 5", "as Steve pv seticon 1", "as Steve pv rename 1 Hazine", "as Steve pv", "view Steve");
        assertTrue(out.contains("[Steve] açık: ✦ ÖZEL OYUNCU KASALARI ✦ (54 slot)\n  0: DIRT x1"), out);
        assertTrue(out.contains("  10: ENDER_CHEST x1 \"Kasa #1: Hazine\" model=5 | • Doluluk: 1 / 54 eşya"), out);
        assertTrue(out.contains("  11: IRON_BARS x1 \"Kasa #2 (KİLİTLİ)\"") && out.contains("Yetki: xiavaults.amount.28\n"), out);
        // Pages hold 28 vaults, so 54 vaults need two pages.
        assertTrue(out.contains("  49: CHEST x1 \"Kasa Durumunuz\" | • Açık Kasa Hakkı: 1 / 54 | • Sayfa: 1 / 2\n"), out);
        assertTrue(out.contains("  51: BARRIER x1 \"Kapat\"\n  52: DIRT x1 \" \"\n  53: ARROW x1 \"Sonraki Sayfa (2) »\""), out);

        // These clicks try locked vault 2, a border slot, a shift-click from Steve's inventory
        // while the selector is open, and slot 53, which goes to page 2.
        out = run("click Steve 11", "click Steve 0", "click Steve 54 shift", "click Steve 53", "view Steve");
        assertTrue(out.contains("[Steve] ses: ENTITY_VILLAGER_NO\n[Steve] Kasa #2 kilitli!"), out);
        // Page 2 starts at vault 29 in slot 10. Vaults fill slots 10-16, 19-25, 28-34 and 37-43,
        // so vault 50 lands in 37 and vault 54 in 41, and slot 42 gets the empty-slot pane.
        assertTrue(out.contains("  10: IRON_BARS x1 \"Kasa #29 (KİLİTLİ)\"") && out.contains("  37: IRON_BARS x1 \"Kasa #50 (KİLİTLİ)\""), out);
        assertTrue(out.contains("  41: IRON_BARS x1 \"Kasa #54 (KİLİTLİ)\"") && out.contains("  42: GRAY_STAINED_GLASS_PANE") && out.contains("Sayfa: 2 / 2"), out);
        assertTrue(out.contains("  45: ARROW x1 \"« Önceki Sayfa (1)\"") && out.contains("  imleç: boş"), out);
        // The shift-click on the selector left the ender chest in Steve's inventory slot 0 and the
        // cursor empty.
        assertEquals(Material.ENDER_CHEST, server.getPlayer("Steve").getInventory().getItem(0).getType());

        // Slot 45 goes back to page 1, and clicking vault 1's icon opens the vault under its
        // custom name, still holding the diamond.
        out = run("click Steve 45", "click Steve 10", "view Steve");
        assertTrue(out.contains("[Steve] açık: Hazine (54 slot)\n  0: DIAMOND x1"), out);
        // The gui alias opens the selector and slot 51 closes it; the console cannot open menus.
        out = run("as Steve pv gui", "click Steve 51", "view Steve", "pv menu");
        assertTrue(out.contains("[Steve] açık envanter yok") && out.contains("Bu komut konsoldan kullanılamaz."), out);
    }

    @Test
    void unknownBorderMaterialFallsBackToOrangePane() throws Exception {
        // An unknown material name does not break the menu; the border falls back to orange panes.
        config("gui.border-material", "NOPE");
        start();
        assertTrue(run("join Steve", "as Steve pv menu", "view Steve").contains("  0: ORANGE_STAINED_GLASS_PANE"));
    }

    @Test
    void adminMenuListsEveryVaultAndOpensThemToEdit() throws Exception {
        // Capping vaults at 30 leaves only vaults 29 and 30 on page 2.
        config("settings.max-vaults", 30);
        start();
        // Steve without op is refused, the console is told that only players may use the command,
        // and the op Admin gets Steve's vaults.
        String out = run("join Steve", "as Steve pv admin Steve", "pv admin Steve", "op Admin", "join Admin", "as Admin pv admin Steve", "view Admin");
        assertTrue(out.contains("[Steve] Bunun için yetkin yok!") && out.contains("Bu komut yalnızca oyuncular tarafından kullanılabilir."), out);
        assertTrue(out.contains("[Admin] açık: ✦ Steve KASALARI ✦ (54 slot)"), out);
        // The admin view shows vault 28 as a chest even though Steve lacks permission for it.
        // Unnamed vaults repeat their default name after the number.
        assertTrue(out.contains("  43: CHEST x1 \"Kasa #28: Kasa #28\" | • Sahip: Steve | • Doluluk: 0 / 54 eşya"), out);

        out = run("click Admin 53", "view Admin");
        assertTrue(out.contains("  11: CHEST x1 \"Kasa #30: Kasa #30\"") && out.contains("  12: GRAY_STAINED_GLASS_PANE"), out);
        // On page 1, slot 11 is Steve's vault 2; the stone shift-clicked from Admin's inventory is
        // stored there on close.
        run("click Admin 45", "give Admin STONE 3", "click Admin 11", "click Admin 54 shift", "close Admin");
        assertEquals(Material.STONE, XiaVaults.getInstance().getVaultManager().getVault(Server.offlineUuid("Steve"), 2).getItems()[0].getType());
    }
}
