package ellalin.xenaddons.utils;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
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
        thread.setDaemon(true);
        thread.start();
    }

    private static void load() {
        URI endpoint = resolveConfiguredEndpoint();
        try {
            HttpClient client = HttpClient.newBuilder().connectTimeout(REQUEST_TIMEOUT).build();
            HttpRequest request = HttpRequest.newBuilder(endpoint)
                    .timeout(REQUEST_TIMEOUT)
                    .header("Accept", "application/json")
                    .GET()
                    .build();
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (response.statusCode() != 200) {
                throw new IOException("Unexpected HTTP status " + response.statusCode() + " for " + endpoint);
            }

            JsonObject root = JsonParser.parseString(response.body()).getAsJsonObject();
            for (JsonElement element : root.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                if (item.has("id") && item.has("name")) {
                    ITEM_NAMES.put(item.get("id").getAsString(), item.get("name").getAsString());
                }
            }
            XenAddons.LOGGER.info("Loaded {} SkyBlock items from {}", ITEM_NAMES.size(), endpoint);
        } catch (Exception e) {
            XenAddons.LOGGER.warn("Failed to load SkyBlock items from {}", endpoint, e);
        }
    }

    private static URI resolveConfiguredEndpoint() {
        String configured = System.getProperty(ITEMS_URL_PROPERTY);
        if (configured == null || configured.isBlank()) {
            return URI.create(DEFAULT_ITEMS_URL);
        }

        try {
            return URI.create(configured);
        } catch (Exception e) {
            XenAddons.LOGGER.warn("Invalid items API URL in system property {}: {}. Falling back to {}",
                    ITEMS_URL_PROPERTY, configured, DEFAULT_ITEMS_URL);
            return URI.create(DEFAULT_ITEMS_URL);
        }
    }
}
