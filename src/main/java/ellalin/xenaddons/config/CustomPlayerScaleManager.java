/*
 * Builds a per-player table of x/y/z scale factors, keyed by UUID, from the cosmetics repository's
 * current snapshot. init loads the repository only if it was never loaded, so fresh data needs
 * CosmeticsRepository.reload followed by another init. Calls to get before init see an empty
 * table.
 */
package ellalin.xenaddons.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.cosmetics.CosmeticsRepository;
import ellalin.xenaddons.cosmetics.CosmeticsSnapshot;

@Environment(EnvType.CLIENT)
public final class CustomPlayerScaleManager {
    /**
     * Cleared and rebuilt on each init, in the snapshot's player order.
     */
    private static final Map<UUID, PlayerScale> SCALES = new LinkedHashMap<>();

    private CustomPlayerScaleManager() {
    }

    public static void init() {
        SCALES.clear();
        CosmeticsRepository.init();

        // Players whose entry carries no scale are skipped, so get returns null for them just as
        // for unknown UUIDs.
        for (Map.Entry<UUID, CosmeticsSnapshot.PlayerCosmetic> entry : CosmeticsRepository.getPlayers().entrySet()) {
            PlayerScale scale = toPlayerScale(entry.getValue());
            if (scale == null) {
                continue;
            }
            SCALES.put(entry.getKey(), scale);
        }
    }

    public static PlayerScale get(UUID uuid) {
        if (uuid == null) {
            return null;
        }
        return SCALES.get(uuid);
    }

    private static PlayerScale toPlayerScale(CosmeticsSnapshot.PlayerCosmetic player) {
        if (player == null) {
            return null;
        }

        CosmeticsSnapshot.PlayerScale snapshotScale = player.scale();
        if (snapshotScale == null) {
            return null;
        }

        return new PlayerScale(snapshotScale.x(), snapshotScale.y(), snapshotScale.z());
    }

    @Environment(EnvType.CLIENT)
    public record PlayerScale(float x, float y, float z) {}
}
