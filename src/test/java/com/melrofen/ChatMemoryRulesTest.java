/*
 * Feeds chat lines through a test world and reads the per-player chat memory from its world data.
 * One test checks which lines the filters keep; the other checks the 50-line cap and what
 * haunt_chat prints before and after lines exist.
 */
package com.melrofen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrofen.client.MelroFenClient;

import java.util.ArrayDeque;
import java.util.List;

import org.junit.jupiter.api.Test;

class ChatMemoryRulesTest {
    /** Blank lines, commands, lines over 120 chars, links and secret words (Korean too) are not kept. */
    @Test
    void onlyPlainLinesAreKept() {
        try (TestWorld w = new TestWorld()) {
            // max is exactly 120 chars and is kept, while max plus "b" at 121 is dropped, so the
            // limit includes 120.
            String max = "a".repeat(120);
            w.run("chat", "chat /home", "chat " + max + "b", "chat see https://x.io", "chat www.x.io now",
                    "chat my password", "chat passwd 1", "chat the token", "chat a secret", "chat api key here", "chat api_key",
                    "chat 인증 번호", "chat 비밀번호 1234", "chat " + max, "chat tokens are fun");
            // "tokens are fun" is kept though "the token" is not, so the filter matches "token" as
            // a whole word.
            assertEquals(List.of(max, "tokens are fun"), List.copyOf(w.data().chatMemories.get(w.host.player.m_20148_())));
        }
    }

    /** At most 50 lines are kept, the oldest dropped first; haunt_chat echoes the newest. */
    @Test
    void theOldestLinesAreDroppedPastFifty() {
        try (TestWorld w = new TestWorld()) {
            w.registerHome();
            w.run("/melrofen debug true");
            MelroFenClient.send("haunt_chat");
            assertTrue(w.run("tick 1").contains("No chat memory for this player."));
            for (int i = 0; i < 55; i++) w.run("chat line " + i);
            ArrayDeque<String> kept = w.data().chatMemories.get(w.host.player.m_20148_());
            assertEquals(50, kept.size());
            assertEquals("line 5", kept.peekFirst());
            MelroFenClient.send("haunt_chat");
            assertTrue(w.run("tick 1").contains("[chat] <Player> line 54"));
        }
    }
}
