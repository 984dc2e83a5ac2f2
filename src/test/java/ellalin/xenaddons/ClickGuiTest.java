package ellalin.xenaddons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

// The config GUI (/xa) through the session runner. Scripts give points in ClickGUI's layout units as {x,y}:
// panels 240 wide from x 36, 18 apart, header at y 64..96, feature rows 32 high from y 96, settings
// start 8 + 20 (section title) below a row, widgets 4 apart. GUI scale 2, window 854x480.
class ClickGuiTest {
    /**
     * 427/828 ≈ 0.516 and 240/640 = 0.375, so the minimum is 0.375 and S = 0.375 × 0.6 = 0.225.
     * 427x240 is the 854x480 window at GUI scale 2.
     */
    private static final float S = Math.min(0.82f, Math.min(427f / 828f, 240f / 640f)) * 0.6f; // ClickGUI.uiScale
    /**
     * The window in layout units: LW ≈ 1897.8, LH ≈ 1066.7.
     */
    private static final float LW = 427 / S, LH = 240 / S;
    private static final int BG = 0x1E1E24, BG_LIGHT = 0x2D2D36, PRIMARY = 0xA020F0;
    // panel centres x: Misc 156, Dungeons 414, Dev 672; row i centre y: 112 + 32 i
    private static final String OPEN = "join\ntick\ntype /xa\ntick\nwait 400\nrender\n"; // past the open animation

    private static String layout(String script) {
        // "{414,432}" becomes "93.150 97.200". Locale.ROOT keeps a dot as the decimal point under
        // any default locale.
        return Pattern.compile("\\{([-\\d.]+),([-\\d.]+)}").matcher(script).replaceAll(m -> String.format(
                Locale.ROOT, "%.3f %.3f", Double.parseDouble(m.group(1)) * S, Double.parseDouble(m.group(2)) * S));
    }

    private static Session run(String script) throws Exception {
        return Session.run(layout(script));
    }

    // The window pixel (RGB) under a layout point
    private static int px(Session s, String png, double x, double y) throws Exception {
        BufferedImage img = ImageIO.read(s.dir.resolve(png).toFile());
        // Layout point × S × GUI scale 2 gives the window pixel, e.g. x 300 gives 135. The mask
        // drops alpha.
        return img.getRGB((int) (x * S * 2), (int) (y * S * 2)) & 0xFFFFFF;
    }

    private static JsonObject mod(Session s, String name) throws Exception {
        // Parses the config file as left at the end of the session.
        return JsonParser.parseString(s.config()).getAsJsonObject().getAsJsonObject("Modules").getAsJsonObject(name);
    }

    private static boolean on(Session s, String name) throws Exception {
        return mod(s, name).get("enabled").getAsBoolean();
    }

    @Test
    void openEachCommandOpensThreeSortedPanelsAndTheSearchBar() throws Exception {
        Session s = run("join\ntick\ntype /xa\nscreen\ntick\nscreen\nwait 400\nrender\nscreenshot o.png\nkey ESCAPE\n"
                + "type /Xa\ntick\nkey ESCAPE\ntype /xenaddons\ntick\nkey ESCAPE\ntype /Xenaddons\ntick\nrender\n"
                // Misc row 0, Dungeons row 11, Dev row 0
                + "click {156,112}\nclick {414,464}\nclick {672,112}\n");
        // Each /xa spelling opens ClickGUI one tick after the command, never at once.
        assertEquals(List.of("null", "ClickGUI", "ClickGUI", "null", "ClickGUI", "null", "ClickGUI", "null", "ClickGUI"), s.tagged("screen"));
        // The whole GUI is one NanoVG element covering 427x240.
        assertEquals(List.of("NanoVgGuiElementRenderState 0 0 427 240"), s.tagged("special").stream().distinct().toList());
        // 15 Misc rows, 12 Dungeons rows, 2 Dev rows ("Edit HUD" and "Custom Keybinds" left out)
        int[] rows = {15, 12, 2};
        for (int p = 0; p < 3; p++) {
            // Panel p's left edge is 36 + p × (240 + 18); +4 lands inside it.
            double left = 36 + p * 258 + 4;
            assertEquals(BG, px(s, "o.png", left, 67), "header " + p);
            // Row n spans 96 + 32n up to 128 + 32n, so 99 + 32(rows - 1) is inside the last row
            // and 99 + 32 × rows is the black below.
            assertEquals(BG_LIGHT, px(s, "o.png", left, 99 + 32 * (rows[p] - 1)), "last row " + p);
            assertEquals(0, px(s, "o.png", left, 99 + 32 * rows[p]), "below panel " + p);
        }
        // About 788.9, 1018.7: inside the search bar, left of centre and above the bottom edge.
        assertEquals(BG_LIGHT, px(s, "o.png", LW / 2 - 160, LH - 48), "search bar");
        // sorted by name; "Colors" is the Dev panel's first row ("Config GUI")
        assertTrue(on(s, "Bazaar AH Quick Search") && on(s, "SecretRoutes") && on(s, "Colors"));
        // Counts the pretty-printed form with a space. Exactly three means the clicks enabled
        // nothing else.
        assertEquals(3, s.config().split("\"enabled\": true").length - 1);
    }

    @Test
    void toggleLeftClickSwitchesTheModuleRightClickOpensSettings() throws Exception {
        // Reminder Gate is Dungeons row 10 (y 416..448); the drag to 0 0 only moves the mouse away
        Session s = run(OPEN + "click {414,432}\ndrag 0 0 0 0\nrender\nscreenshot t1.png\n"
                + "click {414,432} 1\ndrag 0 0 0 0\nwait 250\nrender\nscreenshot t2.png\n"
                + "click {414,432} 1\ndrag 0 0 0 0\nwait 250\nrender\nscreenshot t3.png\n");
        // Row 10 spans y 416..448, and an enabled row is filled with PRIMARY.
        assertEquals(PRIMARY, px(s, "t1.png", 300, 419));
        assertEquals(BG_LIGHT, px(s, "t1.png", 300, 451), "SecretRoutes row");
        // The opened settings now cover y 451, which was SecretRoutes' row.
        assertEquals(BG, px(s, "t2.png", 300, 451), "settings under the row");
        assertEquals(BG_LIGHT, px(s, "t3.png", 300, 451), "settings closed again");
        // the GUI was never closed: the file at exit holds the module's own state
        assertTrue(on(s, "Reminder Gate"));
    }

    @Test
    void eachKindOfSettingChangesItsValue() throws Exception {
        Session s = run(OPEN
                // Reminder Gate: text 500..522, switch 530..564, dropdown box 592..614, button 628..652
                + "click {414,432} 1\nwait 250\nrender\nrender\n"
                + "click {520,511}\nrelease {520,511}\nchar X\nkey BACKSPACE\nkey A 2\nkey C 2\nkey END\nkey V 2\nkey V 2\nkey V 2\nkey ESCAPE\nchar Z\nscreen\n"
                + "click {414,603}\nrender\nclick {414,681}\nrender\nclick {414,640}\nclick {501,547}\nclick {414,640}\n"
                + "click {414,432} 1\nwait 250\nrender\n"
                // Invisibility timer (row 4): switch 284..318, Display Mode 322..372, Proc Sound 376..426,
                // Sound Volume bar 457..463, Sound Pitch bar 505..511; the six hidden HUD settings take no room
                + "click {414,240} 1\nwait 250\nrender\nrender\n"
                + "click {414,357}\nrender\nclick {414,409}\nrender\n"
                + "click {414,460}\ndrag {900,460} 0 0\nrender\nrelease {900,460}\n"
                + "click {414,508}\ndrag 80 " + 508 * S + " 0 0\nrender\nrelease 80 " + 508 * S + "\n"
                // Config GUI (Dev row 0): preview 730..778 x 164..186, square 560..672 x 196..308, hue 316..326, alpha 338..348
                + "click {672,112} 1\nwait 250\nrender\nrender\nclick {754,175}\nrender\n"
                + "click {600,250}\ndrag {800,100} 0 0\nrender\nrelease {800,100}\n"
                + "click {600,321}\ndrag {400,321} 0 0\nrender\nrelease {400,321}\n"
                + "click {600,343}\ndrag {400,343} 0 0\nrender\nrelease {400,343}\n"
                // Peek Chat (Misc row 12): keybind 540..574
                + "click {156,496} 1\nwait 250\nrender\nrender\nclick {156,557}\nkey K\n");
        JsonObject gate = mod(s, "Reminder Gate").getAsJsonObject("settings");
        String text = "GATEEEEEE !!!!!!!";
        assertEquals(List.of(text), s.tagged("clipboard"));
        // Select-all and copy put the 17-character text on the clipboard. Three pastes at the end
        // make 4 × 17 = 68 characters, cut to 64.
        assertEquals((text + text + text + text).substring(0, 64), gate.get("Display Text").getAsString(), "pasted up to 64");
        // The Z typed after Esc did not reach the field either.
        assertEquals(List.of("ClickGUI", "ClickGUI"), s.tagged("screen"), "Esc only stopped the text field");
        assertEquals(false, gate.get("Enable Sound").getAsBoolean());
        assertEquals("Nuke Bomb", gate.get("Sound").getAsString());
        // Only the first button press played; the second came after the switch turned off.
        assertEquals(List.of("xenaddons:reminder_gate.nuke_bomb 8.0 1.0"), s.tagged("sound"), "Play Sound, then none once the switch is off");
        JsonObject invis = mod(s, "Invisibility timer").getAsJsonObject("settings");
        assertEquals("Ticks", invis.get("Display Mode").getAsString());
        // The drag to x 900 passes the bar's end, and the value stops at the maximum, 5.0.
        assertEquals(5.0, invis.get("Sound Volume").getAsDouble(), "kept in range");
        assertEquals(0.48, invis.get("Sound Pitch").getAsDouble(), "GUI x 80 is 0.239 of the bar: 2 decimals");
        assertEquals(0x00FF0000, mod(s, "Colors").getAsJsonObject("settings").get("Menu Color").getAsInt(), "red, alpha 0");
        // 75 is GLFW's K.
        assertEquals(75, mod(s, "Peek Chat").getAsJsonObject("settings").get("Peek Key").getAsInt(), "K");
    }

    @Test
    void searchKeepsMatchingFeaturesAndClearingShowsAll() throws Exception {
        // the search field is at the bottom centre: {894,1018} is inside it
        Session s = run(OPEN + "click {894,1018}\nrelease {894,1018}\nchar GaTe\ndrag 0 0 0 0\nrender\nscreenshot s1.png\nclick {414,112}\n"
                + "click {894,1018}\nrelease {894,1018}\nkey BACKSPACE\nkey BACKSPACE\nkey BACKSPACE\nkey BACKSPACE\ndrag 0 0 0 0\nrender\nscreenshot s2.png\n"
                + "click {414,112}\n");
        // "GaTe" matches regardless of case, and only Reminder Gate matches, so Misc shows no
        // rows.
        assertEquals(0, px(s, "s1.png", 42, 99), "Misc has no match");
        assertEquals(BG_LIGHT, px(s, "s1.png", 300, 99));
        assertEquals(0, px(s, "s1.png", 300, 131), "one Dungeons row");
        assertEquals(BG_LIGHT, px(s, "s2.png", 42, 99));
        assertEquals(BG_LIGHT, px(s, "s2.png", 300, 131));
        // Filtered, row 0 was Reminder Gate. After clearing, row 0 is AutoPet Rule Title.
        assertTrue(on(s, "Reminder Gate") && on(s, "AutoPet Rule Title"), "row 0 was Reminder Gate, then AutoPet");
    }

    @Test
    void panelsDragCollapseAndScroll() throws Exception {
        Session s = run(OPEN + "click {672,80}\ndrag {872,580} 0 0\nrender\nrelease {872,580}\n"
                + "click {156,80} 1\ndrag 0 0 0 0\nrender\nscreenshot p.png\nclick {872,612}\nclick {156,112}\n"
                // Invisibility timer and Reminder Gate open make Dungeons taller than the room above the search bar
                + "click {414,240} 1\nclick {414,432} 1\nwait 250\nrender\nrender\n"
                + "scroll {414,300} -1\nscroll {414,300} -1\nrender\nclick {414,120}\n");
        // {872,612} is Dev row 0 moved by 200, 500: 672 + 200 and 112 + 500.
        assertEquals(0, px(s, "p.png", 558, 67), "Dev left its place");
        assertEquals(BG, px(s, "p.png", 758, 567), "Dev header moved by 200, 500");
        assertEquals(0, px(s, "p.png", 42, 99), "Misc collapsed");
        assertTrue(on(s, "Colors"), "Dev row 0 at its new place");
        assertTrue(!on(s, "Bazaar AH Quick Search"), "collapsed rows take no clicks");
        // the wheel turned down scrolls to later rows, 16 a notch: y 120 is now Bat Death Alert
        assertTrue(on(s, "Bat Death Alert") && !on(s, "AutoPet Rule Title"));
    }

    @Test
    void hudButtonOpensTheHudEditor() throws Exception {
        // the Mask proc alert moved by 30, 30, then Esc back to ClickGUI and Esc: the GUI's save keeps the new place
        Session s = run(OPEN + "click {1103,1018}\ntick\nrender\nclick 170 130\ndrag 200 160 30 30\nrelease 200 160\n"
                + "key ESCAPE\nkey ESCAPE\ntype /xa procs bonzo\ntick\nrender\n");
        assertEquals(List.of("ClickGUI", "HudEditorScreen", "ClickGUI", "null"), s.tagged("screen"));
        JsonObject timer = mod(s, "Invisibility timer").getAsJsonObject("settings");
        assertEquals(30, timer.get("Alert HUD Offset X").getAsDouble());
        assertEquals(150, timer.get("Alert HUD Y").getAsDouble());
        assertTrue(s.tagged("draw").contains("\"Bonzo\" 180 148 #FFFF2B2B"));
    }

    @Test
    void escClosesAndSaves() throws Exception {
        // Debug is Dev row 1
        Session s = run(OPEN + "click {672,144}\nkey ESCAPE\nrender\n");
        assertEquals(List.of("ClickGUI", "null"), s.tagged("screen"));
        // Only the render before Esc drew the GUI.
        assertEquals(1, s.tagged("special").size(), "nothing drawn after closing");
        assertTrue(on(s, "Debug"));
    }

    @Test
    void keybindTakesAMouseButtonAndEscUnbindsWithoutClosing() throws Exception {
        String peek = OPEN + "click {156,496} 1\nwait 250\nrender\nrender\nclick {156,557}\n";
        Session s = run(peek + "click {156,557} 2\n");
        assertEquals(-98, mod(s, "Peek Chat").getAsJsonObject("settings").get("Peek Key").getAsInt(), "mouse button 2");
        // Reuses s.dir, so this run starts from the file the first run saved.
        s = Session.run(s.dir, layout(peek + "key ESCAPE\nscreen\n"));
        assertEquals(List.of("ClickGUI", "ClickGUI"), s.tagged("screen"));
        // Esc stores -1, the unbound value, and the GUI stays open.
        assertEquals(-1, mod(s, "Peek Chat").getAsJsonObject("settings").get("Peek Key").getAsInt());
    }
}
