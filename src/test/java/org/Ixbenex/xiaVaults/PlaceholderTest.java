/*
 * Checks the xiavaults placeholders by parsing one text for Steve before and after a rename, and
 * once for Bob, who never joined.
 */
package org.Ixbenex.xiaVaults;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PlaceholderTest extends ServerTestBase {

    /**
     * Unlocked count, maximum, item count and name of vault 1, and an unknown key that must come
     * back unparsed.
     */
    private static final String TEXT = "%xiavaults_unlocked% %xiavaults_max% %xiavaults_items_1% %xiavaults_name_1% %xiavaults_nope%";

    @Test
    void placeholdersAnswerForOnlinePlayersOnly() throws Exception {
        start();
        String out = run("join Steve", "perm Steve xiavaults.amount.3 true", "give Steve DIAMOND", "as Steve pv 1", "click Steve 54 shift",
                "close Steve", "papi parse Steve " + TEXT, "as Steve pv rename 1 My Loot", "papi parse Steve " + TEXT, "papi parse Bob " + TEXT);
        assertTrue(out.contains("\n3 54 1 Kasa #1 %xiavaults_nope%\n"), out);
        assertTrue(out.contains("\n3 54 1 My Loot %xiavaults_nope%\n"), out);
        // For a player who is not online, every placeholder stays as written.
        assertTrue(out.contains("\n" + TEXT + "\n"), out);
    }
}
