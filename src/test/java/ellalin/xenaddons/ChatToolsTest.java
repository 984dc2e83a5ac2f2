package ellalin.xenaddons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

// Chat tools through the session runner. The chat screen's lines are 9 high from y 200 up (newest at y 191..200),
// text from x 4 in 6-wide glyphs; "[XenAddons] " is 12 glyphs, so [Kick] [Block] [PV] are at x 79, 121, 169.
class ChatToolsTest {
    /**
     * Prefix that every line the mod itself prints starts with.
     */
    private static final String PREFIX = "§8[§6XenAddons§8] ";

    // A run whose config file holds these modules ("Name":{...} entries)
    private static Session play(String modules, String script, String... properties) throws Exception {
        Path dir = Files.createTempDirectory("xenaddons-chat");
        Files.createDirectories(dir.resolve("config"));
        // Written before the run, so the session reads these modules at startup.
        Files.writeString(dir.resolve("config/xenaddons_config.json"), "{\"Modules\":{" + modules + "}}");
        return Session.run(dir, script, properties);
    }

    // The strings drawn, in order
    private static List<String> drawn(Session s) {
        // Draw lines start with the quoted string, e.g. "hello" 4 192 #FFFFFFFF gives hello; a
        // drawn quote would cut it short.
        return s.tagged("draw").stream().map(l -> l.substring(1, l.indexOf('"', 1))).collect(Collectors.toList());
    }

    // "chat line N" for N in 1..n, with a prefix
    private static String chatLines(String prefix, int n) {
        return IntStream.rangeClosed(1, n).mapToObj(i -> "chat " + prefix + "line " + i + "\n").collect(Collectors.joining());
    }

    // "line from" down to "line to"
    private static List<String> down(int from, int to) {
        return IntStream.rangeClosed(to, from).map(i -> from + to - i).mapToObj(i -> "line " + i).collect(Collectors.toList());
    }

    @Test
    void copyChatCopiesPlainOrFormattedTextWithTheChosenClick() throws Exception {
        // The left click and the right click past the text at x 400 copy nothing. After the first
        // copy its notice is the newest line, so the message has moved up to y 186.
        Session right = play("\"Copy Chat\":{\"enabled\":true}", "join\nchat §aHello §lworld\nopenchat\n"
                + "click 10 195 0\nclick 400 195 1\nclick 10 195 1\nhold LEFT_ALT\nclick 10 186 1\nunhold LEFT_ALT\n");
        assertEquals(List.of("Hello world", "§r§aHello §r§a§lworld"), right.tagged("clipboard"));
        assertTrue(right.tagged("chat").containsAll(List.of(PREFIX + "§aCopied message to clipboard",
                PREFIX + "§aCopied formatted message to clipboard")));

        Session left = play("\"Copy Chat\":{\"enabled\":true,\"settings\":{\"Ctrl Click\":true,\"Copy Mode\":\"Left Copy\"}}",
                "join\nchat hi\nopenchat\nclick 10 195 0\nclick 10 195 1\nhold LEFT_CONTROL\nclick 10 195 1\nclick 10 195 0\n");
        assertEquals(List.of("hi"), left.tagged("clipboard"));
    }

    @Test
    void chatActionsSendTheirCommandsAndKickPromptKicks() throws Exception {
        // Copy Chat off: the right click copies nothing
        Session s = play("\"Debug\":{\"enabled\":true}", "join\ntype /xa pf Alice\nopenchat\n"
                + "click 79 177 0\nclick 121 177 0\nclick 169 177 0\nclick 10 186 0\nclick 10 186 1\nclick 10 195 0\n");
        // The newest lines are "PF debug launched" at y 195 and "Press to kick" at y 186, so the
        // actions line is at y 177. The click on the prompt gives the second kick.
        assertEquals(List.of("/p kick Alice", "/block add Alice", "/pv Alice", "/p kick Alice"), s.tagged("server"));
        assertEquals(List.of(), s.tagged("clipboard"));
    }

    @Test
    void dungeonsStatsPfPrintsStatsActionsAndKickPrompt() throws Exception {
        Session s = play("\"Dungeons Stats PF\":{\"enabled\":true},\"Debug\":{\"enabled\":true}",
                "join\nchat §dParty Finder §f> §bAlice §ejoined the dungeon group! (§bMage Level 38§e)\ntype /xa pf\n");
        // The mod's three lines come before the original message, which stays. /xa pf without a
        // name uses SamplePlayer and adds the debug notice.
        assertEquals(List.of(PREFIX + "§e§bAlice §7joined the dungeon group §8(§eMage §7Level §a38§8)",
                PREFIX + "§c[Kick] §e[Block] §a[PV]", PREFIX + "§ePress to kick Alice",
                "§dParty Finder §f> §bAlice §ejoined the dungeon group! (§bMage Level 38§e)",
                PREFIX + "§e§bSamplePlayer §7joined the dungeon group", PREFIX + "§c[Kick] §e[Block] §a[PV]",
                PREFIX + "§ePress to kick SamplePlayer", PREFIX + "§ePF debug launched for SamplePlayer"), s.tagged("chat"));
    }

    @Test
    void peekChatShowsFullChatScrollsAndResetsOnRelease() throws Exception {
        // 82 is GLFW's R. After tick 300 the lines have faded, so only the peek draws them.
        Session s = play("\"Peek Chat\":{\"enabled\":true,\"settings\":{\"Peek Key\":82}}", "join\n" + chatLines("", 25)
                + "tick 300\nrender\nhold R\ntick\nrender\nscroll 100 100 1\nrender\nunhold R\ntick\nhold R\ntick\nrender\n"
                // a screen open: no peeking
                + "type /invbuttons\ntick 2\nkey ESCAPE\nrender\n");
        List<String> d = drawn(s);
        assertEquals(down(25, 6), d.subList(0, 20), "faded lines all drawn while peeking, 20 high");
        assertEquals(down(20, 1), d.subList(20, 40), "wheel scrolled the chat");
        assertEquals(down(25, 6), d.subList(40, 60), "release reset the scroll");
        // Exactly 60 means the render with a screen open drew no chat.
        assertEquals(60, d.size());
    }

    @Test
    void compactPotionMessageShortensSplashMessages() throws Exception {
        String tail = "! Press TAB or type /effects to view your active effects.\n";
        Session s = play("\"Compact Potion Message\":{\"enabled\":true}", "join\nchat BUFF! You splashed yourself with §6Spirit IV"
                + tail + "chat BUFF! You were splashed by Notch with Healing V" + tail + "chat BUFF! Other\n");
        assertEquals(List.of("BUFF! Spirit IV", "BUFF! Healing V (Notch)", "BUFF! Other"), s.tagged("chat"));
    }

    @Test
    void visualWordsShowDisplayNamesAndCopyGivesTheOriginal() throws Exception {
        // Port 0 lets the system pick a free port; the runs reach it through the
        // xenaddons.cosmetics.api.url property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = ("{\"players\":{\"11111111-2222-3333-4444-555555555555\":{\"username\":\"Bob\",\"aliases\":[\"Bobert\"],"
                + "\"displayName\":\"&bBobby\"}}}").getBytes(StandardCharsets.UTF_8);
        server.createContext("/c", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String buff = "BUFF! You splashed yourself with Spirit IV! Press TAB or type /effects to view your active effects.";
            // Compact Potion Message off: its line is left as it is
            Session s = play("\"Copy Chat\":{\"enabled\":true}", "join\nchat " + buff + "\nchat §7Hi bob, Bob2 and §eBobert!\n"
                    + "openchat\nclick 10 195 1\n", "xenaddons.cosmetics.api.url=http://127.0.0.1:" + server.getAddress().getPort() + "/c");
            // Only the exact name and the alias are replaced; "bob" and "Bob2" stay. After the
            // display name the line's own colour (§7, §e) resumes.
            assertEquals(List.of(buff, "§7Hi §bBobby§7, Bob2 and §e§bBobby§e!"), s.tagged("chat").subList(0, 2));
            // Copy gives the line as received, without the display name or formatting codes.
            assertEquals(List.of("Hi bob, Bob2 and Bobert!"), s.tagged("clipboard"));

            // Each line is remembered once: the 51st newest line still copies as sent (peek scrolls, the chat screen keeps it)
            Session old = play("\"Copy Chat\":{\"enabled\":true},\"Peek Chat\":{\"enabled\":true,\"settings\":{\"Peek Key\":82}}",
                    "join\n" + chatLines("Bob ", 70) + "hold R\ntick\n" + "scroll 100 100 1\n".repeat(8) + "openchat\ntick\nunhold R\nclick 10 195 1\n",
                    "xenaddons.cosmetics.api.url=http://127.0.0.1:" + server.getAddress().getPort() + "/c");
            assertEquals(List.of("Bob line 20"), old.tagged("clipboard"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }

    @Test
    void invButtonsOpensOnTheNextTickAndEscCloses() throws Exception {
        Session s = play("", "join\ntype /invbuttons\nscreen\ntick\nrender\nkey ESCAPE\ntype /Invbuttons\ntick\nscreen\n");
        // Right after the command no screen is open yet. The mixed-case /Invbuttons opens it too.
        assertEquals(List.of("null", "GuiInvButtonMenu", "null", "GuiInvButtonMenu", "GuiInvButtonMenu"), s.tagged("screen"));
        assertEquals(List.of("Inventory Buttons"), drawn(s));
    }
}
