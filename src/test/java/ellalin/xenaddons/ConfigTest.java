package ellalin.xenaddons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

class ConfigTest {
    /**
     * Every debug command that shows something, then a tick and a render so titles and drawings
     * appear.
     */
    private static final String ALL_DEBUG = "join\ntype /xa title\ntype /xa gate\ntype /xa mask\ntype /xa petrule\n"
            + "type /xa ticlass\ntype /xa secretroom\ntype /xa pf\ntick\nrender\n";
    /**
     * P is GLFW 80, the Peek Key set in the file. After tick 300 the line has faded, so only the
     * peek draws it.
     */
    private static final String PEEK = "join\nchat hello\ntick 300\nrender\nhold P\ntick\nrender\nunhold P\n";

    @Test
    void configFileIsWrittenReadBackAndSavedAtExit() throws Exception {
        Session first = Session.run("join\n");
        JsonObject modules = modules(first);
        // A first run writes all 30 modules, each disabled and with a settings object.
        assertEquals(30, modules.size());
        modules.entrySet().forEach(e -> {
            assertFalse(e.getValue().getAsJsonObject().get("enabled").getAsBoolean(), e.getKey());
            assertTrue(e.getValue().getAsJsonObject().has("settings"), e.getKey());
        });
        for (String name : List.of("InvButtons", "ZguegAddons", "SecretRoutes", "Edit HUD", "Colors")) assertTrue(modules.has(name), name);
        assertEquals("Seconds", settings(modules, "Invisibility timer").get("Display Mode").getAsString());

        edit(first.dir, m -> {
            m.getAsJsonObject("Debug").addProperty("enabled", true);
            JsonObject timer = settings(m, "Invisibility timer");
            timer.addProperty("Display Mode", "Ticks");
            timer.addProperty("Proc Sound", "Bell");
            // Out of range on purpose; the next run clamps it to 5.
            timer.addProperty("Sound Volume", 99);
            settings(m, "Colors").addProperty("Menu Color", 0xFF00FF00);
            settings(m, "Peek Chat").addProperty("Peek Key", 80);
        });
        // the HUD editor is left without Esc: only the shutdown hook saves the new scale
        Session second = Session.run(first.dir, "join\ntype /xa procs bonzo\nrender\ntype /xa hud\ntick\nscroll 200 34 1\n");
        assertTrue(second.tagged("sound").contains("minecraft:block.note_block.bell 5.0 0.9"), "volume kept within 0..5");
        assertTrue(second.tagged("draw").stream().anyMatch(l -> l.startsWith("\"60t\"")), "ticks display");
        modules = modules(second);
        assertTrue(modules.getAsJsonObject("Debug").get("enabled").getAsBoolean());
        assertEquals(5.0, settings(modules, "Invisibility timer").get("Sound Volume").getAsDouble());
        assertEquals(0xFF00FF00, settings(modules, "Colors").get("Menu Color").getAsInt());
        assertEquals(80, settings(modules, "Peek Chat").get("Peek Key").getAsInt());
        assertEquals(1.05, settings(modules, "Pos Titles").get("HUD Scale").getAsDouble(), 1e-9);

        // Valid JSON but not an object, so every module reads its defaults.
        Files.writeString(first.dir.resolve("config/xenaddons_config.json"), "[]");
        Session third = Session.run(first.dir, "join\ntype /xa procs bonzo\nrender\n");
        assertTrue(third.tagged("sound").contains("minecraft:entity.experience_orb.pickup 2.0 0.9"), "default sound");
        assertTrue(third.tagged("draw").stream().anyMatch(l -> l.startsWith("\"3.000\"")), "seconds display");
        assertEquals("Seconds", settings(modules(third), "Invisibility timer").get("Display Mode").getAsString());
    }

    @Test
    void peekChatIsSwitchedOnAndOffThroughTheFile() throws Exception {
        Path dir = Files.createTempDirectory("xenaddons-config");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/xenaddons_config.json"),
                "{\"Modules\": {\"Peek Chat\": {\"enabled\": true, \"settings\": {\"Peek Key\": 80}}}}");
        Session on = Session.run(dir, PEEK);
        // The newest chat line is drawn at x 4, y 192.
        assertEquals(List.of("\"hello\" 4 192 #FFFFFFFF"), on.tagged("draw"), "faded line shown only while P is held");

        edit(dir, m -> m.getAsJsonObject("Peek Chat").addProperty("enabled", false));
        Session off = Session.run(dir, PEEK);
        assertEquals(List.of(), off.tagged("draw"));
        assertFalse(modules(off).getAsJsonObject("Peek Chat").get("enabled").getAsBoolean());
    }

    @Test
    void menuColorReachesTheThemeTwoSecondsLaterUnlessChangedBack() throws Exception {
        Path dir = Files.createTempDirectory("xenaddons-config");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/xenaddons_config.json"), "{\"Modules\": {\"Debug\": {\"enabled\": true}}}");
        // /xa, expand "Config GUI" and its Menu Color picker; the enabled Debug row below is filled with Theme.Primary
        Session s = Session.run(dir, "join\ntype /xa\ntick\nwait 400\nrender\nclick 151 24 1\nrelease 151 24 1\nwait 300\nrender\n"
                + "click 169 39\nrelease 169 39\nrender\n"
                // alpha to the middle, then back to full at once
                + "click 150 77\nrender\ndrag 200 77 50 0\nrender\nrelease 200 77\nwait 2600\ntick\nrender\nscreenshot cancel.png\n"
                // hue to green
                + "click 140 72\nrender\nrelease 140 72\nrender\nscreenshot before.png\nwait 2600\ntick\nrender\nscreenshot after.png\n");
        // The alpha was moved and set back within two seconds, so the theme never changed.
        assertEquals(0xA020F0, debugRow(dir, "cancel.png"));
        assertEquals(0xA020F0, debugRow(dir, "before.png"));
        int after = debugRow(dir, "after.png");
        // >> binds tighter than &, so this reads green and then red: mostly green.
        assertTrue((after >> 8 & 255) > 200 && (after >> 16 & 255) < 128, Integer.toHexString(after));
        // The saved colour keeps full alpha; the screenshot pixel had it masked off.
        assertEquals(0xFF000000 | after, settings(modules(s), "Colors").get("Menu Color").getAsInt());
    }

    @Test
    void debugCommandsRunOnlyWithDebugAndTheirToggleOn() throws Exception {
        Session off = Session.run(ALL_DEBUG);
        assertTrue(shown(off).isEmpty(), String.join("\n", shown(off)));

        edit(off.dir, m -> {
            m.getAsJsonObject("Debug").addProperty("enabled", true);
            // The keys are copied before writing. Only "/xa procs" stays on, and ALL_DEBUG never
            // uses it.
            List.copyOf(settings(m, "Debug").keySet()).forEach(k -> settings(m, "Debug").addProperty(k, k.equals("/xa procs")));
        });
        Session togglesOff = Session.run(off.dir, ALL_DEBUG);
        assertTrue(shown(togglesOff).isEmpty(), String.join("\n", shown(togglesOff)));

        edit(off.dir, m -> List.copyOf(settings(m, "Debug").keySet()).forEach(k -> settings(m, "Debug").addProperty(k, true)));
        Session on = Session.run(off.dir, ALL_DEBUG);
        String chat = String.join("\n", on.tagged("chat"));
        for (String line : List.of("Reached Test Point!", "Reminder Gate test triggered.", "Mask Reminder debug:",
                "Scanning player classes", "[SecretRoutes Debug]", "PF debug launched for SamplePlayer")) {
            assertTrue(chat.contains(line), line);
        }
        assertTrue(on.tagged("draw").stream().anyMatch(l -> l.startsWith("\"Golden Dragon\"")), "petrule title");
    }

    @Test
    void fileEntriesThatDoNotFitAreSkipped() throws Exception {
        Path dir = Files.createTempDirectory("xenaddons-config");
        Files.createDirectories(dir.resolve("config"));
        // Peek Chat is not an object and "Minutes" is not a mode. Both are skipped while Debug is
        // still read.
        Files.writeString(dir.resolve("config/xenaddons_config.json"), "{\"Modules\": {\"Peek Chat\": 5, "
                + "\"Invisibility timer\": {\"settings\": {\"Display Mode\": \"Minutes\"}}, \"Debug\": {\"enabled\": true}}}");
        Session s = Session.run(dir, "join\ntype /xa procs bonzo\nrender\ntype /xa gate\n");
        assertTrue(s.tagged("draw").stream().anyMatch(l -> l.startsWith("\"3.000\"")), "mode not among the modes is ignored");
        assertTrue(s.tagged("chat").stream().anyMatch(l -> l.endsWith("Reminder Gate test triggered.")), "entries after a skipped one are read");
        JsonObject modules = modules(s);
        assertEquals("Seconds", settings(modules, "Invisibility timer").get("Display Mode").getAsString());
        // The skipped Peek Chat entry leaves the key at -1, unbound.
        assertEquals(-1, settings(modules, "Peek Chat").get("Peek Key").getAsInt());

        // a file cut short by an interrupted save, or a value of another type, leaves the game starting
        for (String broken : List.of("{\"Modules\": {\"Debug\": {\"enabled\": tr", "{\"Modules\": {\"Debug\": {\"enabled\": {}}}}")) {
            Files.writeString(dir.resolve("config/xenaddons_config.json"), broken);
            Session started = Session.run(dir, "join\ntype /pcc\n");
            // /pcc working shows the game started; the rewritten file again lists all 30 modules.
            assertEquals(List.of("/chat party"), started.tagged("server"), broken);
            assertEquals(30, modules(started).size());
        }
    }

    // chat, titles, sounds and drawings: what the player would notice
    private static List<String> shown(Session s) {
        return s.lines.stream().filter(l -> l.matches("\\[(chat|title|sound|draw)\\] .*")).toList();
    }

    private static int debugRow(Path dir, String png) throws Exception {
        BufferedImage image = ImageIO.read(dir.resolve(png).toFile());
        // Window pixel inside the enabled Debug row, filled with the theme's primary colour.
        return image.getRGB(260, 167) & 0xFFFFFF;
    }

    private static JsonObject modules(Session s) throws Exception {
        return JsonParser.parseString(s.config()).getAsJsonObject().getAsJsonObject("Modules");
    }

    private static JsonObject settings(JsonObject modules, String module) {
        return modules.getAsJsonObject(module).getAsJsonObject("settings");
    }

    private static void edit(Path dir, Consumer<JsonObject> change) throws Exception {
        Path file = dir.resolve("config/xenaddons_config.json");
        JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        change.accept(root.getAsJsonObject("Modules"));
        // Compact JSON; the next run reads it the same as the pretty-printed file.
        Files.writeString(file, root.toString());
    }
}
