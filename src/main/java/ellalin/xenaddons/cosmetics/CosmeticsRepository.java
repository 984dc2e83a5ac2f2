/*
 * Holds the client's single current cosmetics snapshot and loads it lazily on first access. A load
 * tries the HTTP API first, then the bundled JSON resource. If both fail, it keeps the earlier
 * snapshot, or the empty one if nothing was ever loaded. The snapshot, source and initialized flag
 * are volatile and written only under the class lock, so readers see each replacement without
 * locking. Every getter except getApiUrl runs init first.
 */
package ellalin.xenaddons.cosmetics;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.XenAddons;

@Environment(EnvType.CLIENT)
public final class CosmeticsRepository {
    private static final String COSMETIC_PEOPLE_RESOURCE = "/assets/xenaddons/visual/cosmeticPeople.json";
    /**
     * Created when the class initializes, so the endpoint system property must be set before this
     * class is first touched.
     */
    private static final CosmeticsApiClient API_CLIENT = new CosmeticsApiClient();

    private static volatile CosmeticsSnapshot snapshot = CosmeticsSnapshot.EMPTY;
    private static volatile Source source = Source.NONE;
    private static volatile boolean initialized = false;

    private CosmeticsRepository() {
    }

    public static void init() {
        // Double-checked locking. The volatile read lets later calls skip the lock, and the second
        // check inside the lock stops racing threads from both fetching.
        if (initialized) {
            return;
        }

        synchronized (CosmeticsRepository.class) {
            if (initialized) {
                return;
            }

            reloadInternal();
            // Set even when every source failed, so getters never retry a failed first load; only
            // reload tries again.
            initialized = true;
        }
    }

    /**
     * Ignores the flag and always refetches, blocking the caller while the HTTP request runs.
     */
    public static void reload() {
        synchronized (CosmeticsRepository.class) {
            reloadInternal();
            initialized = true;
        }
    }

    public static CosmeticsSnapshot getSnapshot() {
        init();
        return snapshot;
    }

    public static Map<UUID, CosmeticsSnapshot.PlayerCosmetic> getPlayers() {
        return getSnapshot().players();
    }

    public static CosmeticsSnapshot.PlayerCosmetic getPlayer(UUID uuid) {
        if (uuid == null) {
            return null;
        }

        return getSnapshot().players().get(uuid);
    }

    public static boolean isUsingFallbackResource() {
        init();
        return source == Source.FALLBACK_RESOURCE;
    }

    public static String getApiUrl() {
        return API_CLIENT.endpoint();
    }

    private static void reloadInternal() {
        // Captured before anything is assigned, so the failure path can tell a never-loaded
        // repository from one holding data worth keeping.
        CosmeticsSnapshot previousSnapshot = snapshot;
        Source previousSource = source;

        try {
            CosmeticsSnapshot apiSnapshot = API_CLIENT.fetchSnapshot();
            snapshot = apiSnapshot;
            source = Source.API;
            XenAddons.LOGGER.info("Loaded cosmetics snapshot from API {} ({} players)", API_CLIENT.endpoint(), apiSnapshot.players().size());
            return;
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt status, so it is set
            // again for callers further up.
            Thread.currentThread().interrupt();
            loadFallbackOrKeepPrevious(previousSnapshot, previousSource, e);
            return;
        } catch (Exception e) {
            loadFallbackOrKeepPrevious(previousSnapshot, previousSource, e);
        }
    }

    private static void loadFallbackOrKeepPrevious(CosmeticsSnapshot previousSnapshot, Source previousSource, Exception apiError) {
        CosmeticsSnapshot fallbackSnapshot = loadFallbackSnapshot();
        if (fallbackSnapshot != null) {
            snapshot = fallbackSnapshot;
            source = Source.FALLBACK_RESOURCE;
            XenAddons.LOGGER.warn("Failed to load cosmetics from API {}, using bundled fallback resource", API_CLIENT.endpoint(), apiError);
            return;
        }

        // Reached only when both the API and the resource failed. The empty snapshot is installed
        // only if nothing was ever loaded; otherwise the earlier data stays.
        if (previousSource == Source.NONE && previousSnapshot.players().isEmpty()) {
            snapshot = CosmeticsSnapshot.EMPTY;
            source = Source.NONE;
            XenAddons.LOGGER.error("Failed to load cosmetics from API and fallback resource", apiError);
            return;
        }

        XenAddons.LOGGER.warn("Failed to refresh cosmetics data, keeping previous snapshot", apiError);
    }

    private static CosmeticsSnapshot loadFallbackSnapshot() {
        InputStream stream = CosmeticsRepository.class.getResourceAsStream(COSMETIC_PEOPLE_RESOURCE);
        if (stream == null) {
            XenAddons.LOGGER.warn("Bundled cosmetics fallback resource is missing: {}", COSMETIC_PEOPLE_RESOURCE);
            return null;
        }

        // Closing the reader also closes the stream. A parse failure returns null, so the caller
        // treats the resource as unavailable.
        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            CosmeticsSnapshot fallbackSnapshot = CosmeticsSnapshotParser.parseReader(reader);
            XenAddons.LOGGER.info("Loaded cosmetics snapshot from bundled fallback resource {} ({} players)",
                    COSMETIC_PEOPLE_RESOURCE, fallbackSnapshot.players().size());
            return fallbackSnapshot;
        } catch (Exception e) {
            XenAddons.LOGGER.error("Failed to parse bundled cosmetics fallback resource {}", COSMETIC_PEOPLE_RESOURCE, e);
            return null;
        }
    }

    @Environment(EnvType.CLIENT)
    private enum Source {
        API,
        FALLBACK_RESOURCE,
        NONE
    }
}
