/*
 * Starts a local HttpServer before each test and points the mod's cosmetics, update and item URLs
 * at its routes, through the three properties play passes to Session.run. The tests then check the
 * log and chat lines for each service's success and fallback. route registers a handler that can
 * hold back its answer until other paths have answered, using one CountDownLatch per path in
 * answered. This fixes the order in which the parallel start-up requests finish, and stopServer
 * releases every latch so no handler stays blocked.
 */
package ellalin.xenaddons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Cosmetics, the update check, the SkyBlock items and Custom Hyperion Sound, with the outside servers on this machine.
class ServicesTest {
    /**
     * The bundled fallback holds zero players, so after it chat names stay unchanged.
     */
    private static final String BUNDLED = "INFO XenAddons: Loaded cosmetics snapshot from bundled fallback resource "
            + "/assets/xenaddons/visual/cosmeticPeople.json (0 players)";
    /**
     * The cosmetics snapshot replaces names it knows with their display names, with & turned into
     * §, so this one chat line shows which players were loaded.
     */
    private static final String NAMES = "join\nchat Ghost Amy Ben Cal Callum Dan Eve Zed\n";
    /**
     * One digit short of a full UUID; the tests append 1 to 4 to make distinct keys.
     */
    private static final String UUID = "00000000-0000-0000-0000-00000000000";

    private HttpServer server;
    private String none; // a service that is not part of the test: 404
    /**
     * One latch per path, counted down once that path has sent its answer.
     */
    private final Map<String, CountDownLatch> answered = new ConcurrentHashMap<>();

    @BeforeEach
    void startServer() throws IOException {
        // Port 0 takes any free port, and route reads it back to build the URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a handler wait on its latches without holding up the other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        none = route("/none", 404, "no");
    }

    @AfterEach
    void stopServer() {
        // Releases latches for paths that never answered, such as /never, so handler threads still
        // waiting can end before the server stops.
        answered.values().forEach(CountDownLatch::countDown);
        server.stop(0);
    }

    private CountDownLatch answered(String path) {
        // computeIfAbsent makes the waiting handler and the answering one share the same latch,
        // whichever asks first.
        return answered.computeIfAbsent(path, p -> new CountDownLatch(1));
    }

    // path answers status and body, once the paths in `after` have answered (the start-up services run in parallel)
    private String route(String path, int status, String body, String... after) {
        server.createContext(path, ex -> {
            try {
                // Each wait is capped at 10 seconds, and the await result is ignored, so the
                // handler answers anyway after a timeout.
                for (String a : after) answered(a).await(10, TimeUnit.SECONDS);
                // Puts this reply 300 ms after the last awaited answer.
                if (after.length > 0) Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, b.length);
            ex.getResponseBody().write(b);
            ex.close();
            // Counted down only after the response is closed, so paths waiting on this one are
            // released after this answer has gone out.
            answered(path).countDown();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    // A run whose config file holds these modules, with the three service URLs
    private static Session play(String modules, String script, String cosmetics, String update, String items) throws Exception {
        Path dir = Files.createTempDirectory("xenaddons-services");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/xenaddons_config.json"), "{\"Modules\":{" + modules + "}}");
        // Each service URL reaches the mod as a property, so every run talks only to this server.
        return Session.run(dir, script, "xenaddons.cosmetics.api.url=" + cosmetics, "xenaddons.update.url=" + update,
                "xenaddons.items.api.url=" + items);
    }

    private static String modVersion() throws IOException {
        // Reads the version from the build output, so the test expects target/classes to exist.
        return JsonParser.parseString(Files.readString(Path.of("target/classes/fabric.mod.json"))).getAsJsonObject().get("version").getAsString();
    }

    @Test
    void cosmeticsComeFromTheApiElseFromTheBundledFile() throws Exception {
        // Amy's entry gives one player, and Amy shows as §aAmelia in chat.
        String api = route("/c", 200, "{\"version\":2,\"players\":{\"" + UUID + "1\":{\"username\":\"Amy\",\"displayName\":\"&aAmelia\"}}}");
        Session s = play("", NAMES, api, route("/u", 500, "no"), route("/i", 500, "no"));
        assertTrue(s.tagged("log").contains("INFO XenAddons: Loaded cosmetics snapshot from API " + api + " (1 players)"));
        assertEquals(List.of("Ghost §aAmelia Ben Cal Callum Dan Eve Zed"), s.tagged("chat"));

        // The API answering 500 (and the update and item servers failing): the bundled file, and nothing in chat but the game's
        String failing = route("/c500", 500, "oops", "/u2", "/i2");
        // The failing cosmetics route waits until the update and item routes have answered with
        // 500.
        s = play("", NAMES, failing, route("/u2", 500, "no"), route("/i2", 500, "no"));
        assertTrue(s.tagged("log").containsAll(List.of(BUNDLED,
                "WARN XenAddons: Failed to load cosmetics from API " + failing + ", using bundled fallback resource")));
        assertTrue(s.tagged("log").stream().anyMatch(l -> l.startsWith("WARN XenAddons: Failed to check for updates at")));
        assertEquals(List.of("Ghost Amy Ben Cal Callum Dan Eve Zed"), s.tagged("chat"));
    }

    @Test
    void snapshotParserTakesBothFormatsAndSkipsBadEntries() throws Exception {
        // Normalized: a bad UUID and a non-object player skipped; scale partly given, not an object, or absent
        String normalized = route("/n", 200, "{\"version\":3,\"players\":{\"not-a-uuid\":{\"username\":\"Ghost\",\"displayName\":\"x\"},"
                + "\"" + UUID + "1\":\"text\",\"" + UUID + "2\":{\"username\":\"Amy\",\"displayName\":\"&aAmelia\",\"scale\":{\"y\":2}},"
                + "\"" + UUID + "3\":{\"username\":\"Ben\",\"displayName\":\"&bBenny\",\"scale\":\"big\"},"
                + "\"" + UUID + "4\":{\"username\":\"Cal\",\"aliases\":[\"Callum\"],\"displayName\":\"&cCalvin\"}}}");
        // Of the five entries only UUIDs 2, 3 and 4 load: not-a-uuid is skipped and entry 1 is a
        // string. A partial or malformed scale still keeps its player. Cal's alias Callum also
        // maps to Calvin, so both names turn into §cCalvin.
        Session s = play("", NAMES, normalized, none, none);
        assertTrue(s.tagged("log").contains("INFO XenAddons: Loaded cosmetics snapshot from API " + normalized + " (3 players)"));
        assertEquals(List.of("Ghost §aAmelia §bBenny §cCalvin §cCalvin Dan Eve Zed"), s.tagged("chat"));

        // Legacy flat form: pseudo, name, sizeX/Y/Z (or x/y/z), partly given
        String legacy = route("/l", 200, "{\"" + UUID + "1\":{\"pseudo\":\"Dan\",\"name\":\"&dDanny\",\"sizeX\":0.5,\"sizeZ\":3},"
                + "\"" + UUID + "2\":{\"pseudo\":\"Eve\",\"name\":\"&eEvelyn\",\"x\":2},\"zed\":{\"pseudo\":\"Zed\",\"name\":\"Z\"}}");
        // Dan and Eve load from pseudo and name, and the zed key, which is not a UUID, is skipped,
        // giving 2 players.
        s = play("", NAMES, legacy, none, none);
        assertTrue(s.tagged("log").contains("INFO XenAddons: Loaded cosmetics snapshot from API " + legacy + " (2 players)"));
        assertEquals(List.of("Ghost Amy Ben Cal Callum §dDanny §eEvelyn Zed"), s.tagged("chat"));

        // Malformed: players not an object
        s = play("", NAMES, route("/m", 200, "{\"players\":5}"), none, none);
        // A players value that is not an object sends the load to the bundled file.
        assertTrue(s.tagged("log").contains(BUNDLED));
        assertEquals(List.of("Ghost Amy Ben Cal Callum Dan Eve Zed"), s.tagged("chat"));
    }

    @Test
    void updateCheckSaysOnceWhenAnotherVersionIsOut() throws Exception {
        String version = modVersion();
        // The cosmetics route holds its 404 until /v has answered. After disconnect and rejoin the
        // notice is not repeated, and the trailing newline of 9.9.9 does not reach the message.
        Session s = play("", "join\ntick\ndisconnect\njoin\n", route("/c", 404, "no", "/v"), route("/v", 200, "9.9.9\n"), none);
        assertEquals(List.of("§8[§6XenAddons§8] §eA new XenAddons version is available: 9.9.9 (you have " + version + ")"), s.tagged("chat"));

        // A matching version puts nothing in chat and only logs the latest version.
        s = play("", "join\ntick\n", route("/c2", 404, "no", "/same"), route("/same", 200, version), none);
        assertEquals(List.of(), s.tagged("chat"));
        assertTrue(s.tagged("log").contains("INFO XenAddons: Latest XenAddons version: " + version));
    }

    @Test
    void skyblockItemsLoadInTheBackground() throws Exception {
        String items = "{\"success\":true,\"items\":[{\"id\":\"HYPERION\",\"name\":\"Hyperion\"},{\"id\":\"ASTRAEA\",\"name\":\"Astraea\"},{\"id\":\"X\"}]}";
        String url = route("/i", 200, items);
        Session s = play("", "join\n", route("/c", 404, "no", "/i"), none, url);
        // Of the three items only the two with a name are counted.
        assertTrue(s.tagged("log").contains("INFO XenAddons: Loaded 2 SkyBlock items from " + url));

        // An items server that does not answer: start-up goes on and the session runs
        s = play("", "join\nchat hi\n", none, none, route("/slow", 200, items, "/never"));
        // /slow waits on /never, which nothing requests, so the item answer is held for up to 10
        // seconds. Start-up still finishes, chat still works, and no items line is logged while
        // the session runs.
        assertTrue(s.tagged("log").contains("INFO XenAddons: XenAddons loaded successfully!"));
        assertFalse(s.tagged("log").stream().anyMatch(l -> l.contains("SkyBlock items")));
        assertEquals(List.of("hi"), s.tagged("chat"));
    }

    @Test
    void customHyperionSoundReplacesTheWitherBladeExplosion() throws Exception {
        // GUI points: the "Custom Hyperion Sound" row (Misc, 7th) at 46 69; opened, its "Play Sound" button at 38 115.5
        Session s = play("\"Custom Hyperion Sound\":{\"enabled\":true,\"settings\":{\"Sound\":\"Totem Use\",\"Volume\":0.5,\"Pitch\":1.5}}",
                "join\nsound entity.generic.explode\nheld §6Heroic Hyperion §6✪✪✪✪✪\nsound entity.generic.explode\nsound entity.blaze.hurt\n"
                + "held Diamond Sword\nsound entity.generic.explode\n"
                + "type /xa\ntick\nwait 400\nrender\nclick 46 69 1\nwait 300\nrender\nclick 38 115.5 0\nclick 46 69 0\nkey ESCAPE\n"
                + "held Valkyrie\nsound entity.generic.explode\n", none, none, none);
        String explode = "minecraft:entity.generic.explode 1.0 1.0", totem = "minecraft:item.totem.use 0.5 1.5";
        // The explosion becomes the totem sound at the set volume 0.5 and pitch 1.5 only while the
        // Heroic Hyperion is held. Nothing held, the Diamond Sword, and the Valkyrie after the row
        // click switched the module off all keep the normal sound. The Play Sound button adds the
        // second totem.
        assertEquals(List.of(explode, totem, "minecraft:entity.blaze.hurt 1.0 1.0", explode, totem, explode), s.tagged("sound"));
        // Whitespace is removed so the match does not depend on how the config file is laid out.
        assertTrue(s.config().replaceAll("\\s", "").contains("\"CustomHyperionSound\":{\"enabled\":false"), "the row click switched it off");
    }
}
