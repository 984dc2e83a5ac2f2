/*
 * Drives the HUD editor and the HUD modules through scripted sessions, then checks their draw,
 * fill, sound, screen and chat lines and the settings saved into the config file. play writes a
 * config with Debug enabled plus any module fragments made by on(), then runs the script in that
 * directory. The editor test moves, nudges, scales and resets components with click, drag, key and
 * scroll lines, then reopens the same directory to check that Reset all restores the defaults. The
 * other tests each enable one module and step its triggers with tick, wait, chat, pos, player and
 * helmet lines.
 */
package ellalin.xenaddons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

// The HUD editor (/xa hud) and the HUD features it places, played from session scripts.
class HudTest {
    /**
     * A tab entry with a Crypts line puts the player in a dungeon once the tab is next read, so
     * scripts follow it with at least 20 ticks.
     */
    private static final String DUNGEON = "tab !A Crypts: 0\n";

    // a run directory whose config enables the named modules (and the Debug commands), then the script
    private static Session play(String modules, String script) throws Exception {
        Path dir = Files.createTempDirectory("xa-hud");
        Files.createDirectories(dir.resolve("config"));
        // The modules string is spliced in after the Debug entry, so every fragment must begin
        // with a comma, as on() produces.
        Files.writeString(dir.resolve("config/xenaddons_config.json"), "{\"Modules\":{\"Debug\":{\"enabled\":true}" + modules + "}}");
        return Session.run(dir, script);
    }

    private static String on(String name) {
        // Produces ,"Name":{"enabled":true} for splicing into play's Modules object.
        return ",\"" + name + "\":{\"enabled\":true}";
    }

    // the [draw] lines of a text, from the text on
    private static List<String> draws(Session s, String text) {
        // Draw lines begin with the quoted text, so passing the text, its closing quote and a
        // position fixes the exact place, while a bare prefix matches any draw that starts with
        // it.
        return s.tagged("draw").stream().filter(l -> l.startsWith("\"" + text)).collect(Collectors.toList());
    }

    private static JsonObject settings(Session s, String module) throws Exception {
        // Reads the config as the session left it on disk; if the module or its settings object is
        // absent, getAsJsonObject yields null and the chained call fails.
        return JsonParser.parseString(s.config()).getAsJsonObject().getAsJsonObject("Modules")
                .getAsJsonObject(module).getAsJsonObject("settings");
    }

    private static void assertSetting(Session s, String module, String setting, double value) throws Exception {
        // The settings are compared as doubles within 1e-9, which covers values such as the 4.05
        // scale.
        assertEquals(value, settings(s, module).get(setting).getAsDouble(), 1e-9, module + " " + setting);
    }

    @Test
    void hudEditorPlacesTheSevenComponentsAndTheModulesDrawThere() throws Exception {
        // The first drag by 3, 2 is undone with key R and modifier 3. The second drag moves Pos
        // Titles by 50, 30, and Players Leaped is dragged far off to the top left. The others are
        // clicked and then nudged with arrow keys or scrolled. G and Ctrl+G toggle grid and snap,
        // F1 shows the key help, and ESCAPE closes the editor before /xa title and /xa procs bonzo
        // test the new places.
        Session s = play("", "join\ntype /xa hud\ntick\nrender\n"
                // Ctrl+Shift+R puts a moved component back
                + "click 200 34\ndrag 203 36 3 2\nrelease 203 36\nrender\nkey R 3\nrender\n"
                + "click 200 34\ndrag 250 64 50 30\nrelease 250 64\n"
                + "click 200 72\ndrag -500 -500 -700 -572\nrelease -500 -500\n"
                + "click 210 104\nrelease 210 104\nrender\nkey RIGHT\nkey RIGHT 1\nkey DOWN 1\n"
                + "click 200 130\nrelease 200 130\nrender\nscroll 200 130 1\n"
                + "click 300 88\nrelease 300 88\nrender\nkey H\nkey V\n"
                + "click 130 135\nrelease 130 135\nrender\nkey UP\nrender\nkey R\nrender\n"
                + "key G\nkey G 2\nkey F1\nrender\nclick 370 200\nrender\nkey ESCAPE\n"
                + "type /xa title\ntype /xa procs bonzo\ntick\nrender\n");
        for (String label : List.of("Pos Titles", "AutoPet Title", "Players Leaped", "Invisibility timer", "Mask proc alert",
                "Reminder Gate", "Spotify Overlay")) {
            assertTrue(s.tagged("draw").stream().anyMatch(l -> l.startsWith("\"" + label + "\" ")), label);
        }
        // Pos Titles' label moves from its default 162, 30 by the 3, 2 drag to 165, 32, which the
        // second expected entry shows after key R. key UP lifts AutoPet Title from y 100 to 99,
        // and its key R puts it back to 100.
        assertEquals(List.of("Pos Titles | x=165 y=32 | scale=1.00", "Pos Titles | x=162 y=30 | scale=1.00",
                "AutoPet Title | x=116 y=100 | scale=2.50", "AutoPet Title | x=116 y=99 | scale=2.50",
                "AutoPet Title | x=116 y=100 | scale=2.50", "AutoPet Title | x=116 y=100 | scale=2.50"),
                s.tagged("draw").stream().filter(l -> l.startsWith("\"Pos Titles |") || l.startsWith("\"AutoPet Title |"))
                        .map(l -> l.substring(1, l.indexOf('"', 1))).collect(Collectors.toList()));
        // the "Reset all" button's outline
        assertTrue(s.tagged("fill").containsAll(List.of("297 214 417 215 #FFE07070", "297 229 417 230 #FFE07070",
                "297 215 298 229 #FFE07070", "416 215 417 229 #FFE07070")));
        // The grid switched on by key G draws translucent white fills.
        assertTrue(s.tagged("fill").stream().anyMatch(l -> l.endsWith("#33FFFFFF")), "grid");
        // The F1 help lines are expected at x 17, ten pixels apart, in the same colour.
        assertEquals(List.of("\"G: toggle grid\" 17 117 #FF7CFF8A"), draws(s, "G: toggle grid"));
        assertEquals(List.of("\"Ctrl + G: toggle snap\" 17 127 #FF7CFF8A"), draws(s, "Ctrl + G"));
        // ESCAPE closes the editor, so the last screen line reads null.
        assertEquals("null", s.tagged("screen").get(s.tagged("screen").size() - 1));

        // HUD Y is 30 by default, as the reset check below shows, and the 30-pixel drag makes it
        // 60.
        assertSetting(s, "Pos Titles", "HUD Offset X", 50);
        assertSetting(s, "Pos Titles", "HUD Y", 60);
        // The drag of -700, -572 ends at offset X -159 and HUD Y 0, so the component is held at
        // the screen's edge rather than following the mouse.
        assertSetting(s, "Players Leaped", "HUD Offset X", -159);
        assertSetting(s, "Players Leaped", "HUD Y", 0);
        assertSetting(s, "Invisibility timer", "HUD Offset X", 9);
        assertSetting(s, "Invisibility timer", "HUD Y", 108);
        // Alert HUD Scale is 4.0 by default, as the reset check shows, and is stored as a
        // fraction.
        assertSetting(s, "Invisibility timer", "Alert HUD Scale", 4.05);
        assertSetting(s, "Spotify Overlay", "HUD Offset X", -87);
        assertSetting(s, "Spotify Overlay", "HUD Y", 115);
        assertSetting(s, "AutoPet Rule Title", "HUD Offset Y", -20);
        // the modules draw at the new places
        assertEquals(1, draws(s, "DebugPlayer (M) Reached Test Point!\" 158 60 ").size());
        // /xa procs bonzo starts the timer at 3.000, and one tick of 0.050 leaves 2.950, drawn at
        // the moved place 207 108.
        assertEquals(List.of("\"2.950\" 207 108 #FF45E164"), draws(s, "2.950"));

        // "Reset all" puts every component back
        Session r = Session.run(s.dir, "join\ntype /xa hud\ntick\nclick 350 222\nkey ESCAPE\n");
        // The second session reuses s.dir, so it starts from the first run's saved layout before
        // Reset all, clicked at 350 222, restores the defaults.
        assertSetting(r, "Pos Titles", "HUD Y", 30);
        assertSetting(r, "Players Leaped", "HUD Offset X", 0);
        assertSetting(r, "Invisibility timer", "Alert HUD Scale", 4.0);
        assertSetting(r, "Spotify Overlay", "HUD Y", 84);
    }

    @Test
    void invisibilityTimerCountsDownAfterAProcInADungeon() throws Exception {
        String bonzo = "chat Your ⚚ Bonzo's Mask saved your life!\n";
        // The first Bonzo line comes before the dungeon and shows nothing. Each tick takes 0.050,
        // so 30 ticks bring 3.000 to 1.500 and 16 more to 0.700. The repeated Bonzo line does not
        // restart it, and after 14 more ticks it reaches 0 and nothing is drawn. Spirit then
        // Phoenix restart it under the Phoenix label, and 21 ticks later it reads 1.950.
        Session s = play(on("Invisibility timer"), "join\n" + bonzo + DUNGEON + "tick 20\n" + bonzo + "render\n"
                + "tick 30\nrender\ntick 16\nrender\n" + bonzo + "tick 14\nrender\n"
                + "chat Second Wind Activated! Your Spirit Mask saved your life!\n"
                + "chat Your Phoenix Pet saved you from certain death!\nrender\ntick 21\nrender\ntick\nrender\n"
                + "type /xa procs\ntype /xa procs pheonix\ntype /xa procs foo\nrender\n");
        // Keeps timer values of the form d.ddd and the three mask labels.
        List<String> shown = s.tagged("draw").stream().filter(l -> l.matches("\"(\\d\\.\\d{3}|Bonzo|Spirit|Phoenix)\".*"))
                .collect(Collectors.toList());
        // The colour follows the time left: green at 3.000, 1.950 and 1.900, yellow at 1.500, red
        // at 0.700. The mask label is drawn in red under the timer.
        assertEquals(List.of("\"3.000\" 198 100 #FF45E164", "\"Bonzo\" 152 120 #FFFF2B2B",
                "\"1.500\" 198 100 #FFFFD54A", "\"0.700\" 198 100 #FFFF2B2B",
                "\"3.000\" 198 100 #FF45E164", "\"Phoenix\" 128 120 #FFFF2B2B",
                "\"1.950\" 198 100 #FF45E164", "\"Phoenix\" 128 120 #FFFF2B2B", "\"1.900\" 198 100 #FF45E164",
                "\"3.000\" 198 100 #FF45E164", "\"Phoenix\" 128 120 #FFFF2B2B"), shown);
        // Bonzo, Spirit, Phoenix, /xa procs, /xa procs pheonix: not the repeat, not outside the dungeon
        assertEquals(5, s.tagged("sound").stream().filter(l -> l.equals("minecraft:entity.experience_orb.pickup 2.0 0.9")).count());
        assertTrue(s.tagged("chat").contains("§8[§6XenAddons§8] §cUsage: /xa procs <spirit|bonzo|phoenix>"));
    }

    @Test
    void maskReminderShowsOnceARunWithoutAMask() throws Exception {
        String device = "chat Someone completed a device! (1/7)\n";
        // The reminder shows for 20 ticks (still drawn after 19, gone after 20) and only once per
        // run, so the lever line does not bring it back. Leaving the dungeon and entering again
        // starts a new run. Bonzo's Mask, or a helmet line carrying SPIRIT_MASK, counts as wearing
        // a mask. With a plain hat nothing shows at 0 0 0, and the reminder appears on the next
        // device line back at 100 120 80.
        Session s = play(on("Mask Reminder"), "join\n" + DUNGEON + "pos 100 120 80\ntick 21\n"
                + "chat [BOSS] Goldor: Who dares trespass into my domain?\nrender\ntick 19\nrender\ntick\nrender\n"
                + "chat Someone activated a lever! (1/8)\nrender\n"
                + "tab !A Nothing\ntick 20\n" + DUNGEON + "tick 21\n"
                + "helmet Bonzo's Mask\nchat Someone activated a terminal! (1/7)\nrender\n"
                + "helmet Fancy Hat SPIRIT_MASK\n" + device + "render\n"
                + "helmet Fancy Hat\npos 0 0 0\ntick\n" + device + "render\npos 100 120 80\ntick\n" + device + "render\n"
                + "helmet Bonzo's Mask\ntype /xa mask\ntype /xa mask has\ntype /xa mask nomask\n");
        // Three draws in all: two from the first run and one from the second.
        assertEquals(3, draws(s, "⚠ MASK NOT EQUIPPED! ⚠\" 15 60 #FFFF5555").size());
        String p = "§8[§6XenAddons§8] §eMask Reminder debug: ";
        assertEquals(List.of(p + "mask detected, no notification.", p + "simulated MASK equipped (no notification).",
                p + "simulated NO MASK, notification triggered."),
                s.tagged("chat").stream().filter(l -> l.startsWith(p)).collect(Collectors.toList()));
    }

    @Test
    void playersLeapedCountsThePlayersInTheNextRegion() throws Exception {
        // The count is taken over the four other players and depends on the local class and
        // position. As Mage at 53 110 131 it counts those near 60 120 130; as Healer at 2 110 100
        // it counts those near 10 120 100; as Berserk nothing is drawn.
        Session s = play(on("Players Leaped"), "join Player\n" + DUNGEON + "tab Player [MVP+] Player (Mage XL)\n"
                + "pos 53 110 131\nplayer B 60 120 130\nplayer C 61 120 130\nplayer D 62 120 130\nplayer E 63 120 130\n"
                + "tick 21\nrender\nplayer E 0 0 0\ntick\nrender\n"
                + "tab Player [MVP+] Player (Healer XL)\npos 2 110 100\n"
                + "player B 10 120 100\nplayer C 10 120 101\nplayer D 10 120 102\ntick 21\nrender\nplayer D 0 0 0\ntick\nrender\n"
                + "tab Player [MVP+] Player (Berserk XL)\ntick 20\nrender\n");
        String blue = "#FF5555FF@", red = "#FFAA0000@0 #FF5555FF@";
        // When the count has just fallen, as with 3/4 after E leaves and 2/4 after D leaves, the
        // first character is dark red and the rest blue; otherwise the whole number is blue.
        assertEquals(List.of("\"4/4 Players Leaped\" 159 68 #FFFFFFFF " + blue + "0", "\"3/4 Players Leaped\" 159 68 #FFFFFFFF " + red + "1",
                "\"3/4 Players Leaped\" 159 68 #FFFFFFFF " + blue + "0", "\"2/4 Players Leaped\" 159 68 #FFFFFFFF " + red + "1"),
                s.tagged("draw").stream().filter(l -> l.contains("Players Leaped")).collect(Collectors.toList()));
    }

    @Test
    void reminderGateShowsWhenALeverPhaseStarts() throws Exception {
        // The lever line before the dungeon is ignored. Inside, a lever line counting 1 starts a
        // phase whose warning lasts 100 ticks (drawn after 99, gone after 100) and sounds once;
        // the (2/7) lever line starts nothing.
        Session s = play(on("Reminder Gate"), "join\nchat Name activated a lever! (1/8)\n" + DUNGEON + "pos 100 120 80\ntick 22\n"
                + "chat Name activated a lever! (1/8)\nrender\ntick 99\nrender\ntick\nrender\n"
                + "chat Name activated a lever! (1/7)\nrender\nchat The gate has been destroyed!\nrender\n"
                + "chat Name activated a lever! (2/7)\nrender\ntype /xa gate\nrender\n");
        // Four draws and three sounds come from the (1/8) and (1/7) phase starts and from /xa
        // gate.
        assertEquals(4, draws(s, "GATEEEEEE !!!!!!!\" 0 80 #FFFF5555").size());
        assertEquals(List.of("xenaddons:reminder_gate.fah 8.0 1.0", "xenaddons:reminder_gate.fah 8.0 1.0",
                "xenaddons:reminder_gate.fah 8.0 1.0"), s.tagged("sound"));
        assertTrue(s.tagged("chat").contains("§8[§6XenAddons§8] §eReminder Gate test triggered."));

        // destroyed behind a dozen lines while the module was off: entering a region reads it back from the chat
        s = play("", "join\n" + DUNGEON + "tick 21\n" + "chat earlier line\n".repeat(12) + "chat The gate has been destroyed!\n"
                + "type /xa gate\ntick 81\npos 100 120 80\ntick\nchat Name activated a lever! (1/8)\nrender\n");
        // The destroyed line sits twelve chat lines back, and the lever line after entering the
        // region brings no warning.
        assertEquals(List.of(), draws(s, "GATEEEEEE"));
        assertEquals(List.of("xenaddons:reminder_gate.fah 8.0 1.0"), s.tagged("sound"), "only /xa gate's");
    }

    @Test
    void posTitlesAnnounceATeammateAtAPositionOnce() throws Exception {
        String tick = "tick\nwait 500\ntick\n";
        // Bob reaching 108 120 94 is announced once; his return and his own at ss message add
        // nothing, while Cat's at ss message announces Cat. The letters A and T come from the
        // classes in the tab lines.
        Session s = play(on("Pos Titles"), "join Player\n" + DUNGEON + "tab Player [MVP+] Player (Mage XL)\n"
                + "tab Bob [MVP+] Bob (Archer XL)\ntab Cat [MVP+] Cat (Tank XL)\nplayer Bob 0 0 0\ntick 21\n"
                + "player Bob 108 120 94\n" + tick + "render\nplayer Bob 0 0 0\ntick\nplayer Bob 108 120 94\ntick\n"
                + "chat Party > [MVP+] Bob: at ss\nchat Party > [MVP+] Cat: at ss\n" + tick + "render\n"
                + "type /xa title\n" + tick + "render\n");
        String p = "§8[§6XenAddons§8] §e";
        assertEquals(List.of(p + "Bob (A) At SS!", p + "Cat (T) At SS!", p + "DebugPlayer (M) Reached Test Point!"),
                s.tagged("chat").stream().filter(l -> l.startsWith(p)).collect(Collectors.toList()));
        assertEquals(List.of("\"Bob (A) At SS!\" 171 30 #FFFFFFFF #FFFFAA00@0 #FFFFFF55@8"), draws(s, "Bob (A)"));
        assertEquals(List.of("\"Cat (T) At SS!\" 171 30 #FFFFFFFF #FF55FF55@0 #FFFFFF55@8"), draws(s, "Cat (T)"));
        assertEquals(1, draws(s, "DebugPlayer (M) Reached Test Point!\" 108 30").size());
        // Three titles at five harp notes each give 15.
        assertEquals(15, s.tagged("sound").stream().filter(l -> l.equals("minecraft:block.note_block.harp 0.7 1.6")).count());
    }

    @Test
    void autoPetRuleTitleIsDrawnAsTheHudEditorPreviewsIt() throws Exception {
        Session s = play(on("AutoPet Rule Title"), "join\nchat §cAutopet §eequipped your §7[Lvl 100] §6Golden Dragon§e! §a§lVIEW RULE\n"
                + "render\ntick 39\nrender\ntick\nrender\ntype /xa petrule\nrender\ntype /xa hud\ntick\nrender\n");
        // twice from the message, once from /xa petrule, once as the editor's preview: 40 ticks each, all in one place
        assertEquals(List.of("\"Golden Dragon\" 115 100 #FFFFAA00", "\"Golden Dragon\" 115 100 #FFFFAA00",
                "\"Golden Dragon\" 115 100 #FFFFAA00", "\"Golden Dragon\" 115 100 #FFFFAA00"), draws(s, "Golden Dragon"));
        // The Autopet label at 182 125 comes with each of the four titles.
        assertEquals(4, draws(s, "Autopet\" 182 125 #FFFF5555").size());
    }

    @Test
    void reminderGateSoundSettingPicksEachRegisteredSound() throws Exception {
        String[][] sounds = {{"Nuke Bomb", "nuke_bomb"}, {"Android Meme", "android_meme"}, {"Pump Shotgun", "pump_shotgun"},
                {"Knocked", "knocked"}, {"Hog Rider", "hog_rider"}, {"Airhorn", "airhorn"}};
        // Each sound name gets a fresh run directory, so only that one setting differs; /xa gate
        // plays it at volume 8.0 and pitch 1.0.
        for (String[] sound : sounds) {
            Session s = play(",\"Reminder Gate\":{\"enabled\":true,\"settings\":{\"Sound\":\"" + sound[0] + "\"}}", "join\ntype /xa gate\n");
            // the game plays only events that assets/xenaddons/sounds.json names with an existing file
            assertEquals(List.of("xenaddons:reminder_gate." + sound[1] + " 8.0 1.0"), s.tagged("sound"), sound[0]);
        }
    }

    @Test
    void ticksModeTheLocalPlayersOwnPositionAndDisabledModules() throws Exception {
        // In Ticks mode the 3-second Phoenix timer shows as 60t (3 × 20 ticks). AutoPet Rule Title
        // is not enabled here, so its message draws nothing.
        Session s = play(",\"Invisibility timer\":{\"enabled\":true,\"settings\":{\"Display Mode\":\"Ticks\"}}" + on("Pos Titles"),
                "join Player\n" + DUNGEON + "tab Player [MVP+] Player (Mage XL)\ntab Bob [MVP+] Bob (Archer XL)\n"
                        + "pos 108 120 94\nplayer Bob 108 120 94\ntick 21\n"
                        + "chat Your Phoenix Pet saved you from certain death!\nrender\n"
                        + "chat Autopet equipped your [Lvl 100] Golden Dragon! VIEW RULE\n"
                        + "chat Party > [MVP+] Bob: at ss\ntick\nwait 300\ntick\nrender\n");
        assertEquals(List.of("\"60t\" 204 100 #FF45E164"), draws(s, "60t"));
        assertEquals(List.of(), draws(s, "Golden Dragon"));
        // With the local player standing at the same point as Bob, neither Bob's position nor his
        // at ss message brings a title or a harp note.
        assertEquals(List.of(), draws(s, "Bob (A)"));
        assertTrue(s.tagged("sound").stream().noneMatch(l -> l.contains("harp")));
    }
}
