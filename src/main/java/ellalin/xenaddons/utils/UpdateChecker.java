/*
 * Posts one chat notice per run when the published version string differs from the installed one.
 * init reads the installed version, registers a join listener and starts a daemon thread; the
 * thread stores the fetched string in latestVersion, and the listener compares it on each join.
 */
package ellalin.xenaddons.utils;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;

import ellalin.xenaddons.XenAddons;

@Environment(EnvType.CLIENT)
public final class UpdateChecker {
    public static final String DEFAULT_UPDATE_URL = "https://api.xenaddons.example/latest-version";
    public static final String UPDATE_URL_PROPERTY = "xenaddons.update.url";

    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(5);

    /**
     * volatile because the fetch thread writes it and the join listener reads it.
     */
    private static volatile String latestVersion = null;
    /**
     * Never reset, so the notice appears at most once per run.
     */
    private static boolean notified = false;

    private UpdateChecker() {
    }

    public static void init() {
        // Empty when no xenaddons container is found; any fetched version then differs and is
        // announced.
        String currentVersion = FabricLoader.getInstance().getModContainer("xenaddons")
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("");

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            String latest = latestVersion;
            // A join before the fetch ends sees null and stays silent; a later join can still
            // notify.
            if (notified || latest == null || latest.equals(currentVersion)) return;
            notified = true;
            ChatUtils.info("A new XenAddons version is available: " + latest + " (you have " + currentVersion + ")");
        });

        Thread thread = new Thread(UpdateChecker::fetchLatestVersion, "XenAddons Update Checker");
        thread.setDaemon(true);
        thread.start();
    }

    private static void fetchLatestVersion() {
        URI endpoint = HttpText.endpoint(UPDATE_URL_PROPERTY, DEFAULT_UPDATE_URL);
        try {
            String version = HttpText.get(endpoint, REQUEST_TIMEOUT).trim();
            if (version.isEmpty()) {
                throw new IOException("Empty version from " + endpoint);
            }
            latestVersion = version;
            XenAddons.LOGGER.info("Latest XenAddons version: {}", version);
        } catch (Exception e) {
            XenAddons.LOGGER.warn("Failed to check for updates at {}", endpoint, e);
        }
    }
}
