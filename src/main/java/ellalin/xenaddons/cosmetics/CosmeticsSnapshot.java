/*
 * Immutable value types for one cosmetics payload: a version, an optional update stamp, and each
 * player's names, aliases and scale keyed by UUID. The compact constructors copy incoming
 * collections, so later changes by the caller do not leak in.
 */
package ellalin.xenaddons.cosmetics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record CosmeticsSnapshot(int version, String updatedAt, Map<UUID, PlayerCosmetic> players) {
    public static final CosmeticsSnapshot EMPTY = new CosmeticsSnapshot(1, null, Map.of());

    public CosmeticsSnapshot {
        // A null or empty map becomes Map.of(). Any other map is copied in its source order and
        // wrapped read-only.
        if (players == null || players.isEmpty()) {
            players = Map.of();
        } else {
            players = Collections.unmodifiableMap(new LinkedHashMap<>(players));
        }
    }

    @Environment(EnvType.CLIENT)
    public record PlayerCosmetic(String username, List<String> aliases, String displayName, PlayerScale scale) {
        public PlayerCosmetic {
            // List.copyOf throws NullPointerException on a null alias; the parser only ever passes
            // non-blank strings.
            aliases = aliases == null || aliases.isEmpty() ? List.of() : List.copyOf(aliases);
        }
    }

    @Environment(EnvType.CLIENT)
    public record PlayerScale(float x, float y, float z) {}
}
