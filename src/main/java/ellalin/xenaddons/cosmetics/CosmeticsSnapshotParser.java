/*
 * Turns cosmetics JSON, given as a string or a reader, into a snapshot and accepts two layouts. A
 * root with a "players" key is read as a wrapped snapshot with version and updatedAt. Any other
 * object root is itself the UUID-to-player map, with version 1. Field readers return null or a
 * default instead of throwing, so only malformed JSON or a non-object root or players value fails
 * the whole parse.
 */
package ellalin.xenaddons.cosmetics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class CosmeticsSnapshotParser {
    private CosmeticsSnapshotParser() {
    }

    public static CosmeticsSnapshot parseString(String json) {
        return parseRoot(JsonParser.parseString(json));
    }

    public static CosmeticsSnapshot parseReader(Reader reader) {
        return parseRoot(JsonParser.parseReader(reader));
    }

    private static CosmeticsSnapshot parseRoot(JsonElement rootElement) {
        // Arrays, primitives and a JSON null at the root all end here, and the resulting
        // JsonParseException counts as a failed load.
        if (rootElement == null || !rootElement.isJsonObject()) {
            throw new JsonParseException("Cosmetics payload root must be a JSON object");
        }

        JsonObject root = rootElement.getAsJsonObject();
        // The key's presence alone picks the wrapped layout. With a null value, version and
        // updatedAt are still read and the player map is empty.
        if (root.has("players")) {
            return parseNormalizedSnapshot(root);
        }

        return new CosmeticsSnapshot(1, null, parsePlayersObject(root));
    }

    private static CosmeticsSnapshot parseNormalizedSnapshot(JsonObject root) {
        JsonElement playersElement = root.get("players");
        if (playersElement == null || playersElement.isJsonNull()) {
            return new CosmeticsSnapshot(readVersion(root), readNullableString(root, "updatedAt"), Map.of());
        }

        if (!playersElement.isJsonObject()) {
            throw new JsonParseException("Cosmetics payload field 'players' must be an object");
        }

        return new CosmeticsSnapshot(
                readVersion(root),
                readNullableString(root, "updatedAt"),
                parsePlayersObject(playersElement.getAsJsonObject())
        );
    }

    private static Map<UUID, CosmeticsSnapshot.PlayerCosmetic> parsePlayersObject(JsonObject playersObject) {
        LinkedHashMap<UUID, CosmeticsSnapshot.PlayerCosmetic> players = new LinkedHashMap<>();

        for (Map.Entry<String, JsonElement> entry : playersObject.entrySet()) {
            UUID uuid;
            try {
                // UUID.fromString throws on non-UUID text. Such keys are skipped silently, as are
                // entries whose value is not an object.
                uuid = UUID.fromString(entry.getKey());
            } catch (Exception ignored) {
                continue;
            }

            if (!entry.getValue().isJsonObject()) {
                continue;
            }

            CosmeticsSnapshot.PlayerCosmetic cosmetic = parsePlayer(entry.getValue().getAsJsonObject());
            if (cosmetic == null) {
                continue;
            }

            players.put(uuid, cosmetic);
        }

        return players;
    }

    private static CosmeticsSnapshot.PlayerCosmetic parsePlayer(JsonObject obj) {
        // "username" wins over "pseudo", and "displayName" wins over "name". An object, array or
        // null counts as missing, so the other key is tried; numbers and booleans are taken as
        // their text.
        String username = readNullableString(obj, "username");
        if (username == null) {
            username = readNullableString(obj, "pseudo");
        }

        List<String> aliases = readAliases(obj);
        String displayName = readNullableString(obj, "displayName");
        if (displayName == null) {
            displayName = readNullableString(obj, "name");
        }

        CosmeticsSnapshot.PlayerScale scale = readScale(obj);
        return new CosmeticsSnapshot.PlayerCosmetic(username, aliases, displayName, scale);
    }

    private static List<String> readAliases(JsonObject obj) {
        if (!obj.has("aliases") || !obj.get("aliases").isJsonArray()) {
            return List.of();
        }

        List<String> aliases = new ArrayList<>();
        for (JsonElement aliasElement : obj.getAsJsonArray("aliases")) {
            // Nested arrays and objects are skipped, numbers are kept as their text, and blank
            // strings are dropped. For example, ["A", " ", 3] yields ["A", "3"].
            if (!aliasElement.isJsonPrimitive()) {
                continue;
            }

            String alias = aliasElement.getAsString();
            if (alias != null && !alias.isBlank()) {
                aliases.add(alias);
            }
        }

        return aliases;
    }

    private static CosmeticsSnapshot.PlayerScale readScale(JsonObject obj) {
        // A present "scale" key is authoritative: a null or non-object value means no scale, and
        // the flat sizeX/x keys are not consulted.
        if (obj.has("scale")) {
            JsonElement scaleElement = obj.get("scale");
            if (scaleElement == null || scaleElement.isJsonNull()) {
                return null;
            }

            if (!scaleElement.isJsonObject()) {
                return null;
            }

            return readScaleObject(scaleElement.getAsJsonObject());
        }

        return readLegacyScale(obj);
    }

    private static CosmeticsSnapshot.PlayerScale readScaleObject(JsonObject obj) {
        Float x = readOptionalFloat(obj, "x");
        Float y = readOptionalFloat(obj, "y");
        Float z = readOptionalFloat(obj, "z");

        // Missing axes default to 1.0, so {"y": 2} gives (1.0, 2.0, 1.0). An object with none of
        // the three axes gives no scale at all.
        if (x == null && y == null && z == null) {
            return null;
        }

        return new CosmeticsSnapshot.PlayerScale(
                x != null ? x : 1.0F,
                y != null ? y : 1.0F,
                z != null ? z : 1.0F
        );
    }

    private static CosmeticsSnapshot.PlayerScale readLegacyScale(JsonObject obj) {
        Float x = readOptionalFloat(obj, "sizeX");
        Float y = readOptionalFloat(obj, "sizeY");
        Float z = readOptionalFloat(obj, "sizeZ");

        // Each axis falls back on its own, so {"sizeX": 2, "y": 0.5} gives (2.0, 0.5, 1.0).
        if (x == null) {
            x = readOptionalFloat(obj, "x");
        }
        if (y == null) {
            y = readOptionalFloat(obj, "y");
        }
        if (z == null) {
            z = readOptionalFloat(obj, "z");
        }

        if (x == null && y == null && z == null) {
            return null;
        }

        return new CosmeticsSnapshot.PlayerScale(
                x != null ? x : 1.0F,
                y != null ? y : 1.0F,
                z != null ? z : 1.0F
        );
    }

    private static int readVersion(JsonObject obj) {
        if (!obj.has("version")) {
            return 1;
        }

        try {
            // Non-numeric strings, objects and arrays throw here and fall back to version 1.
            return obj.get("version").getAsInt();
        } catch (Exception ignored) {
            return 1;
        }
    }

    private static String readNullableString(JsonObject obj, String key) {
        if (!obj.has(key)) {
            return null;
        }

        JsonElement element = obj.get(key);
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return null;
        }

        return element.getAsString();
    }

    private static Float readOptionalFloat(JsonObject obj, String key) {
        if (!obj.has(key)) {
            return null;
        }

        JsonElement element = obj.get(key);
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return null;
        }

        try {
            // Numeric strings such as "1.5" are accepted, because Gson parses a string primitive's
            // text. Text like "abc", or a boolean, throws and is read as absent.
            return element.getAsFloat();
        } catch (Exception ignored) {
            return null;
        }
    }
}
