/*
 * Runs scripted game sessions with the dungeon modules and Debug switched on, and checks what the
 * dungeon tracking and the jobs built on it put out as chat, title, sound, draw, world and server
 * lines. Each test builds a script of join, tab, tick, chat, pos, bat and command lines and hands
 * it to play. play writes a config into a fresh temporary directory and starts Session.run there.
 * The assertions then read the session's tagged output, most through after, which cuts each
 * matching chat line down to the text that follows a key.
 */
package ellalin.xenaddons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

// Dungeon tracking (DungeonUtils) and the dungeon jobs resting on it, played as the game joins them.
class DungeonTest {
    /**
     * Turns on Debug for the /xa commands, plus Pos Titles, the not-full and bat alerts, and Pos
     * Message with Show Zones, so the zone boxes come out as world lines.
     */
    private static final String CONFIG = "{\"Modules\":{\"Debug\":{\"enabled\":true},\"Pos Titles\":{\"enabled\":true},"
            + "\"Dungeon not full alert\":{\"enabled\":true},\"Bat Death Alert\":{\"enabled\":true},"
            + "\"Pos Message\":{\"enabled\":true,\"settings\":{\"Show Zones\":true}}}}";
    /**
     * The mod puts this in front of its own chat lines, so whole-line comparisons must include it;
     * after() avoids it by searching for a key instead.
     */
    private static final String PREFIX = "§8[§6XenAddons§8] §e";

    // joins as Me with the dungeon modules and Debug enabled
    private static Session play(String script) throws Exception {
        // A new temporary directory on every call means the second play in a test starts from the
        // same config and not from the first run's directory.
        Path dir = Files.createTempDirectory("xa-dungeon");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/xenaddons_config.json"), CONFIG);
        // Every script joins as Me, the name the own-entry tab lines use.
        return Session.run(dir, "join Me\n" + script);
    }

    // the answers after `key` in the mod's chat lines, in order
    private static List<String> after(Session s, String key) {
        // Only chat lines holding key count, and the cut starts right after its first occurrence,
        // so PREFIX + "In Dungeon: true" yields "true"; the list keeps the order the lines were
        // printed in.
        return s.tagged("chat").stream().filter(l -> l.contains(key)).map(l -> l.substring(l.indexOf(key) + key.length())).toList();
    }

    @Test
    void tabEntryHeaderOrFooterPutsThePlayerInADungeon() throws Exception {
        // Each /xa secretroom follows a tick 20 that lets the tab be read again. The !a entry with
        // Crypts: 3, a header with Secrets Found and a footer with Team Deaths each give true;
        // false comes only once the entry is blanked and both header and footer read Hub.
        Session s = play("tab !a Crypts: 3\ntick 20\ntype /xa secretroom\n"
                + "tab !a\ntabheader §bSecrets Found: 2\ntick 20\ntype /xa secretroom\n"
                + "tabheader Hub\ntabfooter §cTeam Deaths: 0\ntick 20\ntype /xa secretroom\n"
                + "tabfooter Hub\ntick 20\ntype /xa secretroom\n");
        assertEquals(List.of("true", "true", "true", "false"), after(s, "In Dungeon: "));
    }

    @Test
    void ticlassListsTheTabAndShowsTheTitle() throws Exception {
        // Me's own line ends in (Mage XL), giving class Mage and level 40 from the Roman XL; the
        // !a entry has nothing in parentheses, hence Class: null.
        Session s = play("tab Me [MVP+] Me (Mage XL)\ntab Bob [VIP] Bob (Healer 37)\ntab !a Crypts: 3\ntick 20\n"
                + "type /xa ticlass\nwait 300\ntick\nrender\n");
        List<String> chat = s.tagged("chat");
        assertTrue(chat.contains(PREFIX + "In Dungeon: true"), "in dungeon");
        assertTrue(chat.contains(PREFIX + "§bMe -> Class: Mage | Tab: [MVP+] Me (Mage XL)"), "own entry");
        assertTrue(chat.contains(PREFIX + "§dBob -> Class: Healer | Tab: [VIP] Bob (Healer 37)"), "other entry");
        assertTrue(chat.contains(PREFIX + "§7!a -> Class: null | Tab: Crypts: 3"), "no class");
        // UniqueClass stays false because no line about being the only player using the class was
        // sent.
        assertTrue(chat.contains(PREFIX + "Self -> Class: Mage | Level: 40 | UniqueClass: false"), "self");
        assertTrue(chat.contains(PREFIX + "Me (M) Class Detected via UUID!"), "alert line");
        // Five harp notes at volume 0.7 and pitch 1.6 are expected for the one class-detected
        // alert.
        assertEquals(5, s.tagged("sound").stream().filter("minecraft:block.note_block.harp 0.7 1.6"::equals).count(), "harp roll");
        // startsWith leaves the colour fields open and fixes only the text and the 120 30
        // position.
        assertTrue(s.tagged("draw").stream().anyMatch(l -> l.startsWith("\"Me (M) Class Detected via UUID!\" 120 30 ")), "title drawn");
    }

    @Test
    void notFullAlertsOncePerStartWithFourPlayers() throws Exception {
        String party = "tab Me [MVP+] Me (Mage XL)\ntab Bob Bob (Healer 37)\ntab Cat Cat (Tank 20)\ntab Dan Dan (Archer 20)\n";
        // The title must land between the 3-second and 2-second lines, that is 19 + 1 = 20 ticks
        // after the first countdown line, and it must come only once even though the countdown
        // goes on to 1 second.
        Session s = play(party + "tick 20\nchat Starting in 4 seconds.\ntick 19\nchat Starting in 3 seconds.\n"
                + "tick 1\nchat §eStarting in 2 seconds.\ntick 40\nchat Starting in 1 second.\ntick 40\n");
        assertEquals(List.of("§cNot 5/5!"), s.tagged("title"));
        assertEquals(List.of("(4/5)!"), after(s, "§6Dungeon not full "));
        // s.lines holds every output line with its tag in brackets, so comparing indexOf results
        // gives the order in which the lines were produced.
        int title = s.lines.indexOf("[title] §cNot 5/5!");
        assertTrue(s.lines.indexOf("[chat] Starting in 3 seconds.") < title && title < s.lines.indexOf("[chat] §eStarting in 2 seconds."),
                "20 ticks after the start");

        // With Eve as a fifth tab player, no title appears even 200 ticks after the countdown
        // starts.
        s = play(party + "tab Eve Eve (Berserk 20)\ntick 20\nchat Starting in 4 seconds.\ntick 200\n");
        assertEquals(List.of(), s.tagged("title"));
    }

    @Test
    void batDeadOnlyForANearBatThatDiesBeforeTheBoss() throws Exception {
        // a wrong alert adds a title: each case is more than the 300 ms cooldown after the last
        Session s = play("pos 0 70 0\nbat 1 3 70 0\nstatus 1 3\nwait 350\ntab !a Crypts: 3\ntick 20\n"
                + "bat 2 3 70 0 armorstand\nstatus 2 3\nbat 3 10 70 0\nremove 3 killed\nbat 4 0 70 3\nremove 4 discarded\n"
                + "bat 5 0 70 3\nstatus 5 2\nwait 350\nbat 6 3 70 4\nstatus 6 3\nwait 350\nbat 7 -3 70 -4\nremove 7 killed\nwait 350\n"
                + "chat The catacombs - Floor VII\nchat [BOSS] Maxor: WELL WELL WELL\nbat 8 3 70 0\nstatus 8 3\n");
        // Only bat 6 (status 3) and bat 7 (removed as killed) should alert, both 5 blocks from the
        // player (3, 4 apart gives sqrt(9 + 16)). Bat 1 comes before the dungeon, bat 2 carries
        // armorstand, bat 3 is 10 blocks off, bat 4 is discarded rather than killed, bat 5 gets
        // status 2, and bat 8 follows a floor VII boss line.
        assertEquals(List.of("§cBat Dead!", "§cBat Dead!"), s.tagged("title"));
    }

    @Test
    void posMessageAnnouncesOncePerRunAndDrawsZones() throws Exception {
        // Standing at 108 120 94 announces SS once, and stepping away and back does not repeat it.
        // A first visit to 50 20 75 as Mage sends nothing; after the tab makes Me a Healer, 50 70
        // 75 announces Mid and 50 20 75 announces P5.
        Session s = play("tab Me [MVP+] Me (Mage XL)\ntab !a Crypts: 3\ntick 20\n"
                + "pos 108 120 94\ntick 2\nrender\npos 0 70 0\ntick 2\npos 108 120 94\ntick 2\n"
                + "wait 550\npos 50 20 75\ntick 2\ntab Me [MVP+] Me (Healer XL)\ntick 20\nwait 550\ntick 2\n"
                + "pos 50 70 75\ntick 2\npos 50 20 75\ntick 2\nwait 550\ntick 2\n");
        assertEquals(List.of("/pc At SS!", "/pc At Mid!", "/pc At P5!"), s.tagged("server"));
        assertEquals(List.of("At SS!", "At Mid!", "At P5!"), after(s, "Announcing -> "));
        List<String> world = s.tagged("world");
        // The one render draws 25 zone boxes of 12 edges each, giving 300 world lines.
        assertEquals(25 * 12, world.size());
        List<String> active = world.stream().filter(l -> l.endsWith("#AA00FF66")).toList();
        assertEquals(12, active.size());
        // World lines are relative to the camera, so the box the player stands in (colour
        // #AA00FF66) spans -2 to 2 around them, while the others keep the idle #AAFF4444.
        assertTrue(active.contains("line -2 -3.62 -2 -> 2 -3.62 -2 #AA00FF66"), "SS box around the camera");
        assertTrue(world.contains("line -61 -57.62 -25 -> -46 -57.62 -25 #AAFF4444"), "mid box idle");
    }

    @Test
    void secretroomPrintsTheRoomCell() throws Exception {
        // Pins the whole debug block, prefix included, for a position outside any dungeon; no tab
        // line was sent, so In Dungeon is false.
        Session s = play("pos 10 70 10\ntype /xa secretroom\n");
        assertEquals(List.of(PREFIX + "§b[SecretRoutes Debug]", PREFIX + "Pos: 10, 10", PREFIX + "Room Center: 7, 7",
                PREFIX + "In Dungeon: false", PREFIX + "Current Room: §cNone (Scan failed or not triggered)"), s.tagged("chat"));
    }

    @Test
    void classLevelIsRomanOrArabicBeforeOrAfterTheClass() throws Exception {
        StringBuilder script = new StringBuilder();
        // Mage has no level and expects -1; Archer 37 and 9 Tank read Arabic digits after or
        // before the class; XIV Berserk and Healer XL read Roman 14 and 40.
        for (String t : new String[]{"Mage", "Archer 37", "XIV Berserk", "9 Tank", "Healer XL"}) {
            script.append("tab Me [MVP+] Me (").append(t).append(")\ntype /xa ticlass\n");
        }
        // Each /xa ticlass prints a Self line, and its UniqueClass tail is stripped so only class
        // and level are compared.
        assertEquals(List.of("Mage | Level: -1", "Archer | Level: 37", "Berserk | Level: 14", "Tank | Level: 9", "Healer | Level: 40"),
                after(play(script.toString()), "Self -> Class: ").stream().map(l -> l.replace(" | UniqueClass: false", "")).toList());
    }

    @Test
    void bossLinesSetThePhaseOnlyOnFloorSeven() throws Exception {
        // %1$d reuses the first argument, so one number names both the bat and its status line;
        // the 350 ms wait keeps each case clear of the 300 ms alert cooldown.
        String bat = "bat %d 3 70 0\nstatus %1$d 3\nwait 350\n";
        Session s = play("pos 0 70 0\ntab !a Crypts: 3\ntick 20\n"
                + "chat [BOSS] Maxor: hi\n" + bat.formatted(1)
                + "chat The catacombs - Floor VII\nchat [BOSS] Storm: hi\n" + bat.formatted(2)
                + "tab !a\ntick 20\ntab !a Crypts: 3\ntick 20\n" + bat.formatted(3)
                + "sidebar The Catacombs (F7)|Time Elapsed: 01:05\ntick 20\nchat [BOSS] Wither King: hi\n" + bat.formatted(4)
                + "chat Your Mage stats are doubled because you are the only player using this class!\ntype /xa ticlass\n");
        // 1: not floor 7; 2: phase 2; 3: leaving the dungeon cleared floor and phase; 4: floor 7 from the sidebar
        assertEquals(2, s.tagged("title").size());
        // The only-player message on floor 7 sets UniqueClass true; Class stays null because no
        // own tab entry was sent.
        assertTrue(after(s, "Self -> Class: ").contains("null | Level: -1 | UniqueClass: true"), "unique class on floor 7");
    }

    @Test
    void tabIsReadEveryTwentyTicks() throws Exception {
        // After 19 ticks the new entry is not read yet, so the flag is false; one more tick makes
        // 20 and it reads true. Blanking the entry shows the same delay: still true at 19 ticks
        // and false at 20.
        Session s = play("tab !a Crypts: 3\ntick 19\ntype /xa secretroom\ntick\ntype /xa secretroom\n"
                + "tab !a\ntick 19\ntype /xa secretroom\ntick\ntype /xa secretroom\n");
        assertEquals(List.of("false", "true", "true", "false"), after(s, "In Dungeon: "));
    }

    @Test
    void isNowReadyResetsTheRun() throws Exception {
        // Mort's is-now-ready line for Me clears the dungeon flag and UniqueClass together with
        // the boss phase, so bat 1 right after it does not alert. Once tick 20 re-reads the tab
        // the flag is back, UniqueClass stays false, and bat 2 raises the one title.
        Session s = play("pos 0 70 0\ntab Me [MVP+] Me (Mage XL)\ntab !a Crypts: 3\ntick 20\nchat The catacombs - Floor VII\n"
                + "chat Your Mage stats are doubled because you are the only player using this class!\nchat [BOSS] Maxor: hi\n"
                + "type /xa ticlass\nchat [NPC] Mort: Me is now ready!\ntype /xa ticlass\nbat 1 3 70 0\nstatus 1 3\nwait 350\n"
                + "tick 20\ntype /xa ticlass\nbat 2 3 70 0\nstatus 2 3\n");
        assertEquals(List.of("true", "false", "true"), after(s, "In Dungeon: "));
        assertEquals(List.of("true", "false", "false"), after(s, "UniqueClass: "));
        assertEquals(List.of("§cBat Dead!"), s.tagged("title"));
    }
}
