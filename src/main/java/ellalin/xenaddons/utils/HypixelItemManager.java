/*
 * Fills a static map from SkyBlock item id to name off the main thread: loadAsync starts a daemon
 * thread running load, which fetches the JSON text through HttpText, walks its items array and
 * stores each entry that has both fields.
 */
package ellalin.xenaddons.utils;

import java.net.URI;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.XenAddons;

@Environment(EnvType.CLIENT)
public final class HypixelItemManager {
    public static final String DEFAULT_ITEMS_URL = "https://api.hypixel.net/v2/resources/skyblock/items";
    public static final String ITEMS_URL_PROPERTY = "xenaddons.items.api.url";

    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(10);

    // SkyBlock item id -> display name
    private static final Map<String, String> ITEM_NAMES = new ConcurrentHashMap<>();

    private HypixelItemManager() {
    }

    public static void loadAsync() {
        Thread thread = new Thread(HypixelItemManager::load, "XenAddons Item Loader");
        // Daemon, so a hung request cannot keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    private static void load() {
        URI endpoint = HttpText.endpoint(ITEMS_URL_PROPERTY, DEFAULT_ITEMS_URL);
        try {
            JsonObject root = JsonParser.parseString(HttpText.get(endpoint, REQUEST_TIMEOUT)).getAsJsonObject();
            // A missing items array gives null here and the loop throws into the catch.
            for (JsonElement element : root.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                // A repeated id keeps the last name seen.
                if (item.has("id") && item.has("name")) {
                    ITEM_NAMES.put(item.get("id").getAsString(), item.get("name").getAsString());
                }
            }
            XenAddons.LOGGER.info("Loaded {} SkyBlock items from {}", ITEM_NAMES.size(), endpoint);
        } catch (Exception e) {
            // Only logged; entries stored before the failure stay in the map.
            XenAddons.LOGGER.warn("Failed to load SkyBlock items from {}", endpoint, e);
        }
    }
}
