/*
 * Plays one scripted session, then checks the log, server and chat lines that the run printed
 * under each tag.
 */
package ellalin.xenaddons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void modStartsAndPartyChatShortcutSendsChatParty() throws Exception {
        Session s = Session.run("join\ntick\ntype /pcc\ntype /Pcc\nchat hello\n");
        assertTrue(s.tagged("log").stream().anyMatch(l -> l.endsWith("XenAddons loaded successfully!")), "mod loaded");
        // The test expects /pcc and /Pcc alike to each send /chat party, in typing order.
        assertEquals(List.of("/chat party", "/chat party"), s.tagged("server"));
        assertTrue(s.tagged("chat").contains("hello"));
    }
}
